package com.me.opstor.utils.cli;

/**
 * Conversions for the values storage devices report.
 */
public class SANCliUtil
{
	/**
	 * @return the bytes in TB (1024^4 bytes), rounded to two decimals. For example "1649267441664"
	 * gives 1.5.
	 */
	public static double covertToTB(String bytes)
	{
		// Multiplying by 100, rounding, then dividing by 100.0 keeps two decimals. A non-numeric
		// value throws.
		return Math.round(Long.parseLong(bytes) / Math.pow(1024, 4) * 100) / 100.0;
	}
}
