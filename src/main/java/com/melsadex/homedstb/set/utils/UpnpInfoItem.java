package com.melsadex.homedstb.set.utils;

/**
 * Four display strings for one UpnpInfoAdapter row.
 */
public class UpnpInfoItem {
	
	private String nameTxt;
	private String facTxt;
	private String ipTxt;
	private String verTxt;
	
	/**
	 * name is assigned directly and the rest go through setters. The setters only assign, so both
	 * paths store the values unchanged.
	 */
	public UpnpInfoItem(String nameString, String facString, String ipString, String verString) {
		this.nameTxt = nameString;
		setFacTxt(facString);
		setIpTxt(ipString);
		setVerTxt(verString);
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
	 * @return the facTxt
	 */
	public String getFacTxt() {
		return facTxt;
	}
	/**
	 * @param facTxt the facTxt to set
	 */
	public void setFacTxt(String facTxt) {
		this.facTxt = facTxt;
	}
	
	/**
	 * @return the ipTxt
	 */
	public String getIpTxt() {
		return ipTxt;
	}
	/**
	 * @param ipTxt the ipTxt to set
	 */
	public void setIpTxt(String ipTxt) {
		this.ipTxt = ipTxt;
	}
	
	/**
	 * @return the verTxt
	 */
	public String getVerTxt() {
		return verTxt;
	}
	/**
	 * @param verTxt the verTxt to set
	 */
	public void setVerTxt(String verTxt) {
		this.verTxt = verTxt;
	}

}
