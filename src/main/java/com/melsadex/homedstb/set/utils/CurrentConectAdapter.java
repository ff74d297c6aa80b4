/*
 * Feeds a list widget with one row per connected client, writing each item's name, MAC, online
 * time and IP text into an inflated row layout. The adapter keeps the caller's list itself, so
 * getCount and getView read whatever that list holds when the widget asks. getView picks the row's
 * status icon from the item. Wireless items get a signal-level drawable chosen by their power
 * string, and all other items get a link-up or link-down drawable chosen by their on/off string.
 */
package com.melsadex.homedstb.set.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.vgate.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CurrentConectAdapter extends BaseAdapter {
	
	private String TAG = "CurrentConectAdapter";
	
	private List<CurrentConnectItem> currentConnectList;
	private Context context;
	
	/**
	 * A null list is replaced by an empty ArrayList, so getCount returns 0 instead of failing. A
	 * non-null list is kept by reference, not copied.
	 */
	public CurrentConectAdapter(Context context, List<CurrentConnectItem> list) {
		this.context = context;
		if ( list != null ) {
			currentConnectList = list;
		} else {
			currentConnectList = new ArrayList<CurrentConnectItem>();
		}
	}
	
	@Override
	public int getCount() {
		return currentConnectList.size();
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
		CurrentConnectItem mCurrentConnectItem = currentConnectList.get(position);
		if ( convertView == null ) {
			// The row layout is inflated only when the widget has no recycled view to offer. A
			// recycled row keeps its old text and icon until the lines below overwrite them.
			convertView = LayoutInflater.from(context).inflate(R.layout.current_connect_list_item, null);
		}
		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView)convertView.findViewById(R.id.list_item_name);
		holder.macView = (TextView)convertView.findViewById(R.id.list_item_mac);
		holder.onlineTimeView = (TextView)convertView.findViewById(R.id.list_item_time);
		holder.onOffView = (ImageView)convertView.findViewById(R.id.list_item_online);
		holder.ipView = (TextView)convertView.findViewById(R.id.list_item_ip);
		
		holder.nameView.setText(mCurrentConnectItem.getNameTxt());
		holder.macView.setText(mCurrentConnectItem.getMacTxt());
		holder.onlineTimeView.setText(mCurrentConnectItem.getOnlineTimeTxt());
		
		// wireless clients show signal strength, wired ones show link state
		if(mCurrentConnectItem.getEthTxt().equals("wireless")) {
			// Only the exact strings "1" to "5" map to the five signal drawables. Any other value,
			// for example "0" or "6", falls through to net_wifi0, so every row still gets its icon
			// set.
			if(mCurrentConnectItem.getPower().equals("1")) {
				holder.onOffView.setBackgroundResource(R.drawable.net_wifi1);
			} else if(mCurrentConnectItem.getPower().equals("2")) {
				holder.onOffView.setBackgroundResource(R.drawable.net_wifi2);
			} else if(mCurrentConnectItem.getPower().equals("3")) {
				holder.onOffView.setBackgroundResource(R.drawable.net_wifi3);
			} else if(mCurrentConnectItem.getPower().equals("4")) {
				holder.onOffView.setBackgroundResource(R.drawable.net_wifi4);
			} else if(mCurrentConnectItem.getPower().equals("5")) {
				holder.onOffView.setBackgroundResource(R.drawable.net_wifi5);
			} else {
				holder.onOffView.setBackgroundResource(R.drawable.net_wifi0);
			}
		} else {
			// Only the exact string "true" selects net_eth1. Any other text, such as "false" or
			// "1", selects net_eth0.
			if (mCurrentConnectItem.getOnOffTxt().equals("true")) {
				holder.onOffView.setBackgroundResource(R.drawable.net_eth1);
			} else {
				holder.onOffView.setBackgroundResource(R.drawable.net_eth0);
			}
		}
		holder.ipView.setText(mCurrentConnectItem.getIpTxt());
		return convertView;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView macView;
		TextView onlineTimeView;
		ImageView onOffView;
		TextView ethView;
		TextView ipView;
	}

}
