/*
 * NamedRunnable runs execute while the current thread carries a name formatted once at
 * construction, then restores the previous thread name even if execute throws.
 */
package app.core;

import okhttp3.internal.Util;

public abstract class NamedRunnable implements Runnable {
    protected final String name;

    public NamedRunnable(String format, Object... args) {
        this.name = Util.format(format, args);
    }

    protected abstract void execute();

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.name);

        try {
            this.execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }

    }
}
