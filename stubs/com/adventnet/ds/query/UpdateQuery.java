/* Stand-in for the host monitoring server's update query. */
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery
{
	void setUpdateColumn(String column, Object value);

	void setCriteria(Criteria criteria);

	String getTableName();

	Map<String,Object> getUpdateColumns();

	Criteria getCriteria();
}
