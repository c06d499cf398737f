/* Stand-in for the host monitoring server's DataObject: a set of rows grouped by table. */
package com.adventnet.persistence;

import java.util.Iterator;
import java.util.List;

public interface DataObject
{
	void addRow(Row row);

	Iterator<Row> getRows(String tableName);

	List<String> getTableNames();

	Object clone();
}
