/*
 * RecyclerView adapter whose items are ready-made tile views held in a list, each placed at bind
 * time into the container of an inflated tile_layout holder. When the user is logged in, a long
 * click toggles edit mode. In edit mode the bound tiles shake, and if close areas are enabled a
 * close area appears whose click asks for confirmation before the tile is removed. Toggling edit
 * mode rebinds all items, and that rebind is what refreshes listeners, animations and close
 * buttons. A per-position expanded state, shifted on removal, decides whether each close button is
 * scaled up or down.
 */
package de.daldazo.avacar.ui.trips.newdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.ActiveVehicleManager;
import app.core.DialogBuilder;
import app.core.FancyDialogBuilder;
import app.core.ProValue;
import app.core.ProValueDao;
import app.core.ProfileNavigation;
import app.core.ViewUtils;

public class TripTilesAdapter extends RecyclerView.Adapter<TripTilesAdapter.TileViewHolder> {
    public interface TripTilesAdapterListener {
        void onEditModeChanged(boolean editMode);
        void onTileRemoved(int position, Object tag);
        void onTilesCleared();
    }
    private final Activity activity;
    private List<View> tiles;
    private TripTilesAdapterListener listener;
    private boolean showCloseArea;
    private Map<View, Animation> runningAnimations = new LinkedHashMap<>();
    private boolean editMode = false;
    /**
     * Keyed by adapter position, so removeTile must renumber the entries that come after a removed
     * index.
     */
    private SparseArray<Boolean> expandedStates = new SparseArray<>();

    public TripTilesAdapter(Activity context) {
        activity = context;
        tiles = new ArrayList<>();
    }

    private void onRegisterClick(DialogInterface dialog, int which) {
        ProfileNavigation.openOnboardingTokenScreen(activity);
    }

    private void startShakeAnimation(final View tile, int position) {
        if (editMode) {
            // The animation alternates with position parity: position 4 gets shake and position 5
            // gets shake_reverse, so adjacent positions never use the same animation.
            int animationId = position % 2 == 0 ? R.anim.shake : R.anim.shake_reverse;
            Animation shakeAnim = AnimationUtils.loadAnimation(activity, animationId);
            tile.startAnimation(shakeAnim);
            runningAnimations.put(tile, shakeAnim);
        }
        else {
            stopAnimation(tile);
        }
    }

    private void onCloseAreaClick(TileViewHolder holder, View tile, View closeArea) {
        confirmDelete(holder, tile.getTag());
    }

    private void stopAnimation(View v) {
        if (runningAnimations.containsKey(v)) {
            Animation anim = runningAnimations.get(v);
            anim.cancel();
            v.clearAnimation();
        }
    }

