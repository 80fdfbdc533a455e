/*
 * Keeps a list of child widgets and passes layout, size, reset and event calls from this node down
 * to them, so a whole widget tree can be driven from its top. layout() first lays out this node
 * through the superclass, then gives each child this node's draw position, and lays out every
 * child that is not a LayoutContainer. relayout() also recurses into nested composites. addChild
 * moves a widget from its old composite parent to this one. findRootContainer climbs the parent
 * chain.
 */
package app.core;

import java.util.ArrayList;

/**
 * A <code>CompositeNode</code> class that allows nesting of widgets.
 *
 */
public class CompositeNode extends ConstraintWidget {
    /**
     * Children in insertion order; layout and event dispatch visit them in this order.
     */
    protected ArrayList<ConstraintWidget> children = new ArrayList<>();

    public CompositeNode() {
    }

    public void relayout() {
        layout();

        if (children == null) {
            return;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = children.get(i);
            if (widget instanceof CompositeNode) {
                ((CompositeNode) widget).relayout();
            }
        }
    }

    @Override
    public void onSizeChanged(int widgetsCount, int heightMeasureSpec) {
        // Children receive this node's root coordinates rather than the two arguments passed in.
        super.onSizeChanged(widgetsCount, heightMeasureSpec);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = children.get(i);
            widget.onSizeChanged(getRootX(), getRootY());
        }
    }

    public void addChild(ConstraintWidget widget) {
        children.add(widget);
        if (widget.getParent() != null) {
            ((CompositeNode)widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }

    public void removeAllChildren() {
        children.clear();
    }

    public void removeChild(ConstraintWidget widget) {
        children.remove(widget);
        widget.setParent((ConstraintWidget)null);
    }

    @Override
    public void reset() {
        // Children are dropped before the superclass resets this node's own state.
        children.clear();
        super.reset();
    }

    @Override
    public void layout() {
        super.layout();
        if (children == null) {
            return;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = children.get(i);
            widget.onSizeChanged(getDrawX(), getDrawY());
            // LayoutContainer children get their position but are not laid out from here.
            if (!(widget instanceof LayoutContainer)) {
                widget.layout();
            }
        }
    }

    @Override
    public void dispatchEvent(CacheHolder widgetContainer) {
        super.dispatchEvent(widgetContainer);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            children.get(i).dispatchEvent(widgetContainer);
        }
    }

    public LayoutContainer findRootContainer() {
        ConstraintWidget parent = getParent();
        LayoutContainer root = null;
        if (this instanceof LayoutContainer) {
            root = (LayoutContainer) this;
        }

        // The loop runs to the top, so the outermost LayoutContainer wins: for a chain this → A
        // (container) → B (container), B is returned. The result is null when neither this node
        // nor any ancestor is a container.
        while (parent != null) {
            ConstraintWidget next = parent.getParent();
            if (parent instanceof LayoutContainer) {
                root = (LayoutContainer) parent;
            }
            parent = next;
        }
        return root;
    }

}
