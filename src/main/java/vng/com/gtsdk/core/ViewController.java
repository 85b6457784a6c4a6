package vng.com.gtsdk.core;

import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

/**
 * Base of every SDK screen shown on MainActivity through GTSDK.presentController. The layout is
 * inflated in the constructor, which then calls setupLocalizable, so subclasses can use view right
 * after super(layoutId).
 */
public class ViewController {
    protected View view;
    // When true, the back key dismisses this screen (MainActivity.onBackPressed).
    protected boolean allowBackButton;

    /**
     * This constructor builds no view, so view stays null until a subclass sets it.
     */
    public ViewController() {
    }

    public ViewController(int layoutId) {
        view = Utils.createView(layoutId);
        // This runs inside the super constructor, before the subclass's field initializers. Those
        // fields are not set yet in setupLocalizable.
        setupLocalizable();
    }

    /**
     * Sets the texts and click handlers of the inflated view.
     */
    protected void setupLocalizable() {
    }

    public View getView() {
        return view;
    }
}
