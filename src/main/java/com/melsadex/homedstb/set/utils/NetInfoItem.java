package com.melsadex.homedstb.set.utils;

/**
 * Name and value strings for one NetInfoAdapter row, stored as given.
 */
public class NetInfoItem {
	
	private String nameTxt;
	private String valTxt;
	
	public NetInfoItem(String nameString, String valString) {
		this.nameTxt = nameString;
		this.valTxt = valString;
	}
	
	/**
	 * @return the nameTxt
	 */
	public String getNameTxt() {
		return nameTxt;
	}
	/**
	 * @param nameTxt the nameTxt to set
	 */
	public void setNameTxt(String nameTxt) {
		this.nameTxt = nameTxt;
	}
	
	/**
	 * @return the valTxt
	 */
	public String getValTxt() {
		return valTxt;
	}
	/**
	 * @param valTxt the valTxt to set
	 */
	public void setValTxt(String valTxt) {
		this.valTxt = valTxt;
	}

}
