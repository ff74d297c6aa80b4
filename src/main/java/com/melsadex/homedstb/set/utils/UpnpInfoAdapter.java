/*
 * Fills a list widget with rows that each show an item's name, factory, IP and version text in
 * four text views from upnp_info_list_item. The constructor keeps the supplied list by reference,
 * or an empty list when given null. getView reads the item at the requested position each time the
 * widget draws a row.
 */
package com.melsadex.homedstb.set.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.vgate.ui.R;

import java.util.ArrayList;
import java.util.List;

public class UpnpInfoAdapter extends BaseAdapter {
	
	private String TAG = "UpnpInfoAdapter";
	
	private List<UpnpInfoItem> upnpInfoList;
	private Context context;
	
	public UpnpInfoAdapter(Context context, List<UpnpInfoItem> list) {
		this.context = context;
		if ( list != null ) {
			upnpInfoList = list;
		} else {
			upnpInfoList = new ArrayList<UpnpInfoItem>();
		}
	}
	
	@Override
	public int getCount() {
		return upnpInfoList.size();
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
		UpnpInfoItem mUpnpInfoItem = upnpInfoList.get(position);
		if ( convertView == null ) {
			// Only a missing convertView triggers inflation. In a reused row all four texts are
			// set below, so each field shows the current item.
			convertView = LayoutInflater.from(context).inflate(R.layout.upnp_info_list_item, null);
		}
		TextView nameView = (TextView)convertView.findViewById(R.id.upnp_name);
		TextView facView = (TextView)convertView.findViewById(R.id.upnp_factory);
		TextView ipView = (TextView)convertView.findViewById(R.id.upnp_ip);
		TextView verView = (TextView)convertView.findViewById(R.id.upnp_version);
		
		nameView.setText(mUpnpInfoItem.getNameTxt());
		facView.setText(mUpnpInfoItem.getFacTxt());
		ipView.setText(mUpnpInfoItem.getIpTxt());
		verView.setText(mUpnpInfoItem.getVerTxt());
		
		return convertView;
	}

}
