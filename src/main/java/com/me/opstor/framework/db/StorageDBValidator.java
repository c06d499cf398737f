package com.me.opstor.framework.db;

import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes component values fit the columns they are written to.
 */
public class StorageDBValidator
{
	/**
	 * @return "" for null, else the value cut to 250 characters
	 */
	public static String validateString(String value)
	{
		return validateString(value, 250);
	}

	public static String validateString(String value, int maxLength)
	{
		if(value == null)
		{
			return "";
		}
		// Keeps the first maxLength chars. For example, a 300-char value keeps chars 0 to 249.
		// Length counts UTF-16 chars.
		return value.length() > maxLength ? value.substring(0, maxLength) : value;
	}

	/**
	 * @return the value when it is an int, else "0"
	 */
	public static String validateIntegerString(String value)
	{
		// The value is returned as given. So null or " 5" gives "0", while "+5" stays "+5".
		try
		{
			Integer.parseInt(value);
			return value;
		}
		catch(NumberFormatException e)
		{
			return "0";
		}
	}

	/**
	 * @return the value when it is a long, else "0"
	 */
	public static String validateLongString(String value)
	{
		try
		{
			Long.parseLong(value);
			return value;
		}
		catch(NumberFormatException e)
		{
			return "0";
		}
	}

	public static Map validateMap(Map map)
	{
		// A null map becomes a new empty map, so mapToJSON always gets a map.
		return map == null ? new HashMap() : map;
	}

	/**
	 * Sets ADDITIONAL_DATA only when the JSON is under 50000 characters, as the update paths do.
	 */
	public static void addAdditionalDatatoRow(Row row, String additionalData)
	{
		// Longer data is dropped without notice. The caller still adds the row.
		if(additionalData.length() < 50000)
		{
			row.set("ADDITIONAL_DATA", additionalData);
		}
	}
}
