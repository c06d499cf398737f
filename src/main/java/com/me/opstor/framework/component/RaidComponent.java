package com.me.opstor.framework.component;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opmanager.extranet.remote.communication.fw.probe.SPPRegionalSession;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.db.StorageDBCache;
import com.me.opstor.framework.db.StorageDBUtil;
import com.me.opstor.framework.db.StorageDBValidator;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.framework.exception.StorageException.Type;
import com.me.opstor.utils.SANDBUtil;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.cli.SANCliUtil;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 Class implements StorageComponent interface.
 It represents a StorageManagedObject Raid Component.
 Here all the raid related DB operations are handled.
 *
 */
public class RaidComponent implements StorageComponent {

	/**
	 * Component type code 0 is also used as the component argument when recording exceptions for
	 * the RAID.
	 */
	private final int componentType = 0;
    private SANLogger out = new SANLogger(RaidComponent.class.getName());
	public String moName = null; //Represents the moName (id) of Raid.
    public String id; //Represents the Id of Raid.
    public String name; //Represents the display name of Raid.
    public String configuredCapacity = "0"; //Represents the configured capacity of Raid.
    public String usedCapacity = "0"; //Represents the used capacity of Raid.
    public String freeCapacity = "0"; //Represents the free capacity of Raid.
    public String systemInterface; //Represents the system interface of Raid.
    public String provisionedCapacity; //Represents the provisioned capacity of Raid.
    public String raidLevel; //Represents the raid level of Raid.
    public String noOfDrives = "0"; //Represents the no of drives of Raid.
    public String vendor; //Represents the vendor of Raid.
    public String model; //Represents the model of Raid.
    public String manufacturer; //Represents the manufacturer of Raid.
    public String serialNumber; //Represents the serial number of Raid.
    public String version; //Represents the firmware version of Raid
    public String description; //Represents the product description of Raid
    public String revision; //not used
    public String rawCapacity = "0"; //Represents the total capacity of Raid.
    public String availability; //Represents the availability status of Raid.
    public String location = "Not Available"; //Represents the location of Raid.
    public Map additionalData; //Represents the additional information for Raid.
    public Map<String, String> additionalProps; //Represents the additional properties for ManagedObject.
    
    /**
     * Method to update the diskCount by 1;
     */
    public void addDiskCount() {
    	// Counters are kept as decimal strings; a non-numeric value makes this throw
    	// NumberFormatException. For example "3" becomes "4".
    	noOfDrives = Integer.parseInt(noOfDrives) + 1 + "";
    }
    
    /**
     * Method to update the total capacity.
     * @param raw - total capacity added.
     */
    public void updateRawCapacity(long raw) {
    	// Adds to the running total as a long; for example "1000" plus 500 gives "1500". The other
    	// capacity updaters below follow the same rule and share the same parse failure.
    	rawCapacity = Long.parseLong(rawCapacity) + raw + "";
    }
    
    public void updateConfiguredCapacity(long configured) {
    	configuredCapacity = Long.parseLong(configuredCapacity) + configured + "";
    }
    
    public void updateUsedCapacity(long used) {
    	usedCapacity = Long.parseLong(usedCapacity) + used + "";
    }
    
    public void updateFreeCapacity(long free) {
    	freeCapacity = Long.parseLong(freeCapacity) + free + "";
    }
    
	@Override
	public void addToDataObject(DataObject dataObject, StorageException exception,
			StorageInstanceBuilder builder, StorageDBCache cache, APIUtil apiUtil, StorageDBUtil dbUtil) 
					throws Exception {
		try {
			TopoAPI topoApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			moName = SANUtil.convertToMoName(moName);
			if(moName == null) {
				moName = SANUtil.convertToMoName(name, builder.ipAddress);
			}
			ManagedObject existingMo = topoApi.getByName(moName);
			if(existingMo == null) {
				addRaidDetails(dataObject, builder, exception, apiUtil);
			}
			else {
				// The builder is filled with the existing MO's id and names so that ports and
				// other child components can attach to this RAID.
				builder.moid = existingMo.getMoID();
				builder.moName = existingMo.getName();
				builder.moDisplayName = existingMo.getDisplayName();
				updateRaidDetails(existingMo.getMoID(), apiUtil);
			}
		}
		catch (UserTransactionException | NmsStorageException | RemoteException e) {
			exception.addException(Type.Minor, componentType, e.getMessage());
			out.throwing(e);
			throw e;
		}
		
		catch(AccessDeniedException | DataAccessException e){
			exception.addException(Type.Critical, componentType, e.getMessage());
			out.throwing(e);
			throw e;
		}
		
		catch(Exception e){
			exception.addException(Type.Internal, componentType, e.getMessage());
			out.throwing(e);
			throw e;
		}
	}
	
