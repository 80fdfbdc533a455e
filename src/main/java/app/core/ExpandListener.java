package app.core;

/**
 * Told by SupportInfoAdapter whether its info group is expanded.
 */
public interface ExpandListener {
    void onExpandedChanged(boolean expanded);
}
