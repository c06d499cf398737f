/* Stand-in for the host monitoring server's NmsStorageException. */
package com.adventnet.nms.store;

public class NmsStorageException extends Exception
{
}
