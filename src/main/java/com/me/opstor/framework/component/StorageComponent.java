package com.me.opstor.framework.component;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataObject;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.exception.StorageException;

/**
 * A part of a storage device that a StorageObject writes into the DataObject.
 */
public interface StorageComponent
{
	/**
	 * Implementations either add rows to the DataObject, as StorageStatusSummary does, or only
	 * record themselves in the cache, as DiskComponent does.
	 */
	public void addToDataObject(DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil,
			StorageDBUtil dbUtil) throws Exception;

	/**
	 * For example, 7 for disks and 100 for status summaries.
	 */
	public int getComponentType();
}
