package com.me.opstor.utils;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * Names and creates the managed objects of storage components.
 */
public class SANUtil
{
	/**
	 * @return null for a null or blank name, else the name trimmed
	 */
	public static String convertToMoName(String name)
	{
		return (name == null || name.trim().isEmpty()) ? null : name.trim();
	}

	/**
	 * @return name_ipAddress, or null when the name is null. For example "raid1" and "10.0.0.5" give
	 * "raid1_10.0.0.5".
	 */
	public static String convertToMoName(String name, String ipAddress)
	{
		return name == null ? null : convertToMoName(name + "_" + ipAddress);
	}

	/**
	 * Creates a managed object with the given properties and adds it to the topology, which gives
	 * it its MO id.
	 */
	public static ManagedObject createMO(Properties moProps) throws Exception
	{
		ManagedObject mo = new ManagedObject(moProps);
		((TopoAPI)NmsUtil.getAPI("TopoAPI")).addObject(mo);
		return mo;
	}
}
