/*
 * Builds a floating, draggable menu of event buttons inside a FrameLayout from a list of
 * EventButtonItem. showExpandableItems rebuilds it in a fixed order: clear the old views, inflate
 * one button per item, attach the touch and click handlers, then raise leftover children. Item 0
 * becomes the last child and the last entry of buttons, and it is the handle: a tap expands or
 * collapses the menu through ExpandableSelectorAnimator, and a drag moves every button and then
 * bounces the handle to the nearest screen edge. The single params object is applied to the
 * buttons during layout changes. Each snapped position is written back into item 0 so a later
 * render can restore it.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;

import vnggames.jxqy.swordsman.twhk.R;

public class ExpandableSelector extends FrameLayout {
  private Context mContext;
  private OnExpandableItemClickListener clickListener;
  private ExpandableSelectorListener listener;
  private ExpandableSelectorAnimator expandableSelectorAnimator;
  private Drawable expandedBackground;
  private boolean hideBackgroundIfCollapsed;
  private FrameLayout.LayoutParams params;
  /**
   * Filled in reverse item order, so index 0 holds the last item and the final index holds item 0,
   * the draggable handle.
   */
  private List<View> buttons = new ArrayList<>();
  /**
   * A new list holding the caller's EventButtonItem objects, so margins saved into item 0 are
   * visible to the caller too.
   */
  private List<EventButtonItem> expandableItems = Collections.emptyList();
  private boolean isFirstTime = true;
  /**
   * Gravity passed to the last render; a tap on the collapsed handle reads it to choose the expand
   * mode.
   */
  private int mGravity;
  /**
   * Display size captured once at construction; x bounds horizontal moves and y bounds vertical
   * ones.
   */
  private Point szWindow;

  public ExpandableSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);


    // getDisplayMetrics is treated as returning the screen size as a Point, and every edge
    // calculation below relies on it.
    szWindow = Utils.getDisplayMetrics(mContext);
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.expandable_selector);
    hideBackgroundIfCollapsed = typedArray.getBoolean(R.styleable.expandable_selector_hideBackgroundIfCollapsed, false);
    initializeAnimationDuration(typedArray);
    typedArray.recycle();

    // Whatever background the XML set is kept as the expanded background, so updateBackground can
    // restore it after hiding it while collapsed.
    expandedBackground = getBackground();
  }

  /**
   * show a list of expandable items
   */
  public void showExpandableItems(List<EventButtonItem> items, int gravity, int mode, boolean isFirstTime) {
    // Order matters: reset must clear old views and copy the items before renderExpandableItems
    // reads them, and listeners can only be hooked once the buttons list is filled.
    reset(isFirstTime, items);
    renderExpandableItems(gravity, isFirstTime);
    hookListeners(mode);
    bringChildsToFront(items);
  }

  public void setOnExpandableItemClickListener(OnExpandableItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
    this.listener = listener;
  }

  public boolean isExpanded() {
    return expandableSelectorAnimator.isExpanded();
  }

  /**
   * Restores full opacity on every button, including the handle dimmed by ExpandableItemInVisible.
   */
  public void ExpandableItemVisible() {
    for (int i = 0; i < buttons.size(); i++) {
      buttons.get(i).setAlpha(1f);
    }
  }

  /**
   * Requires at least one button, because the last entry, the handle, is read directly. The other
   * buttons drop to 0.1 at once, while the handle fades to 0.5 over 500 ms. Its alpha is then set
   * to 0.5 so it stays at that level once the animation ends.
   */
  public void ExpandableItemInVisible() {
    for (int i = 0; i < buttons.size() - 1; i++) {
      buttons.get(i).setAlpha(0.1f);
    }
    ImageButton imgButton = ((ImageButton) buttons.get((buttons.size() - 1)));
    final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
    alphaAnimation.setDuration(500);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        imgButton.setAlpha(0.5f);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    imgButton.startAnimation(alphaAnimation);
  }

  private void initializeAnimationDuration(TypedArray attrs) {
    // Defaults apply when the XML leaves an attribute out: 200 ms duration, an accelerate back
    // interpolator, and decelerate interpolators for expand and collapse.
    int duration = attrs.getInteger(R.styleable.expandable_selector_animationDuration, 200);
    int backInterpolatorRes = attrs.getResourceId(R.styleable.expandable_selector_backInterpolator,
            android.R.anim.accelerate_interpolator);
    int expandInterpolatorRes = attrs.getResourceId(R.styleable.expandable_selector_expandInterpolator,
            android.R.anim.decelerate_interpolator);
    int collapseInterpolatorRes = attrs.getResourceId(R.styleable.expandable_selector_collapseAnimation,
            android.R.anim.decelerate_interpolator);
    expandableSelectorAnimator = new ExpandableSelectorAnimator(this, duration, backInterpolatorRes, expandInterpolatorRes, collapseInterpolatorRes);
  }

  private void hookListeners(final int mode) {
    // Lắng nghe nhiều item
    final int numberOfButtons = buttons.size();

    // With a single item, no touch listener is attached, and the click loop below runs zero times,
    // so that one button gets no handler here.
    if (numberOfButtons > 1) {
      buttons.get(numberOfButtons - 1).setOnTouchListener(new View.OnTouchListener() {
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        private int y_cord_Destination;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          int rawX = (int) event.getRawX();
          int rawY = (int) event.getRawY();
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              //remember the initial position.
              initialX = ((FrameLayout.LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams()).leftMargin;
              initialY = ((FrameLayout.LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams()).topMargin;

              //get the touch location
              initialTouchX = event.getRawX();
              initialTouchY = event.getRawY();
              params.leftMargin = initialX;
              params.topMargin = initialY;
              for (int i = 0; i < numberOfButtons; i++) {
                updateViewLayout(buttons.get(i), params);
              }
              return true;
            case MotionEvent.ACTION_UP:
              //when the drag is ended switch the state of the widget
              int Xdiff = (int) (event.getRawX() - initialTouchX);
              // Raw screen coordinates are used so the offsets are independent of this view's own
              // position.
              int Ydiff = (int) (event.getRawY() - initialTouchY);
              //if the btn move little make because of touch sensibility
              if (Math.sqrt(Xdiff * Xdiff + Ydiff * Ydiff) < 5) {
                // A tap on the collapsed handle snaps it to an edge without animation, then
                // expands it. Mode 3 is used when the touch lies within one handle width of the
                // right edge. Otherwise mode 4 is used for top-centre or bottom-centre gravity,
                // and mode 5 for the rest.
                if (expandableSelectorAnimator.isCollapsed()) {
                  resetPositionNoAnimation(rawX, rawY);
                  // Khi Expand
                  if (rawX <= szWindow.x - buttons.get(numberOfButtons - 1).getWidth()) {
                    if (mGravity != (Gravity.TOP | Gravity.CENTER_HORIZONTAL) && mGravity != (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                      expand(5);
                    else
                      expand(4);
                  } else
                    expand(3);
                } else {
                  // A tap while expanded stacks all buttons back on the shared params and reports
                  // index 0, the handle's item, to the click listener.
                  for (int i = 0; i < numberOfButtons; i++) {
                    updateViewLayout(buttons.get(i), params);
                  }
                  notifyButtonClicked(0, v, params);
                }
                return true;
              } else {
                if (isFirstTime) {
                  isFirstTime = false;
                }
                // The drop height is clamped to the screen. For example, with a 1920 px screen and
                // a 120 px handle, a destination of 1850 becomes 1800, and -40 becomes 0.
                if (y_cord_Destination < 0) {
                  y_cord_Destination = 0;
                } else if ((y_cord_Destination + buttons.get(numberOfButtons - 1).getHeight()) > szWindow.y) {
                  y_cord_Destination = szWindow.y - buttons.get(numberOfButtons - 1).getHeight();
                }
                params.width = buttons.get(numberOfButtons - 1).getWidth();
                params.height = buttons.get(numberOfButtons - 1).getHeight();
                params.topMargin = y_cord_Destination;
                // resetPosition then animates only the handle toward the nearest edge, chosen from
                // the raw release point.
                resetPosition(rawX, rawY);
              }
              return true;
            case MotionEvent.ACTION_MOVE:

              // Di chuyển item thì thu lại
              Xdiff = (int) (event.getRawX() - initialTouchX);
              Ydiff = (int) (event.getRawY() - initialTouchY);
              // Any drag beyond 2 px collapses an open menu, so the items never travel while
              // fanned out.
              if (Math.sqrt(Xdiff * Xdiff + Ydiff * Ydiff) > 2) {
                if (!expandableSelectorAnimator.isCollapsed())
                  collapse();
              }

              //Calculate the X and Y coordinates of the view.
              params.leftMargin = initialX + (int) (event.getRawX() - initialTouchX);
              // The new margin is the start margin plus the finger's offset. For example, starting
              // at leftMargin 300 and moving the finger 50 px right gives 350.
              params.topMargin = initialY + (int) (event.getRawY() - initialTouchY);
              // Kept so ACTION_UP can clamp the last dragged height; it is only meaningful after
              // at least one ACTION_MOVE.
              y_cord_Destination = initialY + (int) (event.getRawY() - initialTouchY);

              //Update the layout with new X & Y coordinates
              params.width = buttons.get(numberOfButtons - 1).getWidth();
              params.height = buttons.get(numberOfButtons - 1).getHeight();
              // Every button gets the same params, so the whole stack follows the finger together.
              try {
                for (int i = 0; i < numberOfButtons; i++) {
                  updateViewLayout(buttons.get(i), params);
                }
              } catch (Exception ignored) {
              }

              return true;
          }
          return false;
        }
      });
      try {
        addView(buttons.get(numberOfButtons - 1), params);
      } catch (Exception ignored) {
      }
    }

    for (int i = 0; i < numberOfButtons - 1; i++) {
      final int buttonIndex = i;
      buttons.get(i).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reverses the reversed storage order. With 4 buttons, buttons[0] holds item 3, so a
          // click on it reports position 3, and buttons[2] reports 1.
          int position = numberOfButtons - 1 - buttonIndex;
          notifyButtonClicked(position, v, params);
        }
      });
    }
  }

  /**
   * reset expandable selector before you set a new list.
   */
  private void reset(boolean isFirstTime, List<EventButtonItem> items) {
    // Every previously added button view is detached before the list is replaced, so repeated
    // calls do not pile up children.
    expandableItems = Collections.emptyList();
    for (View v : buttons) {
      removeView(v);
    }
    buttons = new ArrayList<>();
    expandableSelectorAnimator.reset(isFirstTime);
    // Copies the list but not the items, so changes to the caller's list afterwards do not affect
    // this render.
    expandableItems = new ArrayList<>(items);
  }

  private void notifyButtonClicked(int index, View v, FrameLayout.LayoutParams mParams) {
    // The click listener is optional; with none set, clicks are silently dropped.
    if (clickListener != null)
      clickListener.onExpandableItemClickListener(index, v, mParams);
  }

  /**
   * Re-ajust expandable selector position.
   */
  private void resetPosition(int x_cord_now, int y_cord_now) {
    // Picks the nearest edge within the quadrant of the release point. For example, on a 1080×1920
    // screen, (200, 700) is in the top-left quadrant, and since 200 ≤ 700 it goes left. A tie
    // sends it to the side edge.
    if (x_cord_now <= szWindow.x / 2) {
      if (y_cord_now <= szWindow.y / 2) {
        if (x_cord_now <= y_cord_now)
          moveToLeft(x_cord_now);
        else
          moveToTop(y_cord_now);
      } else {
        if (x_cord_now <= szWindow.y - y_cord_now)
          moveToLeft(x_cord_now);
        else
          moveToBottom(y_cord_now);
      }
    } else {
      if (y_cord_now <= szWindow.y / 2) {
        if ((szWindow.x - x_cord_now) <= y_cord_now)
          moveToRight(x_cord_now);
        else
          moveToTop(y_cord_now);
      } else {
        if ((szWindow.x - x_cord_now) <= (szWindow.y - y_cord_now))
          moveToRight(x_cord_now);
        else
          moveToBottom(y_cord_now);
      }
    }
  }

  private void resetPositionNoAnimation(int x_cord_now, int y_cord_now) {
    if (x_cord_now <= szWindow.x / 2) {
      if (y_cord_now <= szWindow.y / 2) {
        // Same quadrant rule as resetPosition, except that in the top-left quadrant an exact tie
        // (x equals y) goes to the bottom-left corner instead.
        if (x_cord_now < y_cord_now)
          moveToLeftNoAnimation();
        else if (x_cord_now > y_cord_now)
          moveToTopNoAnimation();
        else
          moveToLeftBottomNoAnimation();
      } else {
        if (x_cord_now <= szWindow.y - y_cord_now)
          moveToLeftNoAnimation();
        else
          moveToBottomNoAnimation();
      }
    } else {
      if (y_cord_now <= szWindow.y / 2) {
        if ((szWindow.x - x_cord_now) <= y_cord_now)
          moveToRightNoAnimation();
        else
          moveToTopNoAnimation();
      } else {
        if ((szWindow.x - x_cord_now) <= (szWindow.y - y_cord_now))
          moveToRightNoAnimation();
        else
          moveToBottomNoAnimation();
      }
    }
  }

  // Expand / Collapse
  /**
   * Expand expandable selector menu.
   */
  public void expand(int mode) {
    // Both sides are set to the button dimension, so the next time params is applied the views are
    // square.
    params.width = (int) getResources().getDimension(R.dimen.eventbtnHeight);
    params.height = (int) getResources().getDimension(R.dimen.eventbtnHeight);
    // onExpanded fires only when the animation ends, while onExpand below fires as soon as it
    // starts.
    expandableSelectorAnimator.expand(mContext, new ExpandableSelectorAnimator.Listener() {
      @Override
      public void onAnimationFinished() {
        if (listener != null)
          listener.onExpanded();
      }
    }, mode);
    if (listener != null)
      listener.onExpand();
    updateBackground();
  }

  /**
   * Collapse expandable selector menu.
   */
  public void collapse() {
    // The transparent background and onCollapsed wait for the animation to finish, while
    // onCollapse fires immediately.
    expandableSelectorAnimator.collapse(new ExpandableSelectorAnimator.Listener() {
      @Override
      public void onAnimationFinished() {
        updateBackground();
        if (listener != null)
          listener.onCollapsed();
      }
    });
    if (listener != null)
      listener.onCollapse();
  }

  private void updateBackground() {
    // Nothing changes unless the hideBackgroundIfCollapsed attribute was true.
    if (!hideBackgroundIfCollapsed)
      return;

    if (expandableSelectorAnimator.isExpanded()) {
      setBackgroundDrawable(expandedBackground);
    } else {
      setBackgroundResource(android.R.color.transparent);
    }
  }

  private void renderExpandableItems(int gravity, boolean isFirstTime) {
    int expandableItemSize = expandableItems.size();
    mGravity = gravity;
    // Adds items from last to first, so item 0 is added last. It ends up drawn on top and at the
    // final index of buttons.
    for (int i = expandableItemSize - 1; i >= 0; i--) {
      View button = initializeButton(gravity, i);
      addView(button);
      buttons.add(button);
      if (isFirstTime)
        expandableSelectorAnimator.initializeButton(mContext, button, gravity, isFirstTime);
      configureButtonContent(button, expandableItems.get(i));
      params.width = (int) mContext.getResources().getDimension(R.dimen.eventbtnHeight);
      params.height = (int) mContext.getResources().getDimension(R.dimen.eventbtnHeight);
      // The shared params take the place initializeButton gave this button, so the update keeps it.
      params.leftMargin = ((FrameLayout.LayoutParams) button.getLayoutParams()).leftMargin;
      params.topMargin = ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin;
      try {
        updateViewLayout(button, params);
      } catch (Exception ignored) {
      }
    }
    // The animator receives the same list object, in the reversed order described above.
    expandableSelectorAnimator.setButtons(buttons);
  }

  private void configureButtonContent(final View button, final EventButtonItem item) {
    if (item.isFirst) {
      // setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        button.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_eventbutton_first));
      else
        button.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_eventbutton_first));
    } else {
      // Non-first items load a remote image, either the normal link or the red-dot link. It is
      // resized to a square of the button dimension and centre-cropped, with the loading drawable
      // shown meanwhile.
      if (!item.isReddot) {
        Picasso.get()
                .load(item.imageLink)
                .resize((int) getResources().getDimension(R.dimen.eventbtnHeight), (int) getResources().getDimension(R.dimen.eventbtnHeight))
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .centerCrop()
                .into(new Target() {
                  // Picasso holds a target only weakly; the button keeps this one until it loads.
                  { button.setTag(this); }

                  @Override
                  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ((ImageView) button).setImageBitmap(bitmap);
                    // Once the bitmap arrives, padding and background are cleared so the image
                    // fills the button. A failed load changes nothing beyond Picasso's error
                    // drawable handling.
                    button.setPadding(0, 0, 0, 0);
                    button.setBackgroundColor(Color.TRANSPARENT);
                  }

                  @Override
                  public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                  }

                  @Override
                  public void onPrepareLoad(Drawable placeHolderDrawable) {

                  }
                });
      } else {
        Picasso.get()
                .load(item.imageReddotLink)
                .resize((int) getResources().getDimension(R.dimen.eventbtnHeight), (int) getResources().getDimension(R.dimen.eventbtnHeight))
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .centerCrop()
                .into(new Target() {
                  // Picasso holds a target only weakly; the button keeps this one until it loads.
                  { button.setTag(this); }

                  @Override
                  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ((ImageView) button).setImageBitmap(bitmap);
                    button.setPadding(0, 0, 0, 0);
                    button.setBackgroundColor(Color.TRANSPARENT);
                  }

                  @Override
                  public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                  }

                  @Override
                  public void onPrepareLoad(Drawable placeHolderDrawable) {

                  }
                });
      }
    }
  }
  private View initializeButton(int gravity, int position) {
    // Only item 0, the handle, starts visible; the rest stay invisible until the animator shows
    // them.
    EventButtonItem item = expandableItems.get(position);
    final View button = LayoutInflater.from(getContext()).inflate(R.layout.layout_event_button, this,
            false);
    button.setVisibility(position == 0 ? VISIBLE : INVISIBLE);
    ((FrameLayout.LayoutParams) button.getLayoutParams()).leftMargin = item.leftMargin;
    ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin = item.topMargin;
    // Saved margins of exactly 0,0 mean "no stored position", so the gravity picks the start spot
    // instead. A real top-left drop saved as 0,0 is therefore also re-placed by gravity.
    if (((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin == 0 && ((FrameLayout.LayoutParams) button.getLayoutParams()).leftMargin == 0) {
      changeGravityToBottomCenterHorizontal(button, gravity);
    }
    return button;
  }

  private void changeGravityToBottomCenterHorizontal(View btn, int gravity) {
    int eventbtn_Height = (int) mContext.getResources().getDimension(R.dimen.eventbtnHeight);
    // Reads a fresh display size into a local that hides the field.
    Point szWindow = Utils.getDisplayMetrics(mContext);
    // Gravity flags use separate bits, so these sums equal the OR-ed combinations. Centred spots
    // use (screen - button)/2; for example, (1080 - 120)/2 = 480. An unmatched gravity leaves both
    // margins at 0.
    if (gravity == Gravity.LEFT + Gravity.TOP) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin = 0;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = 0;
    } else if (gravity == Gravity.CENTER_HORIZONTAL + Gravity.TOP) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin = (szWindow.x - eventbtn_Height)/2;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = 0;
    } else if (gravity == Gravity.RIGHT + Gravity.TOP) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin = szWindow.x - eventbtn_Height;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = 0;
    } else if (gravity == Gravity.RIGHT + Gravity.CENTER_VERTICAL) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin = szWindow.x - eventbtn_Height;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = (szWindow.y - eventbtn_Height) / 2;
    } else if (gravity == Gravity.LEFT + Gravity.CENTER_VERTICAL) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin = 0;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = (szWindow.y - eventbtn_Height) / 2;
    } else if (gravity == Gravity.BOTTOM + Gravity.LEFT) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin = 0;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = szWindow.y - eventbtn_Height;
    } else if (gravity == Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin = (szWindow.x - eventbtn_Height)/2;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = szWindow.y - eventbtn_Height;
    } else if (gravity == Gravity.BOTTOM + Gravity.RIGHT) {
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).leftMargin =szWindow.x - eventbtn_Height;
      ((FrameLayout.LayoutParams)btn.getLayoutParams()).topMargin = szWindow.y - eventbtn_Height;
    }
  }

  /**
   * Moves only the handle to the bottom-left corner, then stores its margins into item 0 so the
   * next render's initializeButton restores them.
   */
  private void moveToLeftBottomNoAnimation() {
    int numberOfButtons = buttons.size();
    FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());
    mParams.leftMargin = 0;
    mParams.topMargin = szWindow.y - buttons.get(numberOfButtons - 1).getHeight();
    updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
    expandableItems.get(0).leftMargin = mParams.leftMargin;
    expandableItems.get(0).topMargin = mParams.topMargin;
  }

  /**
   * Each NoAnimation move changes a single axis and keeps the other margin as it was.
   */
  private void moveToLeftNoAnimation() {
    int numberOfButtons = buttons.size();
    FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());
    mParams.leftMargin = 0;
    updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
    expandableItems.get(0).leftMargin = mParams.leftMargin;
    expandableItems.get(0).topMargin = mParams.topMargin;
  }

  private void moveToRightNoAnimation() {
    int numberOfButtons = buttons.size();
    FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());
    mParams.leftMargin = szWindow.x - buttons.get(numberOfButtons - 1).getWidth();
    updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
    expandableItems.get(0).leftMargin = mParams.leftMargin;
    expandableItems.get(0).topMargin = mParams.topMargin;
  }

  private void moveToTopNoAnimation() {
    int numberOfButtons = buttons.size();
    FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());
    mParams.topMargin = 0;
    updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
    expandableItems.get(0).leftMargin = mParams.leftMargin;
    expandableItems.get(0).topMargin = mParams.topMargin;
  }

  private void moveToBottomNoAnimation() {
    int numberOfButtons = buttons.size();
    FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());
    mParams.topMargin = szWindow.y - buttons.get(numberOfButtons - 1).getHeight();
    updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
    expandableItems.get(0).leftMargin = mParams.leftMargin;
    expandableItems.get(0).topMargin = mParams.topMargin;
  }

  private void moveToLeft(final int x_cord_now) {
    // The bounce amplitude is the distance from the touch to the opposite edge. For example, a
    // touch at x=200 on a 1080 px screen gives 880.
    final int x = szWindow.x - x_cord_now;
    final int numberOfButtons = buttons.size();
    // Runs for 500 ms with a tick every 5 ms, all on the thread that started it.
    new CountDownTimer(500, 5) {
      //params of the draggable (last) button
      FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());

      public void onTick(long t) {
        // Elapsed milliseconds are halved, so step runs from about 0 up to 250 over the animation.
        long step = (500 - t) / 2;
        // At step 0 the margin is -880 for the example above, and it settles toward 0 as the
        // bounce decays.
        mParams.leftMargin = 0 - (int) bounceValue(step, x);
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
      }

      // onFinish pins the exact edge value, since the last tick only approaches it, and saves the
      // result into item 0.
      public void onFinish() {
        mParams.leftMargin = 0;
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
      }
    }.start();
  }

  private void moveToRight(final int x_cord_now) {
    final int x = x_cord_now;
    final int numberOfButtons = buttons.size();
    new CountDownTimer(500, 5) {
      //params of the draggable (last) button
      FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());

      public void onTick(long t) {
        long step = (500 - t) / 2;
        // The handle oscillates around the right edge minus its width, with an amplitude equal to
        // the touch x.
        mParams.leftMargin = szWindow.x + (int) bounceValue(step, x) - (buttons.get(numberOfButtons - 1).getWidth());
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
      }

      public void onFinish() {
        mParams.leftMargin = szWindow.x - buttons.get(numberOfButtons - 1).getWidth();
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
      }
    }.start();
  }

  private void moveToTop(final int y_cord_now) {
    // The amplitude is the distance from the touch to the bottom edge, and the margin oscillates
    // around 0.
    final int y = szWindow.y - y_cord_now;
    final int numberOfButtons = buttons.size();
    new CountDownTimer(500, 5) {
      //params of the draggable (last) button
      FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());

      public void onTick(long t) {
        long step = (500 - t) / 2;
        mParams.topMargin = 0 - (int) bounceValue(step, y);
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
      }

      public void onFinish() {
        mParams.topMargin = 0;
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
      }
    }.start();
  }

  private void moveToBottom(final int y_cord_now) {
    final int y = y_cord_now;
    final int numberOfButtons = buttons.size();
    new CountDownTimer(500, 5) {
      //params of the draggable (last) button
      FrameLayout.LayoutParams mParams = ((FrameLayout.LayoutParams)buttons.get(numberOfButtons - 1).getLayoutParams());

      public void onTick(long t) {
        long step = (500 - t) / 2;
        // The handle oscillates around the bottom edge minus its height, with an amplitude equal
        // to the touch y.
        mParams.topMargin = szWindow.y + (int) bounceValue(step, y)
                - (buttons.get(numberOfButtons - 1).getHeight());
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
      }

      public void onFinish() {
        mParams.topMargin = szWindow.y - buttons.get(numberOfButtons - 1).getHeight();
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
      }
    }.start();
  }

  //this is a function which helps you to bounce values
  private double bounceValue(long step, long scale) {
    // A damped cosine. For example, scale 880 gives 880 at step 0, about 242 at step 20 (0.333 ×
    // 0.825), and nearly 0 by step 250.
    return scale * Math.exp(-0.055 * step) * Math.cos(0.03 * step);
  }

  private void bringChildsToFront(List<EventButtonItem> expandableItems) {
    int childCount = getChildCount();
    int itemContrainSize = expandableItems.size();
    // Only the surplus count is raised. For example, 5 children and 3 items raise the first child
    // twice.
    if (childCount > itemContrainSize) {
      for (int i = 0; i < childCount - itemContrainSize; i++) {
        // Each raise moves the first child to the end, so the next extra view is first again.
        View v = getChildAt(0);
        v.bringToFront();
      }
    }

  }
}
