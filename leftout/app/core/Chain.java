/*
 * Groups member widgets along one edge chosen by chainStyle (0 left, 1 right, 2 top, 3 bottom) and
 * ties that edge to this helper's own edge on the same side. applyChain links each member's
 * resolution node on that edge to this helper's start node and records it in chainMembers.
 * computeChainBounds later reads that list, so it depends on an earlier applyChain, and reset
 * empties it. solveChain expresses the same relation as solver equations instead. includeHidden
 * decides whether invisible widgets take part.
 */
package app.core;

import java.util.ArrayList;

/**
 * Keeps track of a set of constraints in a chain.
 */
public class Chain extends ConstraintHelper {
    /**
     * Selects the chain edge; any value outside 0..3 makes applyChain and computeChainBounds
     * return early, and solveChain then only creates anchor variables.
     */
    private int chainStyle = 0;
    /**
     * Filled by applyChain in widget order and read by computeChainBounds; it holds the nodes, not
     * the widgets.
     */
    private ArrayList<ResolutionNode> chainMembers = new ArrayList<ResolutionNode>(4);
    /**
     * When false, widgets whose isVisible returns false are skipped by both applyChain and
     * solveChain.
     */
    private boolean includeHidden = true;

    @Override
    public void reset() {
        super.reset();
        // Emptied so computeChainBounds cannot act on nodes collected in an earlier pass.
        chainMembers.clear();
    }

