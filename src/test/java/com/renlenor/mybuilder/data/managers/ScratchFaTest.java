package com.renlenor.mybuilder.data.managers;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlenor.mybuilder.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchFaTest {
    @Test
    public void fa() throws Exception {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        ShadowLog.setLoggable("FA-SVC", Log.VERBOSE);
        FirebaseAnalytics fa = App.getInstance().getFirebaseAnalytics();
        System.out.println("FA=" + fa);
        Bundle b = new Bundle();
        b.putString("value", "xyz");
        fa.logEvent("settings_click", b);
        AnalyticsManager.INSTANCE.settingsMarket();
        for (int i = 0; i < 30; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("LOG " + item.tag + " " + item.msg);
        System.out.println("DBS " + java.util.Arrays.toString(App.getInstance().databaseList()));
        System.out.println("FILES " + java.util.Arrays.toString(App.getInstance().getFilesDir().list()));
        System.out.println("DATA " + java.util.Arrays.toString(new File(App.getInstance().getApplicationInfo().dataDir).list()));
    }
}
