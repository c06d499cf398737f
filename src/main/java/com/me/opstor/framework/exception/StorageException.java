package com.me.opstor.framework.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the failures of one poll of a device, so the caller can read them all from getMessage.
 */
public class StorageException extends Exception
{
	/**
	 * The names must match the pollType property exactly, because the builder uses valueOf.
	 */
	public enum PollingType { TestConnection, Modelling, StatusPoll }

	/**
	 * The names appear as written in messages, e.g. "Minor exception for component type 0: ...".
	 */
	public enum Type { Critical, Minor, Internal, DB }

	private String ipAddress = null;
	private PollingType pollType = null;
	private List<String> exceptions = new ArrayList<String>();

	public void setIpAndType(String ipAddress, PollingType pollType)
	{
		this.ipAddress = ipAddress;
		this.pollType = pollType;
	}

	public void addException(Type type, int componentType, String message)
	{
		exceptions.add(type + " exception for component type " + componentType + ": " + message);
	}

	public void addMinorException(int componentType, String message)
	{
		addException(Type.Minor, componentType, message);
	}

	/**
	 * One line a collected exception, each led by the device IP and the poll type.
	 */
	@Override
	public String getMessage()
	{
		StringBuilder message = new StringBuilder();
		for(String exception : exceptions)
		{
			// The IP and poll type print as "null" until setIpAndType is called. There are no
			// lines, and so "", when nothing was collected.
			message.append(ipAddress).append(' ').append(pollType).append(": ").append(exception).append('\n');
		}
		return message.toString();
	}
}
