/*
 * Checks under Robolectric that the error dialog fragment, shown on a bare AppCompat activity,
 * puts the given text in the platform message view and that pressing its positive button finishes
 * the activity that hosts it.
 */
package com.renlenor.mybuilder.features.add_video;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

    @Test
    public void showsTheMessageAndOkFinishesTheActivity() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ErrorDialog.newInstance("The video could not be read").show(activity.getSupportFragmentManager(), "error");
        // Showing a DialogFragment goes through a fragment transaction, so the main looper is
        // drained before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The video could not be read", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper again so any work the click posted has run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
