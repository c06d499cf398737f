/* Stand-in for the host monitoring server's network utilities. */
package com.adventnet.nms.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WatchUtil
{
	public static String getDNSName(String ipAddress) throws UnknownHostException
	{
		return InetAddress.getByName(ipAddress).getCanonicalHostName();
	}
}
