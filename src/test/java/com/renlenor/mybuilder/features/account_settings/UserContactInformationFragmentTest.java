/*
 * Drives UserContactInformationActivity in Robolectric against a local ApiServer and reads its
 * in-memory users array to check what was saved. setUp stores a signed-in user's names and display
 * details in UserManager. open starts the activity in plain settings mode or with one boolean
 * extra for share setup or account creation, then idles the main looper. Helpers type into fields
 * and click the save action or dialog buttons. waitFor polls while idling the main looper, since
 * saving does network work on other threads and ends by finishing the activity.
 */
package com.renlenor.mybuilder.features.account_settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.UserManager;
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact information screen against the API replacement: settings, share setup and account creation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserContactInformationFragmentTest {

    /**
     * A new server is started for each test; serverUser reads its db to see what the screen sent.
     */
    private ApiServer server;
    /**
     * The activity under test, set by open or taken from an ActivityController.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        // The form is filled from these stored values, and server records are compared with them,
        // for example Jane Doe as display_name.
        UserManager.setFirstName("Jane");
        UserManager.setLastName("Doe");
        UserManager.setDisplayName("Jane Doe");
        UserManager.setDisplayEmail("jane.doe@example.com");
        UserManager.setDisplayPhone("+1 555 010 0100");
        UserManager.setDisplayBio("Hi");
    }

    @After
    public void tearDown() {
        server.stop();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void settingsFormIsFilledFromTheStoredUserAndSavedToTheServer() throws Exception {
        open(null);
        assertEquals("Jane", text(R.id.first_name));
        assertEquals("jane.doe@example.com", text(R.id.detail_address));
        // The counter shows the stored bio Hi at 2 of the 400 allowed characters.
        assertEquals("2/400", text(R.id.bioLimit));
        // In plain settings mode the save action reads Confirm; share setup shows Save.
        assertEquals("Confirm", text(R.id.action_save));
        type(R.id.first_name, "Janet");
        type(R.id.bio, "Samples on request");
        saveAndFinish();
        JsonObject user = serverUser("jane.doe@example.com");
        assertEquals("Janet Doe", user.get("display_name").getAsString());
        assertEquals("Samples on request", user.get("display_bio").getAsString());
        // Also reads check.json over HTTP to confirm the server now hands out the new display
        // name, not only stores it.
        try (Scanner served = new Scanner(new URL(server.url() + "/v9/users/check.json").openStream(), "UTF-8")) {
            assertTrue(served.useDelimiter("\\A").next().contains("\"display_name\":\"Janet Doe\""));
        }
        assertEquals("Janet", UserManager.getFirstName());
        // The activity ends with the fragment's RESULT_CODE and a success toast.
        assertEquals(UserContactInformationFragment.RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals("Your profile was updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveNeedsNamesAValidEmailAShortBioAndAChangeableDistributorId() {
        UserManager.setChangeDistributorId(true);
        UserManager.setDistributorId("SCU42");
        open(null);
        // With a changeable distributor id, the stored SCU42 is not shown and save stays off until
        // an id is typed.
        assertEquals("", text(R.id.distributor_id));
        assertFalse(saveEnabled());
        type(R.id.distributor_id, "D-7");
        assertTrue(saveEnabled());
        // Each of these keeps save off: a mailinator.com address, one with no domain, and an empty
        // one.
        for (String email : new String[]{"jane@mailinator.com", "jane@", ""}) {
            type(R.id.detail_address, email);
            assertFalse(email, saveEnabled());
        }
        type(R.id.detail_address, "jane@example.com");
        type(R.id.last_name, "");
        assertFalse(saveEnabled());
        type(R.id.last_name, "Doe");
        // At 401 characters the bio is one over the 400 limit, so save turns off and the counter
        // turns red. Exactly 400 turns save back on and the counter gray.
        type(R.id.bio, String.join("", Collections.nCopies(401, "a")));
        assertFalse(saveEnabled());
        assertEquals(activity.getColor(R.color.red), ((TextView) activity.findViewById(R.id.bioLimit)).getCurrentTextColor());
        type(R.id.bio, String.join("", Collections.nCopies(400, "a")));
        assertTrue(saveEnabled());
        assertEquals(activity.getColor(R.color.gray), ((TextView) activity.findViewById(R.id.bioLimit)).getCurrentTextColor());
    }

    @Test
    public void shareSetupShowsTheLargeAvatarAndWaitsForAnEdit() {
        // Share setup shows the large avatar layout instead of the small avatar, labels the action
        // Save and keeps it off until a field changes.
        open(UserContactInformationFragment.ACCOUNT_INFO_TITLE);
        assertTrue(activity.findViewById(R.id.contact_info_avatar_layout).isShown());
        assertFalse(activity.findViewById(R.id.contact_avatar).isShown());
        assertEquals("Save", text(R.id.action_save));
        assertFalse(saveEnabled());
        type(R.id.cell_phone, "+1 555 010 0199");
        assertTrue(saveEnabled());
        saveAndFinish();
        assertEquals("+1 555 010 0199", serverUser("jane.doe@example.com").get("display_phone").getAsString());
    }

    @Test
    public void accountCreationChecksThePasswordsThenAddsTheUser() {
        open("extra_create_account");
        // Account creation shows the password fields and hides the address fields.
        assertTrue(activity.findViewById(R.id.password_layout).isShown());
        assertFalse(activity.findViewById(R.id.address_fields).isShown());
        type(R.id.detail_address, "new.seller@example.com");
        type(R.id.password, "pw-one");
        type(R.id.password2, "pw-two");
        activity.findViewById(R.id.action_save).performClick();
        // Mismatched passwords give an error toast, and no user is added on the server.
        assertEquals("Error: The passwords do not match", ShadowToast.getTextOfLatestToast());
        assertNull(serverUser("new.seller@example.com"));
        type(R.id.password2, "pw-one");
        saveAndFinish();
        JsonObject user = serverUser("new.seller@example.com");
        // The new user carries the typed password and the stored display name.
        assertEquals("pw-one", user.get("password").getAsString());
        assertEquals("Jane Doe", user.get("display_name").getAsString());
    }

    @Test
    public void sampleUserEditsTheReturnAddressItHandsOn() {
        // With samples shown, the stored return address JSON fills the address fields and both
        // spinners.
        UserManager.setShowSamples(true);
        UserManager.setReturnAddress(new Gson().toJson(
                new ReturnAddressFragment.Address("500 Market St", "", "62701", "Springfield", "United States", "IL")));
        open(null);
        assertTrue(activity.findViewById(R.id.address_fields).isShown());
        assertEquals("500 Market St", text(R.id.address_primary));
        assertEquals("United States", ((Spinner) activity.findViewById(R.id.spinner_countries)).getSelectedItem());
        assertEquals("IL", ((Spinner) activity.findViewById(R.id.spinner_states)).getSelectedItem());
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.contact_info_container);
        fragments.beginTransaction().detach(fragment).commitNow(); // its view is made anew, as back from the back stack
        fragments.beginTransaction().attach(fragment).commitNow();
        // Lets the recreated view refill its fields and spinners before they are edited.
        idle();
        type(R.id.city, "Chicago");
        Spinner countries = activity.findViewById(R.id.spinner_countries);
        countries.setSelection(indexOf(countries, "Canada"));
        Spinner states = activity.findViewById(R.id.spinner_states);
        // The state stays TX even though the country changes to Canada; the saved address keeps
        // each field as set.
        states.setSelection(indexOf(states, "TX"));
        // Idling lets the spinners deliver their selection changes before saving.
        idle();
        saveAndFinish();
        ReturnAddressFragment.Address handedOn =
                new Gson().fromJson(UserManager.getReturnAddress(), ReturnAddressFragment.Address.class);
        assertEquals(new ReturnAddressFragment.Address("500 Market St", "", "62701", "Chicago", "Canada", "TX"), handedOn);
    }

    @Test
    public void aPhotoFromTheGalleryIsUploaded() throws Exception {
        // The permission is granted up front so choosing the gallery goes straight to the pick
        // intent.
        shadowOf(activityApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers another app for the pick intent so it resolves, as on a device with a gallery.
        handled(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        open(null);
        activity.findViewById(R.id.contact_avatar).performClick();
        // With no photo stored yet, the neutral button of the photo dialog opens the gallery. In
        // the removal test, where a photo exists, the same button removes it instead.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        writeImage(picked);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(UserManager.getAvatar(activity.getPackageName()).startsWith("content://"));
        saveAndFinish();
        String avatar = serverUser("jane.doe@example.com").get("avatar_https").getAsString();
        // The upload lands under /nfusz/avatars/1001/ on the server.
        assertTrue(avatar.contains("/nfusz/avatars/1001/"));
        // The server stores the URL with a {base} placeholder; the app keeps it with the server
        // address filled in.
        assertEquals(avatar.replace("{base}", server.url()), UserManager.getAvatarHttps()); // shown when the screen reopens
    }

    @Test
    public void aCameraPhotoIsKeptWhenTheScreenWasRecreatedMeanwhileAndAnUnreadableOneIsIgnored() throws Exception {
        shadowOf(activityApp()).grantPermissions(Manifest.permission.CAMERA);
        handled(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ActivityController<UserContactInformationActivity> controller =
                Robolectric.buildActivity(UserContactInformationActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.contact_avatar).performClick();
        // The positive button starts the camera capture.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // A result with no written image leaves the stored avatar unset instead of failing.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null); // the camera wrote no image
        assertNull(UserManager.getAvatar(activity.getPackageName()));
        // Writes the image into the single file the screen created in the Pictures folder for the
        // camera.
        writeImage(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0]);
        // The activity is recreated before the result arrives, and the result goes straight to the
        // new fragment. FragmentActivity packs the fragment's index into the upper 16 bits of the
        // request code it starts with. Masking with 0xffff gives back the fragment's own code,
        // which the recreated fragment still accepts.
        activity = controller.recreate().get();
        ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.contact_info_container)
                .onActivityResult(capture.requestCode & 0xffff, Activity.RESULT_OK, null);
        assertTrue(UserManager.getAvatar(activity.getPackageName()).startsWith("content://"));
    }

    @Test
    public void aRemovedPhotoIsClearedOnTheServer() {
        // Sets an avatar already on the server, so there is a photo to remove.
        UserManager.setAvatarHttps(server.url() + "/img/avatar_jane.png");
        Robolectric.setupContentProvider(PicassoProvider.class); // the provider that gives Picasso its context
        open(null);
        activity.findViewById(R.id.contact_avatar).performClick();
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        saveAndFinish();
        // Removal is sent as an empty avatar_https, and UserManager keeps the same empty value.
        assertEquals("", serverUser("jane.doe@example.com").get("avatar_https").getAsString());
        assertEquals("", UserManager.getAvatarHttps());
    }

    @Test
    public void aServerErrorIsShownAndTheScreenStays() {
        open(null);
        type(R.id.first_name, "Janet");
        // Stopping the server before saving makes the request fail.
        server.stop();
        activity.findViewById(R.id.action_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(activity.isFinishing());
        // After the error the latest dialog is no longer showing, the screen stays open and the
        // stored first name is still Jane.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Jane", UserManager.getFirstName());
    }

    @Test
    public void alreadyHavingAnAccountAsksToLogOut() {
        List<Intent> received = new ArrayList<>();
        open("extra_create_account");
        // The receiver is registered after the screen opens and listens on the
        // application-broadcast action.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("application-broadcast"));
        activity.findViewById(R.id.already_have_account).performClick();
        idle();
        // LocalBroadcastManager delivers through the main looper, hence the idle. The first
        // broadcast received carries action-logout as its broadcast-key extra.
        assertEquals("action-logout", received.get(0).getStringExtra("broadcast-key"));
    }

    /**
     * The extra, when given, is set as boolean true under its name; idling afterwards runs work
     * the screen posts while starting.
     */
    private void open(String extra) {
        Intent intent = new Intent(activityApp(), UserContactInformationActivity.class);
        if (extra != null) intent.putExtra(extra, true);
        activity = Robolectric.buildActivity(UserContactInformationActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Registers a resolver entry for another app's activity, so the intent resolves and the screen
     * can start it for a result.
     */
    private static void handled(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Other";
        shadowOf(activityApp().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Writes an 800 by 600 PNG, a real image the screen can decode.
     */
    private static void writeImage(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static android.app.Application activityApp() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private boolean saveEnabled() {
        return activity.findViewById(R.id.action_save).isEnabled();
    }

    /**
     * Clicks a button of the most recent AlertDialog and idles so work posted by its click handler
     * runs.
     */
    private void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Save is asserted enabled first, so a disabled button fails at once instead of timing out.
     */
    private void saveAndFinish() {
        assertTrue(saveEnabled());
        activity.findViewById(R.id.action_save).performClick();
        waitFor(activity::isFinishing);
    }

    /**
     * Searches the server's users array by email and returns null when no user has it.
     */
    private JsonObject serverUser(String email) {
        for (JsonElement u : server.db.getAsJsonArray("users"))
            if (email.equals(u.getAsJsonObject().get("email").getAsString())) return u.getAsJsonObject();
        return null;
    }

    /**
     * Returns the position of the item among the spinner's entries, or -1 when it is absent.
     */
    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return i;
        return -1;
    }

    /**
     * Runs up to 100 rounds of 100 ms, about ten seconds, idling the main looper each round so
     * callbacks from the network threads run. Unlike LocalServers.await, it fails on timeout and
     * names the last toast.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
