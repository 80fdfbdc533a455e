/*
 * Pools reusable parameterized SQL queries keyed by how many arguments they can hold. acquire
 * hands out the smallest pooled query whose capacity covers the request, or builds a new one.
 * Callers then store arguments through the bind methods, bindTo replays them onto another binder,
 * and release returns the query to the shared pool. All pool access is synchronized on the pool
 * map itself, and bind indices start at 1.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RoomSQLiteQuery implements RawSqlQuery, SqlBinder {
    /**
     * Keyed by capacity, so when two released queries share a capacity, put keeps only the later
     * one.
     */
    static final TreeMap<Integer, RoomSQLiteQuery> pool = new TreeMap<>();

    /**
     * Once more than 15 queries are pooled, this drops the largest capacities first until 10
     * remain; with 16 entries, the 6 highest keys are removed.
     */
    private static void trimPool() {
        final int cleanThreshold = 15;
        final int targetSize = 10;
        if (pool.size() > cleanThreshold) {
            int deleteAmount = pool.size() - targetSize;
            for (Iterator<Integer> descendingIterator = pool.descendingKeySet().iterator();
                 deleteAmount-- > 0; ) {
                descendingIterator.next();
                descendingIterator.remove();
            }
        }
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        synchronized (pool) {
            // Picks the smallest capacity not below argumentCount; with keys 3 and 8 and a request
            // for 5, the capacity-8 query is taken out and reused.
            Map.Entry<Integer, RoomSQLiteQuery> entry = pool.ceilingEntry(argumentCount);
            if (entry != null) {
                pool.remove(entry.getKey());
                RoomSQLiteQuery sqliteQuery = entry.getValue();
                sqliteQuery.init(query, argumentCount);
                return sqliteQuery;
            }
        }
        RoomSQLiteQuery sqLiteQuery = new RoomSQLiteQuery(argumentCount);
        sqLiteQuery.init(query, argumentCount);
        return sqLiteQuery;
    }

    private volatile String sql;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;
    private final int[] bindTypes;
    final int capacity;
    int bindCount;

    private RoomSQLiteQuery(int capacity) {
        this.capacity = capacity;
        // One extra slot because bind indices start at 1, so slot 0 is never used.
        int i = capacity + 1;
        bindTypes = new int[i];
        longArgs = new long[i];
        doubleArgs = new double[i];
        stringArgs = new String[i];
        blobArgs = new byte[i][];
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlBinder statement) {
        // bind types: 1 null, 2 long, 3 double, 4 string, 5 blob
        for (int index = 1; index <= bindCount; index++) {
            // A slot whose type is still 0 matches no case and is passed over without any bind
            // call.
            switch (bindTypes[index]) {
                case 1:
                    statement.bindNull(index);
                    break;
                case 2:
                    statement.bindLong(index, longArgs[index]);
                    break;
                case 3:
                    statement.bindDouble(index, doubleArgs[index]);
                    break;
                case 4:
                    statement.bindString(index, stringArgs[index]);
                    break;
                case 5:
                    statement.bindBlob(index, blobArgs[index]);
                    break;
            }
        }
    }

    public void release() {
        synchronized (pool) {
            pool.put(capacity, this);
            trimPool();
        }
    }

    /**
     * Only the text and count are reset; each slot keeps its last type and value until it is bound
     * again.
     */
    void init(String query, int argCount) {
        sql = query;
        bindCount = argCount;
    }

    @Override
    public void bindNull(int index) {
        bindTypes[index] = 1;
    }

    @Override
    public void bindLong(int index, long val) {
        this.bindTypes[index] = 2;
        longArgs[index] = val;
    }

    @Override
    public void bindDouble(int index, double val) {
        this.bindTypes[index] = 3;
        doubleArgs[index] = val;
    }

    @Override
    public void bindString(int index, String val) {
        this.bindTypes[index] = 4;
        stringArgs[index] = val;
    }

    @Override
    public void bindBlob(int index, byte[] val) {
        this.bindTypes[index] = 5;
        blobArgs[index] = val;
    }

    @Override
    public void close() {

    }
}
