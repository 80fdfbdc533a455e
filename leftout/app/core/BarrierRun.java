/*
 * Resolves a barrier's single start node to the outer edge of the widgets it references. apply()
 * reads the barrier type (0, 1, 2 and 3 map to the LEFT, RIGHT, TOP and BOTTOM node types it
 * sets). It links each referenced widget's matching start or end node as a dependency of that
 * start node, and makes the barrier's own run nodes on that axis depend on it. update() then takes
 * the minimum or maximum of those dependency values plus the margin, and applyToWidget() writes
 * the result as x or y. apply() builds the links that update() later scans.
 */
package app.core;

import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

class BarrierRun extends WidgetRun {
    public BarrierRun(ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }

    /**
     * Links both ways so the given node follows this barrier's start: the node becomes a target of
     * start, and start is added to the node's dependencies.
     */
    private void addDependency(DependencyNode dependencyNode) {
        this.start.targets.add(dependencyNode);
        dependencyNode.dependencies.add(this.start);
    }

    @Override
    public void update(Dependency dependency) {
        Barrier barrier = (Barrier) this.widget;
        int bT = barrier.getBarrierType();
        int largest = -1;
        int smallest = 0;
        // Despite their names, largest ends up holding the minimum dependency value and smallest
        // the maximum. Example: values 10, 30 and 20 give largest 10 and smallest 30.
        for (DependencyNode node : this.start.dependencies) {
            int x = node.value;
            if (largest == -1 || x < largest) {
                largest = x;
            }
            if (smallest < x) {
                smallest = x;
            }
        }
        // Left and top barriers (types 0 and 2) sit at the minimum edge, and all other types at
        // the maximum; with a margin of 5 the example above resolves to 15 or 35.
        if (bT == 0 || bT == 2) {
            this.start.resolve(largest + barrier.getMargin());
        } else {
            this.start.resolve(smallest + barrier.getMargin());
        }
    }

    @Override
    void apply() {
        ConstraintWidget w = this.widget;
        if (w instanceof Barrier) {
            this.start.resolved = true;
            Barrier barrier = (Barrier) w;
            int bT = barrier.getBarrierType();
            boolean allowsGoneWidget = barrier.allowsGoneWidget();
            // Each case picks edge nodes on its own axis: start nodes for left and top barriers,
            // end nodes for right and bottom ones, so the barrier lands on the outer side of the
            // widgets.
            switch (bT) {
                case 0:
                    this.start.type = DependencyNode.Type.LEFT;
                    for (int i = 0; i < barrier.mWidgetsCount; i++) {
                        ConstraintWidget depW = barrier.mWidgets[i];
                        // Widgets whose visibility is 8 are left out of the edge computation
                        // unless the barrier allows gone widgets.
                        if (allowsGoneWidget || depW.getVisibility() != 8) {
                            DependencyNode depNode = depW.horizontalRun.start;
                            depNode.targets.add(this.start);
                            this.start.dependencies.add(depNode);
                        }
                    }
                    // The barrier's own horizontal start and end both hang off its start node, so
                    // they take its position once it resolves.
                    addDependency(this.widget.horizontalRun.start);
                    addDependency(this.widget.horizontalRun.end);
                    return;
                case 1:
                    this.start.type = DependencyNode.Type.RIGHT;
                    for (int i2 = 0; i2 < barrier.mWidgetsCount; i2++) {
                        ConstraintWidget depW2 = barrier.mWidgets[i2];
                        if (allowsGoneWidget || depW2.getVisibility() != 8) {
                            DependencyNode depNode2 = depW2.horizontalRun.end;
                            depNode2.targets.add(this.start);
                            this.start.dependencies.add(depNode2);
                        }
                    }
                    addDependency(this.widget.horizontalRun.start);
                    addDependency(this.widget.horizontalRun.end);
                    return;
                case 2:
                    this.start.type = DependencyNode.Type.TOP;
                    for (int i3 = 0; i3 < barrier.mWidgetsCount; i3++) {
                        ConstraintWidget depW3 = barrier.mWidgets[i3];
                        if (allowsGoneWidget || depW3.getVisibility() != 8) {
                            DependencyNode depNode3 = depW3.verticalRun.start;
                            depNode3.targets.add(this.start);
                            this.start.dependencies.add(depNode3);
                        }
                    }
                    addDependency(this.widget.verticalRun.start);
                    addDependency(this.widget.verticalRun.end);
                    return;
                case 3:
                    this.start.type = DependencyNode.Type.BOTTOM;
                    for (int i4 = 0; i4 < barrier.mWidgetsCount; i4++) {
                        ConstraintWidget depW4 = barrier.mWidgets[i4];
                        if (allowsGoneWidget || depW4.getVisibility() != 8) {
                            DependencyNode depNode4 = depW4.verticalRun.end;
                            depNode4.targets.add(this.start);
                            this.start.dependencies.add(depNode4);
                        }
                    }
                    addDependency(this.widget.verticalRun.start);
                    addDependency(this.widget.verticalRun.end);
                    return;
                // An unrecognised type wires no dependencies at all.
                default:
                    return;
            }
        }
    }

    @Override
    public void applyToWidget() {
        ConstraintWidget w = this.widget;
        if (w instanceof Barrier) {
            int bT = ((Barrier) w).getBarrierType();
            // Types 0 and 1 are horizontal barriers, so the resolved value is an x coordinate; any
            // other type sets y.
            if (bT == 0 || bT == 1) {
                this.widget.setX(this.start.value);
            } else {
                this.widget.setY(this.start.value);
            }
        }
    }

    @Override
    void clear() {
        // Drops the run-group membership and resets the start node's state.
        this.runGroup = null;
        this.start.clear();
    }

    @Override
    boolean supportsWrapComputation() {
        return false;
    }
}
