/* Stand-in for the host monitoring server's credential store: credentials registered by a test or the example, by name. */
package com.adventnet.me.opmanager.server.discovery;

import java.util.HashMap;
import java.util.Map;

public class FillCredentialDetails
{
	private static final Map<String,Long> CREDENTIALS = new HashMap<String,Long>();

	public static synchronized void addCredential(String name, long credentialId)
	{
		CREDENTIALS.put(name, credentialId);
	}

	/** The id of the named credential, null for a name not held. */
	public synchronized Long getCredentialID(String name)
	{
		return CREDENTIALS.get(name);
	}
}
