package app.core;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class ExpiryCheckKt {

    /**
     * Returns true if the timestamp is at most three days old or the lead is not pinned.
     */
    public static final boolean isStillValid(AutomaticServiceLead automaticServiceLead) {
        Intrinsics.checkNotNullParameter(automaticServiceLead, "<this>");
        long j = 3;
        long millis = TimeUnit.DAYS.toMillis(j);
        // Three days is 259,200,000 ms. Past that, pinned leads are invalid and unpinned leads
        // stay valid.
        if (System.currentTimeMillis() - automaticServiceLead.getTimestamp() <= millis) {
            return true;
        }
        return !automaticServiceLead.isPinned();
    }

}
