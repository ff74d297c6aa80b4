package net.sbbi.upnp.devices;

/**
 * Stand-in for the sbbi UPnP library's UPNPRootDevice: not the real library.
 * The root device of a device description, with the fields its callers read.
 */
public class UPNPRootDevice {

	private String modelName;
	private String manufacturer;
	private String modelNumber;
	private String manufacturerURL;

	public UPNPRootDevice(String modelName, String manufacturer, String modelNumber, String manufacturerURL) {
		this.modelName = modelName;
		this.manufacturer = manufacturer;
		this.modelNumber = modelNumber;
		this.manufacturerURL = manufacturerURL;
	}

	public String getModelName() {
		return modelName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public String getManufacturerURL() {
		return manufacturerURL;
	}
}
