/*
 * Shows name/value pairs in a list widget. Each item's name and value text go into two text views
 * of a row inflated from net_info_list_item. The list given to the constructor is kept as is, and
 * null is replaced by an empty list so the widget sees zero rows.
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

public class NetInfoAdapter extends BaseAdapter {
	
	private String TAG = "NetInfoAdapter";
	
	private List<NetInfoItem> netInfoList;
	private Context context;
	
	public NetInfoAdapter(Context context, List<NetInfoItem> list) {
		Log.v(TAG, "NetInfoAdapter onCreate");
		this.context = context;
		if ( list != null ) {
			netInfoList = list;
		} else {
			netInfoList = new ArrayList<NetInfoItem>();
		}
	}
	
	@Override
	public int getCount() {
		return netInfoList.size();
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
		NetInfoItem mNetInfoItem = netInfoList.get(position);
		if ( convertView == null ) {
			// A row is inflated only on the first use of a slot. A recycled convertView is reused
			// and both of its texts are set again, which replaces its earlier content.
			convertView = LayoutInflater.from(context).inflate(R.layout.net_info_list_item, null);
		}
		TextView nameView = (TextView)convertView.findViewById(R.id.list_item_name);
		TextView valView = (TextView)convertView.findViewById(R.id.list_item_val);
		nameView.setText(mNetInfoItem.getNameTxt());
		valView.setText(mNetInfoItem.getValTxt());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView macView;
		TextView onlineTimeView;
		TextView onOffView;
		TextView ethView;
		TextView ipView;
	}

}
