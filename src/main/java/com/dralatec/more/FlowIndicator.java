package com.dralatec.more;

/**
 * This interface specifies the interface to define a FlowIndicator for the
 * {@link ViewFlow}. A FlowIndicator can react on changes in the
 * {@link ViewFlow} via the {@link ViewFlow.ViewSwitchListener} and on scrolling changes
 * via {@link #onScrolled(int, int, int, int)}. The {@link #setViewFlow(ViewFlow)} is
 * called for every FlowIndicator to define its correlated {@link ViewFlow}.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Sets the current {@link ViewFlow}.
     * 
     * @param view the {@link ViewFlow} this indicator is associated with
     */
    void setViewFlow(ViewFlow view);

    /**
     * Callback for scroll changes of the associated {@link ViewFlow}.
     * 
     * @param h the current horizontal scroll origin
     * @param v the current vertical scroll origin
     * @param oldh the previous horizontal scroll origin
     * @param oldv the previous vertical scroll origin
     */
    void onScrolled(int h, int v, int oldh, int oldv);
}
