/*
 * Shows a floating, expandable menu of event buttons over an activity and routes item clicks to
 * pages shown through the login manager. One EventButton instance and one static
 * ExpandableSelector are shared, so each call to show replaces the previous menu and hide removes
 * it. show sorts and filters the items, puts a toggle entry first, and calls init, which builds
 * the selector, its click handling and a five-second timer; show then attaches the selector to the
 * activity. A touch outside collapses the menu, and its items are hidden five seconds after a
 * collapse unless it expands again.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.app.Activity;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

public class EventButton {
    private static EventButton singleObject = new EventButton();
    /**
     * Only one menu exists at a time. show and hide replace or clear it, and the timer and
     * listeners read this field when they fire.
     */
    private static ExpandableSelector sizesExpandableSelector;

    public synchronized static EventButton getInstance() {
        return singleObject;
    }

    public void show(final Activity activity, EEventButtonPosition position, final ArrayList<EventButtonItem> listButton) {

        // Sorts ascending by index parsed as an integer; equal indexes compare as 0, and an index
        // that is not a number makes parseInt throw NumberFormatException.
        Collections.sort(listButton, new Comparator<EventButtonItem>() {//Sort priority

            @Override
            public int compare(EventButtonItem obj1, EventButtonItem obj2) {
                int value = 0;
                if (Integer.parseInt(obj1.index) < Integer.parseInt(obj2.index)) {
                    value = -1;
                } else if (Integer.parseInt(obj1.index) > Integer.parseInt(obj2.index)) {
                    value = 1;
                }
                return value;
            }
        });

        // Changes the caller's list in place. Decrementing i after a removal keeps the next item
        // from being skipped: with [a, b] where a is hidden, a is removed, i goes back to 0 and b
        // is checked next.
        for (int i = 0; i < listButton.size(); i++)//If Show = false hide button
        {
            if (!listButton.get(i).show.equalsIgnoreCase("true")) {
                listButton.remove(i--);
            }
        }

        // The entry at position 0, with isFirst set, is the toggle. Click handling in init treats
        // position 0 as collapse, so the other positions match list indexes.
        EventButtonItem item = new EventButtonItem();
        item.isFirst = true;
        listButton.add(0, item);


        // Detaches the menu left by an earlier show before init replaces the static field.
        if (sizesExpandableSelector != null) {
            ViewGroup rootView = (ViewGroup) sizesExpandableSelector.getParent();

            if (rootView != null) {
                rootView.removeView(sizesExpandableSelector);
            }
            sizesExpandableSelector = null;
        }

        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Gravity places the menu. The mode passed to init is 2 for the three right-side positions
        // and for the default, and 1 for all others.
        switch (position) {
            case TOP_LEFT:
                framelayout.gravity = Gravity.LEFT | Gravity.TOP;
                framelayout.gravity = Gravity.LEFT | Gravity.TOP;
                init(activity, listButton, Gravity.LEFT | Gravity.TOP, 1);

                break;
            case TOP_CENTER:
                framelayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                framelayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                init(activity, listButton, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 1);

                break;
            case TOP_RIGHT:
                framelayout.gravity = Gravity.RIGHT | Gravity.TOP;
                framelayout.gravity = Gravity.RIGHT | Gravity.TOP;
                init(activity, listButton, Gravity.RIGHT | Gravity.TOP, 2);
                break;
            case RIGHT_CENTER:
                framelayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                framelayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                init(activity, listButton, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 2);
                break;
            case BOTTOM_RIGHT:
                framelayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                framelayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                init(activity, listButton, Gravity.RIGHT | Gravity.BOTTOM, 2);
                break;
            case BOTTOM_CENTER:
                framelayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                framelayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                init(activity, listButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1);
                break;
            case BOTTOM_LEFT:
                framelayout.gravity = Gravity.LEFT | Gravity.BOTTOM;
                framelayout.gravity = Gravity.LEFT | Gravity.BOTTOM;
                init(activity, listButton, Gravity.LEFT | Gravity.BOTTOM, 1);
                break;
            case LEFT_CENTER:
                framelayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                framelayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                init(activity, listButton, Gravity.LEFT | Gravity.CENTER_VERTICAL, 1);
                break;
            default:
                framelayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                framelayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                init(activity, listButton, Gravity.RIGHT | Gravity.BOTTOM, 2);
                break;

        }

        // init has set sizesExpandableSelector by this point; it is added on top of the activity's
        // content.
        activity.addContentView(sizesExpandableSelector, framelayout);

        ((View) sizesExpandableSelector.getParent().getParent())
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A press anywhere on the selector's grandparent view collapses an open
                        // menu; returning false lets the touch carry on.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (sizesExpandableSelector != null && sizesExpandableSelector.isExpanded()) {
                                // Collapse
                                sizesExpandableSelector.collapse();
                            }
                        }
                        return false;

                    }
                });
    }

    /**
     * Does nothing when no menu is shown; otherwise it detaches the menu and clears the field, so
     * a later show starts fresh.
     */
    public void hide() {
        if (sizesExpandableSelector != null) {
            ((ViewGroup) sizesExpandableSelector.getParent()).removeView(sizesExpandableSelector);
            sizesExpandableSelector = null;
        }
    }

    private void init(final Activity mActivity, final ArrayList<EventButtonItem> listbutton, final int gravity, final int mode) {

        // A new selector on each call. The timer and listeners below read the static field, so
        // they act on whichever menu is current when they fire.
        sizesExpandableSelector = new ExpandableSelector(mActivity, null);

        // Hides the items 5 seconds after a collapse
        final CountDownTimer timer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (sizesExpandableSelector != null) {
                    sizesExpandableSelector.ExpandableItemInVisible();
                }
            }
        };


        //Show Content
        sizesExpandableSelector.showExpandableItems(listbutton, gravity, mode, true);

        sizesExpandableSelector
                .setOnExpandableItemClickListener(new OnExpandableItemClickListener() {


                    @Override
                    public void onExpandableItemClickListener(int position, View view,
                                                              final FrameLayout.LayoutParams parms) {
                        // Position 0 is the toggle entry inserted by show.
                        if (position == 0) {
                            sizesExpandableSelector.collapse();

                        } else{
                            // Items whose timeStamp is "-1" open the URL from
                            // getCustomerSuppoertLink, built with empty role, level, guild,
                            // content and server values; other items open their own link.
                            if (listbutton.get(position).timeStamp.equalsIgnoreCase("-1")) {
                                String rolename = "";
                                String level = "";
                                String guild = "";
                                String content = "";
                                String serverId = "";
                                final String link = getCustomerSuppoertLink(mActivity, rolename, level, guild, content, serverId);

                                // The page is shown once MainActivity reports it is ready. When
                                // the notification view completes, GTSDK.shared.close() runs;
                                // errors are ignored.
                                MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                                    @Override
                                    public void onReady() {
                                        GTLoginManager.showUserNotification(link, new UserNotificationListener() {
                                            @Override
                                            public void onComplete() {
                                                GTSDK.shared.close();
                                            }

                                            @Override
                                            public void onError(Error error) {

                                            }
                                        });
                                    }
                                });
                            } else {
                                final String link = listbutton.get(position).link;
                                MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                                    @Override
                                    public void onReady() {
                                        GTLoginManager.showUserNotification(link, new UserNotificationListener() {
                                            @Override
                                            public void onComplete() {
                                                GTSDK.shared.close();
                                            }

                                            @Override
                                            public void onError(Error error) {

                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });

        sizesExpandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {

            @Override
            public void onExpanded() {

            }

            // Expanding shows the items and cancels any pending hide; collapsing restarts the
            // five-second countdown. If the menu collapses at 0 s and expands at 3 s, the timer is
            // cancelled and the items stay visible.
            @Override
            public void onExpand() {


                sizesExpandableSelector.ExpandableItemVisible();

                timer.cancel();

            }

            @Override
            public void onCollapsed() {

            }

            @Override
            public void onCollapse() {
                timer.start();
            }

        });

        // The menu starts with its items hidden until the first expand.
        if (sizesExpandableSelector != null)
            sizesExpandableSelector.ExpandableItemInVisible();

    }

    /**
     * Builds the page URL on the root URL. Each string value goes through Uri.encode, while
     * accType and ts are appended as they are. GTSDK.shared.gameInfo must also be set.
     */
    private String getCustomerSuppoertLink(Activity activity, String roleName, String level, String guild, String content, String serverID) {
        // Timestamp in whole seconds. The same string goes into the sig input and the ts
        // parameter, so the two always match.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String[] params = {
                GTSDK.currentUserInfo().userId,
                String.valueOf(GTSDK.currentUserInfo().type),
                ts};
        // The input is user id, account type and ts, in that order, and the result is sent as the
        // sig parameter.
        String sig = nH.lookupArray(params);
        // This needs a current user; the user info is fetched again for each field.
        return Utils.getRootURL() + "/?do=Cskh.show&token=" + Uri.encode(GTSDK.currentUserInfo().tokenForBusiness) + "&accType=" + GTSDK.currentUserInfo().type
                + "&userId=" + Uri.encode(GTSDK.currentUserInfo().userId) + "&os=android&packageName=" + Uri.encode(Utils.getActivity().getApplicationContext().getPackageName())
                + "&deviceId=" + Uri.encode(DeviceUtil.getUniqueDeviceID(activity)) + "&rolename=" + Uri.encode(roleName)
                + "&level=" + Uri.encode(level) + "&guild=" + Uri.encode(guild) + "&content=" + Uri.encode(content) + "&serverid=" + Uri.encode(serverID)
                + "&sig=" + Uri.encode(sig) + "&ts=" + ts + "&gameID=" + Uri.encode(GTSDK.shared.gameInfo.gameID);
    }
}
