package com.zaldenex.jxpocket;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InfraProbeTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("JXQY", a.getString(vnggames.jxqy.swordsman.twhk.R.string.app_name));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://billing.example/x").openConnection();
        assertEquals(404, c.getResponseCode());
    }
}