	/**
	 * Method to add ManagedObject for Raid and its rows to the DataObject.
	 * @param dataObject - Represents the DataObject.
	 * @param builder - Represents the StorageInstanceBuilder.
	 * @param exception - Represents the StorageException.
	 * @param apiUtil - Represents the APIUtil.
	 * @throws Exception 
	 */
	private void addRaidDetails(DataObject dataObject, StorageInstanceBuilder builder, 
			StorageException exception, APIUtil apiUtil) throws Exception{

		Properties moProps = new Properties();
		// The provider defaults to "StorageApi"; it decides both the SNMP flag and which
		// credential map the device id is registered in.
		String protocol = builder.deviceProps.getProperty("provider", "StorageApi");

		moProps.setProperty("displayName", name);
		moProps.setProperty("name", moName);
		moProps.setProperty("vendor", builder.deviceProps.getProperty("vendor", ""));
		moProps.setProperty("modelId", builder.modelId);
		moProps.setProperty("ipAddress", builder.ipAddress);
		moProps.setProperty("type", builder.deviceProps.getProperty("type"));
		moProps.setProperty("category", "RAID");
		moProps.setProperty("isContainer", "true");
		moProps.setProperty("credentialName",builder.deviceProps.getProperty("credentialName"));

		if(availability != null)
			moProps.setProperty("availability", availability);
		
		// Any provider containing "SNMP" in any case, including mixed ones such as "StorageAPI-SNMP",
		// marks the MO as SNMP.
		if(protocol.toUpperCase().contains("SNMP")){
			moProps.put("isSNMP",  true);
			if(builder.deviceProps.containsKey("COMMUNITY")){
				moProps.put("COMMUNITY", builder.deviceProps.getProperty("COMMUNITY"));
			}
		}
		else {
			moProps.put("isSNMP",  false);
		}

		moProps.put("timeout", builder.timeout);

		// The DNS lookup is best effort; a failure leaves dnsName unset.
		try {
			moProps.setProperty("dnsName", WatchUtil.getDNSName(builder.ipAddress));
		} catch (Exception e) {
			// the DNS name is optional
		}

		ManagedObject mo = SANUtil.createMO(moProps);

		long deviceId = SANDBUtil.addSanManagedObjectRow(dataObject, mo.getName(), "NULL", 
				StorageDBValidator.validateString(location), System.currentTimeMillis() + "");

		FillCredentialDetails fillCredentDetails = new FillCredentialDetails();
		Long credentialID =  fillCredentDetails.getCredentialID((String)moProps.get("credentialName"));

		// The mixed providers are tested first because "StorageAPI-SNMP" would otherwise match the
		// startsWith("StorageAPI") branch and miss its SNMP credential.
		if(protocol.equalsIgnoreCase("StorageAPI-SNMP") || protocol.equalsIgnoreCase("SNMP-StorageAPI")){
			DiscoveryUtil.getInstance().addToStorageAPICredentialMap(deviceId, credentialID);
			credentialID = fillCredentDetails.getCredentialID(builder.deviceProps.getProperty("snmpCredentialName"));
			DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(deviceId, credentialID);
		}
		else if(protocol.equalsIgnoreCase("smi")){
			DiscoveryUtil.getInstance().addToStorageSMICredentialMap(deviceId, credentialID);
		}
		else if(protocol.equalsIgnoreCase("storageapi") || protocol.startsWith("StorageAPI")){
			DiscoveryUtil.getInstance().addToStorageAPICredentialMap(deviceId, credentialID);
		}
		else if(protocol.equalsIgnoreCase("cli")){
			DiscoveryUtil.getInstance().addToStorageCLICredentialMap(deviceId, credentialID);
		}
		else if(protocol.equalsIgnoreCase("snmp")){
			DiscoveryUtil.getInstance().addToStorageSNMPCredentialMap(deviceId, credentialID);
		}
		
		// The secondary IP is stored as an additional property whenever a secondary provider is
		// set, whatever that provider is.
		if(builder.secondaryProvider != null)
		{
			if(builder.secondaryProvider.equalsIgnoreCase("storageapi"))
			{
				credentialID = fillCredentDetails.getCredentialID(builder.secondaryCredential);
				DiscoveryUtil.getInstance().addToStorageSecondaryCredentialMap(deviceId, credentialID);
			}
			
			if(additionalProps == null)
				additionalProps = new HashMap<>();
			if(builder.secondaryIpAddress != null)
				additionalProps.put("secondaryIP", builder.secondaryIpAddress);
		}

		//add rows
		addRaidRow(dataObject, deviceId, apiUtil);
		// The product description is passed with a limit of 500, and the update path uses the same
		// limit.
		SANDBUtil.addProductInfoRow(dataObject, deviceId, StorageDBValidator.validateString(vendor), 
				StorageDBValidator.validateString(model), StorageDBValidator.validateString(manufacturer), 
				StorageDBValidator.validateString(version), StorageDBValidator.validateString(description, 500), 
				StorageDBValidator.validateString(serialNumber));
		addAdditionalPropsRow(dataObject, deviceId, exception);

		// The builder is updated only after all rows are queued, so child components see the new
		// device id.
		builder.moid = deviceId;
		builder.moName = mo.getName();
		builder.moDisplayName = mo.getDisplayName();
		out.info("Device added with name "+builder.moName);
		out.info("Device added with name "+mo.getDisplayName());
	}
	
