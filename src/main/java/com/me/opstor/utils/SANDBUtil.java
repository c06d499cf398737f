package com.me.opstor.utils;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Builds the rows every storage managed object has.
 */
public class SANDBUtil
{
	/**
	 * Adds a SanManagedObject row for the managed object of that name in the topology.
	 * @return the MO id of the managed object
	 */
	public static long addSanManagedObjectRow(DataObject dataObject, String name, String description, String location, String addedTime) throws Exception
	{
		// The managed object must already be in the topology under this name, because its MO id is
		// read from there.
		long moid = ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(name).getMoID();
		Row moRow = new Row("SanManagedObject");
		// ExampleHost reads MOID and NAME back to find a modelled RAID by its IP.
		moRow.set("MOID", moid);
		moRow.set("NAME", name);
		moRow.set("DESCRIPTION", description);
		moRow.set("LOCATION", location);
		moRow.set("ADDED_TIME", addedTime);
		dataObject.addRow(moRow);
		return moid;
	}

	/**
	 * deviceId is the RAID's MO id. version goes to FW_VER.
	 */
	public static void addProductInfoRow(DataObject dataObject, long deviceId, String vendor, String model, String manufacturer, String version,
			String description, String serialNumber)
	{
		Row productRow = new Row("ProductInfo");
		productRow.set("DEVICE_ID", deviceId);
		productRow.set("VENDOR", vendor);
		productRow.set("MODEL", model);
		productRow.set("MANUFACTURER", manufacturer);
		productRow.set("FW_VER", version);
		productRow.set("PRODUCT_DESC", description);
		productRow.set("SERIAL_NO", serialNumber);
		dataObject.addRow(productRow);
	}
}
