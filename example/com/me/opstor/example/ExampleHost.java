/*
 * Runs one poll for each properties file named on the command line, in order, against
 * ExampleStorageAdapter, so what one file stores is seen by the next: a Modelling file stores a
 * SanManagedObject row that modelledMoid later finds by IP address, which turns a later poll of
 * that device into an update. Each file gets its own StorageException, printed whether the poll
 * returned or threw. After the last file it prints every stored table and MonitorNotifier.SENT.
 */
package com.me.opstor.example;

import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opstor.framework.exception.StorageException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Plays the host monitoring server's part: each argument is a device properties file, one poll,
 * taken in order. After the last one it prints the rows the store holds and what was forwarded.
 */
public class ExampleHost
{
	public static void main(String[] args) throws Exception
	{
		// One counter serves all files, so credential ids run on across them: a first file naming
		// credentialName and snmpCredentialName registers ids 1 and 2, and a second file's
		// credentialName then gets 3.
		long credentialId = 0;
		for(String file : args)
		{
			Properties deviceProps = new Properties();
			try(InputStream in = new FileInputStream(file))
			{
				deviceProps.load(in);
			}
			for(String key : new String[] { "credentialName", "snmpCredentialName", "secondaryCredential" })
			{
				if(deviceProps.containsKey(key))
				{
					FillCredentialDetails.addCredential(deviceProps.getProperty(key), ++credentialId);
				}
			}
			// A device with a stored RAID gets its MO id in "moid"; without it the device is
			// polled as a new one.
			String moid = modelledMoid(deviceProps.getProperty("ipAddress"));
			if(moid != null)
			{
				deviceProps.setProperty("moid", moid);
			}
			String pollType = deviceProps.getProperty("pollType");
			System.out.println("== " + file + ": " + pollType + (moid == null ? "" : " of MO " + moid));
			// Handed to the adapter to collect into, and read back after the poll even when the
			// poll throws.
			StorageException exception = new StorageException();
			try
			{
				ExampleStorageAdapter adapter = new ExampleStorageAdapter(deviceProps, exception);
				adapter.establishConnection();
				Object result = null;
				switch(pollType)
				{
					case "TestConnection":
						result = adapter.testConnection();
						break;
					case "Modelling":
						result = adapter.modelRaid();
						break;
					// Any pollType other than TestConnection and Modelling, StatusPoll included,
					// runs statusPoll.
					default:
						result = adapter.statusPoll();
				}
				System.out.println("result: " + result);
			}
			catch(Exception e)
			{
				System.out.println("failed: " + e);
			}
			// print rather than println, as each collected exception already ends in a newline;
			// with none the header stands alone.
			System.out.print("exceptions:\n" + exception.getMessage());
		}
		System.out.println("== rows stored");
		for(String table : DataAccess.getTableNames())
		{
			System.out.println(table + ":");
			DataAccess.get(table, null).getRows(table).forEachRemaining(row -> System.out.println("  " + row));
		}
		System.out.println("== forwarded to the central server");
		MonitorNotifier.SENT.forEach(System.out::println);
	}

	/**
	 * @return the MO id of the RAID already modelled at that IP address, or null
	 */
	private static String modelledMoid(String ipAddress) throws Exception
	{
		TopoAPI topoApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		Iterator<Row> rows = DataAccess.get("SanManagedObject", null).getRows("SanManagedObject");
		while(rows.hasNext())
		{
			Row row = rows.next();
			// Matches on the ipAddress property of the topology MO named in the row, not on a
			// column of the row; the first matching row wins.
			if(ipAddress.equals(topoApi.getByName((String)row.get("NAME")).getProperties().getProperty("ipAddress")))
			{
				return String.valueOf(row.get("MOID"));
			}
		}
		return null;
	}
}
