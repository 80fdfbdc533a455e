package app.core;

import java.util.Collection;

/**
 * Every write method acquires the statement and releases it in finally, even when writeItem
 * throws.
 */
public abstract class EcuInsertionAdapter<T> extends SharedSqlStatement
{

	public EcuInsertionAdapter(AppDatabase db)
	{
		super(db);
	}

	/**
	 * Returns what getTimestamp reports after writing the single item.
	 */
	public final long writeForLength(T value)
	{
		SqlStatement stmt = acquire();
		try
		{
			writeItem(stmt, value);
			return stmt.getTimestamp();
		} finally
		{
			release(stmt);
		}
	}

	/**
	 * Insert all items in the database.
	 */
	public final void writeAll(Iterable<T> entities)
	{
		SqlStatement stmt = acquire();
		try
		{
			for(T entity : entities)
			{
				writeItem(stmt, entity);
				// Called once per item after binding. The result is discarded.
				stmt.getTimestamp();
			}
		} finally
		{
			release(stmt);
		}
	}

	/**
	 * Insert an item in the database.
	 */
	public final void write(T entity)
	{
		SqlStatement stmt = acquire();
		try
		{
			writeItem(stmt, entity);
			stmt.getTimestamp();
		} finally
		{
			release(stmt);
		}
	}

	protected abstract void writeItem(SqlStatement statement, T item);

	/**
	 * Insert an array of items in the database.
	 */
	public final void writeArray(T[] entities)
	{
		SqlStatement stmt = acquire();
		try
		{
			for(T entity : entities)
			{
				writeItem(stmt, entity);
				stmt.getTimestamp();
			}
		} finally
		{
			release(stmt);
		}
	}

	/**
	 * Insert a collection of items in the database and return the value reported for each.
	 */
	public final long[] writeAllLengths(Collection<T> entities)
	{
		SqlStatement stmt = acquire();
		try
		{
			// Results follow the collection's iteration order. An empty collection gives an empty
			// array.
			long[] result = new long[entities.size()];
			int index = 0;
			for(T entity : entities)
			{
				writeItem(stmt, entity);
				result[index] = stmt.getTimestamp();
				index++;
			}
			return result;
		} finally
		{
			release(stmt);
		}
	}

}
