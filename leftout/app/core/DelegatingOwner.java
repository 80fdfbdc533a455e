package app.core;

/**
 * Passes the WidgetRun straight to BaseOwner and adds no behaviour of its own.
 */
class DelegatingOwner extends BaseOwner {
    public DelegatingOwner(WidgetRun widgetRun) {
        super(widgetRun);
    }
}
