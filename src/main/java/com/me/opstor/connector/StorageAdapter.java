package com.me.opstor.connector;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.exception.StorageException;
import com.me.opstor.utils.storageapi.StorageAPIUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The main Abstract Class to support any Storage device to be added to OpStor<br>
 * This class will have the common design format that should be followed by any <br>
 * New Storage that is going to be supported by OpStor
 */
public abstract class StorageAdapter
{
	/* Protected Access Modifier is used so that the utility methods
	 * can be directly accessed
	 */
	private SANLogger out						 = new SANLogger(StorageAdapter.class.getName());
	protected APIUtil apiUtil			 = APIUtil.getInstance();
	protected StorageInstanceBuilder builder = null;
	/**
	 * The exception that is used to store exceptions while data Collection
	 */
	public StorageException exception        = null;
	
	/* The Storage API Util that can be used to make requests to storage devices
	 */
	public StorageAPIUtil storageAPIUtil	 = null;

	/**
	 * Initialise any variables or configurations if any
	 * @param deviceProps The Properties that has the control instruction for this device 
	 * to be modelled or Poll on
	 */
	protected StorageAdapter(Properties deviceProps,StorageException exception) throws Exception
	{
		// The builder must exist before anything else, since the exception's IP and poll type and
		// the certificate step below all read from it.
		builder = new StorageInstanceBuilder(deviceProps);
		exception.setIpAndType(builder.ipAddress, builder.pollType);
		this.exception = exception;
		storageAPIUtil = new StorageAPIUtil(exception);
		// Certificates are fetched only while testing a connection or modelling; status polls
		// reuse what those steps stored and skip the extra request.
		if(builder.url != null&& (builder.pollType == StorageException.PollingType.TestConnection || builder.pollType == StorageException.PollingType.Modelling)){
			storageAPIUtil.addCertificateFromURL(builder.url);
		}
	}

	/**
	 * Used to establish an Authenticated Connection with the Storage Device
	 * that has to be modelled or Polled
	 * @throws Exception if any 
	 * Connection Cannot be established with the Device
	 */
	public abstract void establishConnection() throws Exception;

	/**
	 * Used to check the eligibility for modelling the Storage
	 * @return int value stating the eligibility for modelling
	 * @throws Exception if any
	 * Device is not eligible for modelling
	 */
	public abstract int modelRaid() throws Exception;

	/**
	 * Used to get the Status of the Storage device 
	 * @return status integer value that states the status of the Storage Device
	 * @throws Exception if any
	 * Status Poll is not modelled for this Storage , so this method should be ignored
	 */
	public int statusPoll() throws Exception
	{
		// -1 is the value returned when a storage type does not override status polling.
		return -1;
	}

	/**
	 * Used to check the connection with the Storage Device
	 * @return true if connection is established Successfully and false if there are 
	 * any failures
	 * @throws Exception if any
	 */
	public abstract boolean testConnection() throws Exception;
	/**
	 * Used to handle the disconnection with the Storage device that has been connected previously
	 * @throws Exception if any
	 */
	public abstract void closeConnection() throws Exception;
	
	protected int handleStorageObject(StorageObject storageObject) throws Exception
	{
		return handleStorageObjects(Arrays.asList(storageObject));
	}
	
	protected int handleStorageObjects(List<StorageObject> storageObjectList) throws Exception
	{
		// The device connection is closed before any database work, so it is released even when
		// validation or persistence below throws.
		closeConnection();
		try
		{
			// A null or empty list is treated as a failure and recorded in the exception like any
			// other error.
			if(storageObjectList == null || storageObjectList.isEmpty())
			{
				throw new Exception("Storage Object is null or Empty");
			}
			for(StorageObject obj : storageObjectList)
			{
				// First component in the Storage should always be Raid Component
				if(obj.peekComponent() == null || !(obj.peekComponent() instanceof RaidComponent))
				{
					// Processing relies on the Raid row being written before its child components,
					// which is why every object must lead with a RaidComponent.
					throw new Exception("Raid Component should be the first in the queue to process");
				}
				DataObject dataObject = DataAccess.constructDataObject();
				obj.processComponents(dataObject);
				out.fine("Final DataObject is \n"+dataObject);
				// A clone is persisted so the original DataObject remains available for the
				// notification sent below.
				DataAccess.update((DataObject)dataObject.clone());
				// Data is forwarded with MonitorNotifier only when the server role is 2 and this
				// is not a status poll.
				if(NmsUtil.getServerRole() == 2 && !builder.isStatusPoll)
				{
					MonitorNotifier.sendData(dataObject,376,1,1);
				}
			}
			return -1;
		}
		catch(Exception e)
		{
			// Database failures are recorded as DB and all other failures as Critical, then
			// rethrown so the caller still sees the error.
			exception.addException((e instanceof DataAccessException ? StorageException.Type.DB : StorageException.Type.Critical),0,e.getMessage());
			throw e;
		}
	}
}
