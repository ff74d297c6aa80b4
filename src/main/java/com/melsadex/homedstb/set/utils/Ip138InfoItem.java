package com.melsadex.homedstb.set.utils;

/**
 * Three display strings for one Ip138InfoAdapter row, stored exactly as given.
 */
public class Ip138InfoItem {
	
	private String nameTxt;
	private String telTxt;
	private String valTxt;
	
	/**
	 * Arguments go in the order name, tel, val, which is the order the adapter reads them back.
	 */
	public Ip138InfoItem(String nameString, String telString, String valString) {
		this.nameTxt = nameString;
		this.telTxt = telString;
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
	
	/**
	 * @return the telTxt
	 */
	public String getTelTxt() {
		return telTxt;
	}
	/**
	 * @param telTxt the telTxt to set
	 */
	public void setTelTxt(String telTxt) {
		this.telTxt = telTxt;
	}

}
