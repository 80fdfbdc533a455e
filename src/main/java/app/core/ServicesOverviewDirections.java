package app.core;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import de.daldazo.vwconnect.R;

/**
 * Directions out of the services overview: the tutorial of a locked entry, showing its section
 * alone (featureIndex) and remembering the entry's destination (navigationIndex), as
 * TutorialFragmentArgs reads them.
 */
public final class ServicesOverviewDirections {

    private ServicesOverviewDirections() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder implements NavDirections {
        private final Bundle arguments = new Bundle();

        public Builder setSection(int section) {
            arguments.putInt("featureIndex", section);
            return this;
        }

        public Builder setDestination(int destination) {
            arguments.putInt("navigationIndex", destination);
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_global_tutorialFragment;
        }

        @Override
        public Bundle getArguments() {
            return arguments;
        }
    }
}
