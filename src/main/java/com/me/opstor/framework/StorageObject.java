/*
 * Collects storage components under string keys and writes them all into one DataObject when
 * processComponents runs. The queue keeps RAID components at the front and other components in the
 * order they were registered. Before any component writes, old rows are cleared for each
 * registered component type of this RAID. Type 2 is the exception: its existing port WWN ids are
 * loaded into the cache instead. Components then add their rows using the shared builder, cache,
 * DB util and exception holder, and the disk drives are updated after the last registered type-7
 * component.
 */
package com.me.opstor.framework;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StorageComponent;
import com.me.opstor.framework.component.StorageStatusSummary;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANDiskUtil;
import com.me.opstor.utils.storageapi.StorageAPIConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StorageObject 
{
	/**
	 * processComponents empties this queue, so peekComponent returns null once processing has run.
	 */
	private Deque<StorageComponent> componentQueue = null;
	/**
	 * Registered keys per component type. They reject duplicates, pick which types get old rows
	 * removed, and give the count of type-7 components that triggers the disk update.
	 */
	private Map<Integer,List<String>> keyRegistry = null;
	/**
	 * Running count of processed components per type, compared against the registered count for
	 * type 7.
	 */
	private Map<Integer,Integer> processedComponents = null;
	private StorageInstanceBuilder builder = null;
	private StorageDBUtil dbUtil = null;
	private StorageDBCache cache = null;
	private StorageException exception = null;
	
	
	public StorageObject(StorageInstanceBuilder builder,StorageException exception)
	{
		this.builder = builder;
		this.exception = exception;
		this.dbUtil = new StorageDBUtil(exception);
		this.cache = new StorageDBCache();
		componentQueue = new ArrayDeque<StorageComponent>();
		keyRegistry = new HashMap<Integer,List<String>>();
		processedComponents = new HashMap<Integer,Integer>();
	}
	
	/**
	 * Returns false and queues nothing when the key is already registered for this component's
	 * type; the same key under a different type is accepted. For example, registering "c1" twice
	 * as type 1 queues one component.
	 */
	public boolean registerComponent(String key, StorageComponent component)
	{
		List<String> keyList  = keyRegistry.getOrDefault(component.getComponentType(), new ArrayList<String>());
		if(keyList.contains(key))
		{
			return false;
		}
		keyList.add(key);
		keyRegistry.put(component.getComponentType(), keyList);
		if(component instanceof RaidComponent)
		{
			// RAID components go to the head so that peekComponent returns one first;
			// handleStorageObjects rejects objects whose head is not a RaidComponent.
			componentQueue.addFirst(component);
		}
		else
		{
			componentQueue.add(component);
		}
		return true;
	}
	
	public void processComponents(DataObject dataObject) throws Exception
	{
		// Clearing runs for every registered type before any component adds rows, so freshly added
		// rows are not removed by this step.
		for(int key : keyRegistry.keySet())
        {
        	removeOldData(key);
        }
		APIUtil apiutil = APIUtil.getInstance();
		boolean diskProcessed = false;
		while(!componentQueue.isEmpty())
		{
			StorageComponent component = componentQueue.poll();
			component.addToDataObject(dataObject,exception,builder,cache,apiutil,dbUtil);
			int processed = processedComponents.getOrDefault(component.getComponentType(), 0)+1;
			processedComponents.put(component.getComponentType(), processed);
			// Fires once, when the processed type-7 count equals the registered type-7 count. With
			// 3 disks registered it runs after the third. If no type 7 is registered it never
			// runs.
			if(!diskProcessed && 7 == component.getComponentType() && processed == keyRegistry.getOrDefault(7, new ArrayList<String>()).size())
            {
                // Update the disk drives once all registered disks are processed
				try
				{
					// During modelling, the disk rows go into the shared dataObject. During a
					// status poll they go into their own DataObject, which is written and sent
					// right here.
					if(!builder.isStatusPoll)
					{
						SANDiskUtil.updateDiskDrives(dataObject, builder.modelId, builder.moid,cache.diskList);
					}
					else
					{
						DataObject diskDO = new WritableDataObject();
						SANDiskUtil.updateDiskDrives(diskDO, builder.modelId, builder.moid,cache.diskList);
						// The copy is taken before the update, and it is that copy which is sent.
						DataObject clonedDO = (DataObject)diskDO.clone();
						DataAccess.update(diskDO);
						MonitorNotifier.sendData(clonedDO,376,1,1);
					}
                	diskProcessed = true;
				}
            	catch (Exception e) 
            	{
            		exception.addException(StorageException.Type.Critical, component.getComponentType(), e.getMessage());
            		// Rethrowing stops the loop, so the components still queued are not processed.
            		throw e;
				}
            }
		}
	}
	
	/**
	 * The key is componentId alone or componentId_subComponentId, for example 5 and 12 give
	 * "5_12". A cached summary is reused; a new one is registered and cached. A null
	 * subComponentId is stored as -1. On failure a minor exception is recorded and the return may
	 * be null.
	 */
	public StorageStatusSummary getStorageStatusSummaryObject(int componentId,Long subComponentId)
	{
		StorageStatusSummary obj = null;
		try
		{
			String key = componentId + (subComponentId == null ? "" : ("_"+ subComponentId));
			if(cache.statusSummary.containsKey(key))
			{
				obj = cache.statusSummary.get(key);
			}
			else
			{
				obj = new StorageStatusSummary();
				registerComponent(key, obj);
				cache.statusSummary.put(key, obj);
			}
			obj.componentId = componentId;
			obj.subComponentId = (subComponentId == null ? -1 : subComponentId);
		}
		catch(Exception e)
		{
			exception.addMinorException(componentId, e.getMessage());
		}
		return obj;
	}

	/**
	 * For type 2, the existing STORAGEPORTWWN rows of this RAID are mapped from PORT_WWN to ID in
	 * the cache. Other types delete rows whose RAID_ID matches builder.moid in the table for that
	 * type, and are skipped when no table is known.
	 */
	private void removeOldData(int componentType)
	{
		if(componentType == 2)
		{
			try
			{
				Criteria wwnCrit= new Criteria(new Column("STORAGEPORTWWN", "RAID_ID"), builder.moid, 0);
				DataObject wwnObj = dbUtil.getDOForCriteria("STORAGEPORTWWN", wwnCrit);
				if(wwnObj != null)
				{
					Iterator<Row> iter = wwnObj.getRows("STORAGEPORTWWN");
					while(iter.hasNext())
					{
						Row wwnRow = iter.next();
						cache.portWWNIdMap.put(String.valueOf(wwnRow.get("PORT_WWN")), wwnRow.get("ID"));
					}
				}
			}
			catch(DataAccessException e)
			{
				exception.addException(StorageException.Type.DB, componentType ,e.getMessage());
			}
		}
		else
		{
			String tableName = StorageAPIConstants.getTableName(componentType);
			if(tableName != null)
			{
				dbUtil.deleteOldRows(tableName, new Criteria(new Column(tableName, "RAID_ID"), builder.moid, 0));
			}
		}
	}
	
	public StorageComponent peekComponent()
	{
		return componentQueue.peek();
	}
	
	public StorageException getException()
	{
		return exception;
	}
	
	/**
	 * Returns 0 for a type with no registrations.
	 */
	public int getRegisteredComponentSize(int componentType)
	{
		return keyRegistry.getOrDefault(componentType, new ArrayList<String>()).size();
	}
}
