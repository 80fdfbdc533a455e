/*
 * Shows a list dialog of every trip type and applies the picked type to the given trips.
 * showTripTypeDialog fills the adapter with each type's label in getAllTypes order, so the click
 * position indexes straight back into that same array. On a click, each trip whose type differs is
 * updated and saved through the asset DAO, and the listener is notified; trips already of that
 * type are skipped.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.List;

public final class TripTypeDialog {
	public static final TripTypeDialog INSTANCE = new TripTypeDialog();

	private TripTypeDialog() {
	}

	private static final void applyTripTypeChange(List $tripsToChange, OnTripTypeSelectedListener $listener , DialogInterface dialog, int which) {

		Intrinsics.checkNotNullParameter($tripsToChange, "$tripsToChange");
		Intrinsics.checkNotNullParameter($listener, "$listener");
		Trip.TripType type = Trip.TripType.getAllTypes()[which];
		for (Object t : $tripsToChange) {
			Trip trip = (Trip) t;
			if (!Intrinsics.areEqual(trip.getTripType(), type)) {
				trip.setTripType(type);
				 AvaCarDatabase.getInstance().getAssetDao().update(trip);
				 // The listener fires once per changed trip, so picking a type every trip already
				 // has calls it zero times.
				 $listener.onTripTypeChanged();
				
			}
		}

	}

	public final void showTripTypeDialog(FragmentActivity activity, List<? extends Trip> tripsToChange, OnTripTypeSelectedListener listener) {
		Intrinsics.checkNotNullParameter(tripsToChange, "tripsToChange");
		Intrinsics.checkNotNullParameter(listener, "listener");
		DialogBuilder dialogBuilder = new DialogBuilder(activity);
		dialogBuilder.setTitle(R.string.trip_type);
		ArrayAdapter arrayAdapter = activity == null ? null : new ArrayAdapter(activity, R.layout.item_list_text_view);
		Trip.TripType[] types = Trip.TripType.getAllTypes();
		int index = 0;
		for (int count = types.length; index < count; ++index) {
			Trip.TripType t = types[index];
			if (arrayAdapter != null) {
				String s = t.getLabel(activity);
				arrayAdapter.add(s);
			}
		}

		// With a null activity no adapter exists and the dialog is never shown.
		if (arrayAdapter != null) {
			DialogInterface.OnClickListener onClick = (dialog, which) -> {
                applyTripTypeChange(tripsToChange, listener, dialog, which);
            };
			dialogBuilder.setAdapter(arrayAdapter, onClick).show();
		}

	}

	public interface OnTripTypeSelectedListener {
		void onTripTypeChanged();
	}
}
