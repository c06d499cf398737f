/* Stand-in for the host monitoring server's topology: managed objects by name, each given the next MO id when added. */
package com.adventnet.nms.topodb;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopoAPI
{
	private final Map<String,ManagedObject> objects = new LinkedHashMap<String,ManagedObject>();
	private long lastMoID = 0;

	public synchronized ManagedObject getByName(String name)
	{
		return objects.get(name);
	}

	public synchronized void addObject(ManagedObject mo)
	{
		mo.moID = ++lastMoID;
		objects.put(mo.getName(), mo);
	}
}
