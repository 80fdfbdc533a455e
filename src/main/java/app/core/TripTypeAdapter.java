/*
 * Shows trip types in a RecyclerView, one row each with a label, a selector icon and a separator.
 * On binding, a row's icon is filled when its value equals the value of Trip.TripType.Companion's
 * default type. Tapping a row whose type is not already selected fills its icon, records the type
 * in selectedTripType, writes its value to PreferenceStore under default_trip_type and rebinds the
 * whole list. The view holder caches each row's views, so binding only sets the icon, click
 * listener, label and separator.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TripTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as passed in, not copied, so changes to the caller's list must be followed by a notify
     * call before the next bind.
     */
    private List<Trip.TripType> tripTypes;
    /**
     * Null until the first click; only onItemClick writes it and binding never reads it, so the
     * icons shown come from the default-type check.
     */
    private Trip.TripType selectedTripType;

    public TripTypeAdapter(List<Trip.TripType> tripTypes) {

        this.tripTypes = tripTypes;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // layout parameters.
        View itemView = inflater.inflate(R.layout.row_trip_type, parent, false);
        return new TripTypeViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final TripTypeViewHolder vh = (TripTypeViewHolder) viewHolder;

        // The RecyclerView passes a position in 0 to size - 1 for the current list.
        final Trip.TripType item = tripTypes.get(position);

        vh.getSelectorIcon().setImageResource(getFavoriteIcon(item.getValue()));

        // The lambda captures this bind's position and viewHolder, so a click acts on that index
        // until the row is bound again.
        vh.itemView.setOnClickListener(v -> onItemClick(this, position, viewHolder, item, v));

        vh.getProfileName().setText(item.getLabel(vh.getContext()));

        // Hides the separator on the last row only: with 3 items, position 2 equals size - 1 and
        // gets GONE, while positions 0 and 1 stay VISIBLE.
        vh.getSeparator().setVisibility(position == tripTypes.size() - 1 ? View.GONE : View.VISIBLE);

    }

    private final int getFavoriteIcon(String value) {
        // Filled icon for the default type's value, empty icon for all others.
        return isDefaultTripType(value) ? R.drawable.caradministration_fav_yes : R.drawable.caradministration_fav_no;
    }

    @Override
    public int getItemCount() {

        return this.tripTypes.size();

    }

    private final boolean isDefaultTripType(String value) {
        // areEqual accepts null on either side, so a null value simply counts as not the default.
        return Intrinsics.areEqual(Trip.TripType.Companion.getDefaultType().getValue(), value);
    }

    /**
     * Finds the row's child views once per holder, so binding does no repeated lookups.
     */
    private final class TripTypeViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final VWTypeFaceTextView profileName;
        private final View separator;
        private final ImageView selectorIcon;
        public TripTypeViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            // Fails at once if the item view has no context, naming itemView.context in the error.
            Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
            this.context = context;
            // The casts expect row_trip_type to use these view types for these ids; a different
            // type throws ClassCastException when the holder is created.
            this.profileName = (VWTypeFaceTextView)itemView.findViewById(R.id.rowProfileName);
            this.separator = itemView.findViewById(R.id.rowProfileSeperator);
            this.selectorIcon = (ImageView)itemView.findViewById(R.id.iv_tripType_selector);

        }

        public final Context getContext() {
            return this.context;
        }

        public final VWTypeFaceTextView getProfileName() {
            return this.profileName;
        }

        public final ImageView getSelectorIcon() {
            return this.selectorIcon;
        }

        public final View getSeparator() {
            return this.separator;
        }

    }

    // Selects the clicked trip type and stores it as the default one
    private static final void onItemClick(TripTypeAdapter adapter, int position, RecyclerView.ViewHolder viewHolder, Trip.TripType item, View it) {

        // Clicking the type already held in selectedTripType does nothing: no icon change, no
        // preference write and no rebind.
        if (!Intrinsics.areEqual(adapter.selectedTripType, adapter.tripTypes.get(position))) {
            ((TripTypeViewHolder)viewHolder).getSelectorIcon().setImageResource(R.drawable.caradministration_fav_yes);
            adapter.selectedTripType = adapter.tripTypes.get(position);
            // Stores the type's value string, not the TripType object, under default_trip_type.
            PreferenceStore.INSTANCE.setString("default_trip_type", item.getValue());
            // Rebinds every row, so each icon is set again from the default-type check and may
            // replace the icon set just above.
            adapter.notifyDataSetChanged();
        }
    }

}
