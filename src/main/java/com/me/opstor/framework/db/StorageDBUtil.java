package com.me.opstor.framework.db;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.opstor.framework.exception.StorageException;

/**
 * Reads and deletes the stored rows of one device's components.
 */
public class StorageDBUtil
{
	private StorageException exception = null;

	public StorageDBUtil(StorageException exception)
	{
		this.exception = exception;
	}

	/**
	 * @return the rows of the table that the criteria match, or null when none does
	 */
	public DataObject getDOForCriteria(String tableName, Criteria criteria) throws DataAccessException
	{
		DataObject dataObject = DataAccess.get(tableName, criteria);
		// Returns null rather than an empty DataObject, so callers test with == null, as
		// getOperationType does.
		return dataObject.getRows(tableName).hasNext() ? dataObject : null;
	}

	/**
	 * Deletes the rows the criteria match; a failure is recorded as a DB exception, not thrown.
	 */
	public void deleteOldRows(String tableName, Criteria criteria)
	{
		try
		{
			// tableName serves only the message. The criteria alone select what is deleted.
			DataAccess.delete(criteria);
		}
		catch(DataAccessException e)
		{
			// Recorded as "DB exception for component type 0: TABLE: ...". The poll goes on.
			exception.addException(StorageException.Type.DB, 0, tableName + ": " + e.getMessage());
		}
	}

	/**
	 * @return "add" when no row of the table matches the criteria, else "update"
	 */
	public String getOperationType(String tableName, Criteria criteria) throws DataAccessException
	{
		// Reads the matching rows only to test whether any exists.
		return getDOForCriteria(tableName, criteria) == null ? "add" : "update";
	}
}
