/* Stand-in for the host monitoring server's DataAccessException. */
package com.adventnet.persistence;

public class DataAccessException extends Exception
{
}
