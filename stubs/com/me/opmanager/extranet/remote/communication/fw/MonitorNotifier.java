/* Stand-in for the host monitoring server's link to the central server: what is sent is kept so it can be seen. */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.List;

public class MonitorNotifier
{
	public static final List<Object> SENT = new ArrayList<Object>();

	public static synchronized void sendData(DataObject dataObject, int module, int operation, int priority)
	{
		SENT.add(dataObject);
	}

	public static synchronized void sendUpdateQuery(UpdateQuery query, int module, int operation)
	{
		SENT.add(query);
	}
}
