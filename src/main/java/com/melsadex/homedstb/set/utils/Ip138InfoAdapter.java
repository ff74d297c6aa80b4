/*
 * Adapts a list of three-field items for a list widget, writing each item's name, tel and val text
 * into the three text views of one inflated row. The constructor keeps the caller's list and
 * substitutes an empty one for null. Both getCount and getView read that same list, so the row
 * count and the row contents come from one source.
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

public class Ip138InfoAdapter extends BaseAdapter {
	
	private String TAG = "Ip138InfoAdapter";
	
	private List<Ip138InfoItem> ip138InfoList;
	private Context context;
	
	public Ip138InfoAdapter(Context context, List<Ip138InfoItem> list) {
		Log.v(TAG, "Ip138InfoAdapter onCreate");
		this.context = context;
		if ( list != null ) {
			ip138InfoList = list;
		} else {
			ip138InfoList = new ArrayList<Ip138InfoItem>();
		}
	}
	
	@Override
	public int getCount() {
		return ip138InfoList.size();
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
		Ip138InfoItem mIp138InfoItem = ip138InfoList.get(position);
		if ( convertView == null ) {
			// A row is inflated only when no recycled row is supplied. Reused rows have all three
			// texts overwritten below, so no values from a previous item remain.
			convertView = LayoutInflater.from(context).inflate(R.layout.ip138_info_list_item, null);
		}
		TextView nameView = (TextView)convertView.findViewById(R.id.list_ip138_name);
		TextView telView = (TextView)convertView.findViewById(R.id.list_ip138_tel);
		TextView valView = (TextView)convertView.findViewById(R.id.list_ip138_val);
		
		nameView.setText(mIp138InfoItem.getNameTxt());
		telView.setText(mIp138InfoItem.getTelTxt());
		valView.setText(mIp138InfoItem.getValTxt());
		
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
