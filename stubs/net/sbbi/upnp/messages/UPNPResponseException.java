package net.sbbi.upnp.messages;

/**
 * Stand-in for the sbbi UPnP library's UPNPResponseException: not the real library.
 * A UPnP device's SOAP fault, with the errorCode and errorDescription of its UPnPError.
 */
public class UPNPResponseException extends Exception {

	private int detailErrorCode;
	private String detailErrorDescription;

	public UPNPResponseException(int detailErrorCode, String detailErrorDescription) {
		super(detailErrorCode + " " + detailErrorDescription);
		this.detailErrorCode = detailErrorCode;
		this.detailErrorDescription = detailErrorDescription;
	}

	public int getDetailErrorCode() {
		return detailErrorCode;
	}

	public String getDetailErrorDescription() {
		return detailErrorDescription;
	}
}
