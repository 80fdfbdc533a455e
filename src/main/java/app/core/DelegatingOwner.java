/*
 * A DependencyNode subclass that adds no behavior and only passes its WidgetRun to the superclass
 * constructor.
 */
package app.core;

import androidx.constraintlayout.core.widgets.analyzer.DependencyNode;
import androidx.constraintlayout.core.widgets.analyzer.WidgetRun;

class DelegatingOwner extends DependencyNode {
    public DelegatingOwner(WidgetRun widgetRun) {
        super(widgetRun);
    }
}
