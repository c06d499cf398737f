/* Stand-in for the host monitoring server's API utilities; JSON is written by org.json. */
package com.adventnet.me.opmanager.server.api;

import org.json.JSONObject;

import java.util.Map;

public class APIUtil
{
	private static final APIUtil INSTANCE = new APIUtil();

	public static APIUtil getInstance()
	{
		return INSTANCE;
	}

	public String mapToJSON(Map map)
	{
		return new JSONObject(map).toString();
	}
}
