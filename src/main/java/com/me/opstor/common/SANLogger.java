package com.me.opstor.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the framework's messages through java.util.logging under the given logger name.
 */
public class SANLogger
{
	private Logger logger = null;

	public SANLogger(String name)
	{
		logger = Logger.getLogger(name);
	}

	public void fine(String message)
	{
		logger.fine(message);
	}

	public void info(String message)
	{
		logger.info(message);
	}

	/**
	 * Logged at FINER with the fixed text "THROW", so it shows only when the logger level is FINER
	 * or lower.
	 */
	public void throwing(Throwable thrown)
	{
		logger.log(Level.FINER, "THROW", thrown);
	}
}