	/**
	 * Updates the Raid details in RAID table.
	 * @param raidId - Represents the raid DeviceId.
	 * @param apiUtil - Represents the APIUtil.
	 * @throws Exception
	 */
	private void updateRaidDetails(long raidId, APIUtil apiUtil) throws Exception {
		
		UpdateQuery raidUpdate = new UpdateQueryImpl("Raid");
		raidUpdate.setUpdateColumn("SYSTEM_INTERFACE", StorageDBValidator.validateString(systemInterface));
		raidUpdate.setUpdateColumn("RAID_LEVEL", StorageDBValidator.validateString(raidLevel));
		raidUpdate.setUpdateColumn("NO_OF_DRIVES", StorageDBValidator.validateIntegerString(noOfDrives));
		raidUpdate.setUpdateColumn("SYSTEM_CAPACITY", String.valueOf(SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(rawCapacity))));
		raidUpdate.setUpdateColumn("CONFIG_CAPACITY", SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(configuredCapacity)));
		raidUpdate.setUpdateColumn("USED_CAPACITY", SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(usedCapacity)));
		raidUpdate.setUpdateColumn("FREE_CAPACITY", SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(freeCapacity)));
		
		String additionalDat = apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData));
		// Additional data of 50000 characters or more is left out of the update, keeping the
		// previous value.
		if(additionalDat.length() < 50000)
			raidUpdate.setUpdateColumn("ADDITIONAL_DATA", additionalDat);
		
		Criteria raidCrit = new Criteria(new Column("Raid","DEVICE_ID"), raidId, 0);
		raidUpdate.setCriteria(raidCrit);
		
		DataAccess.update(raidUpdate);
		// On a server of role 2 whose central link is up, the same update is forwarded through
		// MonitorNotifier so the central copy stays in step.
		if(NmsUtil.getServerRole() == 2 && SPPRegionalSession.centralStatus){
			MonitorNotifier.sendUpdateQuery(raidUpdate, 376, 1);
		}
		
		updateProductInfo(raidId);
	}
	
	/**
	 * Method to create a Raid Row.
	 * @param dataObject - Represents the DataObject.
	 * @param deviceId - Represents the device ID.
	 * @param apiUtil - Represents the APIUtil.
	 * @throws Exception 
	 */
	private void addRaidRow(DataObject dataObject, long deviceId, APIUtil apiUtil) throws Exception{

		Row raidRow = new Row("Raid");
		raidRow.set("DEVICE_ID", deviceId);
		raidRow.set("SYSTEM_INTERFACE", StorageDBValidator.validateString(systemInterface));
		raidRow.set("RAID_LEVEL", StorageDBValidator.validateString(raidLevel));
		// Unlike the update path, which passes the validated string, this stores NO_OF_DRIVES as
		// an Integer.
		raidRow.set("NO_OF_DRIVES", new Integer(StorageDBValidator.validateIntegerString(noOfDrives)));
		raidRow.set("SYSTEM_CAPACITY", String.valueOf(SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(rawCapacity))));
		raidRow.set("CONFIG_CAPACITY", SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(configuredCapacity)));
		raidRow.set("USED_CAPACITY", SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(usedCapacity)));
		raidRow.set("FREE_CAPACITY", SANCliUtil.covertToTB(
				StorageDBValidator.validateLongString(freeCapacity)));
		StorageDBValidator.addAdditionalDatatoRow(raidRow, apiUtil.mapToJSON(StorageDBValidator.validateMap(additionalData)));
		
		dataObject.addRow(raidRow);
	}
	
	/**
	 * Method to construct a new StorageAdditionalProps Row and add it to DataObject.
	 * @param dataObject - Represents the DataObject.
	 * @param deviceId - Represents the deviceId.
	 * @param exception - Represents the StorageException.
	 */
	private void addAdditionalPropsRow(DataObject dataObject, long deviceId, StorageException exception){
		if(additionalProps != null){
			// Each property gets its own row and its own failure handling, so one bad entry does
			// not drop the others.
			for(String key : additionalProps.keySet()){
				try {
					Row propsRow = new Row("StorageAdditionalProps");
					propsRow.set("MOID", deviceId);
					propsRow.set("PROPNAME", key);
					propsRow.set("PROPVAL", StorageDBValidator.validateString(additionalProps.get(key)));
					dataObject.addRow(propsRow);
				}
				catch(Exception e){
					out.throwing(e);
					exception.addException(e instanceof DataAccessException ? Type.DB : Type.Internal, 
							componentType, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Updates the ProductInfo table for RAID devices.
	 * @param deviceId - Represents the deviceId.
	 * @throws Exception 
	 */
	private void updateProductInfo(long deviceId) throws Exception {

		// ProductInfo is updated rather than inserted, so a device with no ProductInfo row is left
		// without one.
		UpdateQuery productInfoUpdateQuery = new UpdateQueryImpl("ProductInfo");

		productInfoUpdateQuery.setUpdateColumn("VENDOR", StorageDBValidator.validateString(vendor));
		productInfoUpdateQuery.setUpdateColumn("MODEL", StorageDBValidator.validateString(model));
		productInfoUpdateQuery.setUpdateColumn("MANUFACTURER", StorageDBValidator.validateString(manufacturer));
		productInfoUpdateQuery.setUpdateColumn("FW_VER", StorageDBValidator.validateString(version));
		productInfoUpdateQuery.setUpdateColumn("PRODUCT_DESC", StorageDBValidator.validateString(description, 500));
		productInfoUpdateQuery.setUpdateColumn("SERIAL_NO", StorageDBValidator.validateString(serialNumber));

		Criteria prodCrit = new Criteria(new Column("ProductInfo","DEVICE_ID"), deviceId, 0);
		productInfoUpdateQuery.setCriteria(prodCrit);

		DataAccess.update(productInfoUpdateQuery);
		if(NmsUtil.getServerRole() == 2 && SPPRegionalSession.centralStatus){
			MonitorNotifier.sendUpdateQuery(productInfoUpdateQuery, 376, 1);
		}
	}

	@Override
	public int getComponentType() {
		return componentType;
	}
	
}
