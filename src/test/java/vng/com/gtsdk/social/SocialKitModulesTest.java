/*
 * Checks that the Instagram module's feed and story shares fail and start nothing while the
 * Instagram package is absent, and open a chooser carrying the image once Robolectric's package
 * manager has that package installed. Each share call is followed by next() before its Got and
 * started() are checked, on the game activity prepared by SocialKitDrive.start() before every
 * test.
 */
package vng.com.gtsdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vng.com.gtsdk.social.SocialKitDrive.game;
import static vng.com.gtsdk.social.SocialKitDrive.next;
import static vng.com.gtsdk.social.SocialKitDrive.started;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtinstagramkit.R;
import vng.com.gtsdk.gtinstagramkit.social.GTInstagramSocial;
import vng.com.gtsdk.social.SocialKitDrive.Got;

@RunWith(RobolectricTestRunner.class)
public class SocialKitModulesTest {
    private static final String INSTAGRAM = "com.instagram.android";
    /**
     * Only compared by equality with the EXTRA_STREAM of the intents the shares build.
     */
    private final Uri image = Uri.parse("content://game.example/shots/1.png");

    @Before
    public void setUp() {
        SocialKitDrive.start();
    }

    @Test
    public void instagramSharesToFeedAndStoryOnlyWhenInstalled() {
        Got<String> missing = new Got<>();
        GTInstagramSocial.sharePhotoToFeed(game, image, missing);
        next();
        // The expected failure is the localized resource string, so the check follows the module's
        // resources rather than a literal.
        assertEquals(Utils.getString(R.string.GTSHLS2019010809362836), missing.fail);
        assertNull(started());

        // Registers the Instagram package with the shadow package manager; from here on the same
        // game activity sees it as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = INSTAGRAM;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = INSTAGRAM;
        shadowOf(game.getPackageManager()).installPackage(app);

        Got<String> feed = new Got<>();
        GTInstagramSocial.sharePhotoToFeed(game, image, feed);
        next();
        Intent chooser = started().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A successful share reports an empty string as its value.
        assertEquals("", feed.value);

        Got<String> story = new Got<>();
        GTInstagramSocial.sharePhotoToStory(game, image, story);
        next();
        chooser = started().intent;
        // Unlike the feed share, the story share aims the wrapped intent and the first initial
        // intent at the Instagram package, and that initial intent carries the image too.
        assertEquals(INSTAGRAM, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        Intent initial = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(INSTAGRAM, initial.getPackage());
        assertEquals(image, initial.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("", story.value);
    }
}
