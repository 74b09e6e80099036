/*
 * Holds one device's identity (hardware codename, manufacturer, model) and its kernel partition
 * path. Two devices are equal, and compareTo returns 0, exactly when the three identity strings
 * match; the path is ignored, so a probe built with a null path matches a listed entry.
 */
package com.calnotia.ukflash2;

public class Device implements Comparable {

	String codename;
	String manufacturer;
	String model;
	String kernelPath;

	public Device(String codeName, String manufacturer, String model,
			String kernelPath) {
		this.codename = codeName;
		this.manufacturer = manufacturer;
		this.model = model;
		this.kernelPath = kernelPath;
	}

	/**
	 * Returns 0 on a match and -1 otherwise, never a positive value.
	 */
	public int matchesDevice(Device d) {
		if ((d.getCodename().equals(this.getCodename()))
				&& (d.getManufacturer().equals(this.getManufacturer()))
				&& (d.getModel().equals(this.getModel())))
			return 0;
		else
			return -1;
	}

	public String getCodename() {
		return this.codename;
	}

	public String getManufacturer() {
		return this.manufacturer;
	}

	public String getModel() {
		return this.model;
	}

	final String TAG = "Device";

	@Override
	public int compareTo(Object another) {
		return matchesDevice((Device) another);
	}

	public String getKernelPath() {
		return this.kernelPath;
	}

	@Override
	public boolean equals(Object o) {
		if (matchesDevice((Device) o) == 0)
			return true;
		else
			return false;
	}

	@Override
	public String toString() {
		return this.getModel();
	}

}
