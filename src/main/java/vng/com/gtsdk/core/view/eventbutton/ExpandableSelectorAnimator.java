package vng.com.gtsdk.core.view.eventbutton;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the hidden item buttons of an ExpandableSelector out of the draggable handle (the last
 * button) and back. The items are laid out on the handle, so expanding only translates them: item
 * k (k = 1 for the one next to the handle) ends k button sizes away from it.
 */
public class ExpandableSelectorAnimator {
    private static final int MODE_LEFT = 3;
    private static final int MODE_VERTICAL = 4;

    private final View container;
    private final int duration;
    private final int expandInterpolatorRes;
    private final int collapseInterpolatorRes;
    private List<View> buttons = new ArrayList<>();
    private boolean isCollapsed = true;

    public ExpandableSelectorAnimator(View container, int duration, int backInterpolatorRes, int expandInterpolatorRes,
                                      int collapseInterpolatorRes) {
        this.container = container;
        this.duration = duration;
        // The items move back with the collapse interpolator, so backInterpolatorRes is not needed.
        this.expandInterpolatorRes = expandInterpolatorRes;
        this.collapseInterpolatorRes = collapseInterpolatorRes;
    }

    public boolean isExpanded() {
        return !isCollapsed;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    /**
     * Cancels running animations so none moves a button after the list is dropped. A pending
     * collapse then sees a different list and leaves visibility alone.
     */
    public void reset(boolean isFirstTime) {
        for (View button : buttons) {
            button.animate().cancel();
        }
        buttons = new ArrayList<>();
        isCollapsed = true;
    }

    public void setButtons(List<View> buttons) {
        // The list itself is kept, not a copy. Its order matters because the handle must be last.
        this.buttons = buttons;
    }

    /**
     * A new button starts on the handle with no offset.
     */
    public void initializeButton(Context context, View button, int gravity, boolean isFirstTime) {
        button.setTranslationX(0);
        button.setTranslationY(0);
    }

    /**
     * mode 3 opens to the left, 4 vertically (down in the upper half of the screen, up in the
     * lower half), anything else to the right.
     */
    public void expand(Context context, final Listener listener, int mode) {
        // Set before the count check, so isExpanded is true even when there are no items to move.
        isCollapsed = false;
        int count = buttons.size();
        // With only the handle, or no buttons at all, nothing moves, but the listener is still
        // called, at once.
        if (count < 2) {
            listener.onAnimationFinished();
            return;
        }
        View handle = buttons.get(count - 1);
        // Before layout the width is 0, so the declared width is used. A MATCH_PARENT or
        // WRAP_CONTENT value would be negative here.
        int size = handle.getWidth() > 0 ? handle.getWidth() : handle.getLayoutParams().width;
        float dx = 0;
        float dy = 0;
        if (mode == MODE_VERTICAL) {
            // Opens toward the larger half. Example: container 1000 px high, handle top 700 and
            // height 100, so the centre is 750, which is past 500, and the items go up (dy =
            // -size).
            dy = (handle.getTop() + handle.getHeight() / 2 < container.getHeight() / 2) ? size : -size;
        } else if (mode == MODE_LEFT) {
            dx = -size;
        } else {
            dx = size;
        }
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, expandInterpolatorRes);
        for (int i = 0; i < count - 1; i++) {
            View button = buttons.get(i);
            // buttons.get(i) holds item count-1-i, which is that many sizes away from the handle.
            int distance = count - 1 - i;
            // Made visible before moving, since collapse leaves items INVISIBLE.
            button.setVisibility(View.VISIBLE);
            button.animate().translationX(dx * distance).translationY(dy * distance)
                    .setDuration(duration).setInterpolator(interpolator).start();
        }
        // Finish is reported by a timer of the same duration rather than by the animations ending.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationFinished();
            }
        }, duration);
    }

    public void collapse(final Listener listener) {
        isCollapsed = true;
        final int count = buttons.size();
        if (count < 2) {
            listener.onAnimationFinished();
            return;
        }
        Interpolator interpolator = AnimationUtils.loadInterpolator(container.getContext(), collapseInterpolatorRes);
        for (int i = 0; i < count - 1; i++) {
            buttons.get(i).animate().translationX(0).translationY(0)
                    .setDuration(duration).setInterpolator(interpolator).start();
        }
        // Captured so the delayed step can tell whether reset replaced the list in the meantime.
        final List<View> collapsing = buttons;
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An expand started meanwhile keeps the items shown.
                if (isCollapsed && collapsing == buttons) {
                    for (int i = 0; i < count - 1; i++) {
                        collapsing.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                // Called even when an expand or reset overrode this collapse.
                listener.onAnimationFinished();
            }
        }, duration);
    }

    public interface Listener {
        void onAnimationFinished();
    }
}
