package com.melsadex.homedstb.set.utils;

/**
 * Display strings for one connected client. Every field stays null until its setter is called.
 */
public class CurrentConnectItem {
	
	private String nameTxt;
	private String macTxt;
	private String onlineTimeTxt;
	/**
	 * CurrentConectAdapter compares onOffTxt to "true" and ethTxt to "wireless" exactly, so case
	 * and spelling decide the icon.
	 */
	private String onOffTxt;
	private String ethTxt;
	private String ipTxt;
	/**
	 * power is read as "1" to "5" for the signal icon. Other values show the lowest one.
	 */
	private String power;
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
	 * @return the macTxt
	 */
	public String getMacTxt() {
		return macTxt;
	}
	/**
	 * @param macTxt the macTxt to set
	 */
	public void setMacTxt(String macTxt) {
		this.macTxt = macTxt;
	}
	/**
	 * @return the onlineTimeTxt
	 */
	public String getOnlineTimeTxt() {
		return onlineTimeTxt;
	}
	/**
	 * @param onlineTimeTxt the onlineTimeTxt to set
	 */
	public void setOnlineTimeTxt(String onlineTimeTxt) {
		this.onlineTimeTxt = onlineTimeTxt;
	}
	/**
	 * @return the onOffTxt
	 */
	public String getOnOffTxt() {
		return onOffTxt;
	}
	/**
	 * @param onOffTxt the onOffTxt to set
	 */
	public void setOnOffTxt(String onOffTxt) {
		this.onOffTxt = onOffTxt;
	}
	/**
	 * @return the ethTxt
	 */
	public String getEthTxt() {
		return ethTxt;
	}
	/**
	 * @param ethTxt the ethTxt to set
	 */
	public void setEthTxt(String ethTxt) {
		this.ethTxt = ethTxt;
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
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	

}
