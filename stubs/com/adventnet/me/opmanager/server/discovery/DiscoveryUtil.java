/* Stand-in for the host monitoring server's discovery: the credential id mapped to each device, one map a protocol. */
package com.adventnet.me.opmanager.server.discovery;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryUtil
{
	private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();
	public final Map<Long,Long> storageAPICredentialMap = new HashMap<Long,Long>();
	public final Map<Long,Long> storageSNMPCredentialMap = new HashMap<Long,Long>();
	public final Map<Long,Long> storageSMICredentialMap = new HashMap<Long,Long>();
	public final Map<Long,Long> storageCLICredentialMap = new HashMap<Long,Long>();
	public final Map<Long,Long> storageSecondaryCredentialMap = new HashMap<Long,Long>();

	public static DiscoveryUtil getInstance()
	{
		return INSTANCE;
	}

	public void addToStorageAPICredentialMap(long deviceId, Long credentialId)
	{
		storageAPICredentialMap.put(deviceId, credentialId);
	}

	public void addToStorageSNMPCredentialMap(long deviceId, Long credentialId)
	{
		storageSNMPCredentialMap.put(deviceId, credentialId);
	}

	public void addToStorageSMICredentialMap(long deviceId, Long credentialId)
	{
		storageSMICredentialMap.put(deviceId, credentialId);
	}

	public void addToStorageCLICredentialMap(long deviceId, Long credentialId)
	{
		storageCLICredentialMap.put(deviceId, credentialId);
	}

	public void addToStorageSecondaryCredentialMap(long deviceId, Long credentialId)
	{
		storageSecondaryCredentialMap.put(deviceId, credentialId);
	}
}
