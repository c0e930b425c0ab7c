/*
 * Runs CellularChecker.checkCellular against a shadowed ConnectivityManager that reports either
 * Wi-Fi or mobile data, with two callbacks that count in done how often the caller may proceed and
 * in settings how often the user is sent to settings. answer checks the text of the latest dialog
 * before it presses a button and runs the main looper.
 */
package com.renlenor.mybuilder.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CellularCheckerTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets a new activity and
     * counters starting at zero.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private int done;
    private int settings;

    @Test
    public void goesStraightOnUnlessOnMobileDataWithCellularOff() {
        network(ConnectivityManager.TYPE_WIFI);
        check();
        network(ConnectivityManager.TYPE_MOBILE);
        UserManager.setCellularDataEnabled(true);
        check();
        // Wi-Fi, and mobile data with cellular use enabled, both proceed at once and show no
        // dialog.
        assertEquals(2, done);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstTimeAsksAndAcceptingForcesCellular() {
        network(ConnectivityManager.TYPE_MOBILE);
        check();
        // On mobile data with no choice recorded yet, proceeding waits for the user's answer.
        assertEquals(0, done);
        answer(R.string.cellular_data_confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, done);
        check();
        assertEquals(2, done);
        // Accepting is remembered, so the second check proceeds without a second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void afterDecliningPointsToTheSettings() {
        network(ConnectivityManager.TYPE_MOBILE);
        check();
        answer(R.string.cellular_data_confirm, DialogInterface.BUTTON_NEGATIVE);
        check();
        // After a refusal, the next check shows a different message, and its negative button leads
        // to settings rather than proceeding.
        answer(R.string.cellular_data_disabled, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, done);
        assertEquals(1, settings);
    }

    private void check() {
        // The Kotlin function types need Unit.INSTANCE returned explicitly from Java lambdas.
        CellularChecker.INSTANCE.checkCellular(activity, () -> { done++; return Unit.INSTANCE; },
                () -> { settings++; return Unit.INSTANCE; });
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype 0, available, and state, all marked
        // connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private void answer(int message, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the click's dismiss and callbacks before the counters are asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
