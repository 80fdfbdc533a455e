/*
 * Formats each log call and passes it to every registered appender that accepts the level and tag.
 * A tag set through tag() is stored per thread and removed by the next log call on that thread, so
 * it applies to one message only; e() logs at level 6.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

class TaggedLogger implements Logger5 {
    private final List<LogAppender> appenders = new ArrayList<>();
    private final ThreadLocal<String> tag = new ThreadLocal<>();

    private String format(String str, Object... objArr) {
        // With no arguments the string is used verbatim, so a message containing % never goes
        // through String.format.
        return (objArr == null || objArr.length == 0) ? str : String.format(str, objArr);
    }

    private synchronized void log(int i, Throwable th, String str, Object... objArr) {
        LogUtils.checkNotNull(str);
        dispatch(i, consumeTag(), format(str, objArr), th);
    }

    private String consumeTag() {
        String str = this.tag.get();
        if (str == null) {
            return null;
        }
        this.tag.remove();
        return str;
    }

    @Override
    public void addAppender(LogAppender appender) {
        this.appenders.add(LogUtils.checkNotNull(appender));
    }

    @Override
    public Logger5 tag(String str) {
        if (str != null) {
            this.tag.set(str);
        }
        return this;
    }

    public synchronized void dispatch(int i, String str, String str2, Throwable th) {
        // With both a throwable and a message the text becomes message + " : " + stack trace; a
        // throwable alone gives just its trace.
        if (!(th == null || str2 == null)) {
            str2 = str2 + " : " + LogUtils.getStackTraceString(th);
        }
        if (th != null && str2 == null) {
            str2 = LogUtils.getStackTraceString(th);
        }
        if (LogUtils.isEmpty(str2)) {
            str2 = "Empty/NULL log message";
        }
        for (LogAppender appender : this.appenders) {
            if (appender.isLoggable(i, str)) {
                appender.log(i, str, str2);
            }
        }
    }

    @Override
    public void e(Throwable th, String str, Object... objArr) {
        log(6, th, str, objArr);
    }
}
