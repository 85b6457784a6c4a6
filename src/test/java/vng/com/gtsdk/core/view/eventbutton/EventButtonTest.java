/*
 * Drives EventButton over a Robolectric game activity. Items are built in memory and shown at a
 * corner. The resulting ExpandableSelector is the last child of the content view, with the handle
 * as its last child and the shown items before it. Taps are real touch events followed by idling
 * the main looper, so expand and collapse finish before visibility is asserted. Clicking an item
 * starts MainActivity, which is built here so the URL its WebView loaded can be read.
 */
package vng.com.gtsdk.core.view.eventbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

/** The floating event button over the game activity. */
@RunWith(RobolectricTestRunner.class)
public class EventButtonTest {

    /**
     * show is a string flag, and an item whose show is "false" is left out of the selector, as the
     * first test's child count confirms.
     */
    private static EventButtonItem item(String index, String show) {
        EventButtonItem item = new EventButtonItem();
        item.index = index;
        item.show = show;
        item.link = "https://sdk.example/events/" + index;
        item.imageLink = "https://sdk.example/events/" + index + ".png";
        return item;
    }

    private static void tap(View view) {
        // A down and an up at the same point, 10 ms apart, form a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 40, 0));
        // Idling the looper for 500 ms lets expand or collapse animations and posted work finish
        // before the caller checks visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void showsTheShownItemsExpandsCollapsesAndAnItemOpensItsPage() {
        Activity game = GameSdkTestSupport.start();
        // The system creates the providers of the manifest at app start; Robolectric leaves Picasso's to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ArrayList<EventButtonItem> items = new ArrayList<>();
        items.add(item("2", "true"));
        items.add(item("1", "true"));
        items.add(item("3", "false"));
        // Three items are given, but item 3 has show "false", so only two item views plus the
        // handle are expected.
        EventButton.getInstance().show(game, EEventButtonPosition.BOTTOM_RIGHT, items);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = game.findViewById(android.R.id.content);
        ExpandableSelector selector = (ExpandableSelector) content.getChildAt(content.getChildCount() - 1);
        assertEquals(3, selector.getChildCount());
        View handle = selector.getChildAt(2);
        View itemOne = selector.getChildAt(1);
        // Item views stay INVISIBLE while the selector is collapsed.
        assertEquals(View.INVISIBLE, itemOne.getVisibility());
        Point screen = Utils.getDisplayMetrics(game);
        // The handle sits flush with the bottom-right corner: on a 480x800 screen with a 100x100
        // handle it must be at 380,700.
        assertEquals(screen.x - handle.getWidth() + "," + (screen.y - handle.getHeight()),
                handle.getLeft() + "," + handle.getTop());

        tap(handle);
        assertTrue(selector.isExpanded());
        assertEquals(View.VISIBLE, itemOne.getVisibility());
        tap(handle);
        assertFalse(selector.isExpanded());
        assertEquals(View.INVISIBLE, itemOne.getVisibility());

        // Expanded again so the item is visible before it is clicked.
        tap(handle);
        itemOne.performClick();
        MainActivity main = GameSdkTestSupport.mainActivity(game);
        // The clicked item's link is the URL the SDK WebView loads.
        assertEquals("https://sdk.example/events/1", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());

        EventButton.getInstance().hide();
        // hide detaches the selector from the content view.
        assertEquals(null, selector.getParent());
    }

    @Test
    public void theCustomerSupportItemOpensTheSignedPageOfTheUser() {
        Activity game = GameSdkTestSupport.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserInfo user = GameSdkTestSupport.signIn("7003-5");
        // The plus sign and the ampersand check the token's encoding: the parsed query parameter
        // must decode back to exactly this value.
        user.tokenForBusiness = "fb+1&2";
        user.save();
        ArrayList<EventButtonItem> items = new ArrayList<>();
        items.add(item("1", "true"));
        // With timeStamp "-1" the item's page carries the signed-in user's token, as the
        // assertions below check.
        items.get(0).timeStamp = "-1";
        EventButton.getInstance().show(game, EEventButtonPosition.BOTTOM_RIGHT, items);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        ExpandableSelector selector = (ExpandableSelector) content.getChildAt(content.getChildCount() - 1);
        // With a single item, child 1 is the handle and child 0 is the item.
        tap(selector.getChildAt(1));
        selector.getChildAt(0).performClick();

        MainActivity main = GameSdkTestSupport.mainActivity(game);
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("fb+1&2", Uri.parse(url).getQueryParameter("token"));
        // The server answers 200 only for a page whose signature it accepts, so this checks the
        // signing of the loaded URL.
        assertEquals("200", GameSdkTestSupport.http("GET", url, null)[0]);
        EventButton.getInstance().hide();
    }

    @Test
    public void aSelectorFromALayoutShowsItsBackgroundWhenExpanded() {
        Activity game = GameSdkTestSupport.start();
        // hideBackgroundIfCollapsed is the selector's own attribute, taken from the game's
        // resource package.
        AttributeSet layout = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@android:color/black")
                .addAttribute(vnggames.jxqy.swordsman.twhk.R.attr.hideBackgroundIfCollapsed, "true").build();
        ExpandableSelector selector = new ExpandableSelector(game, layout);
        selector.expand(5);
        // After expand, the background set in the layout must be present.
        assertNotNull(selector.getBackground());
    }
}
