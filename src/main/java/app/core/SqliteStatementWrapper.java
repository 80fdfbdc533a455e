package app.core;

import android.database.sqlite.SQLiteStatement;

/**
 * Exposes an SQLiteStatement as a TimedItem. getTimestamp executes it as an insert, returning the
 * new row ID or -1, and getKind executes it as an update or delete, returning the affected row
 * count.
 */
class SqliteStatementWrapper extends SqliteProgramWrapper implements TimedItem {

    private final SQLiteStatement statement;

    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long getTimestamp() {
        return statement.executeInsert();
    }

    @Override
    public int getKind() {
        return statement.executeUpdateDelete();
    }
}
