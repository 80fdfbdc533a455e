/*
 * Holds ConstraintLayout widgets that are solved together in one orientation, with an id from a
 * static counter. mergeWidgets copies the widgets into another group, repoints each widget's
 * horizontal or vertical group id and records the target id. mergeInto later uses that id to find
 * the target in a list and drops empty groups from the list. getMeasuredSize adds the parent
 * container and the group's widgets to a LinearSystem, minimizes it, and returns the container's
 * solved width or height.
 */
package app.core;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.Chain;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WidgetGroup {
    /**
     * Shared across all instances with no locking; ids run 0, 1, 2, … in creation order.
     */
    static int nextId = 0;
    ArrayList<ConstraintWidget> widgets = new ArrayList<>();
    int id = -1;
    int orientation = 0;
    ArrayList<WidgetMeasure> measuredWidgets = null;
    /**
     * -1 means the group has not been merged into another.
     */
    private int mergedInto = -1;

    public WidgetGroup(int orientation) {
        this.id = nextId;
        nextId++;
        this.orientation = orientation;
    }

    /**
     * Duplicates are skipped by a linear equals scan; the return value tells whether the widget
     * was added.
     */
    public boolean add(ConstraintWidget widget) {
        if (this.widgets.contains(widget)) {
            return false;
        }
        this.widgets.add(widget);
        return true;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    // The flag is ignored.
    public void setDebug(boolean debug) {
    }

    @Override
    public String toString() {
        String title = orientationName() + " [" + this.id + "] <";
        Iterator<ConstraintWidget> it = this.widgets.iterator();
        while (it.hasNext()) {
            title = title + " " + it.next().getDebugName();
        }
        return title + " >";
    }

    private String orientationName() {
        int i = this.orientation;
        // Orientation codes are 0 horizontal, 1 vertical, 2 both; any other value prints as
        // Unknown.
        return i == 0 ? "Horizontal" : i == 1 ? "Vertical" : i == 2 ? "Both" : "Unknown";
    }

    /**
     * Copies each widget into target and points that widget's group field for the given orientation at
     * target. This group keeps its own list, and mergedInto records the target id.
     */
    public void mergeWidgets(int orientation, WidgetGroup target) {
        Iterator<ConstraintWidget> it = this.widgets.iterator();
        while (it.hasNext()) {
            ConstraintWidget widget = it.next();
            target.add(widget);
            int targetId = target.getId();
            if (orientation == 0) {
                widget.horizontalGroup = targetId;
            } else {
                widget.verticalGroup = targetId;
            }
        }
        // Set even when this group has no widgets.
        this.mergedInto = target.id;
    }

    /**
     * Re-sends the widgets of a merged, non-empty group to each list entry whose id equals
     * mergedInto, then removes this group from the list only if it was empty when the call began.
     */
    public void mergeInto(ArrayList<WidgetGroup> groups) {
        int widgetCount = this.widgets.size();
        // Skipped when the group was never merged or holds no widgets.
        if (!(this.mergedInto == -1 || widgetCount <= 0)) {
            int i = 0;
            while (i < groups.size()) {
                WidgetGroup group = groups.get(i);
                if (this.mergedInto == group.id) {
                    mergeWidgets(this.orientation, group);
                }
                i++;
            }
        }
        if (widgetCount == 0) {
            groups.remove(this);
        }
    }

    class WidgetMeasure {
        // Reads the solved anchor values of the widget; nothing is kept.
        public WidgetMeasure(ConstraintWidget widget, LinearSystem linearSystem, int measureType) {
            new WeakReference<>(widget);
            linearSystem.getObjectVariableValue(widget.mLeft);
            linearSystem.getObjectVariableValue(widget.mTop);
            linearSystem.getObjectVariableValue(widget.mRight);
            linearSystem.getObjectVariableValue(widget.mBottom);
            linearSystem.getObjectVariableValue(widget.mBaseline);
        }
    }

    /**
     * Needs a non-empty list whose first widget has a ConstraintWidgetContainer as parent; the
     * cast throws otherwise.
     */
    private int measure(LinearSystem linearSystem, ArrayList<ConstraintWidget> widgets, int orientation) {
        int start;
        ConstraintAnchor endAnchor;
        ArrayList<ConstraintWidget> arrayList = widgets;
        int offset = 0;
        ConstraintWidgetContainer container = (ConstraintWidgetContainer) arrayList.get(0).getParent();
        // Resetting first keeps rows from an earlier solve out of this one.
        linearSystem.reset();
        container.addToSolver(linearSystem, false);
        int i = 0;
        while (i < widgets.size()) {
            arrayList.get(i).addToSolver(linearSystem, false);
            i++;
        }
        // Chains are applied only for the orientation being measured, and only if the container
        // has any.
        if (orientation == 0 && container.mHorizontalChainsSize > 0) {
            Chain.applyChainConstraints(container, linearSystem, widgets, 0);
        }
        if (orientation == 1 && container.mVerticalChainsSize > 0) {
            Chain.applyChainConstraints(container, linearSystem, widgets, 1);
        }
        // A solver failure is printed and ignored; the anchor values are read afterwards anyway.
        try {
            linearSystem.minimize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.measuredWidgets = new ArrayList<>();
        while (offset < widgets.size()) {
            this.measuredWidgets.add(new WidgetMeasure(arrayList.get(offset), linearSystem, orientation));
            offset++;
        }
        // The size is end minus start; for example, a solved left of 0 and right of 300 gives 300.
        if (orientation == 0) {
            start = linearSystem.getObjectVariableValue(container.mLeft);
            endAnchor = container.mRight;
        } else {
            start = linearSystem.getObjectVariableValue(container.mTop);
            endAnchor = container.mBottom;
        }
        int end = linearSystem.getObjectVariableValue(endAnchor);
        // Reset again so the solver holds nothing from this group after the call.
        linearSystem.reset();
        return end - start;
    }

    public int getMeasuredSize(LinearSystem linearSystem, int orientation) {
        // An empty group returns 0 without touching the solver, which also keeps measure from
        // reading index 0 of an empty list.
        if (this.widgets.size() == 0) {
            return 0;
        }
        return measure(linearSystem, this.widgets, orientation);
    }

    public int getId() {
        return this.id;
    }
}
