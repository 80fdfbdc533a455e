/*
 * Shows one trip's details: two address rows above a two-column grid of tiles, one tile per
 * TripProValue, which can be reordered by drag in edit mode and removed. setTripAndView stores the
 * trip, seeds the working start and end times and rebuilds the tiles. For an initial trip it also
 * wires date pickers onto the address mini-icons and watchers onto the odometer fields, so edits
 * recompute the distance and duration tiles. tileMap links each shown value to its Attachment and
 * is read by most later methods, so they need a rebuild after onCreateView. saveTrip writes the
 * edits back, inserts or updates the trip and stores an end-location sample.
 */
package de.daldazo.avacar.ui.trips.newdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.SmoothDriveMeasurementDao;
import app.core.AdditionalUrlDao;
import app.core.AddressChangeListener;
import app.core.Attachment;
import app.core.DateTimeFieldPicker;
import app.core.DateUtils;
import app.core.InfoTileWithImage;
import app.core.NumberInputFilters;
import app.core.OdometerItem;
import app.core.ScreenMetrics;
import app.core.SmoothDriveMeasurement;
import app.core.TileSpacingDecoration;
import app.core.TripDao;
import app.core.TripDisplayHelper;
import app.core.TripMapBinder;
import app.core.UnitFormatter;
import app.core.ViewTransitions;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.trips.TripView;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TripDetailFragment extends Fragment {

    /**
     * Set true after any text change in either odometer field; once true, picking a start time
     * stops overwriting the odometer titles.
     */
    private boolean userEdited = false;
    private LayoutViewEditText startAddressLayout;
    private LayoutViewEditText endAddressLayout;
    private RecyclerView infoGrid;
    private TripTilesAdapter tileAdapter;
    private TripView tripView;
    private NestedScrollView scrollView;
    private Trip trip;
    /**
     * Last flag passed to setEditable; onActivityResult reapplies it after rebuilding the tiles.
     */
    boolean editable;
    /**
     * Working copies of the trip times: seeded in setTripAndView, moved by the pickers, compared
     * in hasChanges and written back in saveTrip.
     */
    private long startTime;
    private long endTime;
    /**
     * Keeps the order of the value list used to build it; entries leave when their tile is
     * removed, so lookups here may return null.
     */
    private LinkedHashMap<TripProValue, Attachment> tileMap;
    private TripTilesAdapter.TripTilesAdapterListener tileListener;
    private AddressChangeListener addressListener;
    /**
     * Held so onDestroyView can unregister the same instance it added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;


    /**
     * Attached to the grid in initViews; only dragging is supported, swipes are ignored.
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int i) {
            // Not used
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Flag 2 is ItemTouchHelper.ACTION_STATE_DRAG and 51 is UP|DOWN|START|END (1+2+16+32),
            // so tiles drag in any direction, but only in edit mode.
            if (tileAdapter.isEditMode()) {
                return ItemTouchHelper.Callback.makeFlag(2, 51);
            } else {
                return 0;
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            // The adapter's own list is changed first and then notified, so data and display
            // agree; e.g. moving index 3 to 1 turns [A,B,C,D] into [A,D,B,C].
            View v = tileAdapter.getTiles().remove(viewHolder.getAdapterPosition());
            tileAdapter.getTiles().add(viewHolder1.getAdapterPosition(), v);

            tileAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());

            // The new order is read back from each tile's tag, the TripProValue set in
            // rebuildTiles, and persisted at once, so no separate save step is needed.
            List<View> tiles = tileAdapter.getTiles();
            List<TripProValue> reordered = new ArrayList<>();
            for(int i = 0; i < tiles.size(); i++) {
                reordered.add((TripProValue) tiles.get(i).getTag());
            }
            TripDisplayHelper.reorderTrips(reordered);
            return true;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both listener interfaces unless the REDESIGN conditions hold in
        // the bottom-bar host; there the listeners come in through setTileListener and setAddressListener.
        if(!(Feature.REDESIGN.checkConditions() && context instanceof de.daldazo.weconnect.ui.MainActivity)) {
            try {
                addressListener = ((AddressChangeListener) context);
                tileListener = (TripTilesAdapter.TripTilesAdapterListener) context;
                // Tells the host at attach time that the tiles are cleared; only in this branch is
                // the host cast as the listener.
                tileListener.onTilesCleared();
            } catch (ClassCastException e) {
                // Any host that lacks either interface fails here, at attach, rather than on first
                // use.
                throw new ClassCastException(context.toString() + " IAddressChangeListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trip_detail, container, false);

        // Creates the adapter, grid and address layouts, which every later method reads, so it
        // must run before setTripAndView.
        initViews(v);

        TripDisplayHelper.decrementCurrentCarEntries();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the scroll callback so it cannot reach into the grid of a destroyed view.
        if(scrollView != null && scrollListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDestroyView();
    }



    /**
     * Starts from an empty grid outside edit mode every time; with no trip it stops there and
     * leaves tileMap as it was, possibly null.
     */
    private void rebuildTiles() {
        tileAdapter.clearTiles();
        tileAdapter.exitEditMode();

        if(trip == null) {
            return;
        }

        // start coordinates missing ? check the smooth drive measurements
        if(trip.getStartLongitude() == 0 && trip.getStartLatitude() == 0) {
            SmoothDriveMeasurement tripSmooth = SmoothDriveMeasurementDao.getInstance().getFirstMeasurement(trip);
            if(tripSmooth != null) {
                trip.setStartLatitude(tripSmooth.getLatitude());
                trip.setStartLongitude(tripSmooth.getLongitude());
                TripDao.getInstance().update(trip);
            }
        }

        TripMapBinder.bindAddressFields(getActivity(), tripView, trip, addressListener);

        // The close area on tiles is shown only for trips that are not initial.
        tileAdapter.setShowCloseArea(!trip.isInitial());

        // create tiles from trip
        List<TripProValue> currentTrips;
        // Saved trips use the stored tile list for the current car; initial trips use the basic
        // value set.
        if(!trip.isInitial()) {
            currentTrips = TripDisplayHelper.getCurrentCarTrips();
        } else {
            currentTrips = TripProValue.getBasicValues();
        }

        tileMap = new LinkedHashMap<>();

        // get visible tiles
        List<TripProValue> visibleTiles = TripDisplayHelper.getCarTrips();

        for (TripProValue value : currentTrips) {
            Attachment item = TripDisplayHelper.buildTripItem(getActivity(),
                    trip,
                    value);
            // When the builder returns null, that value gets neither a tile nor a map entry.
            if (item != null) {

                View buildView = item.getView();
                // The tag is what onMove reads to persist the new order.
                buildView.setTag(item.getProValue());

                if(visibleTiles.contains(value)) {
                    item.markVisible();
                }

                tileAdapter.addTile(buildView);
                tileMap.put(value, item);
            }
        }

        // The pickers and odometer watchers below are wired only for initial trips, the only case
        // updateDuration acts on.
        if(trip.isInitial()) {

            OdometerItem odomStart = (OdometerItem) tileMap.get(TripProValue.ODO_START);
            OdometerItem odomEnd = (OdometerItem) tileMap.get(TripProValue.ODO_END);
            final TextView startDescription = startAddressLayout.getDescriptionTextView();
            final TextView endDescription = endAddressLayout.getDescriptionTextView();

            startAddressLayout.setOnClickListenerOnMiniicon(new DateTimeFieldPicker(startDescription,
                    new Date().getTime(),
                    -1,
                    false,
                    true)
            {
                @Override
                public void onValueChanged(Calendar newDate) {
                    long newTime = newDate.getTime().getTime();
                    // Start times in the future are clamped to now.
                    if (newTime > System.currentTimeMillis()) {
                        newTime = System.currentTimeMillis();
                    }
                    startDescription.setText(DateUtils.formatDateTimeCompactLocalized(newTime));
                    startTime = newTime;

                    // If the new start is later than the displayed end, the end moves up to it, so
                    // the range never turns negative.
                    if(newTime > DateUtils.parseLocalizedDateTime(endDescription.getText().toString())) {
                        endDescription.setText(DateUtils.formatDateTimeCompactLocalized(newTime));
                        endTime = startTime;
                    }

                    // Until the odometers are edited, both show the end odometer of a trip created
                    // at the new start time, so distance shows 0.
                    if(!userEdited) {
                        Trip virtual = Trip.Companion.createAt(newTime);
                        double dist = virtual.getEndOdometer();
                        odomStart.setTitle(UnitFormatter.INSTANCE.distanceText(dist));
                        odomEnd.setTitle(UnitFormatter.INSTANCE.distanceText(dist));
                        updateDistance();
                    }

                    updateDuration();
                }
                @Override
                public Context getContext() {
                    return getActivity();
                }
            });

            // The end picker gets the start text as its other field, so pickTime can keep the end
            // at or after the start.
            endAddressLayout.setOnClickListenerOnMiniicon(view -> pickTime(endDescription, startDescription, view));

            // One focus listener serves both odometer fields; formatOdometerField strips or
            // restores the unit.
            View.OnFocusChangeListener odoFocusChangeListener = (view, b) -> formatOdometerField(view, b);

            TextWatcher odoTextWathcerWatcherStart = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                   // Editing the start can push the end up to it before the distance is
                   // recomputed.
                   adjustOdometerEnd();
                   updateDistance();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    userEdited = true;
                }
            };

            TextWatcher odoTextWatcherEnd = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    updateDistance();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    userEdited = true;
                }
            };

            odomStart.getView().getEditText().setOnFocusChangeListener(odoFocusChangeListener);
            odomEnd.getView().getEditText().setOnFocusChangeListener(odoFocusChangeListener);

            odomStart.getView().getEditText().addTextChangedListener(odoTextWathcerWatcherStart);
            odomEnd.getView().getEditText().addTextChangedListener(odoTextWatcherEnd);
        }

    }

    private void onInfoGridLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of the grid's bottom edge, i.e. its height, notifies the host.
        if(oldBottom != bottom) {
            tileListener.onTilesCleared();
        }
    }

    /**
     * Opens a picker for textView at once; the third argument is the parsed time of otherTextView.
     */
    private void pickTime(TextView textView, TextView otherTextView, View view) {
        (new DateTimeFieldPicker(textView,
                (new Date()).getTime(),
                DateUtils.parseLocalizedDateTime(otherTextView.getText().toString()),
                false,
                true) {
            @Override
            public void onValueChanged(Calendar date) {
                long newTime = date.getTime().getTime();

                // This local holds the parsed time of the other field and shadows the field of the
                // same name.
                long endTime = DateUtils.parseLocalizedDateTime(otherTextView.getText().toString());

                if (newTime > System.currentTimeMillis()) {
                    newTime = System.currentTimeMillis();
                }

                // The shown value is the later of the picked time and the other field; with start
                // at 10:00, picking 09:30 shows 10:00 and picking 11:00 shows 11:00.
                if(endTime <= newTime) {
                    endTime = newTime;
                }

                textView.setText(DateUtils.formatDateTimeCompactLocalized(endTime));
                // Only the end-time field is written, whichever text view was picked.
                TripDetailFragment.this.endTime = endTime;
                updateDuration();
            }

            @Override
            public Context getContext() {
                return getActivity();
            }
        } )
                .onClick(view);
    }

    public int getTileCount() {
        // Needs the adapter set in initViews.
        return infoGrid.getAdapter().getItemCount();
    }

    public void setTrip(Trip trip) {
        // Only stores the trip: times are not reset and tiles are not rebuilt.
        this.trip = trip;
    }

    public void setTripAndView(Trip trip, TripView tripView) {
        this.trip = trip;
        this.tripView = tripView;

        // Times are seeded before the rebuild because the picker callbacks and updateDuration
        // compare against them.
        this.startTime = trip.getStartTime();
        this.endTime = trip.getEndTime();

        rebuildTiles();
    }

    private void updateDistance() {

        Pair<Double,Double> range = getOdometerRange();

        // A negative range clamps to 0; start 1200 and end 1250.5 give 50.5.
        double distance = range.second - range.first;
        if(distance < 0) {
            distance = 0;
        }

        // Nothing is shown when the distance tile is absent or was removed.
        if(tileMap.containsKey(TripProValue.DISTANCE)) {
            tileMap.get(TripProValue.DISTANCE).setTitle(UnitFormatter.formatDecimal(distance, 1, false));
        }
    }

    public void updateDuration() {
        // Acts only for initial trips and skips when start is after end, leaving the old title.
        if(!trip.isInitial()) {
            return;
        }

        if(startTime > endTime) {
            return;
        }

        long duration = endTime - startTime;
        // Hours, then the remaining whole minutes; seconds drop. 12,300,000 ms gives 3h and
        // 1,500,000 ms left, so "3h 25m"; 2,700,000 ms gives "45m".
        long durationHours = TimeUnit.MILLISECONDS.toHours(duration);
        long durationMinutes = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(durationHours));

        String formatted;
        if(durationHours > 0) {
            formatted = String.format("%dh %dm", durationHours, durationMinutes);
        } else {
            formatted = String.format("%dm", durationMinutes);
        }

        InfoTileWithImage tile = (InfoTileWithImage) tileMap.get(TripProValue.DURATION);
        if(tile != null) {
            tile.setTitle(formatted);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code the tiles are rebuilt, the editable state reapplied to the new
        // views and the host told the tiles were cleared.
        if (requestCode == 3332) {
            rebuildTiles();
            setEditable(editable);
            tileListener.onTilesCleared();
        }
    }

    /**
     * Returns whether edit mode was active and leaves it; the order itself was already persisted
     * during each move.
     */
    public boolean saveTileOrder() {
        if(canReorder()) {
            tileAdapter.exitEditMode();
            return true;
        } else {
            return false;
        }
    }

    public boolean canReorder() {
        return tileAdapter.isEditMode();
    }

    public void setTileListener(TripTilesAdapter.TripTilesAdapterListener tileListener) {
        this.tileListener = tileListener;
    }

    public void setAddressListener(AddressChangeListener addressListener) {
        this.addressListener = addressListener;
    }

    public boolean hasChanges() {

        Pair<Double, Double> odoRange = getOdometerRange();
        double odoA, odoB;
        odoA = odoRange.first;
        odoB = odoRange.second;


        // Any trip with id at or below 0 counts as changed; a null end point is compared as "",
        // and the stored odometers are floored before comparing, so 1234.0 matches a field reading
        // "1234 km".
        return trip.getId() <= 0 ||
                !trip.getStartLocation().equals(startAddressLayout.getText().toString()) ||
                !(trip.getEndPoint() != null ? trip.getEndPoint() : "").equals(endAddressLayout.getText().toString()) ||
                trip.getStartTime() != startTime ||
                trip.getEndTime() != endTime ||
                Math.floor(trip.getAdjustedStart()) != odoA ||
                Math.floor(trip.getEndOdometer()) != odoB;
    }


    public Pair<Double, Double> getOdometerRange() {
        OdometerItem odomStart = (OdometerItem) tileMap.get(TripProValue.ODO_START);
        OdometerItem odomEnd = (OdometerItem) tileMap.get(TripProValue.ODO_END);

        // Both values stay 0 when either odometer tile is missing.
        double odoA = 0, odoB = 0;

        // NOTE tiles might not be set if they where removed before or they are not there at all
        if(odomStart != null && odomEnd != null) {
            // The localized unit string is removed and whitespace trimmed, so "1234 km" is passed
            // on as "1234".
            String odoAraw = odomStart.getView().getText().toString()
                    .replace(getString(UnitFormatter.distanceUnitRes()), "").trim();
            String odoBraw = odomEnd.getView().getText().toString()
                    .replace(getString(UnitFormatter.distanceUnitRes()), "").trim();
            odoA = UnitFormatter.parseTrimmedDouble(odoAraw);
            odoB = UnitFormatter.parseTrimmedDouble(odoBraw);
        }

        return Pair.create(odoA, odoB);
    }

    private void adjustOdometerEnd() {
        OdometerItem odomEnd = (OdometerItem) tileMap.get(TripProValue.ODO_END);
        if(odomEnd != null) {
            Pair<Double, Double> rang = getOdometerRange();

            // When the start exceeds the end, e.g. 500 over 480, the end title is set to 500.
            if(rang.first > rang.second) {
                odomEnd.setTitle(UnitFormatter.INSTANCE.distanceText(rang.first));
            }
        }
    }

    /**
     * On blur, the filters are dropped, the text is parsed and shown again with its unit, and the
     * end and distance are refreshed.
     */
    private void formatOdometerField(View view, boolean hasFocus) {
        TextView odo = (TextView) view;
        final String unit = getString(UnitFormatter.distanceUnitRes());
        if(hasFocus) {
            // While focused, the field takes a decimal number: the unit is stripped and a lone "0" is
            // cleared so typing does not append to it.
            odo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            odo.setFilters(new InputFilter[]{NumberInputFilters.decimalFilter, NumberInputFilters.lengthFilter});
            odo.setText(odo.getText().toString().replace(unit, "").trim());
            if(odo.getText().toString().equals("0")) {
                odo.setText(""); // clear zeros on focus
            }

            // Puts the cursor after the existing digits so typing continues the number.
            if(odo instanceof EditText) {
                int length = odo.getText().length();
                if(length > 0) {
                    ((EditText)odo).setSelection(length);
                }
            }
        } else {
            odo.setFilters(new InputFilter[0]);
            double odoValue = UnitFormatter.parseTrimmedDouble(odo.getText().toString());
            odo.setText(UnitFormatter.INSTANCE.distanceText(odoValue));
            adjustOdometerEnd();
            updateDistance();
        }
    }

    /**
     * Odometer tiles that are absent are skipped; after this call the fields can no longer take focus.
     */
    public void clearOdometerFocus() {
        OdometerItem odomStart = (OdometerItem) tileMap.get(TripProValue.ODO_START);
        OdometerItem odomEnd = (OdometerItem) tileMap.get(TripProValue.ODO_END);
        if(odomStart != null) {
            odomStart.getView().clearFocus();
            odomStart.getView().setFocusable(false);
        }
        if(odomEnd != null) {
            odomEnd.getView().clearFocus();
            odomEnd.getView().setFocusable(false);
        }
    }

    public int getGridHeight() {
        // An empty grid reports 0 rather than its laid-out height.
        if(getTileCount() == 0) {
            return 0;
        }

        // Adds 8 dp converted with the screen density; height 400 px at density 2.0 gives 416.
        return (int)(infoGrid.getHeight() + (8 * ScreenMetrics.Companion.getDensity()));
    }

    private void initViews(View view) {
        startAddressLayout = view.findViewById(R.id.trip_start_address_layout);
        endAddressLayout = view.findViewById(R.id.trip_end_address_layout);

        startAddressLayout.setEllipsizeContent(TextUtils.TruncateAt.END);
        endAddressLayout.setEllipsizeContent(TextUtils.TruncateAt.END);

        scrollView = view.findViewById(R.id.svTripInfo);

        // The listener is stored in the field while being registered so onDestroyView can remove
        // it.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            // The close button size is read once, when the listener is created.
            float closeButtonSize = getResources().getDimension(R.dimen.tile_close_button);

            @Override
            public void onScrollChanged() {
                int scroll = scrollView.getScrollY();

                for(int i = 0; i < infoGrid.getChildCount(); i++) {
                    View child = infoGrid.getChildAt(i);
                    TripTilesAdapter.TileViewHolder holder = (TripTilesAdapter.TileViewHolder) infoGrid.getChildViewHolder(child);
                    // scroll in px to value [0,closeButtonSize]
                    // 1.0f * for usual division instead of int/int
                    float delta = (scroll - child.getTop());
                    // With a 40 px close button and scroll 100, a tile at top 90 gives 10/40 =
                    // 0.25 and collapses; at top 95 it gives 0.125 and expands; at top 120 delta
                    // is negative and it expands.
                    if(delta > closeButtonSize) {
                        delta = closeButtonSize;
                    }
                    if (delta >= 0 && ((1.0f * delta) / closeButtonSize) > 0.2d) {
                        // The adapter records the state per position as well as the holder
                        // changing, so a rebound holder can reflect it.
                        tileAdapter.setExpandedState(holder.getAdapterPosition(), false);
                        holder.collapse();
                    } else {
                        tileAdapter.setExpandedState(holder.getAdapterPosition(), true);
                        holder.expand();
                    }
                }
            }
        });

        float innerMargin = getResources().getDimension(R.dimen.tile_outer_margin);
        float outterMargin = getResources().getDimension(R.dimen.tile_grid_margin);
        tileAdapter = new TripTilesAdapter(getActivity());

        infoGrid = view.findViewById(R.id.infoGrid);
        infoGrid.addItemDecoration(new TileSpacingDecoration(innerMargin, outterMargin));
        // Two tiles per row.
        infoGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // With nested scrolling off, the grid scrolls with the surrounding scroll view, which the
        // callback above measures.
        infoGrid.setNestedScrollingEnabled(false);
        infoGrid.setAdapter(tileAdapter);
        ViewTransitions.disableClipChildren(infoGrid, 5);
        infoGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onInfoGridLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });

        tileAdapter.setListener(new TripTilesAdapter.TripTilesAdapterListener() {
            @Override
            public void onEditModeChanged(boolean editMode) {
                // Edit-mode changes pass straight to the host listener, which must be set by then.
                tileListener.onEditModeChanged(editMode);
            }

            @Override
            public void onTileRemoved(int index, Object value) {
                // Only TripProValue tags that are still mapped are handled; the value is dropped
                // from the map and disabled through the helper.
                if(value != null && value instanceof  TripProValue) {
                    if(tileMap.containsKey(value)) {
                        tileMap.remove(value);
                        TripDisplayHelper.setTripValueEnabled((TripProValue) value, false);
                    }
                }
            }

            @Override
            public void onTilesCleared() {
                // not used
            }
        });

        // Wires dragCallback into the grid so long-press drags reach onMove.
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(infoGrid);
    }

    /**
     * Reads tileMap without a null check, so a rebuild must come first; the address layouts are
     * checked for null.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        OdometerItem odomStart = (OdometerItem) tileMap.get(TripProValue.ODO_START);
        OdometerItem odomEnd = (OdometerItem) tileMap.get(TripProValue.ODO_END);

        if(odomStart != null) {
            // The flag goes to setEditTextEnabled as given and inverted to setEditTextEditable,
            // for both odometers and both addresses.
            odomStart.getView().setEditTextEditable(!editable);
            odomStart.getView().setEditTextEnabled(editable);
        }

        if(odomEnd != null) {
            odomEnd.getView().setEditTextEditable(!editable);
            odomEnd.getView().setEditTextEnabled(editable);
        }

        if(startAddressLayout != null) {
            startAddressLayout.setEditTextEditable(!editable);
            startAddressLayout.setEditTextEnabled(editable);
            startAddressLayout.setClickable(editable);
            // The mini-icons that open the date pickers are shown only while editable.
            startAddressLayout.setMiniiconVisibility(editable?View.VISIBLE:View.GONE);
        }

        if(endAddressLayout != null) {
            endAddressLayout.setEditTextEditable(!editable);
            endAddressLayout.setEditTextEnabled(editable);
            endAddressLayout.setClickable(editable);
            endAddressLayout.setMiniiconVisibility(editable? View.VISIBLE:View.GONE);
        }
    }

    private void deleteTripNotes(Trip trip) {
        // Fetches the trip-note documents filed under key 0 and sets each one's createdAt to this
        // trip's id, storing each update.
        List<CarDocument> notes = AdditionalUrlDao.getInstance().getDocuments(CarDocument.DocumentCategory.TRIP_NOTES, 0L);
        for(CarDocument note : notes) {
            note.setCreatedAt(trip.getId());
            AdditionalUrlDao.getInstance().update(note);
        }
    }

    public boolean saveTrip() {
        // Focus is dropped first and the odometer fields become unfocusable before their text is
        // read.
        clearOdometerFocus();
        // update trip data
        Pair<Double,Double> odometerRange = getOdometerRange();
        double odoStart = odometerRange.first;
        double odoEnd = odometerRange.second;

        // Distance is end minus start without the clamp updateDistance applies to the tile.
        trip.setDistance(odoEnd - odoStart);
        trip.setEndOdometer(odoEnd);
        trip.setStartTime(startTime);
        trip.setEndTime(endTime);
        // Duration comes from the times set on the two lines above.
        trip.setDuration(trip.getEndTime() - trip.getStartTime());
        trip.setStartLocation(startAddressLayout.getText().toString());
        trip.setEndPoint(endAddressLayout.getText().toString());

        // An id above 0 means stored already, so update; otherwise insert, then create its
        // statistic and move the notes onto it.
        if(trip.getId() > 0) {
            // update trip
            AvaCarDatabase.getInstance().getAssetDao().update(trip);
        } else {
            // insert trip
            AvaCarDatabase.getInstance().getAssetDao().insert(trip);
            AvaCarDatabase.getInstance().getDebugDao().getOrCreateStatistic(trip);
            deleteTripNotes(trip);
        }

        // update the trips end location, or create if missing
        SmoothDriveMeasurement endSmoothDrive = AvaCarDatabase.getInstance().getLocationDao().getLatestSample(trip);
        if(endSmoothDrive == null) {
            endSmoothDrive = new SmoothDriveMeasurement();
        }

        endSmoothDrive.setTimestamp(trip.getEndTime());
        endSmoothDrive.setLatitude(trip.getEndLatitude());
        endSmoothDrive.setLongitude(trip.getEndLongitude());
        endSmoothDrive.setTripId(trip.getId());
        // A sample with id at or below 0 is inserted, ignoring a conflict; otherwise the existing
        // record is updated.
        if(endSmoothDrive.getId() <= 0) {
            AvaCarDatabase.getInstance().getLocationDao().insertOrIgnore(endSmoothDrive);
        } else {
            AvaCarDatabase.getInstance().getLocationDao().updateRecord(endSmoothDrive);
        }

        // Returns true on every path that finishes.
        return true;
    }
}
