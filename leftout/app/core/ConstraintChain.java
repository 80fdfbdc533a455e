/*
 * Walks a chain of widgets linked to each other in both directions along one axis, and gathers
 * what the chain holds: its two ends, its first and last visible widgets, its match-constraint
 * widgets and the signs and sum of their weights. resolveChain runs the walk at most once per
 * object, and the protected fields hold their results only after that call.
 */
package app.core;

import java.util.ArrayList;

public class ConstraintChain {
    protected ConstraintWidget firstVisible;
    /**
     * Counts visible widgets sized MATCH_CONSTRAINT on this axis with mode 0, 2 or 3. matchWidgets
     * keeps only the subset with mode 0 or 3, and totalWeight adds only the strictly positive
     * weights.
     */
    protected int matchCount;
    protected ConstraintWidget last;
    protected boolean hasPositiveWeight;
    protected boolean hasNegativeWeight;
    protected ConstraintWidget firstMatch;
    protected ConstraintWidget lastVisible;
    protected ArrayList<ConstraintWidget> matchWidgets;
    protected ConstraintWidget lastMatch;
    private boolean computed;
    protected ConstraintWidget head;
    protected boolean hasMixedWeights;
    protected int visitCount;
    protected float totalWeight = 0.0f;
    private boolean isRtl = false;
    protected ConstraintWidget firstWidget;
    private int orientation;

    public ConstraintChain(ConstraintWidget constraintWidget, int orientation, boolean isRtl) {
        this.firstWidget = constraintWidget;
        this.orientation = orientation;
        this.isRtl = isRtl;
    }

    private void computeChain() {
        // Anchors come in pairs per axis: orientation 0 uses slots 0 and 1, orientation 1 uses
        // slots 2 and 3, and the walk moves forward through the second slot of the pair.
        int index = this.orientation * 2;
        ConstraintWidget candidate = null;
        ConstraintWidget next = null;
        ConstraintWidget widget = this.firstWidget;
        ConstraintWidget chainStart = this.firstWidget;
        boolean done = false;
        do {
            if (done) {
                this.last = widget;
                // A horizontal chain under right-to-left layout takes the last widget reached as
                // its head; otherwise the head is the widget the walk began at.
                this.head = this.orientation == 0 && this.isRtl ? this.last : this.firstWidget;
                boolean mixed = false;
                if (this.hasPositiveWeight && this.hasNegativeWeight) {
                    mixed = true;
                }
                this.hasMixedWeights = mixed;
                return;
            }
            ++this.visitCount;
            widget.nextChainWidget[this.orientation] = null;
            widget.previousChainWidget[this.orientation] = null;
            // Widgets whose visibility is 8 are neither linked nor counted, but the walk still
            // passes through them to reach the widgets after them.
            if (widget.getVisibility() != 8) {
                if (this.firstVisible == null) {
                    this.firstVisible = widget;
                }
                if (this.lastVisible != null) {
                    this.lastVisible.nextChainWidget[this.orientation] = widget;
                }
                this.lastVisible = widget;
                if (widget.dimensionBehaviours[this.orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && (widget.matchConstraintModes[this.orientation] == 0 || widget.matchConstraintModes[this.orientation] == 3 || widget.matchConstraintModes[this.orientation] == 2)) {
                    ++this.matchCount;
                    float f = widget.weights[this.orientation];
                    if (f > 0.0f) {
                        this.totalWeight += widget.weights[this.orientation];
                    }
                    // Only modes 0 and 3 set the weight-sign flags and enter matchWidgets; a
                    // weight of exactly 0 counts as positive.
                    if (ConstraintChain.isMatchChainable(widget, this.orientation)) {
                        if (f < 0.0f) {
                            this.hasNegativeWeight = true;
                        } else {
                            this.hasPositiveWeight = true;
                        }
                        if (this.matchWidgets == null) {
                            this.matchWidgets = new ArrayList<ConstraintWidget>();
                        }
                        this.matchWidgets.add(widget);
                    }
                    if (this.firstMatch == null) {
                        this.firstMatch = widget;
                    }
                    if (this.lastMatch != null) {
                        this.lastMatch.previousChainWidget[this.orientation] = widget;
                    }
                    this.lastMatch = widget;
                }
            }
            next = null;
            // The candidate becomes the next widget only if its backward anchor points back at
            // this widget, so a one-sided connection ends the chain. Example: orientation 1 reads
            // anchors[3] here and checks the candidate's anchors[2].
            ConstraintAnchor constraintAnchor = widget.anchors[index + 1].target;
            if (constraintAnchor != null) {
                candidate = constraintAnchor.owner;
                if (candidate.anchors[index].target != null && candidate.anchors[index].target.owner == widget) {
                    next = candidate;
                }
            }
            if (next != null) {
                widget = next;
            } else {
                done = true;
            }
            candidate = null;
        } while (true);
    }

    private static boolean isMatchChainable(ConstraintWidget constraintWidget, int orientation) {
        if (constraintWidget.getVisibility() == 8) {
            return false;
        }
        if (constraintWidget.dimensionBehaviours[orientation] != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            return false;
        }
        return constraintWidget.matchConstraintModes[orientation] == 0 || constraintWidget.matchConstraintModes[orientation] == 3;
    }

    /**
     * Later calls do nothing, so matchCount, visitCount and totalWeight are never added to twice.
     */
    public void resolveChain() {
        if (!this.computed) {
            this.computeChain();
        }
        this.computed = true;
    }
}
