package com.me.opstor.framework.component;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataObject;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.exception.StorageException;

import java.util.Map;

/**
 * One disk of the RAID (component type 7). Disks are collected in the cache; the StorageObject
 * writes them all once the last registered disk is processed.
 */
public class DiskComponent implements StorageComponent
{
	private final int componentType = 7;

	public String id;
	public String name;
	public String status;
	public String capacity;
	/**
	 * When null, it is written as an empty JSON map.
	 */
	public Map additionalData;

	@Override
	public void addToDataObject(DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil,
			StorageDBUtil dbUtil) throws Exception
	{
		// Adds no row itself. The disk only joins the cache's list, in the order disks are
		// processed.
		cache.diskList.add(this);
	}

	@Override
	public int getComponentType()
	{
		return componentType;
	}
}
