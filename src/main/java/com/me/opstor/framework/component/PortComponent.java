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
import com.me.opstor.framework.exception.StorageException.Type;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

/**
 Class implements StorageComponent interface.
 It represents a StorageManagedObject Port Component.
 Here all the port related DB operations are handled.
 *
 */
public class PortComponent implements StorageComponent {

    /**
     * Component type code 2 is also passed as the component argument to every
     * exception.addException call and to cache.addToTypeVsNameIdMap in this class.
     */
    private final int componentType = 2;
    private SANLogger out = new SANLogger(PortComponent.class.getName());
    
    public String moName = null; //Represents the moName of the Port.
    public String id; //Represents the Id of the Port.
    public String name; //Represents the display name of the Port.
    public String parentName; //Represents the parent name of the Port
    public String status; //Represents the current status of the Port
    public String speed; //Represents the speed of the Port
    public String macAddress; //Represents the MAC address of the Port
    public String mtu; //Represents the MTU of the Port
    public String iqn; //Represents the port's iqn name
    public String parentId; //Represents the parent Id of the Port
    public long type = 1; //Represents the port type.
    public String wwn; //Represents the World Wide Name of the Port
	public int parentComponentType; //Represents the parent component type of the Port.
    public Map additionalData; //Represents the additional information for port
    
	@Override
	public void addToDataObject(DataObject dataObject, StorageException exception,
			StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) 
			throws Exception {
		try {
			TopoAPI topoApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			// A supplied moName is normalised first; only when conversion yields null is one built
			// from "name.parentName" plus the device IP, so two ports of the same name under
			// different parents still get distinct names.
			moName = SANUtil.convertToMoName(moName);
			if(moName == null) {
				moName = SANUtil.convertToMoName(name + "." + parentName, builder.ipAddress);
			}
			// An existing ManagedObject for this name means the port was discovered before, so its
			// MO id is reused as the PORT_ID instead of creating a new object.
			ManagedObject existingMo = topoApi.getByName(moName);
			if(existingMo == null) {
				addPortDetails(dataObject, builder, cache, apiUtil, exception);
			}
			else {
				updatePortDetails(dataObject, existingMo.getMoID(), builder, cache, apiUtil, dbUtil, exception);
			}
			
		}
		catch (UserTransactionException | NmsStorageException | RemoteException e) {
			exception.addException(Type.Minor, componentType, e.getMessage());
			out.throwing(e);
		}
		
		catch(AccessDeniedException | DataAccessException e){
			exception.addException(Type.Critical, componentType, e.getMessage());
			out.throwing(e);
		}
		
		catch(Exception e){
			exception.addException(Type.Internal, componentType, e.getMessage());
			out.throwing(e);
		}
	}
	
	/**
	 * Method to add a new ManagedObject row for port in DB.
	 * @param dataObject - Represents the dataObject.
	 * @param builder - Represents the StorageInstanceBuilder.
	 * @param cache - Represents the StorageDBCache.
	 * @param apiUtil - Represents the APIUtil.
	 * @param exception - Represents the StorageException.
	 * @throws Exception 
	 */
	public void addPortDetails(DataObject dataObject, StorageInstanceBuilder builder, StorageDBCache cache,
			APIUtil apiUtil, StorageException exception) throws Exception{

		// The port MO is parented to the RAID via builder.moName, which the RAID component sets,
		// so the RAID must be processed before its ports.
		Properties moProps = new Properties();

		moProps.put("name", moName);
		moProps.put("displayName", name);
		moProps.put("parentKey", builder.moName);
		moProps.put("type", "RAIDPort");
		moProps.put("isContainer", "false");

		ManagedObject mo = SANUtil.createMO(moProps);

		// The new SAN managed object row supplies the id used as PORT_ID for every row added
		// below.
		long portId = SANDBUtil.addSanManagedObjectRow(dataObject, mo.getName(), "NULL", "Not Available", System.currentTimeMillis() + "");
		
		//add rows
		addportRowDetails(dataObject, portId, builder, cache, apiUtil, exception);
	}
	
	/**
	 * Method to add the new port details to DB
	 * @param dataObject
	 * @param portId
	 * @param builder
	 * @param cache
	 * @param apiUtil
	 * @param exception
	 * @throws Exception
	 */
	public void addportRowDetails(DataObject dataObject, long portId, StorageInstanceBuilder builder, StorageDBCache cache,
			APIUtil apiUtil, StorageException exception) throws Exception {
		
		addPortRow(dataObject, portId, builder.moid, cache, apiUtil, exception);
		
		// The WWN row is added only for a non-empty WWN not yet in the cache, so a WWN shared by
		// several ports in one run gets a single row, owned by the first port seen.
		if(wwn != null && !wwn.isEmpty() && !cache.portWWNIdMap.containsKey(wwn)){
			cache.portWWNIdMap.put(wwn, addPortWWNRow(dataObject, builder.moid, portId, wwn, exception));
		}

	}
	
