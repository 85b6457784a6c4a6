package vng.com.gtsdk.core.view.eventbutton;

/**
 * Expand and collapse events of an ExpandableSelector: onExpand and onCollapse when the animation
 * starts, onExpanded and onCollapsed when it ends.
 */
public interface ExpandableSelectorListener {
    void onExpand();

    void onExpanded();

    void onCollapse();

    void onCollapsed();
}
