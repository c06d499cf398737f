package com.me.opstor.framework.component;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;

import java.util.Map;

/**
 * The status counts of one component type (component type 100), written as a STORAGESTATUSSUMMARY
 * row of the RAID.
 */
public class StorageStatusSummary implements StorageComponent
{
	private final int componentType = 100;

	public int componentId;
	/**
	 * Stays -1 unless the adapter sets it.
	 */
	public long subComponentId = -1;
	// The counts the adapter puts in, such as a count per status.
	public Map additionalData;

	@Override
	public void addToDataObject(DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil,
			StorageDBUtil dbUtil) throws Exception
	{
		Row summaryRow = new Row("STORAGESTATUSSUMMARY");
		// Takes builder.moid as it stands when this runs. Before the RAID's MO id is known, that
		// is the -1 of a new device.
		summaryRow.set("RAID_ID", builder.moid);
		summaryRow.set("COMPONENT_ID", componentId);
		summaryRow.set("SUB_COMPONENT_ID", subComponentId);
		// A null map is written as "{}". JSON of 50000 characters or more leaves ADDITIONAL_DATA
		// unset while the row is still added.
		StorageDBValidator.addAdditionalDatatoRow(summaryRow, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
		dataObject.addRow(summaryRow);
	}

	@Override
	public int getComponentType()
	{
		return componentType;
	}
}