	/**
	 * Method to construct a new Port Row and add it to DataObject.
	 * @param dataObject
	 * @param portId
	 * @param raidId
	 * @param cache
	 * @param apiUtil
	 * @param exception
	 */
	private void addPortRow(DataObject dataObject, long portId, long raidId, 
			StorageDBCache cache, APIUtil apiUtil, StorageException exception) {
		try {
			//add to db
			Row portRow = new Row("STORAGEPORTDETAILS");
			portRow.set("PORT_ID", portId);
			portRow.set("RAID_ID", raidId);
			portRow.set("PORT_NAME", name);
			portRow.set("STATUS", StorageDBValidator.validateString(status));
			portRow.set("PORTTYPEID", type);
			portRow.set("SPEED", StorageDBValidator.validateString(speed));
			portRow.set("MAC_ADDRESS", StorageDBValidator.validateString(macAddress));
			portRow.set("MTU", StorageDBValidator.validateString(mtu));
			portRow.set("IQN", StorageDBValidator.validateString(iqn));
			portRow.set("PARENTNAME", StorageDBValidator.validateString(parentName));
			cache.setParentComponents(portRow, parentComponentType, StorageDBValidator.validateString(parentId), null);
			StorageDBValidator.addAdditionalDatatoRow(portRow, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
			dataObject.addRow(portRow);

			// Registering the external id against portId lets later components resolve this port
			// as a parent.
			cache.addToTypeVsNameIdMap(componentType, id, portId);
		}
		catch (Exception e) {
			out.throwing(e);
			exception.addException(e instanceof DataAccessException ? Type.DB : Type.Internal,
					componentType, e.getMessage());
		}
	}
	
	/**
	 * Method to construct a new PortWWN Row and add it to the DataObject.
	 * @param dataObject
	 * @param raidId
	 * @param portId
	 * @param portWWN
	 * @param exception
	 * @return the ID of the PortWWN row, or -1 on failure.
	 */
	private Object addPortWWNRow(DataObject dataObject, long raidId, long portId, String portWWN, 
			StorageException exception) {
		try {
			Row portWWNRow = new Row("STORAGEPORTWWN");

			portWWNRow.set("RAID_ID", raidId);
			portWWNRow.set("PORT_ID", portId);
			portWWNRow.set("PORT_WWN", portWWN);

			dataObject.addRow(portWWNRow);
			
			// The ID read back here is whatever the row holds right after being added to the
			// DataObject, possibly a generated placeholder rather than a final key.
			return portWWNRow.get("ID");
		}
		catch (Exception e) {
			out.throwing(e);
			exception.addException(e instanceof DataAccessException ? Type.DB : Type.Internal, 
					componentType, e.getMessage());
		}
		// Reached only after a failure; the cache then maps the WWN to -1, which also stops later
		// retries for that WWN in this run.
		return -1;
	}
	
	
	/**
	 * Updates an existing port in place; when the MO exists but no STORAGEPORTDETAILS row does,
	 * the rows are added using the existing MO id.
	 */
	private void updatePortDetails(DataObject dataObject, long portId, StorageInstanceBuilder builder,
			StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil, StorageException exception) 
					throws Exception {
		Criteria criteria = new Criteria(new Column("STORAGEPORTDETAILS", "PORT_ID"), portId, 0);

		String operation = dbUtil.getOperationType("STORAGEPORTDETAILS", criteria);
		if(operation.equals("add")){
			addportRowDetails(dataObject, portId, builder, cache, apiUtil, exception);
		}
		else{
			UpdateQuery portUpdate = new UpdateQueryImpl("STORAGEPORTDETAILS");

			portUpdate.setUpdateColumn("STATUS", StorageDBValidator.validateString(status));
			portUpdate.setUpdateColumn("SPEED", StorageDBValidator.validateString(speed));
			portUpdate.setUpdateColumn("MTU", StorageDBValidator.validateString(mtu));
			portUpdate.setUpdateColumn("MAC_ADDRESS", StorageDBValidator.validateString(macAddress));
			portUpdate.setUpdateColumn("IQN", StorageDBValidator.validateString(iqn));
			portUpdate.setUpdateColumn("PORTTYPEID", type);
			portUpdate.setUpdateColumn("PARENTNAME", StorageDBValidator.validateString(parentName));
			
			String additionalDat = apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData));
			// Additional data of 50000 characters or more is skipped on update, leaving the stored
			// value unchanged rather than writing an oversized column.
			if(additionalDat.length() < 50000)
				portUpdate.setUpdateColumn("ADDITIONAL_DATA", additionalDat);

			portUpdate.setCriteria(criteria);

			// Unlike the add path, this writes to the database immediately and does not go through
			// the DataObject.
			DataAccess.update(portUpdate);
			
			cache.addToTypeVsNameIdMap(componentType, id, portId);
		}
	}

	@Override
	public int getComponentType() {
		return componentType;
	}

}
