/* Stand-in for the host monitoring server's topology object: its name, display name, MO id and the other properties it was made with. */
package com.adventnet.nms.topodb;

import java.util.Properties;

public class ManagedObject
{
	private final Properties properties;
	long moID;

	public ManagedObject(Properties properties)
	{
		this.properties = properties;
	}

	public String getName()
	{
		return properties.getProperty("name");
	}

	public String getDisplayName()
	{
		return properties.getProperty("displayName");
	}

	public long getMoID()
	{
		return moID;
	}

	public Properties getProperties()
	{
		return properties;
	}
}
