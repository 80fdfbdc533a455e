/*
 * Adapts an `SQLiteProgram` to `RecordWriter`. Each write forwards to the matching bind call at
 * the given 1-based SQLite index, and `close` closes the program. `writeInt` takes only an index
 * and binds SQL NULL there.
 */
package app.core;

import android.database.sqlite.SQLiteProgram;

class SqliteProgramStatement implements RecordWriter {
    private final SQLiteProgram program;

    SqliteProgramStatement(SQLiteProgram sQLiteProgram) {
        this.program = sQLiteProgram;
    }

    @Override
    public void writeInt(int i) {
        this.program.bindNull(i);
    }

    @Override
    public void writeLong(int i, long j) {
        this.program.bindLong(i, j);
    }

    @Override
    public void writeDouble(int i, double d) {
        this.program.bindDouble(i, d);
    }

    @Override
    public void writeString(int i, String str) {
        this.program.bindString(i, str);
    }

    @Override
    public void writeBytes(int i, byte[] bArr) {
        this.program.bindBlob(i, bArr);
    }

    @Override
    public void close() {
        this.program.close();
    }
}
