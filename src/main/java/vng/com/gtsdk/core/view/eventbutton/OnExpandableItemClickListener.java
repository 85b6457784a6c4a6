package vng.com.gtsdk.core.view.eventbutton;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Click on an item of an ExpandableSelector; position 0 is the draggable handle.
 */
public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int position, View view, FrameLayout.LayoutParams params);
}
