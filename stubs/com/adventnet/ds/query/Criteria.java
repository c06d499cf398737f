/* Stand-in for the host monitoring server's query criteria: a column compared with a value; comparator 0 is equal, the only one used. */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Objects;

public class Criteria
{
	private final Column column;
	private final Object value;

	public Criteria(Column column, Object value, int comparator)
	{
		this.column = column;
		this.value = value;
	}

	public Column getColumn()
	{
		return column;
	}

	/** A long and a Long or Integer of the same number are equal. */
	public boolean matches(Row row)
	{
		Object stored = row.get(column.getColumnName());
		if(stored instanceof Number && value instanceof Number)
		{
			return ((Number)stored).longValue() == ((Number)value).longValue();
		}
		return Objects.equals(stored, value);
	}
}
