/* Stand-in for the host monitoring server's UserTransactionException. */
package com.adventnet.management.transaction;

public class UserTransactionException extends Exception
{
}
