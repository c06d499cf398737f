/* Stand-in for the host monitoring server's utilities: its APIs and its server role. */
package com.adventnet.nms.util;

import com.adventnet.nms.topodb.TopoAPI;

public class NmsUtil
{
	private static final TopoAPI TOPO_API = new TopoAPI();

	public static Object getAPI(String name)
	{
		return "TopoAPI".equals(name) ? TOPO_API : null;
	}

	/** The role set by the system property nms.server.role; 2 is a regional server that forwards to a central one. */
	public static int getServerRole()
	{
		return Integer.getInteger("nms.server.role", 0);
	}
}
