/* Stand-in for the host monitoring server's regional session: whether the central server is reachable. */
package com.me.opmanager.extranet.remote.communication.fw.probe;

public class SPPRegionalSession
{
	public static boolean centralStatus = false;
}