    /**
     * Acts only in edit mode. The tag must be a TripProValue so that the current vehicle's stored
     * value can be looked up. Any exception during the cast or the lookup leaves pv null, and then
     * no dialog appears and nothing is removed.
     */
    private void confirmDelete(TileViewHolder holder, Object tag) {
        if (editMode) {
            ProValue pv = null;
            try {
                TripProValue tripProValue = (TripProValue) tag;
                ProValueDao dao = ProValueDao.getInstance();
                pv = dao.findValue(ActiveVehicleManager.ensureCurrentVehicle().getId(), tripProValue);
            }
            catch (Exception ex) {
            }

            if (pv != null) {
                String valueTitle = activity.getString(pv.getType().getTitleRes());
                String message = String.format(activity.getString(R.string.provalues_popup_delete), valueTitle);

                DialogBuilder dlg = new DialogBuilder(activity);
                dlg.setupBuilder();
                dlg.setTitle(message);
                // Only the positive button removes the tile; the negative button has no callback.
                dlg.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> onDeleteConfirmed(holder, dialog, which));
                dlg.setNegativeButton(activity.getString(R.string.no), null);
                dlg.show();
            }
        }
    }

    private void onDeleteConfirmed(TileViewHolder holder, DialogInterface dialog, int which) {
        // The position is read when the user confirms, not when the dialog opened, so earlier
        // removals are taken into account. A detached holder yields -1, which removeTile ignores.
        removeTile(holder.getAdapterPosition());
    }

    /**
     * This listener is bound only while in edit mode, so toggling here leaves edit mode.
     */
    private void onEditModeTileClick(View tile, View v) {
        setEditMode(!editMode);
        stopAnimation(tile);
    }

    /**
     * Logged-out users get a registration prompt instead of entering edit mode. Returning true in
     * both cases consumes the long click.
     */
    private boolean onTileLongClick(View tile, View v) {
        AvaCarApp app = AvaCarApp.getInstance();

        if (!app.getDataStore().isLoggedIn()) {
            FancyDialogBuilder dialog = new FancyDialogBuilder(activity);
            dialog.setTitle(R.string.provalues_remarks_popup_user_logout_title);
            dialog.setImage(R.drawable.expertvalues_dialogue_personal);
            dialog.setMessage(R.string.provalues_remarks_popup_user_logout_descr);
            dialog.setCancelable(true);
            dialog.setPositiveButton(activity.getString(R.string.vw_id_register), this::onRegisterClick);
            dialog.show();
            return true;
        }

        setEditMode(!editMode);
        stopAnimation(tile);
        return true;
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        // Rebinding every item is what swaps the click listeners, starts or stops the shaking and
        // updates the close areas for the new mode.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onEditModeChanged(isEditMode());
        }
    }

    private void updateCloseButton(TileViewHolder tileViewHolder) {
        if (tileViewHolder.closeArea != null) {
            tileViewHolder.closeArea.setVisibility(editMode && showCloseArea ? View.VISIBLE : View.GONE);

            // collapse(0) scales the close button down with no animation, so a freshly bound
            // collapsed tile does not visibly shrink, while expand animates over 150 ms. Both
            // calls do nothing if the holder is already in that state.
            if (!tileViewHolder.isExpanded()) {
                tileViewHolder.collapse(0);
            }
            else {
                tileViewHolder.expand();
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * This value is read during binding, so it affects only items bound after the change.
     */
    public void setShowCloseArea(boolean showCloseArea) {
        this.showCloseArea = showCloseArea;
    }

    /**
     * Returns true only if edit mode was on and has now been turned off.
     */
    public boolean exitEditMode() {
        if (isEditMode()) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    public void setListener(TripTilesAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Out-of-range positions, including -1, are ignored. Expanded states above the removed index
     * move down by one, and the entry for the removed index itself is dropped: {0:false, 2:true,
     * 3:false} with position 2 removed becomes {0:false, 2:false}.
     */
    public void removeTile(int position) {
        if (position >= 0 && position < tiles.size()) {
            View tile = tiles.remove(position);
            SparseArray<Boolean> shifted = new SparseArray<>();
            for (int i = 0; i < expandedStates.size(); i++) {
                int key = expandedStates.keyAt(i);
                if (key < position) {
                    shifted.put(key, expandedStates.valueAt(i));
                }
                else if (key > position) {
                    shifted.put(key - 1, expandedStates.valueAt(i));
                }
            }
            expandedStates = shifted;
            notifyItemRemoved(position);

            if (listener != null) {
                listener.onTileRemoved(position, tile.getTag());
            }
        }
    }

    public void addTile(View v) {
        tiles.add(v);
        notifyItemInserted(tiles.size() - 1);
    }

    @NonNull
    @Override
    public TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_layout, parent, false);
        return new TileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        final View tileView = holder.tileView;
        final View tile = tiles.get(position);

        FrameLayout containerFrame = tileView.findViewById(R.id.container);
        // A view can have only one parent, so before the tile is added it is detached from any
        // earlier container, and the recycled container is emptied.
        ViewUtils.removeFromParent(tile);

        containerFrame.removeAllViews();
        containerFrame.addView(tile);

        // When close areas are disabled, no click listeners are set here at all, but the shaking
        // below still follows edit mode.
        if (showCloseArea) {
            if (editMode) {
                // In edit mode, a tap on either the tile or its holder view leaves edit mode, and
                // long clicks are cleared.
                View.OnClickListener tileClick = v -> onEditModeTileClick(tileView, v);
                tile.setOnClickListener(tileClick);
                tile.setOnLongClickListener(null);

                tileView.setOnClickListener(tileClick);
                tileView.setOnLongClickListener(null);
            }
            else {
                // Outside edit mode only long clicks react, on both the tile and its holder view.
                View.OnLongClickListener tileLongClick = v -> onTileLongClick(tileView, v);
                tile.setOnClickListener(null);
                tile.setOnLongClickListener(tileLongClick);

                tileView.setOnClickListener(null);
                tileView.setOnLongClickListener(tileLongClick);
            }

            final View closeArea = tileView.findViewById(R.id.tile_close_area);
            if (closeArea != null) {
                closeArea.setOnClickListener(v -> onCloseAreaClick(holder, tile, v));
            }
        }

        if (editMode) {
            startShakeAnimation(tileView, position);
        }
        else {
            stopAnimation(tileView);
        }

        updateCloseButton(holder);
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    /**
     * Returns the adapter's own list, so changing it directly sends no change notifications.
     */
    public List<View> getTiles() {
        return tiles;
    }

    /**
     * Takes effect at the holder's next bind, through isExpanded and updateCloseButton.
     */
    public void setExpandedState(int position, boolean isExpand) {
        expandedStates.put(position, isExpand);
    }

    /**
     * Holds the inflated tile_layout view with its close button and close area, and tracks whether
     * the close button is currently shown expanded or collapsed.
     */
    public class TileViewHolder extends RecyclerView.ViewHolder {
        private View tileView;
        private View closeButton;
        private View closeArea;
        private int expandedValue = 1;
        private int collapsedValue = 2;
        /**
         * Starts at -1, which matches neither state, so the first expand or collapse call always
         * applies.
         */
        int currentState = -1;

        TileViewHolder(View view) {
            super(view);
            this.tileView = view;
            closeButton = view.findViewById(R.id.tile_close_button);
            closeArea = tileView.findViewById(R.id.tile_close_area);
        }

        /**
         * Shrinks the close button to zero scale over the given duration and makes the close area
         * unclickable, so the hidden button cannot be hit.
         */
        void collapse(int animationDuration) {
            if (currentState != collapsedValue) {
                closeButton.animate().scaleX(0f).scaleY(0f).setDuration(animationDuration).start();
                closeArea.setClickable(false);

                currentState = collapsedValue;
            }
        }

        public void expand() {
            if (currentState != expandedValue) {
                closeButton.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                closeArea.setClickable(true);

                currentState = expandedValue;
            }
        }

        public void collapse(){
            collapse(150);
        }

        // Positions without a stored state count as expanded
        boolean isExpanded() {
            return expandedStates.get(getAdapterPosition()) != null
                    ? expandedStates.get(getAdapterPosition())
                    : true;
        }
    }

    /**
     * Empties the list and rebinds before telling the listener.
     */
    public void clearTiles() {
        if (tiles != null) {
            tiles.clear();
            notifyDataSetChanged();

            if (listener != null) {
                listener.onTilesCleared();
            }
        }
    }
}
