/*
 * Turns one polled RAID controller into database rows. addToDataObject derives a managed-object
 * name and looks it up in the topology. If it is absent, a RAIDController managed object is
 * created under the storage's name, and SAN managed-object, RaidController and product-info rows
 * are added to the shared DataObject. If it is present, its RaidController row is updated directly
 * by query, or rows are added under its id when getOperationType answers "add". Failures are
 * recorded in the StorageException by severity and not rethrown, so processing of other components
 * continues.
 */
package com.me.opstor.framework.component;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

public class ControllerComponent implements StorageComponent
{
 	//Same for all the resources so no need for individual initialization
    private final int componentType = 1;
    
    private SANLogger out = new SANLogger(ControllerComponent.class.getName());
	/**
	 * Written to NO_OF_PORTS on both insert and update.
	 */
	public int no_ports;
    //No need to initialize these until we polled it
    public int sas_ports, ethernet_ports, fc_ports,parentComponentType;
    /**
     * When a caller sets this, it is converted through SANUtil.convertToMoName. It is overwritten
     * by addToDataObject with the name actually used.
     */
    public String moName = null;

    /**
     * Key under which the controller's device id is stored in the cache's type-to-name-id map.
     */
    public String id;
    public String name;
    public String status;
	public String powersupplystatus;
    public String batterystatus;
	public String raidgroup;
    public String location;
    public String serialnumber;
	
    public String model;
    public String mode;
    public String version;

    public String manufacturer;
    public String vendor;
    public String description;
  	/**
  	 * Stored in PARENTNAME. parentId, together with parentComponentType, links the row to its
  	 * parent in the cache.
  	 */
  	public String parentName;
    public String parentId;

	// Additional Data
	public Map additionalData;

	/**
	 * Transaction, storage and remote errors are recorded as Minor; access-denied and DataAccess
	 * errors as Critical; anything else as Internal. None is rethrown.
	 */
	@Override
	public void addToDataObject(DataObject dataObject, StorageException exception, StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil,
			StorageDBUtil dbUtil) throws Exception 
	{
		try 
		{
		    TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		    // Falls back to a name built from name and the storage IP when conversion of the
		    // supplied moName gives null.
		    moName = SANUtil.convertToMoName(this.moName);
		    if (moName == null) 
		    {
		        moName = SANUtil.convertToMoName(this.name, builder.ipAddress);
		    }
		    // An existing managed object with this name, created on an earlier run, selects the
		    // update path instead of creating a new one.
		    ManagedObject existingMo = topoApi.getByName(moName);
		    if (existingMo == null)
		    {
		        addControllerDetails(dataObject, builder,exception, cache, apiUtil);
		    }
		    else
		    {
		        updateControllerDetails(dataObject, existingMo.getMoID(), builder,exception, cache, apiUtil,dbUtil);
		    }
		} 
		catch (UserTransactionException | NmsStorageException | RemoteException e) 
		{
			exception.addException(StorageException.Type.Minor, componentType, e.getMessage());
			out.throwing(e);
		} 
		catch (AccessDeniedException | DataAccessException e) 
		{
			exception.addException(StorageException.Type.Critical,componentType, e.getMessage());
			out.throwing(e);
		} 
		catch(Exception e) 
		{
			exception.addException(StorageException.Type.Internal, componentType, e.getMessage());
			out.throwing(e);
		}
	}
	
	/**
	 * The managed object is a container whose parent key is the storage's moName. The device id
	 * returned for its SAN managed-object row then keys both the controller row and the
	 * product-info row.
	 */
	private void addControllerDetails(DataObject dataObject, StorageInstanceBuilder builder, StorageException exception,StorageDBCache cache, APIUtil apiUtil) throws Exception 
	{
		Properties moProps = new Properties();
		moProps.put("name", moName);
		moProps.put("displayName", name);
		moProps.put("parentKey", builder.moName);
		moProps.put("type", "RAIDController");
		moProps.put("isContainer", "true");

		ManagedObject mo = SANUtil.createMO(moProps);
		long deviceId = SANDBUtil.addSanManagedObjectRow(dataObject,
				          mo.getName(), "NULL",
				          StorageDBValidator.validateString(location),
				          System.currentTimeMillis() + "");
		addControllerRowDetails(dataObject, deviceId, builder,exception, cache, apiUtil);
	}
	
	private void addControllerRowDetails(DataObject dataObject,long deviceId,StorageInstanceBuilder builder, StorageException exception,StorageDBCache cache, APIUtil apiUtil) throws Exception
	{
		addRaidControllerRow(dataObject, deviceId, builder.moid,exception,cache,apiUtil);
		// The product-info row is added even if addRaidControllerRow recorded an error, since that
		// method swallows its exceptions. Description is validated with a limit of 500.
		SANDBUtil.addProductInfoRow(dataObject, deviceId,
		      StorageDBValidator.validateString(vendor), 
		      StorageDBValidator.validateString(model),
		      StorageDBValidator.validateString(manufacturer),
		      StorageDBValidator.validateString(version),
		      StorageDBValidator.validateString(description,500),
		      StorageDBValidator.validateString(serialnumber));

	}
	
