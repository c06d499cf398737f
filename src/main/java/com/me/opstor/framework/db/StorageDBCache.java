package com.me.opstor.framework.db;

import com.adventnet.persistence.Row;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.StorageStatusSummary;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one StorageObject gathers while it is processed: the DB ids of its components, the rows
 * that wait for a parent's id, the disks, the status summaries and the port WWN ids.
 */
public class StorageDBCache
{
	public List<DiskComponent> diskList = new ArrayList<DiskComponent>();
	public Map<String,StorageStatusSummary> statusSummary = new HashMap<String,StorageStatusSummary>();
	public Map<String,Object> portWWNIdMap = new HashMap<String,Object>();
	// Keyed by type_id, for example "1_ctrlA".
	private Map<String,Long> typeVsNameIdMap = new HashMap<String,Long>();
	// Rows, with the column to set, waiting for a parent that is not registered yet.
	private Map<String,List<Map.Entry<Row,String>>> parentComponentsVsIdMap = new HashMap<String,List<Map.Entry<Row,String>>>();

	/**
	 * Records the DB id of a component under its own id, and sets it on every row waiting for it.
	 */
	public void addToTypeVsNameIdMap(int componentType, String id, long dbId)
	{
		// A later call with the same type and id replaces the stored id. Rows already set keep the
		// old one.
		String key = componentType + "_" + id;
		typeVsNameIdMap.put(key, dbId);
		// Removed so that waiting rows are set once. Later lookups of this key take the direct
		// path in setParentComponents.
		List<Map.Entry<Row,String>> waitingRows = parentComponentsVsIdMap.remove(key);
		if(waitingRows != null)
		{
			for(Map.Entry<Row,String> waiting : waitingRows)
			{
				waiting.getKey().set(waiting.getValue(), dbId);
			}
		}
	}

	/**
	 * Sets the parent's DB id on the row, in PARENT_ID when no column is given; a row whose parent
	 * is not registered yet gets the id when it is. An empty parent id sets nothing.
	 */
	public void setParentComponents(Row row, int parentComponentType, String parentId, String column)
	{
		// Rows with an empty parent id keep whatever their parent column already holds.
		if(parentId.isEmpty())
		{
			return;
		}
		String key = parentComponentType + "_" + parentId;
		String columnName = (column == null ? "PARENT_ID" : column);
		if(typeVsNameIdMap.containsKey(key))
		{
			row.set(columnName, typeVsNameIdMap.get(key));
		}
		else
		{
			// This happens, for example, when a port is registered before its controller. A row
			// whose parent is never registered is never set.
			parentComponentsVsIdMap.computeIfAbsent(key, k -> new ArrayList<Map.Entry<Row,String>>()).add(new AbstractMap.SimpleEntry<Row,String>(row, columnName));
		}
	}
}
