/*
 * Adapts a one-argument Kotlin function call into WarningDashboard's dialog handling: invoke
 * unboxes the Boolean result and forwards it, with the stored indicator and activity, to
 * onDialogResult on the singleton.
 */
package app.core;

import android.app.Activity;

import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class WarningDialogCallback extends Lambda implements Function1 {
    final DashboardIndicator indicator;
    final Activity activity;

    WarningDialogCallback(DashboardIndicator indicator, Activity activity) {
        // Arity 1 for Kotlin's Lambda base.
        super(1);
        this.indicator = indicator;
        this.activity = activity;
    }

    public final void onResult(boolean z) {
        WarningDashboard.onDialogResult(WarningDashboard.INSTANCE, z, indicator, activity);
    }

    @Override
    public Object invoke(Object obj) {
        // A non-Boolean argument fails the cast, and null fails the unboxing.
        onResult(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }
}
