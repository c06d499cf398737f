/*
 * Turns a list of disks into STORAGEDISKDETAILS rows of one RAID, one row per entry, with no check
 * for repeated disk ids.
 */
package com.me.opstor.utils;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.db.StorageDBValidator;

import java.util.List;

/**
 * Writes the disk drives of a RAID.
 */
public class SANDiskUtil
{
	/**
	 * Adds one STORAGEDISKDETAILS row for each disk of the RAID.
	 */
	public static void updateDiskDrives(DataObject dataObject, String modelId, long raidId, List<DiskComponent> diskList)
	{
		for(DiskComponent disk : diskList)
		{
			Row diskRow = new Row("STORAGEDISKDETAILS");
			diskRow.set("RAID_ID", raidId);
			diskRow.set("MODEL_ID", modelId);
			// Each text value becomes "" when null and is cut to 250 characters; modelId is
			// written as given.
			diskRow.set("DISK_ID", StorageDBValidator.validateString(disk.id));
			diskRow.set("DISK_NAME", StorageDBValidator.validateString(disk.name));
			diskRow.set("STATUS", StorageDBValidator.validateString(disk.status));
			diskRow.set("CAPACITY", StorageDBValidator.validateString(disk.capacity));
			// A null map is written as an empty one, and ADDITIONAL_DATA stays unset when the JSON
			// reaches 50000 characters.
			StorageDBValidator.addAdditionalDatatoRow(diskRow, APIUtil.getInstance().mapToJSON(StorageDBValidator.validateMap(disk.additionalData)));
			dataObject.addRow(diskRow);
		}
	}
}
