/*
 * Serves an array's inventory from device properties instead of from the array. modelRaid and
 * statusPoll both build one StorageObject, register the RAID and its disks through
 * registerRaidAndDisks, then add either controllers and ports or one status summary per component
 * type, and return what handleStorageObject returns. property and ids read every value from
 * builder.deviceProps, so the id lists under controllers, ports and disks drive both polls.
 */
package com.me.opstor.example;

import com.me.opstor.common.SANLogger;
import com.me.opstor.connector.StorageAdapter;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.exception.StorageException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * An example adapter. A real adapter reads the array's inventory from the array itself; this one
 * reads it from its own device properties: raid.* for the RAID, the ids listed in controllers,
 * ports and disks, and controller.ID.*, port.ID.* and disk.ID.* for each of them.
 */
public class ExampleStorageAdapter extends StorageAdapter
{
	private SANLogger out = new SANLogger(ExampleStorageAdapter.class.getName());

	public ExampleStorageAdapter(Properties deviceProps, StorageException exception) throws Exception
	{
		super(deviceProps, exception);
	}

	@Override
	public void establishConnection() throws Exception
	{
		out.info("Connected to " + builder.ipAddress);
	}

	@Override
	public void closeConnection() throws Exception
	{
		out.info("Disconnected from " + builder.ipAddress);
	}

	/**
	 * @return whether a TCP connection to the host and port of the url opens within the timeout
	 */
	@Override
	public boolean testConnection() throws Exception
	{
		URI uri = URI.create(builder.url);
		try(Socket socket = new Socket())
		{
			// Port 443 when the URL gives none; timeout is in seconds, so the default of 10 waits
			// 10000 ms.
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 443 : uri.getPort()), builder.timeout * 1000);
			return true;
		}
		catch(IOException e)
		{
			// A refused, unreachable or timed-out connection is reported as a failed test rather
			// than thrown.
			return false;
		}
	}

	@Override
	public int modelRaid() throws Exception
	{
		StorageObject storageObject = new StorageObject(builder, exception);
		registerRaidAndDisks(storageObject);
		for(String id : ids("controllers"))
		{
			ControllerComponent controller = new ControllerComponent();
			controller.id = id;
			controller.name = property("controller." + id + ".name", id);
			controller.status = property("controller." + id + ".status", null);
			// A non-numeric ports value throws NumberFormatException out of modelRaid.
			controller.no_ports = Integer.parseInt(property("controller." + id + ".ports", "0"));
			storageObject.registerComponent(id, controller);
		}
		for(String id : ids("ports"))
		{
			PortComponent port = new PortComponent();
			port.id = id;
			port.name = property("port." + id + ".name", id);
			// parentComponentType 1 is the controller type, the same pairing statusPoll uses, so
			// the parent is looked up as the controller with this id.
			port.parentId = property("port." + id + ".parent", null);
			// parentName holds the controller's id, not its name property.
			port.parentName = port.parentId;
			port.parentComponentType = 1;
			port.wwn = property("port." + id + ".wwn", null);
			port.status = property("port." + id + ".status", null);
			storageObject.registerComponent(id, port);
		}
		return handleStorageObject(storageObject);
	}

	/**
	 * Polls the RAID and its disks, with one status summary a component type: the count of each
	 * status among its components.
	 */
	@Override
	public int statusPoll() throws Exception
	{
		StorageObject storageObject = new StorageObject(builder, exception);
		registerRaidAndDisks(storageObject);
		// Parallel arrays: controller 1, port 2, disk 7; each name plus "s" is the property that
		// lists its ids.
		String[] types = { "controller", "port", "disk" };
		int[] componentTypes = { 1, 2, 7 };
		for(int i = 0; i < types.length; i++)
		{
			// TreeMap keeps the statuses sorted; merge adds 1 per component. Disks "d1,d2,d3" with
			// statuses OK, unset and OK give {OK=2, Unknown=1}.
			Map<String,Integer> counts = new TreeMap<String,Integer>();
			for(String id : ids(types[i] + "s"))
			{
				counts.merge(property(types[i] + "." + id + ".status", "Unknown"), 1, Integer::sum);
			}
			// Controllers and ports are only counted here, never registered; a type with no ids
			// still gets a summary, with an empty map.
			storageObject.getStorageStatusSummaryObject(componentTypes[i], null).additionalData = counts;
		}
		return handleStorageObject(storageObject);
	}

	/**
	 * Used by both polls: registers each listed disk, then the RAID under its name. Missing
	 * numbers default to 0, while a non-numeric capacity throws NumberFormatException part way
	 * through.
	 */
	private void registerRaidAndDisks(StorageObject storageObject)
	{
		RaidComponent raid = new RaidComponent();
		raid.name = property("raid.name", null);
		raid.raidLevel = property("raid.level", null);
		raid.vendor = property("raid.vendor", null);
		raid.model = property("raid.model", null);
		raid.serialNumber = property("raid.serialNumber", null);
		raid.version = property("raid.version", null);
		raid.updateConfiguredCapacity(Long.parseLong(property("raid.configuredCapacity", "0")));
		raid.updateUsedCapacity(Long.parseLong(property("raid.usedCapacity", "0")));
		raid.updateFreeCapacity(Long.parseLong(property("raid.freeCapacity", "0")));
		for(String id : ids("disks"))
		{
			DiskComponent disk = new DiskComponent();
			disk.id = id;
			disk.name = property("disk." + id + ".name", id);
			disk.status = property("disk." + id + ".status", null);
			disk.capacity = property("disk." + id + ".capacity", "0");
			// The RAID's disk count and raw capacity come from the listed disks only, one call
			// each per disk.
			raid.addDiskCount();
			raid.updateRawCapacity(Long.parseLong(disk.capacity));
			storageObject.registerComponent(id, disk);
		}
		// Registered after its disks, under raid.name, which is null when that property is
		// missing.
		storageObject.registerComponent(raid.name, raid);
	}

	private String property(String key, String defaultValue)
	{
		// The default applies only when the key is absent; an empty value is returned as it is.
		return builder.deviceProps.getProperty(key, defaultValue);
	}

	private List<String> ids(String key)
	{
		List<String> ids = new ArrayList<String>();
		// "c1, c2,," gives [c1, c2]; a missing key gives "" and so an empty list, and nothing of
		// that kind is registered.
		for(String id : property(key, "").split(","))
		{
			if(!id.trim().isEmpty())
			{
				ids.add(id.trim());
			}
		}
		return ids;
	}
}
