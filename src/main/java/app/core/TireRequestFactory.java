package app.core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import de.daldazo.vwconnect.R;

/**
 * Navigation action from the tire overview to one tire's detail screen; TireDetailFragment reads
 * the row id under "tireId".
 */
public class TireRequestFactory {
    @NonNull
    public static NavDirections forTire(final long tireId) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_tireOverview_to_tireDetail;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle bundle = new Bundle();
                bundle.putLong("tireId", tireId);
                return bundle;
            }
        };
    }
}
