package com.me.opstor.utils.storageapi;

/**
 * Constants of the storage API adapters.
 */
public class StorageAPIConstants
{
	/**
	 * @return the table whose rows of the component type are rebuilt each poll: STORAGEDISKDETAILS
	 * for disks (7), STORAGESTATUSSUMMARY for status summaries (100), null for the types updated in
	 * place
	 */
	public static String getTableName(int componentType)
	{
		// Every other type has no table here, e.g. controllers (1).
		switch(componentType)
		{
			case 7:
				return "STORAGEDISKDETAILS";
			case 100:
				return "STORAGESTATUSSUMMARY";
			default:
				return null;
		}
	}
}
