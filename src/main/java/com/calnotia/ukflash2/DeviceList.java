/*
 * Keeps the fixed table of supported devices and answers whether a detected device is in it and
 * which partition it flashes. The table is filled once in the constructor, and lookups scan it in
 * order with Device.equals, so the first matching entry wins. getKernelPath chains isSupported,
 * indexOf and getDevice to turn a probe that has no path into the stored partition path.
 */
package com.calnotia.ukflash2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class DeviceList {
	final String TAG = "CommonDevices";
	Context context;

	public DeviceList(Context context) {
		this.context = context;
		devices = new ArrayList<Device>();
		addKnownDevices();
	}

	/**
	 * Assigned in the constructor before addKnownDevices runs, even though it is declared below
	 * it.
	 */
	private ArrayList<Device> devices;

	/**
	 * Entries match on codename, manufacturer and model together. Several models appear twice
	 * under different codenames so that either reported hardware value is accepted. Entries
	 * sharing a codename can still map to different partitions because their models differ.
	 */
	private void addKnownDevices() {
		devices.add(new Device("samsung", "samsung", "GT-I9070",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("samsungjanice", "samsung", "GT-I9070",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("samsung", "samsung", "GT-I9070P",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("samsungjanice", "samsung", "GT-I9070P",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("samsungcodina", "samsung", "GT-I8160",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("samsungcodina", "samsung", "GT-I8160P",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("mako", "LGE", "Nexus 4",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("smdkc210", "samsung", "GT-I9100",
				"/dev/block/mmcblk0p5"));
		devices.add(new Device("smdk4x12", "samsung", "GT-I9300",
				"/dev/block/mmcblk0p5"));
		devices.add(new Device("smdk4x12", "samsung", "GT-I9305",
				"/dev/block/mmcblk0p8"));
		devices.add(new Device("universal5410", "samsung", "GT-I9500",
				"/dev/block/mmcblk0p9"));
		devices.add(new Device("qcom", "samsung", "GT-I9505",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("smdk4x12", "samsung", "GT-N7100",
				"/dev/block/mmcblk0p8"));
		devices.add(new Device("smdk4x12", "samsung", "GT-N7105",
				"/dev/block/mmcblk0p8"));
		devices.add(new Device("smdk4x12", "samsung", "GT-N8000",
				"/dev/block/mmcblk0p5"));
		devices.add(new Device("qcom", "motorola", "XT1028",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("qcom", "motorola", "XT1031",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("qcom", "motorola", "XT1032",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("qcom", "motorola", "XT1033",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("qcom", "motorola", "XT1034",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("qcom", "motorola", "Moto G",
				"/dev/block/platform/msm_sdcc.1/by-name/boot"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5360",
				"/dev/block/bml7"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5360L",
				"/dev/block/bml7"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5830M",
				"/dev/block/bml7"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5830L",
				"/dev/block/bml7"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5830I",
				"/dev/block/bml7"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5830B",
				"/dev/block/bml7"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5830",
				"/dev/block/bml7"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5300",
				"/dev/block/mmcblk0p5"));
		devices.add(new Device("bcm21553", "samsung", "GT-S5300L",
				"/dev/block/mmcblk0p5"));
		devices.add(new Device("samsunggolden", "samsung", "GT-I8190",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("samsunggolden", "samsung", "GT-I8190P",
				"/dev/block/mmcblk0p15"));
		devices.add(new Device("e0", "LGE", "LG-E400f",
				"/dev/block/mmcblk0p9"));
		devices.add(new Device("e0", "LGE", "LG-E400g",
				"/dev/block/mmcblk0p9"));
		devices.add(new Device("e0", "LGE", "LG-E400",
				"/dev/block/mmcblk0p9"));
	}

	/**
	 * No bounds check: an index of -1 or past the end throws IndexOutOfBoundsException from the
	 * list.
	 */
	public Device getDevice(int index) {
		return devices.get(index);
	}

	/**
	 * Linear scan that returns true at the first entry whose codename, manufacturer and model
	 * equal the probe's.
	 */
	public boolean isSupported(Device d) {
		for (Device con : devices) {
			if (con.equals(d))
				return true;
		}
		return false;
	}

	/**
	 * Returns the position of the first match, or -1. Here the probe's equals is called, the
	 * reverse of isSupported, which gives the same answer because matching compares the same three
	 * fields either way.
	 */
	public int indexOf(Device d) {
		int index = 0;
		for (Object obj : devices) {
			if (d.equals(obj))
				return index;
			else
				index++;
		}
		return -1;
	}

	/**
	 * Returns null for a null or unlisted device and logs which case occurred. Otherwise
	 * isSupported guarantees that indexOf finds an entry, so getDevice never receives -1 here.
	 * Example: codename smdk4x12 with a model listed against mmcblk0p8 resolves to
	 * /dev/block/mmcblk0p8.
	 */
	public String getKernelPath(Device d) {
		String path = null;
		if (d == null)
			Log.e(TAG, "Null device passed as parameter M/getKernelPath");
		else if (!isSupported(d))
			Log.e(TAG, "Unknown device M/getKernelPath");
		else
			path = getDevice(indexOf(d)).getKernelPath();
		return path;
	}
}