    /**
     * Links the resolution nodes of the chain members to the start anchor of the chain.
     */
    @Override
    public void applyChain(int orientation) {
        if (parent == null) {
            return;
        }
        LayoutContainer container = (LayoutContainer) parent;
        // If the container refuses the chain, nothing is linked and chainMembers keeps whatever
        // the last pass left in it.
        if (!container.isChainAllowed(2)) {
            return;
        }
        ConstraintAnchor first = null;
        ConstraintAnchor last = null;
        switch (chainStyle) {
            case 0:
                first = left;
                break;
            case 1:
                first = right;
                break;
            case 2:
                first = top;
                break;
            case 3:
                first = bottom;
                break;
            default:
                return;
        }
        ResolutionNode startVariable = first.getVariable();
        startVariable.setState(5);
        // On the cross axis both edges are fixed at 0: top and bottom for horizontal styles, left
        // and right for vertical ones.
        if (chainStyle == 0 || chainStyle == 1) {
            top.getVariable().setFinalValue(null, 0);
            last = bottom;
        } else {
            left.getVariable().setFinalValue(null, 0);
            last = right;
        }
        last.getVariable().setFinalValue(null, 0);
        // Cleared before collecting, so repeated calls do not add the same nodes twice.
        chainMembers.clear();
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (!includeHidden) {
                if (!widget.isVisible()) {
                    continue;
                }
            }
            ResolutionNode nextVariable = null;
            ConstraintAnchor nextAnchor = null;
            switch (chainStyle) {
                case 0:
                    nextAnchor = widget.left;
                    nextVariable = nextAnchor.getVariable();
                    break;
                case 1:
                    nextAnchor = widget.right;
                    nextVariable = nextAnchor.getVariable();
                    break;
                case 2:
                    nextAnchor = widget.top;
                    nextVariable = nextAnchor.getVariable();
                    break;
                case 3:
                    nextAnchor = widget.bottom;
                    nextVariable = nextAnchor.getVariable();
                    break;
            }
            if (nextVariable != null) {
                chainMembers.add(nextVariable);
                // Each member's node is linked to the chain's start node, so the member resolves
                // relative to it.
                nextVariable.linkTo(startVariable);
            }
        }
    }

    /**
     * Assuming the solver has been already updated, compute the bounds of the chain.
     */
    @Override
    public void computeChainBounds() {
        // Seeds a minimum search for left/top (MAX_VALUE) and a maximum search for right/bottom
        // (0). With left-style members at 40, 12 and 25 the result is 12, and nextStart is that
        // member's next. With no members the seed value itself is kept.
        float startPosition = Float.MAX_VALUE;
        ResolutionNode startVariable;
        switch (chainStyle) {
            case 0:
                startVariable = left.getVariable();
                break;
            case 1:
                startVariable = right.getVariable();
                startPosition = 0;
                break;
            case 2:
                startVariable = top.getVariable();
                break;
            case 3:
                startVariable = bottom.getVariable();
                startPosition = 0;
                break;
            default:
                return;
        }
        int numberMembers = chainMembers.size();
        ResolutionNode nextStart = null;
        for (int i = 0; i < numberMembers; i++) {
            ResolutionNode nextVariable = chainMembers.get(i);
            // Returns without changing anything if any member is still unresolved, so this must be
            // called again once the solver has resolved them all.
            if (nextVariable.state != 1) {
                // not every member has been resolved yet
                return;
            }
            if (chainStyle == 0 || chainStyle == 2) {
                // The comparison is strict, so on a tie the earliest member in list order wins.
                if (nextVariable.computedValue < startPosition) {
                    startPosition = nextVariable.computedValue;
                    nextStart = nextVariable.next;
                }
            } else {
                if (nextVariable.computedValue > startPosition) {
                    startPosition = nextVariable.computedValue;
                    nextStart = nextVariable.next;
                }
            }

        }
        // Metrics are optional and counted only when present.
        if (LinearSolver.getMetrics() != null) {
            LinearSolver.getMetrics().chains++;
        }
        // The start node takes the extreme member's position and next reference, and computeValue
        // derives its value from them.
        startVariable.next = nextStart;
        startVariable.computedValue = startPosition;
        startVariable.computeValue();
        ConstraintAnchor last = null;
        // The opposite edge on the same axis: left pairs with right and top with bottom.
        switch (chainStyle) {
            case 0:
                last = right;
                break;
            case 1:
                last = left;
                break;
            case 2:
                last = bottom;
                break;
            case 3:
                last = top;
                break;
            default:
                return;
        }
        ResolutionNode lastVariable = last.getVariable();
        // The opposite edge is fixed to the same reference and position, so both edges on the
        // chain axis coincide.
        lastVariable.setFinalValue(nextStart, startPosition);
    }

    /**
     * No range check; an out-of-range style turns the chain methods into no-ops.
     */
    public void setChainStyle(int style) {
        chainStyle = style;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void solveChain(LinearSolver system) {
        // Index order 0 left, 1 right, 2 top, 3 bottom matches chainStyle, so anchors[chainStyle]
        // is the chain's start edge.
        anchors[0] = left;
        anchors[2] = top;
        anchors[1] = right;
        anchors[3] = bottom;
        for (int i = 0; i < anchors.length; i++) {
            anchors[i].solverVariable = system.createObjectVariable(anchors[i]);
        }
        if (chainStyle >= 0 && chainStyle < 4) {
            ConstraintAnchor chainAnchor = anchors[chainStyle];
            // Becomes true at the first participating member whose dimension on the chain axis is
            // MATCH_CONSTRAINT.
            boolean hasMatchConstraint = false;
            // check if any member widget uses a match-constraint dimension in the chain direction
            for (int i = 0; i < widgetCount; i++) {
                ConstraintWidget widget = widgets[i];
                if (!includeHidden) {
                    if (!widget.isVisible()) {
                        continue; // if not visible, we do not participate in the chain
                    }
                }
                if (chainStyle == 0 || chainStyle == 1) {
                    if (widget.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        hasMatchConstraint = true;
                        break;
                    }
                } else {
                    if (widget.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        hasMatchConstraint = true;
                        break;
                    }
                }
            }
            // Forced back to false when the widget from getFirstWidget wraps content on the chain
            // axis.
            if (chainStyle == 0 || chainStyle == 1) {
                if (getFirstWidget().getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
                    hasMatchConstraint = false;
                }
            } else if (getFirstWidget().getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
                hasMatchConstraint = false;
            }
            for (int i = 0; i < widgetCount; i++) {
                ConstraintWidget widget = widgets[i];
                if (!includeHidden) {
                    if (!widget.isVisible()) {
                        continue; // if not visible, we do not participate in the chain
                    }
                }
                // Each member's edge on the chain side gets its own variable. Left and top styles
                // tie it to the chain anchor with an equality, while right and bottom use
                // lower-or-equal, and hasMatchConstraint is passed through in both cases.
                SolverVariable variable = system.createObjectVariable(widget.anchors[chainStyle]);
                widget.anchors[chainStyle].solverVariable = variable;
                if (chainStyle == 0 || chainStyle == 2) {
                    system.addEquality(chainAnchor.solverVariable, variable, hasMatchConstraint);
                } else {
                    system.addLowerOrEqual(chainAnchor.solverVariable, variable, hasMatchConstraint);
                }
            }
            // finally add the constraint to the last anchor
            SolverVariable last = null;
            ConstraintAnchor lastTarget = null;
            if (chainStyle == 0) {
                // Ties the chain's opposite edge to its start edge. With a match-constrained
                // member the method stops here; otherwise the start variable is later bound to the
                // parent edge chosen below.
                system.addConstraint(right.solverVariable, left.solverVariable, 0, 6);
                if (hasMatchConstraint) {
                    return;
                } // chain is done
                last = left.solverVariable;
                lastTarget = parent.right;
            } else if (chainStyle == 1) {
                system.addConstraint(left.solverVariable, right.solverVariable, 0, 6);
                if (hasMatchConstraint) {
                    return;
                } // chain is done
                last = left.solverVariable;
                lastTarget = parent.left;
            } else if (chainStyle == 2) {
                system.addConstraint(bottom.solverVariable, top.solverVariable, 0, 6);
                if (hasMatchConstraint) {
                    return;
                } // chain is done
                last = top.solverVariable;
                lastTarget = parent.bottom;
            } else if (chainStyle == 3) {
                system.addConstraint(top.solverVariable, bottom.solverVariable, 0, 6);
                if (hasMatchConstraint) {
                    return;
                } // chain is done
                last = top.solverVariable;
                lastTarget = parent.top;
            } else {
                return;
            }
            // Binds the variable chosen above to the chosen parent edge; for style 0 that means
            // this helper's left goes to the parent's right.
            system.addConstraint(last, lastTarget.solverVariable, 0, 5);
        }
    }

    /**
     * Takes effect only on the next applyChain or solveChain call.
     */
    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    @Override
    public boolean isVisible() {
        // Always reports visible, so the helper itself is never filtered out by visibility.
        return true;
    }
}