	private void updateControllerDetails(DataObject dataObject,long controllerId, StorageInstanceBuilder builder, StorageException exception,StorageDBCache cache, APIUtil apiUtil,StorageDBUtil dbUtil) throws Exception
	{
		// Selects the RaidController row whose DEVICE_ID is the existing managed object's id.
		Criteria criteria = new Criteria(new Column("RaidController", "DEVICE_ID"), controllerId, 0);
		
		String operation = dbUtil.getOperationType("RaidController", criteria);
		// The "add" case reuses the existing managed-object id rather than creating a new managed
		// object.
		if (operation.equals("add")) 
		{
			addControllerRowDetails(dataObject, controllerId, builder, exception,cache, apiUtil);
		}
		else
		{
			// Only state and location columns change here; CONTROLLER_NAME, RAID_ID, product info
			// and parent links are left as stored. The query goes straight to the database, not
			// through dataObject.
			UpdateQuery controllerUpdate = new UpdateQueryImpl("RaidController");
			controllerUpdate.setUpdateColumn("CONTROLLER_STATE", StorageDBValidator.validateString(status));
			controllerUpdate.setUpdateColumn("NO_OF_PORTS", no_ports);
			controllerUpdate.setUpdateColumn("PS_STATUS", StorageDBValidator.validateString(powersupplystatus));
			controllerUpdate.setUpdateColumn("BATTERY_BACKUP_STATUS", StorageDBValidator.validateString(batterystatus));
			controllerUpdate.setUpdateColumn("MANAGED_RAID_GROUPS", StorageDBValidator.validateString(raidgroup));
			controllerUpdate.setUpdateColumn("PHYSICAL_LOCATION", StorageDBValidator.validateString(location));

		  	controllerUpdate.setUpdateColumn("PARENTNAME", StorageDBValidator.validateString(parentName));
		    
		    // Updating Additional Details in Controller
		    String additionalDat = apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData));
		    // ADDITIONAL_DATA is set only when the JSON is under 50000 characters; otherwise the
		    // stored value is kept.
		    if(additionalDat.length()< 50000)
		    {
		        controllerUpdate.setUpdateColumn("ADDITIONAL_DATA", additionalDat);
		    }

		    //Setting the criteria
		    controllerUpdate.setCriteria(criteria);
			DataAccess.update(controllerUpdate);
			// Cache entry is added only after the update query has run without throwing.
			cache.addToTypeVsNameIdMap(componentType, id, controllerId);
		}
	}
	
	/**
	 * Errors are recorded as DB or Internal and swallowed, so the caller carries on.
	 * CONTROLLER_NAME takes name as is, without validation.
	 */
	private void addRaidControllerRow(DataObject dataObject,long deviceId, long raidId, StorageException exception,StorageDBCache cache, APIUtil apiUtil) throws Exception
	{
		try 
		{
		    Row controllerRow = new Row("RaidController");
			controllerRow.set("DEVICE_ID", deviceId);
			controllerRow.set("RAID_ID", raidId);
			controllerRow.set("CONTROLLER_NAME", name);
			controllerRow.set("CONTROLLER_STATE", StorageDBValidator.validateString(status));
			controllerRow.set("NO_OF_PORTS", no_ports);
			controllerRow.set("PS_STATUS", StorageDBValidator.validateString(powersupplystatus));
			controllerRow.set("BATTERY_BACKUP_STATUS", StorageDBValidator.validateString(batterystatus));
			controllerRow.set("MANAGED_RAID_GROUPS", StorageDBValidator.validateString(raidgroup));
			controllerRow.set("PHYSICAL_LOCATION", StorageDBValidator.validateString(location));
			controllerRow.set("PARENTNAME", StorageDBValidator.validateString(parentName));
		    
					
			// Adding it to the parentComponentsVsIdMap
		    cache.setParentComponents(controllerRow, parentComponentType, StorageDBValidator.validateString(this.parentId), null);
		    cache.addToTypeVsNameIdMap(componentType, id, deviceId);
            // No length check is done here, unlike the update path; the JSON is passed whole to
            // addAdditionalDatatoRow.
            StorageDBValidator.addAdditionalDatatoRow(controllerRow, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
			dataObject.addRow(controllerRow);
		}
		catch(Exception e)
		{
			out.throwing(e);
			exception.addException((e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Internal), componentType, e.getMessage());
		}
	}

	/**
	 * Type 1 is the key StorageObject uses for registration, processed counts and old-row deletion
	 * for controllers.
	 */
	@Override
	public int getComponentType() 
	{
		return componentType;
	}


}
