/*
 * An ArrayAdapter for a dropdown of trip types. Each row shows a TextSlot's text, and the slot's
 * size value is used as the visibility of the check icon: 0 shows it, 8 hides it. Selection is
 * therefore stored in the items themselves. setSelectedPosition writes 0 into one entry and 8 into
 * all others, then refreshes. getSelectedPosition and findPositionByName scan the same list the
 * adapter was built with.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import de.daldazo.avacar.ui.views.VWImageView;
import de.daldazo.vwconnect.R;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TripTypeDropdownAdapter extends ArrayAdapter<TextSlot> {
    private final List<TextSlot> items;

    public TripTypeDropdownAdapter(Context mContext, List<TextSlot> tripTypeDataList) {
        super(mContext, R.layout.type_of_trip_dropdown, tripTypeDataList);
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(tripTypeDataList, "tripTypeDataList");
        this.items = tripTypeDataList;
    }

    /**
     * Linear scan that returns the first entry holding 0. It returns -1 for an empty list or when
     * no entry is marked.
     */
    public final int getSelectedPosition() {
        int size = this.items.size() + -1;
        if (0 <= size) {
            int i = 0;
            while (true) {
                int next = i + 1;
                // 0 is View.VISIBLE: the checked entry
                if (this.items.get(i).getSize() == 0) {
                    return i;
                }
                if (next > size) {
                    break;
                }
                i = next;
            }
        }
        return -1;
    }

    /**
     * A position outside the list marks every entry 8, so getSelectedPosition then returns -1.
     * With three items and position 1, the values become 8, 0, 8.
     */
    public final void setSelectedPosition(int position) {
        int index = 0;
        for (Object next : this.items) {
            int nextIndex = index + 1;
            // Becomes negative only once the count passes Integer.MAX_VALUE; throwIndexOverflow
            // then throws.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            TextSlot textSlot = (TextSlot) next;
            if (position == index) {
                textSlot.setSize(0);
            } else {
                textSlot.setSize(8);
            }
            index = nextIndex;
        }
        // Without this the visible rows keep showing their old check icons.
        notifyDataSetChanged();
    }

    @Override
    public TextSlot getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // A recycled row is reused, so every child setting is written below rather than relying on
        // the inflated defaults.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.type_of_trip_dropdown, parent, false);
        }
        View inflatedView = view;
        if (inflatedView != null) {
            ((AppCompatTextView) inflatedView.findViewById(R.id.tripTypeText)).setText(this.items.get(position).getText());
            ((VWImageView) inflatedView.findViewById(R.id.tripTypeCheckedIcon)).setVisibility(this.items.get(position).getSize());
            FrameLayout topView = (FrameLayout) inflatedView.findViewById(R.id.tripTypeTopSpace);
            Intrinsics.checkNotNullExpressionValue(topView, "it.findViewById(R.id.tripTypeTopSpace)");
            FrameLayout topSpace = topView;
            FrameLayout bottomView = (FrameLayout) inflatedView.findViewById(R.id.tripTypeBottomSpace);
            Intrinsics.checkNotNullExpressionValue(bottomView, "it.findViewById(R.id.tripTypeBottomSpace)");
            FrameLayout bottomSpace = bottomView;
            // Resets the defaults first, because a recycled row may have been the last row, with
            // its bottom space still shown.
            topSpace.setVisibility(0);
            bottomSpace.setVisibility(8);
            // The first row gets the spacingDynamic050 top space. With a single item, position 0
            // is also the last index, but this branch wins, so that row shows no bottom space.
            if (position == 0) {
                ViewUtilsKt.setHeight(topSpace, getContext().getResources().getDimension(R.dimen.spacingDynamic050), false);
            } else if (position == CollectionsKt.getLastIndex(this.items)) {
                ViewUtilsKt.setHeight(topSpace, getContext().getResources().getDimension(R.dimen.spacingDynamic020), false);
                bottomSpace.setVisibility(0);
            } else {
                ViewUtilsKt.setHeight(topSpace, getContext().getResources().getDimension(R.dimen.spacingDynamic020), false);
            }
        }
        Intrinsics.checkNotNull(inflatedView);
        return inflatedView;
    }

    /**
     * Exact text match; returns the first of any duplicates, or -1 when nothing matches or the
     * list is empty.
     */
    public final int findPositionByName(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        int size = this.items.size() + -1;
        if (0 <= size) {
            int i = 0;
            while (true) {
                int next = i + 1;
                if (Intrinsics.areEqual(this.items.get(i).getText(), name)) {
                    return i;
                }
                if (next > size) {
                    break;
                }
                i = next;
            }
        }
        return -1;
    }
}
