/*
 * Checks FlavorUtils' icon choice for the site id stored through UserManager, and the config-key
 * toast it cycles through, reading the toasts from ShadowToast.
 */
package com.renlenor.mybuilder.utils;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlavorUtilsTest {

    @Test
    public void launcherAndNotificationIconPerSiteIdWithDefaultForUnknownAndNull() {
        UserManager.setSiteId(FlavorUtils.SITE_ID_MONAT);
        assertEquals(R.drawable.ic_launcher_monat, FlavorUtils.getLauncherIcon(false));
        assertEquals(R.drawable.pw_notification_monat, FlavorUtils.getLauncherIcon(true));
        // An unknown id "999" and a null id both fall back to the default launcher and
        // notification icons.
        for (String site : new String[]{"999", null}) {
            UserManager.setSiteId(site);
            assertEquals(R.drawable.ic_launcher, FlavorUtils.getLauncherIcon(false));
            assertEquals(R.drawable.pw_notification, FlavorUtils.getLauncherIcon(true));
        }
    }

    @Test
    public void configKeyToastCyclesThroughTheSixKeysMasked() {
        List<String> shown = new ArrayList<>();
        int counter = 0;
        for (int i = 0; i < 7; i++) {
            counter = FlavorUtils.showConfigKeyToast(App.getInstance(), counter);
            shown.add(ShadowToast.getTextOfLatestToast());
        }
        // Each returned counter is fed back in, so seven calls show the six keys and then wrap
        // around to the first.
        assertEquals(Arrays.asList("****name", "****word", "****cret", "****-key", "****cret", "****-key", "****name"), shown);
        // A counter of -1 returns 0 and shows no toast: eight calls made only seven toasts.
        assertEquals(0, FlavorUtils.showConfigKeyToast(App.getInstance(), -1));
        assertEquals(7, ShadowToast.shownToastCount());
    }
}
