/*
 * Binds property name/value pairs into the rows of a list widget, one row per item, filling two
 * text views from each item's getters. A null list becomes an empty one, so the widget shows no
 * rows instead of failing.
 */
package com.melsadex.homedstb.set.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.vgate.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PropInfoAdapter extends BaseAdapter {
	
	private String TAG = "PropInfoAdapter";
	
	private List<PropInfoItem> propInfoList;
	private Context context;
	
	public PropInfoAdapter(Context context, List<PropInfoItem> list) {
		Log.v(TAG, "PropInfoAdapter onCreate");
		this.context = context;
		if ( list != null ) {
			propInfoList = list;
		} else {
			propInfoList = new ArrayList<PropInfoItem>();
		}
	}
	
	@Override
	public int getCount() {
		// The row count follows the list's current size, because the list is held by reference.
		return propInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PropInfoItem mPropInfoItem = propInfoList.get(position);
		if ( convertView == null ) {
			// Recycled rows skip inflation. Both texts are always rewritten below, so a reused row
			// does not show another item's values.
			convertView = LayoutInflater.from(context).inflate(R.layout.prop_info_list_item, null);
		}
		TextView nameView = (TextView)convertView.findViewById(R.id.list_prop_name);
		TextView valView = (TextView)convertView.findViewById(R.id.list_prop_val);
		nameView.setText(mPropInfoItem.getNameTxt());
		valView.setText(mPropInfoItem.getValTxt());
		
		return convertView;
	}

}
