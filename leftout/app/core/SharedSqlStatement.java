package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One compiled statement is cached and lent to one user at a time. Concurrent callers get a newly
 * compiled statement instead.
 */
public abstract class SharedSqlStatement
{
	private final AppDatabase       factory;
    private final AtomicBoolean     inUse    = new AtomicBoolean(false);

    private volatile SqlStatement cachedResource;

    public SharedSqlStatement(AppDatabase factory)
    {
        this.factory = factory;
    }

    private SqlStatement createResource()
    {
        String sql = getKey();
        return factory.compileStatement(sql);
    }

    private SqlStatement getResource(boolean canUseCached)
    {
        if(canUseCached)
        {
            if(cachedResource == null)
            {
                cachedResource = createResource();
            }
            return cachedResource;
        }
        return createResource();
    }

	protected void resetFactory()
	{
        factory.reset();
	}

	/**
	 * Gets a statement that may not be used by any other threads.
	 */
	public SqlStatement acquire()
	{
		resetFactory();
		// compareAndSet succeeds only while the cached statement is free. A losing caller gets a
		// fresh statement. The factory is reset on every acquire.
		SqlStatement acquire = getResource(inUse.compareAndSet(false, true));
		return acquire;
	}

	protected abstract String getKey();

	/**
	 * Must be called on any Statement created by this Pool that is no longer used.
	 * <p>
	 * This will release the Statement so another `acquire` request may return it.
	 */
	public void release(SqlStatement statement)
	{
		// Only the cached statement clears the flag. Other statements pass through unchanged.
		if(statement == cachedResource)
		{
			inUse.set(false);
		}
	}
}
