/*
 * Shows up to four pictures in a grid whose arrangement depends on how many pictures are held. The
 * inflated layout has four containers, and each picture slot numbered 1 to 4 maps to the matching
 * image view in every container that has one, so each slot update is applied to all its copies at
 * once. addPicture and the remove icon change the bitmap list and then call refreshSlots.
 * refreshSlots redraws each slot as a filled picture with a remove icon or as an empty placeholder
 * with an add icon, then shows the container that has room for one more picture. Clicks are
 * reported through OnPictureActionListener with zero-based picture positions.
 */
package de.daldazo.avacar.ui.views.layout_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutViewPictureGrid extends BaseLayoutView {

    /**
     * Pictures in display order, where list position i fills slot i+1; addPicture keeps the list
     * at four entries or fewer.
     */
    private List<Bitmap> bitmaps;
    /**
     * Keyed by slot number 1 to 4; each value holds that slot's image view from every container
     * that shows it: four views for slot 1, three for slot 2, two for slot 3 and one for slot 4.
     */
    private Map<Integer, List<LayoutImageWithAdditionalIcon>> slotIcons;
    /**
     * Containers in the order one, two, three, four; as findSlotIcons looks them up, container n
     * holds image views for slots 1 to n.
     */
    private List<View> slotViews;

    /**
     * Handler for the add icon; refreshSlots attaches it again to each slot that has no picture.
     */
    private View.OnClickListener additionalIconClickListener;
    /**
     * Receives both picture clicks and removals; while it is null both kinds of event are dropped.
     */
    private OnPictureActionListener removeListener;

    public LayoutViewPictureGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the other setSlot helpers, applies the change to every copy of the slot so all
     * containers stay in step whichever one is visible; an index outside 1 to 4 has no map entry
     * and throws NullPointerException in the loop.
     */
    private void setSlotAdditionalIcon(int resourceId, int index) {
        for (LayoutImageWithAdditionalIcon mLayoutTripPicture : slotIcons.get(index)) {
            mLayoutTripPicture.setAdditionalIcon(resourceId);
        }
    }

    /**
     * Takes a zero-based list position; the picture is dropped before the listener is told, and
     * later pictures shift down one place.
     */
    private void removePicture(int index) {
        bitmaps.remove(index);
        if (removeListener != null) {
            removeListener.onPictureRemove(index);
        }
    }

    private void setSlotClickListeners(View.OnClickListener imageClickListener, View.OnClickListener removeClickListener, int index) {
        for (LayoutImageWithAdditionalIcon mLayoutTripPicture : slotIcons.get(index)) {
            mLayoutTripPicture.setOnAdditionalIconClickListener(removeClickListener);
            mLayoutTripPicture.setOnImageClickListener(imageClickListener);
        }
    }

    private void setSlotImageResource(int resourceId, int index) {
        for (LayoutImageWithAdditionalIcon mLayoutTripPicture : slotIcons.get(index)) {
            mLayoutTripPicture.setImageResource(resourceId);
        }
    }

    /**
     * index is the 1-based slot, so subtracting one reports the picture's list position, for
     * example slot 3 reports 2.
     */
    private void onPictureClicked(int index, View v) {
        if (removeListener != null) {
            removeListener.onPictureClick((index - 1));
        }
    }

    /**
     * Converts the slot to a list position, removes it, then redraws: with three pictures,
     * removing slot 2 puts the old third picture in slot 2 and turns slot 3 into the add
     * placeholder.
     */
    private void onRemoveSlotClicked(int index, View v) {
        int bitmapIndex = index - 1;
        removePicture(bitmapIndex);
        refreshSlots();
    }

    private void setSlotBitmap(Bitmap bitmap, int index) {
        for (LayoutImageWithAdditionalIcon mLayoutTripPicture : slotIcons.get(index)) {
            mLayoutTripPicture.setImageBitmap(bitmap);
        }
    }

    private void setSlotIconTint(int colorResId, int index) {
        for (LayoutImageWithAdditionalIcon mLayoutTripPicture : slotIcons.get(index)) {
            mLayoutTripPicture.setAdditionalIconTint(colorResId);
        }
    }

    private void refreshSlots() {
        for (int slotIndex = 1; slotIndex <= 4; slotIndex++) {
            // Copied into a final local because the lambdas below capture it.
            final int slot = slotIndex;
            try {
                // bitmaps.get throws IndexOutOfBoundsException for any slot past the end of the
                // list, which sends that slot to the empty branch below; with two pictures, slots
                // 3 and 4 take it.
                setSlotBitmap(bitmaps.get(slotIndex - 1), slotIndex);
                setSlotAdditionalIcon(R.drawable.date_grid_trash, slotIndex);
                if (Feature.REDESIGN.checkConditions()) {
                    setSlotIconTint(R.color.blue_200, slotIndex);
                }
                // Handlers are rebuilt on every refresh so each carries the slot number that is
                // current after the last add or remove.
                View.OnClickListener removeButtonClickListener = v -> onRemoveSlotClicked(slot, v);
                View.OnClickListener imageClickListener = v -> onPictureClicked(slot, v);
                setSlotClickListeners(imageClickListener, removeButtonClickListener, slotIndex);
            } catch (IndexOutOfBoundsException e) {
                // Empty slot: placeholder image, no image click handler, and the add icon wired to
                // additionalIconClickListener, with its drawable chosen by
                // AvaCarApp.supportsBackgroundSync.
                setSlotImageResource(R.drawable.item_sad_picture_drawable, slotIndex);
                setSlotClickListeners(null, additionalIconClickListener, slotIndex);
                if (AvaCarApp.supportsBackgroundSync()) {
                    setSlotAdditionalIcon(R.drawable.date_grid_plus_big, slotIndex);
                } else {
                    setSlotAdditionalIcon(R.drawable.date_grid_plus, slotIndex);
                }

            }
        }

        // show only the layout with room for one more picture
        if (bitmaps.size() >= 4) {
            // With four pictures no container has a free slot, so visibility stays as the previous
            // refresh left it; going from three to four, container four was already visible and
            // stays so.
            return;
        }
        for (int viewIndex = 1; viewIndex <= slotViews.size(); viewIndex++) {
            View mPictureItem = slotViews.get(viewIndex - 1);
            // For n pictures container n+1 is shown and all others are hidden; two pictures show
            // container three, whose third image is the add placeholder.
            if (viewIndex == bitmaps.size() + 1) {
                mPictureItem.setVisibility(VISIBLE);
            } else {
                mPictureItem.setVisibility(GONE);
            }
        }
    }

    /**
     * Collects the view with id imageN from each container that holds slot N; any slotIndex other
     * than 1 to 3 falls to the default and gets slot 4's single view. The casts require those ids
     * to be LayoutImageWithAdditionalIcon views.
     */
    private List<LayoutImageWithAdditionalIcon> findSlotIcons(View container, int slotIndex) {
        List<LayoutImageWithAdditionalIcon> icons = new ArrayList<>();
        switch (slotIndex) {
            case 1:
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.one).findViewById(R.id.image1));
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.two).findViewById(R.id.image1));
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.three).findViewById(R.id.image1));
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.four).findViewById(R.id.image1));
                break;
            case 2:
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.two).findViewById(R.id.image2));
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.three).findViewById(R.id.image2));
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.four).findViewById(R.id.image2));
                break;
            case 3:
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.three).findViewById(R.id.image3));
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.four).findViewById(R.id.image3));
                break;
            default:
                icons.add((LayoutImageWithAdditionalIcon) container.findViewById(R.id.four).findViewById(R.id.image4));
        }
        return icons;
    }

    /**
     * A fifth picture is ignored without notice; otherwise the picture takes the next free slot
     * and the grid is redrawn.
     */
    public void addPicture(Bitmap bitmap) {
        if (bitmaps.size() >= 4) {
            return;
        }
        bitmaps.add(bitmap);
        refreshSlots();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The three collections are created only here, and the other methods use them without null
        // checks.
        slotIcons = new HashMap<>();
        slotViews = new ArrayList<>();
        bitmaps = new ArrayList<>();
        View containerView = inflateLayout(R.layout.layout_sad_history_picture);
        // searches for the relevant imageViews of the specified pic index
        // pic index 1-4
        slotIcons.put(1, findSlotIcons(containerView, 1));
        slotIcons.put(2, findSlotIcons(containerView, 2));
        slotIcons.put(3, findSlotIcons(containerView, 3));
        slotIcons.put(4, findSlotIcons(containerView, 4));

        slotViews.add(containerView.findViewById(R.id.one));
        slotViews.add(containerView.findViewById(R.id.two));
        slotViews.add(containerView.findViewById(R.id.three));
        slotViews.add(containerView.findViewById(R.id.four));

        // Every slot starts with the placeholder image; icons and click handlers are set only once
        // refreshSlots runs.
        for (Map.Entry<Integer, List<LayoutImageWithAdditionalIcon>> mEntry : slotIcons.entrySet()) {
            setSlotImageResource(R.drawable.item_sad_picture_drawable, mEntry.getKey());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 10 dp converted to pixels.
        float margin = getResources().getDisplayMetrics().density * 10f;
        // The big square's side is (width - margin) / 1.5, so a big square plus a half-size square
        // fill the width less the margin; for example, 1000 px at density 2 gives margin 20,
        // columnHeight 653 and subColumnWidth 326.
        int columnHeight = (int) ((getMeasuredWidth() - margin) / 1.5f);
        int subColumnWidth = (int) (columnHeight / 2f);
        // Only container one's single image and container three's three images are resized here;
        // setLayoutParams requests a new layout, so the sizes take effect on a later pass.
        View oneImage = slotViews.get(0).findViewById(R.id.image1);
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) oneImage.getLayoutParams();
        mLayoutParams.height = columnHeight;
        mLayoutParams.width = columnHeight;
        oneImage.setLayoutParams(mLayoutParams);

        View threeImage1 = slotViews.get(2).findViewById(R.id.image1);
        View threeImage2 = slotViews.get(2).findViewById(R.id.image2);
        View threeImage3 = slotViews.get(2).findViewById(R.id.image3);
        mLayoutParams = (LinearLayout.LayoutParams) threeImage1.getLayoutParams();
        mLayoutParams.height = columnHeight;
        mLayoutParams.width = columnHeight;
        threeImage1.setLayoutParams(mLayoutParams);
        mLayoutParams = (LinearLayout.LayoutParams) threeImage2.getLayoutParams();
        // Each small image in container three gives up its own bottom or top margin, so the two
        // images plus those margins add up to twice subColumnWidth, about columnHeight.
        mLayoutParams.height = subColumnWidth - mLayoutParams.bottomMargin;
        mLayoutParams.width = subColumnWidth - mLayoutParams.bottomMargin;
        threeImage2.setLayoutParams(mLayoutParams);
        mLayoutParams = (LinearLayout.LayoutParams) threeImage3.getLayoutParams();
        mLayoutParams.height = subColumnWidth - mLayoutParams.topMargin;
        mLayoutParams.width = subColumnWidth - mLayoutParams.topMargin;
        threeImage3.setLayoutParams(mLayoutParams);
    }

    /**
     * Stored for refreshSlots to hand to empty slots, and applied at once to the icon of every
     * slot, filled or not, until the next refresh sets the remove handler back on filled slots.
     */
    public void setOnAdditionalIconClickListener(View.OnClickListener listener) {
        additionalIconClickListener = listener;
        for (List<LayoutImageWithAdditionalIcon> imageActions : slotIcons.values()) {
            for (LayoutImageWithAdditionalIcon imageAction : imageActions) {
                imageAction.setOnAdditionalIconClickListener(listener);
            }
        }
    }

    /**
     * This listener receives picture clicks as well as removals.
     */
    public void setOnRemoveIconClickListener(OnPictureActionListener listener) {
        removeListener = listener;
    }

    /**
     * Both callbacks receive a zero-based position in the picture list, not the 1-based slot
     * number.
     */
    public interface OnPictureActionListener {
        void onPictureClick(int slot);

        void onPictureRemove(int slot);
    }

}
