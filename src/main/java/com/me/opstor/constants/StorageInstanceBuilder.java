package com.me.opstor.constants;

import com.me.opstor.framework.exception.StorageException.PollingType;

import java.util.Properties;

/**
 * Holds the device properties the host passes for one poll, and the RAID's MO details once the
 * RAID component has run.
 */
public class StorageInstanceBuilder
{
	public Properties deviceProps = null;
	public String ipAddress = null;
	public PollingType pollType = null;
	public boolean isStatusPoll = false;
	public String url = null;
	public String modelId = null;
	// The MO id of a device modelled before, passed by the host; -1 for a new device.
	public long moid = -1;
	// Seconds to wait for the device.
	public int timeout = 10;
	/**
	 * The secondary fields stay null when the host passes none.
	 */
	public String secondaryProvider = null;
	public String secondaryCredential = null;
	public String secondaryIpAddress = null;
	public String moName = null;
	public String moDisplayName = null;

	public StorageInstanceBuilder(Properties deviceProps)
	{
		this.deviceProps = deviceProps;
		ipAddress = deviceProps.getProperty("ipAddress");
		// valueOf throws on a missing or unknown pollType, so a builder never exists without a
		// valid type.
		pollType = PollingType.valueOf(deviceProps.getProperty("pollType"));
		isStatusPoll = pollType == PollingType.StatusPoll;
		url = deviceProps.getProperty("url");
		modelId = deviceProps.getProperty("modelId");
		// A non-numeric moid or timeout throws NumberFormatException here.
		moid = Long.parseLong(deviceProps.getProperty("moid", "-1"));
		timeout = Integer.parseInt(deviceProps.getProperty("timeout", "10"));
		secondaryProvider = deviceProps.getProperty("secondaryProvider");
		secondaryCredential = deviceProps.getProperty("secondaryCredential");
		secondaryIpAddress = deviceProps.getProperty("secondaryIpAddress");
	}
}
