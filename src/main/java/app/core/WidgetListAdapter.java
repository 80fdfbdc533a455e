/*
 * Binds a list of WidgetType rows into RecyclerView items, each with a title, an activation switch
 * and a drag handle. Switch toggles go to the CheckedListener, and a press on the drag handle goes
 * to the DragListener together with a short vibration. switchEnabled greys out and disables every
 * row at bind time. setWidgets and setSwitchEnabled don't notify the adapter, so the caller must
 * trigger a rebind for their changes to show.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetListAdapter extends RecyclerView.Adapter<WidgetListAdapter.WidgetViewHolder> {
    private DragListener dragListener;
    private CheckedListener checkListener;
    private boolean switchEnabled = true;
    private List<? extends WidgetType> widgets = new ArrayList<>();

    /**
     * Target of each row's switch listener. The widget is the one captured at bind time, and
     * nothing happens while no CheckListener is set.
     */
    private static final void onWidgetCheckedChanged(WidgetListAdapter this$0, WidgetType widget, CompoundButton button, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(widget, "$widget");
        CheckedListener listener = this$0.getCheckListener();
        if (listener != null) {
            listener.onCheckedChanged(widget, isChecked);
        }
    }

    public final void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public final void setCheckListener(CheckedListener listener) {
        this.checkListener = listener;
    }

    public final DragListener getDragListener() {
        return this.dragListener;
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_manage_widget_list_row, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new WidgetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The widget is stored both on the holder and as the item view's tag, so it can be read
        // back from either.
        final WidgetType widget = (WidgetType)this.widgets.get(position);
        holder.setWidget(widget);
        final View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
        itemView.setTag(widget);
        TextView nameView = (TextView)itemView.findViewById(R.id.widget_name_textview);
        Context context = itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        nameView.setText(widget.getTitle(context));
        SwitchCompat activatedSwitch = (SwitchCompat)itemView.findViewById(R.id.wiget_activated_switch);
        // The old listener is removed before setChecked, so restoring a recycled row's state
        // doesn't report a change to the CheckListener.
        if (activatedSwitch != null) {
            activatedSwitch.setOnCheckedChangeListener(null);
        }

        // Switch state comes from the widget's own activation state, not from a field of this
        // adapter.
        boolean activated = OrderedActivation.OrderedActivationDefaults.isActivated(widget, false, 1, null);
        activatedSwitch.setChecked(activated);
        activatedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onWidgetCheckedChanged(WidgetListAdapter.this, widget, buttonView, isChecked);
            }
        });
        View dragHandle = itemView.findViewById(R.id.widget_drag_handle);
        if (dragHandle != null) {
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN starts a drag and consumes the event; every other action
                    // returns false and is left to other handlers.
                    if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        DragListener listener = WidgetListAdapter.this.getDragListener();
                        if (listener != null) {
                            listener.onDrag(widget, itemView, holder);
                        }
                        // The vibration fires even when no DragListener is set.
                        DelayUtil.Companion.vibrate(50L);

                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        // When switchEnabled is false, toggling is blocked, but the switch still shows the
        // widget's state.
        CompoundButton enabledSwitch = (SwitchCompat)itemView.findViewById(R.id.wiget_activated_switch);
        if (enabledSwitch != null) {
            enabledSwitch.setEnabled(this.switchEnabled);
        }

        TextView nameText;
        int textColor;
        // Enabled rows clear the handle tint and use black text; disabled rows tint both handle
        // and text grey_200. Both colors are set in every bind because recycled views keep the
        // colors from their previous binding.
        if (this.switchEnabled) {
            ImageView handleImage = (ImageView)itemView.findViewById(R.id.widget_drag_handle);
            if (handleImage != null) {
                handleImage.setColorFilter(null);
            }

            nameText = (TextView)itemView.findViewById(R.id.widget_name_textview);
            // Without a name view the method returns before any text color is set.
            if (nameText == null) {
                return;
            }

            textColor = ContextCompat.getColor(itemView.getContext(), R.color.black_000);
        } else {
            ImageView handleImage = (ImageView)itemView.findViewById(R.id.widget_drag_handle);
            if (handleImage != null) {
                handleImage.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.grey_200));
            }

            nameText = (TextView)itemView.findViewById(R.id.widget_name_textview);
            if (nameText == null) {
                return;
            }

            textColor = ContextCompat.getColor(itemView.getContext(), R.color.grey_200);
        }

        nameText.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return this.widgets.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a widget's id changes when rows are reordered.
        return (long)position;
    }

    public final void setWidgets(List<? extends WidgetType> widgets) {
        Intrinsics.checkNotNullParameter(widgets, "<set-?>");
        this.widgets = widgets;
    }

    public final void setSwitchEnabled(boolean enabled) {
        this.switchEnabled = enabled;
    }

    public final List<WidgetType> getWidgets() {
        // Returns the stored list itself, not a copy.
        return (List<WidgetType>)this.widgets;
    }

    public final CheckedListener getCheckListener() {
        return this.checkListener;
    }

    /**
     * Keeps the bound widget so a drag callback receives the holder together with its widget.
     */
    public static final class WidgetViewHolder extends RecyclerView.ViewHolder {
        private WidgetType widget;

        public WidgetViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }

        public final WidgetType getWidget() {
            return this.widget;
        }

        public final void setWidget(WidgetType widget) {
            this.widget = widget;
        }
    }

    public interface CheckedListener {
        /**
         * Called with the row's widget and the switch's new checked state.
         */
        void onCheckedChanged(WidgetType widget, boolean checked);
    }

    public interface DragListener {
        /**
         * Receives the widget, its row view and its holder when the drag handle is pressed.
         */
        void onDrag(WidgetType widget, View view, WidgetViewHolder holder);
    }
}
