package com.me.opstor.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opstor.framework.StorageObject;
import com.me.opstor.framework.component.ControllerComponent;
import com.me.opstor.framework.component.DiskComponent;
import com.me.opstor.framework.component.PortComponent;
import com.me.opstor.framework.component.RaidComponent;
import com.me.opstor.framework.component.StorageComponent;
import com.me.opstor.framework.exception.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageAdapterTest
{
	/** An adapter as an adapter writer would write one: it hands on the components it is given. */
	static class TestAdapter extends StorageAdapter
	{
		/**
		 * Insertion order is kept, so components register in the order they are put; modelling
		 * relies on it to register port p2 before its controller c2.
		 */
		Map<String,StorageComponent> components = new LinkedHashMap<String,StorageComponent>();
		/**
		 * Lets a test see that the adapter closed its connection after a failure.
		 */
		boolean closed = false;

		TestAdapter(Properties deviceProps) throws Exception
		{
			// Each adapter collects into its own StorageException; the certificate test reads it
			// straight after construction, as building the adapter already stores a certificate
			// for TestConnection and Modelling.
			super(deviceProps, new StorageException());
		}

		public void establishConnection()
		{
		}

		public int modelRaid() throws Exception
		{
			StorageObject storageObject = new StorageObject(builder, exception);
			// registerComponent takes the id and the component, so it serves as the map's
			// BiConsumer.
			components.forEach(storageObject::registerComponent);
			return handleStorageObject(storageObject);
		}

		public int statusPoll() throws Exception
		{
			StorageObject storageObject = new StorageObject(builder, exception);
			components.forEach(storageObject::registerComponent);
			// Only the disk type gets a summary, holding {"OK":2}, the JSON the status-poll test
			// expects back.
			storageObject.getStorageStatusSummaryObject(7, null).additionalData = Collections.singletonMap("OK", 2);
			return handleStorageObject(storageObject);
		}

		public boolean testConnection()
		{
			return true;
		}

		public void closeConnection()
		{
			closed = true;
		}
	}

	@AfterEach
	void resetProperties()
	{
		// Tests that set role "2" expect forwarding; clearing it keeps a later test that expects
		// nothing forwarded from inheriting it.
		System.clearProperty("nms.server.role");
		System.clearProperty("javax.net.ssl.trustStore");
	}

	/**
	 * credentialName "apiCred" only maps to an id once a test registers it with
	 * FillCredentialDetails.
	 */
	static Properties device(String ip, String pollType)
	{
		Properties props = new Properties();
		props.setProperty("ipAddress", ip);
		props.setProperty("pollType", pollType);
		props.setProperty("modelId", "m1");
		props.setProperty("type", "RAID");
		props.setProperty("credentialName", "apiCred");
		return props;
	}

	/** A RAID with two controllers and three ports; port p2's controller is registered after it. */
	static TestAdapter modelling(Properties props, String status) throws Exception
	{
		TestAdapter adapter = new TestAdapter(props);
		RaidComponent raid = new RaidComponent();
		raid.name = "raid";
		// raidLevel carries the status so a second modelling shows up as a changed RAID_LEVEL.
		raid.raidLevel = status;
		raid.vendor = "Acme";
		// 2L << 40 is 2·1024^4 bytes, stored as SYSTEM_CAPACITY "2.0"; 3L << 39 is 1.5·1024^4,
		// stored as CONFIG_CAPACITY 1.5.
		raid.updateRawCapacity(2L << 40);
		raid.updateConfiguredCapacity(3L << 39);
		adapter.components.put("c1", controller("c1", status));
		adapter.components.put("p1", port("p1", "c1", "wwn1", status));
		// p2 repeats p1's WWN and its controller c2 is put later; p3 has no WWN, so one
		// STORAGEPORTWWN row is expected in all.
		adapter.components.put("p2", port("p2", "c2", "wwn1", status));
		adapter.components.put("p3", port("p3", "c1", null, status));
		adapter.components.put("c2", controller("c2", status));
		adapter.components.put("raid", raid);
		return adapter;
	}

	static ControllerComponent controller(String id, String status)
	{
		ControllerComponent controller = new ControllerComponent();
		controller.id = id;
		controller.name = id;
		controller.status = status;
		return controller;
	}

	static PortComponent port(String id, String parentId, String wwn, String status)
	{
		PortComponent port = new PortComponent();
		port.id = id;
		port.name = id;
		// PARENTNAME is the controller id, so the test can rebuild the controller's MO name as id
		// plus "_" plus IP.
		port.parentName = parentId;
		port.parentId = parentId;
		port.parentComponentType = 1;
		port.wwn = wwn;
		port.status = status;
		return port;
	}

	static DiskComponent disk(String id, String status)
	{
		DiskComponent disk = new DiskComponent();
		disk.id = id;
		disk.name = id;
		disk.status = status;
		// A numeric capacity, so parsing it as a long cannot fail.
		disk.capacity = "100";
		return disk;
	}

	static List<Row> rows(String table, String column, Object value) throws Exception
	{
		// A null column reads the whole table.
		DataObject dataObject = DataAccess.get(table, column == null ? null : new Criteria(new Column(table, column), value, 0));
		List<Row> rows = new ArrayList<Row>();
		dataObject.getRows(table).forEachRemaining(rows::add);
		return rows;
	}

	static ManagedObject mo(String name)
	{
		return ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(name);
	}

	@Test
	void modellingANewDeviceWritesItsRowsAndForwardsThemOnARegionalServer() throws Exception
	{
		// Role "2" is the role under which the modelled rows are forwarded.
		System.setProperty("nms.server.role", "2");
		// Distinct ids, so each credential map entry below shows which credential it came from.
		FillCredentialDetails.addCredential("apiCred", 11L);
		FillCredentialDetails.addCredential("secondCred", 12L);
		Properties props = device("192.0.2.1", "Modelling");
		props.setProperty("secondaryProvider", "storageapi");
		props.setProperty("secondaryCredential", "secondCred");
		props.setProperty("secondaryIpAddress", "192.0.2.100");
		int sent = MonitorNotifier.SENT.size();
		modelling(props, "OK").modelRaid();

		// The RAID's MO is named raid name, "_" and IP.
		long raidId = mo("raid_192.0.2.1").getMoID();
		assertEquals(1, rows("SanManagedObject", "MOID", raidId).size());
		Row raidRow = rows("Raid", "DEVICE_ID", raidId).get(0);
		assertEquals("2.0", raidRow.get("SYSTEM_CAPACITY"));
		assertEquals(1.5, raidRow.get("CONFIG_CAPACITY"));
		assertEquals("Acme", rows("ProductInfo", "DEVICE_ID", raidId).get(0).get("VENDOR"));
		assertEquals(2, rows("RaidController", "RAID_ID", raidId).size());
		List<Row> ports = rows("STORAGEPORTDETAILS", "RAID_ID", raidId);
		assertEquals(3, ports.size());
		for(Row port : ports)
		{
			// Every port, p2 included though c2 was registered after it, carries the MO id of its
			// controller as PARENT_ID.
			assertEquals(mo(port.get("PARENTNAME") + "_192.0.2.1").getMoID(), port.get("PARENT_ID"));
		}
		assertEquals(1, rows("STORAGEPORTWWN", "RAID_ID", raidId).size());
		// The secondary IP address is stored as a property value of the RAID.
		assertEquals("192.0.2.100", rows("StorageAdditionalProps", "MOID", raidId).get(0).get("PROPVAL"));
		assertEquals(11L, DiscoveryUtil.getInstance().storageAPICredentialMap.get(raidId));
		assertEquals(12L, DiscoveryUtil.getInstance().storageSecondaryCredentialMap.get(raidId));
		// One forwarded message for the whole modelling.
		assertEquals(sent + 1, MonitorNotifier.SENT.size());
	}

	@Test
	void modellingAgainUpdatesTheRowsInPlace() throws Exception
	{
		Properties props = device("192.0.2.2", "Modelling");
		modelling(props, "OK").modelRaid();
		long raidId = mo("raid_192.0.2.2").getMoID();
		int moRows = rows("SanManagedObject", null, null).size();

		// Passes the stored MO id as the host does for a known device, which makes this modelling
		// an update.
		props.setProperty("moid", String.valueOf(raidId));
		modelling(props, "Degraded").modelRaid();

		assertEquals(raidId, mo("raid_192.0.2.2").getMoID());
		// No new SanManagedObject row is written for the known device.
		assertEquals(moRows, rows("SanManagedObject", null, null).size());
		assertEquals("Degraded", rows("Raid", "DEVICE_ID", raidId).get(0).get("RAID_LEVEL"));
		List<Row> controllers = rows("RaidController", "RAID_ID", raidId);
		assertEquals(2, controllers.size());
		assertEquals("Degraded", controllers.get(0).get("CONTROLLER_STATE"));
		List<Row> ports = rows("STORAGEPORTDETAILS", "RAID_ID", raidId);
		assertEquals(3, ports.size());
		assertEquals("Degraded", ports.get(0).get("STATUS"));
		assertEquals(1, rows("STORAGEPORTWWN", "RAID_ID", raidId).size());
	}

	@Test
	void statusPollReplacesDiskAndSummaryRowsAndSendsOnlyTheDisks() throws Exception
	{
		System.setProperty("nms.server.role", "2");
		// Models first to get the RAID's MO id, then polls that device as StatusPoll.
		Properties props = device("192.0.2.3", "Modelling");
		modelling(props, "OK").modelRaid();
		long raidId = mo("raid_192.0.2.3").getMoID();
		props.setProperty("moid", String.valueOf(raidId));
		props.setProperty("pollType", "StatusPoll");

		// Two polls, the second with d2 Failed; each replaces the disk and summary rows, so the
		// counts stay at two and one rather than growing.
		for(String status : new String[] { "OK", "Failed" })
		{
			TestAdapter adapter = new TestAdapter(props);
			RaidComponent raid = new RaidComponent();
			raid.name = "raid";
			adapter.components.put("d1", disk("d1", "OK"));
			adapter.components.put("d2", disk("d2", status));
			adapter.components.put("raid", raid);
			int sent = MonitorNotifier.SENT.size();
			adapter.statusPoll();

			// One message per poll, whose disk rows come in registration order, d1 first.
			assertEquals(sent + 1, MonitorNotifier.SENT.size());
			Iterator<Row> sentDisks = ((DataObject)MonitorNotifier.SENT.get(sent)).getRows("STORAGEDISKDETAILS");
			assertEquals("d1", sentDisks.next().get("DISK_ID"));
			List<Row> disks = rows("STORAGEDISKDETAILS", "RAID_ID", raidId);
			assertEquals(2, disks.size());
			// d2 is the second stored row and carries this poll's status and the device's model
			// id.
			assertEquals(status, disks.get(1).get("STATUS"));
			assertEquals("m1", disks.get(1).get("MODEL_ID"));
			List<Row> summaries = rows("STORAGESTATUSSUMMARY", "RAID_ID", raidId);
			assertEquals(1, summaries.size());
			assertEquals("{\"OK\":2}", summaries.get(0).get("ADDITIONAL_DATA"));
		}
	}

	@Test
	void anEmptyListOrOneNotLedByARaidIsCriticalAndRethrownAfterClosing() throws Exception
	{
		TestAdapter empty = new TestAdapter(device("192.0.2.4", "Modelling"));
		// An empty list throws, still closes the connection and records a Critical exception.
		assertThrows(Exception.class, () -> empty.handleStorageObjects(new ArrayList<StorageObject>()));
		assertTrue(empty.closed);
		assertTrue(empty.exception.getMessage().contains("Critical"));

		TestAdapter noRaid = new TestAdapter(device("192.0.2.4", "Modelling"));
		noRaid.components.put("c1", controller("c1", "OK"));
		// A list with no RAID fails the same way, and the thrown message is the one recorded for
		// component type 0.
		Exception e = assertThrows(Exception.class, noRaid::modelRaid);
		assertTrue(noRaid.closed);
		assertTrue(noRaid.exception.getMessage().contains("Critical exception for component type 0: " + e.getMessage()));
	}

	@Test
	void eachProviderMapsItsCredentialsAndSNMPFlag() throws Exception
	{
		FillCredentialDetails.addCredential("apiCred", 21L);
		FillCredentialDetails.addCredential("snmpCred", 22L);
		DiscoveryUtil discovery = DiscoveryUtil.getInstance();
		int sent = MonitorNotifier.SENT.size();
		// Paired with the maps below: "StorageAPI-SNMP" puts snmpCred (22) in the SNMP map and
		// apiCred (21) in the API map, while smi, cli and snmp put apiCred in their own map;
		// isSNMP is true only where the provider contains SNMP in any case.
		String[] providers = { "StorageAPI-SNMP", "smi", "cli", "snmp" };
		List<Map<Long,Long>> maps = Arrays.asList(discovery.storageSNMPCredentialMap, discovery.storageSMICredentialMap,
				discovery.storageCLICredentialMap, discovery.storageSNMPCredentialMap);
		for(int i = 0; i < providers.length; i++)
		{
			Properties props = device("192.0.2.1" + i, "Modelling");
			props.setProperty("provider", providers[i]);
			props.setProperty("snmpCredentialName", "snmpCred");
			TestAdapter adapter = new TestAdapter(props);
			RaidComponent raid = new RaidComponent();
			raid.name = "raid";
			adapter.components.put("raid", raid);
			adapter.modelRaid();

			ManagedObject mo = mo("raid_192.0.2.1" + i);
			assertEquals(i == 0 ? 22L : 21L, maps.get(i).get(mo.getMoID()), providers[i]);
			assertEquals(providers[i].toUpperCase().contains("SNMP"), mo.getProperties().get("isSNMP"), providers[i]);
			if(i == 0)
			{
				assertEquals(21L, discovery.storageAPICredentialMap.get(mo.getMoID()));
			}
		}
		// No role is set here, so nothing is forwarded.
		assertEquals(sent, MonitorNotifier.SENT.size());
	}

	@Test
	void modellingAndTestConnectionStoreTheDeviceCertificateAndStatusPollDoesNot(@TempDir Path dir) throws Exception
	{
		char[] password = "secret".toCharArray();
		File keys = dir.resolve("device.p12").toFile();
		// keytool makes the device's self-signed RSA key and certificate in a PKCS12 store.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12",
				"-storepass", "secret", "-alias", "device", "-keyalg", "RSA", "-dname", "CN=device").inheritIO().start().waitFor();
		KeyStore deviceKeys = KeyStore.getInstance("PKCS12");
		try(InputStream in = new FileInputStream(keys))
		{
			deviceKeys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(deviceKeys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 takes any free port, on loopback only.
		try(SSLServerSocket server = (SSLServerSocket)context.getServerSocketFactory().createServerSocket(0, 2, InetAddress.getLoopbackAddress()))
		{
			Thread device = new Thread(() -> {
				// Exactly two handshakes are served, for TestConnection and Modelling; the status
				// poll never connects.
				for(int i = 0; i < 2; i++)
				{
					try(Socket socket = server.accept())
					{
						((SSLSocket)socket).startHandshake();
					}
					catch(Exception e)
					{
						// the client closes once it has the chain
					}
				}
			});
			device.start();
			for(String pollType : new String[] { "TestConnection", "Modelling", "StatusPoll" })
			{
				File trustStore = dir.resolve(pollType + ".truststore").toFile();
				// Each poll type writes to its own truststore file, so each check sees only that
				// poll's write.
				System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
				Properties props = device("127.0.0.1", pollType);
				props.setProperty("url", "https://127.0.0.1:" + server.getLocalPort() + "/api");
				TestAdapter adapter = new TestAdapter(props);
				// Building the adapter recorded no exception.
				assertEquals("", adapter.exception.getMessage());
				if(pollType.equals("StatusPoll"))
				{
					assertFalse(trustStore.exists());
					continue;
				}
				KeyStore stored = KeyStore.getInstance(KeyStore.getDefaultType());
				try(InputStream in = new FileInputStream(trustStore))
				{
					// "changeit" is the password used when javax.net.ssl.trustStorePassword is
					// unset.
					stored.load(in, "changeit".toCharArray());
				}
				// The device's certificate is stored under some alias.
				assertNotNull(stored.getCertificateAlias(deviceKeys.getCertificate("device")));
			}
			// Waits until both handshakes have been served.
			device.join();
		}

		Properties unreachable = device("127.0.0.1", "Modelling");
		// Nothing is expected to listen on port 1, so storing the certificate fails and is
		// recorded as a Minor exception.
		unreachable.setProperty("url", "https://127.0.0.1:1/api");
		TestAdapter adapter = new TestAdapter(unreachable);
		assertTrue(adapter.exception.getMessage().contains("Minor"));
	}
}
