/* Stand-in for the host monitoring server's AccessDeniedException. */
package com.adventnet.nms.util;

public class AccessDeniedException extends Exception
{
}
