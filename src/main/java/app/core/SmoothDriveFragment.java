/*
 * Shows one smooth-drive card. onCreateView takes the SharedTripViewModel scoped to the activity,
 * and onViewCreated then fills the card once. The data comes either from the model's current
 * statistics or from statistics computed for its current trip. The feature's result category
 * chooses the state title, the description and the circle progress. The view model must be set
 * before refreshStatistics runs, or the uninitialized-property check throws.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.custom_views.CircleView;
import de.daldazo.weconnect.ui.statistics.SmoothDriveFeature;

/**
 * One card for a single smooth-drive feature. The constructor's type, kept in the arguments so that
 * a recreated card has it, is a tile index that StatisticsTileMapper turns into a feature.
 */
public final class SmoothDriveFragment extends Fragment {
    /**
     * Set only in onCreateView, and only when the fragment has an activity. It is the same
     * instance that other fragments of that activity get.
     */
    private SharedTripViewModel tripViewModel;

    /**
     * The framework recreates fragments through this no-argument constructor, so the type is read
     * back from the arguments.
     */
    public SmoothDriveFragment() {
    }

    public SmoothDriveFragment(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    private final void refreshStatistics() {
        TripStatistic tripStatistic;
        SharedTripViewModel tripViewModel2 = this.tripViewModel;
        View view = null;
        if (tripViewModel2 == null) {
            // throwUninitializedPropertyAccessException always throws, so the null assignment
            // after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("tripViewModel");
            tripViewModel2 = null;
        }
        // When deleting is allowed, the model's current statistics are shown. Otherwise they are
        // computed from the current trip, which checkNotNull requires to be present.
        if (tripViewModel2.isDeleteAllowed()) {
            SharedTripViewModel tripViewModel3 = this.tripViewModel;
            if (tripViewModel3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tripViewModel");
                tripViewModel3 = null;
            }
            tripStatistic = tripViewModel3.getCurrentStatistics();
        } else {
            SharedTripViewModel tripViewModel4 = this.tripViewModel;
            if (tripViewModel4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tripViewModel");
                tripViewModel4 = null;
            }
            SharedTripViewModel tripViewModel5 = this.tripViewModel;
            if (tripViewModel5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tripViewModel");
                tripViewModel5 = null;
            }
            Object value = tripViewModel5.getCurrentTripLive().getValue();
            Intrinsics.checkNotNull(value);
            Intrinsics.checkNotNullExpressionValue(value, "tripViewModel.currentTripLive.value!!");
            tripStatistic = tripViewModel4.getTripStatistics((Trip) value);
        }
        boolean vehicleReady = ActiveVehicleManager.instance.isCurrentVehicleReady();
        // The feature depends on both the stored tile index and whether the active vehicle is
        // ready.
        SmoothDriveFeature type3 = StatisticsTileMapper.INSTANCE.indexToStatisticType(requireArguments().getInt("type"), vehicleReady);
        // For NONE the card keeps its inflated layout with no texts set.
        if (type3 == SmoothDriveFeature.NONE) {
            return;
        }
        String title = getString(type3.getTitleId());
        Intrinsics.checkNotNullExpressionValue(title, "getString(type.titleId)");
        // One category value drives the state title, the description and the circle progress.
        int typeAndResult = getResultForType(type3, tripStatistic);
        // getView() is non-null here because this runs from onViewCreated, so each lookup can be
        // cast and used directly.
        View view2 = getView();
        ((VWTypeFaceTextView) (view2 == null ? null : view2.findViewById(R.id.smooth_drive_state_title))).setText(getString(type3.getTitleIdForCategory(typeAndResult)));
        String description = getString(type3.getDescriptionIdForCategory(typeAndResult));
        Intrinsics.checkNotNullExpressionValue(description, "getString(type.getDescri\u2026ypeAndResult(typeResult))");
        View view3 = getView();
        ((VWTypeFaceTextView) (view3 == null ? null : view3.findViewById(R.id.smooth_drive_state_description))).setText(description);
        View view4 = getView();
        ((CircleView) (view4 == null ? null : view4.findViewById(R.id.smooth_drive_circle))).setProgress(ScaleUtilsKt.mapRange$default(typeAndResult, 0.0f, 0.0f, 0.0f, 0.0f, 15, null));
        View view5 = getView();
        if (view5 != null) {
            view = view5.findViewById(R.id.smooth_drive_feature_title);
        }
        ((VWTypeFaceTextView) view).setText(title);
    }

    // Picks the statistic value for the feature; 0 without statistics, -1 for NONE.
    private final int getResultForType(SmoothDriveFeature feature, TripStatistic tripStatistic) {
        // refreshStatistics returns early on NONE, so the -1 case never reaches it.
        if (tripStatistic == null) {
            return 0;
        }
        int result;
        switch (feature) {
            case RPM:
                result = tripStatistic.getRpmResult();
                break;
            case ACCELERATION:
                result = tripStatistic.getAccelerationResult();
                break;
            case BRAKE:
                result = tripStatistic.getBrakeResult();
                break;
            case SPEED:
                result = tripStatistic.getSpeedResult();
                break;
            case COOLANT:
                result = tripStatistic.getCoolantResult();
                break;
            case NONE:
                result = -1;
                break;
            default:
                // Reached only by an enum constant other than the six listed.
                throw new kotlin.NoWhenBranchMatchedException();
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Without an activity the view model stays unset, and the later refreshStatistics call
        // throws.
        FragmentActivity it = getActivity();
        if (it != null) {
            ViewModel viewModel = ViewModelProviders.of(it).get(SharedTripViewModel.class);
            Intrinsics.checkNotNullExpressionValue(viewModel, "of(it).get(SharedTripViewModel::class.java)");
            this.tripViewModel = (SharedTripViewModel) viewModel;
        }
        // The container is not attached here because the fragment framework adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_base_smooth_drive, container, false);
    }

    @Override
    public void onViewCreated(View smoothDriveCardView, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(smoothDriveCardView, "view");
        super.onViewCreated(smoothDriveCardView, savedInstanceState);
        // This runs after super so that the view exists for the lookups. The card is filled once
        // per view creation and does not watch the live trip afterwards.
        refreshStatistics();
    }
}
