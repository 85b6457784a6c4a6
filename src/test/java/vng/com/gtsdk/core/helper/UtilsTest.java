package vng.com.gtsdk.core.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.core.model.IPInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
    }

    private static IPInfo ip(String language) {
        return new IPInfo("{\"country\":\"X\",\"country_language\":\"" + language + "\",\"flag\":\"f\"}");
    }

    @Test
    public void modelsAndIntsPersistAndAbsentOnesReadAsNullOrZero() {
        assertNull(Utils.loadModel(Defines.RESPONSEIP, IPInfo.class));
        assertEquals("", Utils.getIPLanguage());
        assertEquals(0, Utils.loadInt("lastLoginType"));

        Utils.saveModel(ip("zh_TW"), Defines.RESPONSEIP);
        IPInfo loaded = (IPInfo) Utils.loadModel(activity.getApplicationContext(), Defines.RESPONSEIP, IPInfo.class);
        assertEquals("zh_TW", loaded.country_language);
        assertEquals("zh-tw", Utils.getIPLanguage());
        Utils.saveModel(ip("ja"), Defines.RESPONSEIP);
        assertEquals("en", Utils.getIPLanguage());

        Utils.saveInt(5, "lastLoginType");
        assertEquals(5, Utils.loadInt(activity.getApplicationContext(), "lastLoginType"));
    }

    @Test
    public void timestampsAreInSeconds() {
        long seconds = Long.parseLong(Utils.getTimeStamp());
        assertEquals(System.currentTimeMillis() / 1000, seconds, 2);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), Utils.getDate(seconds));
        assertEquals("1970-01-02 00:00:00", Utils.getDateString(86400000L));
    }

    @Test
    public void emailAndPasswordChecks() {
        assertNull(Utils.checkEmail("player@mail.example"));
        assertEquals("This email address is not valid.", Utils.checkEmail("player@"));
        assertEquals("Please enter your email address.", Utils.checkEmail(""));
        assertNull(Utils.checkPassword("123456"));
        assertEquals("The password must have 6 to 32 characters.", Utils.checkPassword("12345"));
        assertEquals("The password must have 6 to 32 characters.", Utils.checkPassword(new String(new char[33]).replace('\0', 'a')));
        assertNull(Utils.confirmPassword("secret1", "secret1"));
        assertEquals("The two passwords do not match.", Utils.confirmPassword("secret1", "secret2"));
    }

    @Test
    public void languagesConvertToTheSdkCodesAndBack() {
        String[] in = {"id", "zh_TW", "zh-Hant-HK", "zh-CN", "pt-BR", "EN"};
        String[] out = {"in", "zh-tw", "zh-tw", "zh-cn", "pt", "en"};
        for (int i = 0; i < in.length; i++) {
            assertEquals(in[i], out[i], Utils.convertLanguage(in[i]));
        }
        assertEquals("zh-tw", Utils.convertDisplayLanguage(Locale.TRADITIONAL_CHINESE));
        assertEquals("in", Utils.convertDisplayLanguage(new Locale("in", "ID")));
        assertEquals("en", Utils.convertDisplayLanguage(Locale.JAPAN));
        assertTrue(Utils.checkSupportLanguage("pt_BR"));
        assertFalse(Utils.checkSupportLanguage("ja"));
        assertArrayEquals(new String[]{"id", "zh-TW", "en"}, new String[]{Utils.convertAIHelpLanguage("in"),
                Utils.convertAIHelpLanguage("zh-tw"), Utils.convertAIHelpLanguage(null)});

        Utils.saveString("in", "USER_LANGUAGE");
        assertEquals("in", Utils.getCurrentLanguage());
        assertEquals("id", Utils.getCsLanguage());
    }

    @Test
    public void theAlarmListKeepsOneEntryPerIdAndForgetsCancelledOnes() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Utils.setAlarmManager("first", 60000, 7);
        Utils.setAlarmManager("again", 120000, 7);
        Utils.setAlarmManager("other", 60000, 8);
        assertEquals(Arrays.asList(7, 8), Utils.loadListAlarmID());
        assertEquals("again", Utils.loadAlarmContent(activity, 7));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        Utils.cancelAlarmManager(7);
        assertEquals(Arrays.asList(8), Utils.loadListAlarmID());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        Utils.removeAllAlarmContent(activity);
        assertTrue(Utils.loadListAlarmID().isEmpty());
        assertEquals("", Utils.loadAlarmContent(activity, 8));
    }
}
