/*
 * Drives the video-adding screen and its background services end to end under Robolectric, against
 * a local API server started before each test. A shadow of the host job scheduler records the work
 * items enqueued through it. runJobs pulls those items off in order and calls onHandleWork by
 * reflection on one cached service instance per class, so background work runs on the test thread.
 * waitFor ties the tests together: it polls a condition, idling the main looper and draining
 * queued jobs on each round. Results are read back from the server's in-memory database, from
 * files it serves over HTTP, and from notifications and toasts.
 */
package com.renlenor.mybuilder.features.add_video;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.JobIntentService;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.managers.NfuszData;
import com.renlenor.mybuilder.data.remote.Asset;
import com.renlenor.mybuilder.features.add_video.adapters.ActionsAdapter;
import com.renlenor.mybuilder.features.add_video.adapters.DurationAdapter;
import com.renlenor.mybuilder.features.add_video.models.CreateVideoManager;
import com.renlenor.mybuilder.features.add_video.models.Interaction;
import com.renlenor.mybuilder.features.add_video.models.MetadataJson;
import com.renlenor.mybuilder.features.add_video.services.CommandResponseHandler;
import com.renlenor.mybuilder.features.add_video.services.LoadBinaryHandler;
import com.renlenor.mybuilder.features.add_video.services.TranscodeService;
import com.renlenor.mybuilder.features.add_video.services.UploadS3Service;
import com.renlenor.mybuilder.features.add_video.viewmodels.TrimViewModel;
import com.renlenor.mybuilder.features.localization_settings.Language;
import com.renlenor.mybuilder.helpers.MarketHelper;
import com.renlenor.mybuilder.utils.bus.RxBus;
import com.renlenor.mybuilder.utils.bus.RxEvent;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

/** Adding a video (pick, calls to action, info page, transcode, upload), editing and deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddVideoTest.Jobs.class)
public class AddVideoTest {

    /** The host's job scheduler, which keeps the work that JobIntentService hands it, for runJobs(). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so the test can reach what the Robolectric-created shadow recorded. Each entry is
         * a pair of the service class name and the work intent, kept in the order enqueued.
         */
        static final List<Object[]> queue = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The class name rather than the class is stored, so runJobs loads and builds the
            // service itself; the intent is what onHandleWork later receives.
            queue.add(new Object[]{job.getService().getClassName(), work.getIntent()});
            // The job still goes to the default shadow, so the scheduler's own bookkeeping is
            // unchanged.
            return super.enqueue(job, work);
        }
    }

    /**
     * The id the upload notification is posted under; tests look it up through the shadow
     * notification manager.
     */
    private static final int NOTIFICATION = UploadNotification.NOTIFICATION_ID;
    /**
     * Keyed by class name. runJobs creates each service once and reuses it, so stopped() and the
     * reflective listener lookup see the instance that did the work.
     */
    private final Map<String, JobIntentService> services = new HashMap<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Replaced in each setUp; its db field holds the JSON assets that serverAsset searches.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The queue is static, so it is emptied so that each test starts without jobs left over
        // from the last one.
        Jobs.queue.clear();
        server = LocalServers.start();
        // Registers Picasso's provider so its image loading has an application context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Needed for the picker to list videos from external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Seeds the local data manager with the two languages the screen can offer.
        App.dataManager.addObject(new Language("en", "English"));
        App.dataManager.addObject(new Language("fr", "Français"));
    }

    @After
    public void tearDown() {
        // Stops the server so the next setUp can start a fresh one.
        server.stop();
    }

    @Test
    public void addVideo() throws Exception {
        // A 2 s, 160x120, 10 fps test pattern written to DCIM, the one video the picker should
        // list.
        clip("clip.mp4", "testsrc=duration=2:size=160x120:rate=10");
        List<Integer> percents = new ArrayList<>();
        // Collects each transcode progress percent published on the bus while the test runs.
        RxBus.INSTANCE.listen(RxEvent.EventVideoTranscodeProgress.class).subscribe(e -> percents.add(e.getProgress()));
        AddVideoActivity activity = Robolectric.setupActivity(AddVideoActivity.class);
        View root = pick(activity);
        // The trim view model's uuid names both the local transcoded file and the server folder
        // the upload writes to.
        String uuid = ViewModelProviders.of(activity).get(TrimViewModel.class).getMUuid();
        File transcoded = new File(app.getFilesDir(), uuid + ".mp4");
        // pick already ran the enqueued transcode; waitFor keeps draining jobs until the service
        // has stopped itself.
        waitFor(() -> stopped(TranscodeService.class));
        assertTrue(transcoded.length() > 0);
        // clip() fixes the duration at 2000 ms, so ffmpeg's last progress time of 1900 ms gives
        // 1900 * 100 / 2000 = 95.
        assertEquals(95, (int) java.util.Collections.max(percents)); // at its last frame, 1.90 s of 2

        // Places two calls to action at different overlay points. actions() later reads them back
        // in this order from the uploaded metadata.
        place(root, ActionsAdapter.WEBSITE, "https://shop.example.com", 40, 30);
        place(root, ActionsAdapter.EMAIL, "jane@example.com", 80, 60);
        fillInfo(root, "My clip");
        // Market and language are chosen in separate activities started for a result. pickerResult
        // answers each one, and market id "2" later appears in the asset's markets.
        root.findViewById(R.id.rlMarketContainer).performClick();
        pickerResult(activity, new Intent().putExtra("market", new MarketHelper("2", "Canada", null)).putExtra("tool_language_id", "en"));
        root.findViewById(R.id.tvLanguage).performClick();
        pickerResult(activity, new Intent().putExtra("language", new Language("fr", "Français")));
        root.findViewById(R.id.bSave).performClick();
        idle();
        // Saving closes the screen; the upload goes on as enqueued work that waitFor drains below.
        assertTrue(activity.isFinishing());

        String saved = activity.getString(R.string.upload_notification_video_saved);
        // The same notification id is used while the upload is in progress, so this waits for its
        // text to become the saved message.
        waitFor(() -> shadowOf(notifications).getNotification(NOTIFICATION) != null
                && saved.equals(shadowOf(notifications).getNotification(NOTIFICATION).extras.getString(Notification.EXTRA_TEXT)));
        String stored = "/nfusz/nfusz-videos/videos/" + uuid + "/";
        // The stored video must be exactly as long as the transcoded file.
        assertEquals(transcoded.length(), connect(stored + "video.mp4").getContentLengthLong());
        assertEquals("website https://shop.example.com, email jane@example.com", actions(stored));
        JsonObject added = serverAsset("nfusz_id", uuid);
        // In order: tags and markets as JSON arrays, the picked language fr, the title, and the
        // 2000 ms length formatted as 0:02.
        assertEquals("[\"My Tools\",\"Brightool\"] [\"2\"] fr My clip 0:02",
                added.get("tags") + " " + added.get("markets") + " " + s(added, "language") + " " + s(added, "title") + " " + s(added, "length"));
    }

    @Test
    public void editVideoTitle() throws Exception {
        // Opens the editor on server asset 102 and waits for the story list to show its two rows.
        View root = open("102").findViewById(R.id.add_video_container);
        RecyclerView story = root.findViewById(R.id.rvStory);
        waitFor(() -> story.getAdapter().getItemCount() == 2);
        root.findViewById(R.id.bNext).performClick();
        idle();
        EditText title = root.findViewById(R.id.etTitle);
        waitFor(() -> title.getText().toString().equals("Product tour"));
        fillInfo(root, "Product tour, new range");
        root.findViewById(R.id.bSave).performClick();
        // The edit's upload is enqueued work, run here.
        runJobs();
        // Both the asset record and the stored metadata.json must carry the new title, and the
        // existing calls to action must survive the rewrite.
        waitFor(() -> "Product tour, new range".equals(s(serverAsset("id", "102"), "title")));
        // The server folder holding asset 102's video and metadata.
        String stored = "/nfusz/nfusz-videos/videos/7d3c9a52-1b4e-4f0a-9c1d-5e2f8a6b0c11/";
        waitFor(() -> "Product tour, new range".equals(new Gson().fromJson(text(stored + "metadata.json"), MetadataJson.class).getTitle()));
        assertEquals("website https://shop.example.com, email jane.doe@example.com", actions(stored));
    }

    @Test
    public void aFailedEditKeepsTheScreenAndSaysSo() throws Exception {
        AddVideoActivity activity = open("102");
        fillInfo(activity.findViewById(R.id.add_video_container), "Product tour, new range");
        // With the server gone, the save request cannot be answered.
        server.stop(); // the network is gone
        activity.findViewById(R.id.bSave).performClick();
        // An error toast appears while the activity stays open, so the edit is not lost.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVideoThatCannotBeReadShowsNoThumbnail() throws Exception {
        List<Thread> readers = new ArrayList<>(); // the threads that tried to read it
        // Makes the shadow metadata retriever throw for asset 102's video URL. The exception's
        // printStackTrace override records the thread on which the failure was reported.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(server.url()
                + "/nfusz/nfusz-videos/videos/7d3c9a52-1b4e-4f0a-9c1d-5e2f8a6b0c11/video.mp4", new HashMap<>()), new IllegalArgumentException("unreachable") {
            @Override
            public void printStackTrace() {
                readers.add(Thread.currentThread());
            }
        });
        AddVideoActivity activity = open("102");
        // Drops anything recorded while opening, so only the thumbnails step counts.
        readers.clear();
        activity.findViewById(R.id.bNext).performClick();
        idle();
        RecyclerView thumbnails = activity.findViewById(R.id.rvThumbnails);
        waitFor(() -> thumbnails.getAdapter() != null);
        // An unreadable video yields an empty thumbnail list.
        assertEquals(0, thumbnails.getAdapter().getItemCount());
        assertTrue(!readers.isEmpty() && !readers.contains(Looper.getMainLooper().getThread())); // not on the UI thread
    }

    @Test
    public void deleteVideo() throws Exception {
        AddVideoActivity activity = open("102");
        activity.findViewById(R.id.bNext).performClick();
        idle();
        activity.findViewById(R.id.delete).performClick();
        waitFor(activity::isFinishing);
        // Deletion marks the server record with removed "1", and the local asset under key
        // video_102 is marked removed too.
        assertEquals("1", s(serverAsset("id", "102"), "removed"));
        assertEquals(1, App.dataManager.getItem(Asset.class, "key", "video_102").isRemoved());
    }

    @Test
    public void aVideoTheServerDoesNotKnowClosesTheEditor() throws Exception {
        // For an id the server lacks, the activity finishes; open's waitFor accepts finishing as
        // an outcome.
        assertTrue(open("999").isFinishing());
    }

    @Test
    public void emptyPickerShowsPlaceholderTiles() {
        RecyclerView videos = Robolectric.setupActivity(AddVideoActivity.class).findViewById(R.id.rvVideos);
        // With no video in DCIM, the picker fills its list with 12 placeholder tiles.
        assertEquals(12, videos.getAdapter().getItemCount());
    }

    @Test
    public void failedTranscodeUploadsNothing() throws Exception {
        // Plain text in place of a video, so transcoding cannot succeed.
        clip("broken.mp4", null);
        AddVideoActivity activity = Robolectric.setupActivity(AddVideoActivity.class);
        View root = pick(activity);
        waitFor(() -> stopped(TranscodeService.class));
        // A failed transcode posts no upload notification.
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION));
        fillInfo(root, "Broken");
        root.findViewById(R.id.bSave).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Saving still finishes the screen, but no upload is enqueued.
        assertTrue("no upload", Jobs.queue.isEmpty());
    }

    @Test
    public void aFailedTranscodeIsNotFinished() throws Exception {
        // A saved manager whose transcode failure is fed straight through the handler chain,
        // without running the service's work.
        CreateVideoManager manager = new CreateVideoManager("abc", "nfusz_abc");
        // clip() with a null source writes plain text, standing for output that ffmpeg abandoned.
        manager.setVideoPath(clip("partial.mp4", null).getPath()); // what ffmpeg wrote before it failed
        manager.setSaved(true);
        App.dataManager.addObject(manager);
        TranscodeService service = Robolectric.buildService(TranscodeService.class).create().get();
        CommandResponseHandler handler = new CommandResponseHandler(new LoadBinaryHandler(service, "-i in.mp4 out.mp4", 0, "abc"));
        // Failure then finish, the order ffmpeg callbacks arrive in. Finishing after a failure
        // must leave isTranscoded false and enqueue nothing.
        handler.onFailure("Conversion failed!");
        handler.onFinish();
        assertFalse(App.dataManager.getItem(CreateVideoManager.class, "id", "abc").isTranscoded());
        assertTrue("no upload", Jobs.queue.isEmpty());
    }

    @Test
    public void metadataFromActionsIsSigned() {
        MetadataJson metadata = new MetadataJson();
        // The first action has an empty id, ms times 1500 to 9999 and no asset. The second has id
        // "i-2", times 0 to 2000 and asset "a-1". The video attributes give 160x120 and 2500 ms.
        metadata.createData("abc", "T", "D", Arrays.asList(new ActionsFragment.CallToAction(7, "website", 0.2f, 0.5f, 1500, 9999, "", null),
                new ActionsFragment.CallToAction(8, "email", 0.5f, 0.7f, 0, 2000, "i-2", "a-1")), new ActionsFragment.VideoAttributes(160, 120, 2500));
        // HMAC-SHA256 of the video id with the shared secret "nfusz-secret", as `openssl dgst -sha256 -hmac` gives it
        assertEquals("b01fa6f23efc707f552d4a64a05b23c7bd2f9add6626bd41eec11c3b4cfec9ed", metadata.getVideo_signature());
        // 2500 ms becomes 2 whole seconds.
        assertEquals(2, metadata.getVideo_duration());
        // The thumbnail URL is built from the server's base URL and the video id "abc".
        assertEquals(server.url() + "/nfusz/nfusz-videos/videos/abc/video.001.jpg", metadata.getThumbnail_url());
        StringBuilder b = new StringBuilder();
        for (Interaction i : metadata.getInteractions())
            b.append(i.getInteraction_id()).append(' ').append(i.getStart()).append('-').append(i.getEnd()).append(' ').append(i.getAttributes().getAsset_id()).append(';');
        // Traced: the empty id falls back to 7, 1500 ms gives 1, 9999 ms gives 9, and the asset is
        // null. Then i-2 with 0 and 2000 ms gives 0-2 and asset a-1.
        assertEquals("7 1-9 null;i-2 0-2 a-1;", b.toString()); // an empty id falls back to the number; ms become whole seconds
    }

    @Test
    public void durationRowsFollowVideoLength() {
        // Each case is {video length in ms, expected row count, expected view type at row 2}. For
        // example, 20000 ms gives 5 rows with the 20 s type at row 2, while 19999 ms gives 4 rows
        // with 10 s there.
        int[][] cases = {{20000, 5, DurationAdapter.SECONDS_20}, {19999, 4, DurationAdapter.SECONDS_10}, {9999, 3, DurationAdapter.SECONDS_5}};
        for (int[] c : cases) {
            DurationAdapter adapter = new DurationAdapter(item -> true, c[0]);
            assertEquals(c[1], adapter.getItemCount());
            assertEquals(c[2], adapter.getItemViewType(2));
            // In every case the last row is the 5 s choice.
            assertEquals(DurationAdapter.SECONDS_5, adapter.getItemViewType(c[1] - 1));
        }
    }

    @Test
    public void actionRowsOutsideTheUsHaveNoPhone() {
        // The second argument selects the US row set: 8 rows with phone at position 2, against 7
        // rows where email moves up to position 2.
        ActionsAdapter us = new ActionsAdapter(item -> true, true), world = new ActionsAdapter(item -> true, false);
        assertEquals(8, us.getItemCount());
        assertEquals(7, world.getItemCount());
        assertEquals(ActionsAdapter.PHONE, actionAt(us, 2));
        assertEquals(ActionsAdapter.EMAIL, actionAt(world, 2));
        assertEquals(ActionsAdapter.LINKEDIN, actionAt(world, 6));
    }

    @Test
    public void transcodePercentFromProgressLines() {
        TranscodeService service = new TranscodeService();
        // 15 s of a 30000 ms video is 50. A line without a time gives 0, and so does a zero total
        // duration.
        assertEquals(50, service.getPercentFromProgress("frame=150 size=256kB time=00:00:15.00 bitrate= 139.8kbits/s", 30000));
        assertEquals(95, service.getPercentFromProgress("frame=19 time=00:00:01.90 bitrate= 9.2kbits/s", 2000));
        assertEquals(0, service.getPercentFromProgress("Press [q] to stop", 30000));
        assertEquals(0, service.getPercentFromProgress("time=00:00:15.00 bitrate=", 0));
    }

    @Test
    public void objectKeyComesFromTheBaseUrl() throws Exception {
        // The base URL puts {uuid} under a clips folder. The file turning up at clips/abc shows
        // the object key is derived from this URL.
        AppConfigManager.setNfuszData(new NfuszData("s", server.url() + "/nfusz/nfusz-videos/clips/{uuid}/", "k", "s", "nfusz-videos", server.url()));
        // Writes metadata.json into the app's files directory, where the enqueued upload reads it.
        new MetadataJson().createMetadataFile(app);
        UploadS3Service.enqueueWork(app, new Intent().putExtra(UploadS3Service.EXTRA_UUID, "abc")
                .putExtra(UploadS3Service.EXTRA_FILE_PATH, new File(app.getFilesDir(), "metadata.json").toURI().toString()));
        runJobs();
        HttpURLConnection[] got = new HttpURLConnection[1];
        waitFor(() -> (got[0] = connect("/nfusz/nfusz-videos/clips/abc/metadata.json")) != null);
        // Uploaded JSON must carry the application/json type and a no-cache header.
        assertEquals("application/json no-cache", got[0].getContentType() + " " + got[0].getHeaderField("Cache-Control"));
    }

    @Test
    public void uploadStateChangesDriveTheNotification() throws Exception {
        // clip() registers 2000 ms and 160x120 for this path, whatever ffmpeg wrote.
        File video = clip("clip.mp4", "testsrc=duration=1:size=160x120:rate=10");
        CreateVideoManager manager = new CreateVideoManager("abc", "nfusz_abc");
        manager.setSaved(true);
        App.dataManager.addObject(manager);
        synchronized (server) { // keeps the upload in flight while its listener is told of other states
            UploadS3Service.enqueueWork(app, new Intent().putExtra(UploadS3Service.EXTRA_FILE_PATH, video.getPath())
                    .putExtra(UploadS3Service.EXTRA_UUID, "abc").putExtra(UploadS3Service.EXTRA_IS_VIDEO, true));
            runJobs();
            // While the upload runs, the notification's first action offers Pause.
            assertEquals("Pause", action());
            // The private listener is read by reflection from the instance runJobs created, so
            // state changes can be fed to it directly.
            Field field = UploadS3Service.class.getDeclaredField("transferListener");
            field.setAccessible(true);
            TransferListener listener = (TransferListener) field.get(services.get(UploadS3Service.class.getName()));
            // PAUSED switches the action to Resume, IN_PROGRESS back to Pause, and CANCELED
            // removes the notification.
            listener.onStateChanged(1, TransferState.PAUSED);
            assertEquals("Resume", action());
            listener.onStateChanged(1, TransferState.IN_PROGRESS);
            assertEquals("Pause", action());
            listener.onStateChanged(1, TransferState.CANCELED);
            assertNull(action());
        }
        // the video's completion starts the upload of the saved video's metadata
        waitFor(() -> connect("/nfusz/nfusz-videos/videos/abc/metadata.json") != null);
    }

    @Test
    public void aFailedUploadTakesItsNotificationAwayAndStops() throws Exception {
        AppConfigManager.setNfuszData(new NfuszData("s", server.url() + "/nfusz/nfusz-videos/videos/{uuid}/", "k", "s", "nfusz-videos", "http://localhost:1"));
        UploadS3Service.enqueueWork(app, new Intent().putExtra(UploadS3Service.EXTRA_FILE_PATH, clip("clip.mp4", null).getPath())
                .putExtra(UploadS3Service.EXTRA_UUID, "abc").putExtra(UploadS3Service.EXTRA_IS_VIDEO, true));
        // No runJobs call here: waitFor drains the queue itself, and then the service must have
        // stopped itself with its notification gone.
        waitFor(() -> stopped(UploadS3Service.class));
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION));
    }

    // ------------------------------------------------------------ helpers

    /** A video made by ffmpeg in DCIM (text when source is null), with the length and size the host's media reader gives. */
    private static File clip(String name, String source) throws Exception {
        // Public DCIM, the folder the picker lists.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        // The null-source case writes plain text, so neither ffmpeg nor a real media reader could
        // parse it.
        if (source == null) Files.write(file.toPath(), "not a video".getBytes());
        else assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", source, file.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/ffmpeg-clip.log")).start().waitFor());
        // The shadow retriever returns only what is registered for a path. Every clip therefore
        // reports 2000 ms and 160x120, whatever its real content.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        return file;
    }

    /** Taps the only listed video and runs the transcode it starts. */
    private View pick(AddVideoActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rvVideos);
        // Requires exactly one listed video, so a stray file left in DCIM fails here.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Lets the click's posted work run; runJobs then runs the transcode that the click
        // enqueued.
        idle();
        runJobs();
        return activity.findViewById(R.id.add_video_container);
    }

    /** Picks the type of action, types its content and taps the video where it goes. */
    private static void place(View root, int type, String content, float x, float y) {
        RecyclerView rows = root.findViewById(R.id.rvActions);
        // Rows are matched by their tag, which holds the action type, as actionAt also reads it.
        for (int i = 0; i < rows.getChildCount(); i++) if ((Integer) rows.getChildAt(i).getTag() == type) rows.getChildAt(i).performClick();
        ((EditText) root.findViewById(R.id.etContent)).setText(content);
        View overlay = root.findViewById(R.id.overlay);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a single tap at (x, y) on the
        // overlay.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap timeout
    }

    private static void fillInfo(View root, String title) {
        // Moves to the info page when the title field is not yet shown, so callers can use this
        // from either page.
        if (root.findViewById(R.id.etTitle) == null) root.findViewById(R.id.bNext).performClick();
        idle();
        ((EditText) root.findViewById(R.id.etTitle)).setText(title);
        ((EditText) root.findViewById(R.id.etDescription)).setText("About " + title);
    }

    private static void pickerResult(Activity activity, Intent result) {
        // Answers the most recent activity started for a result with RESULT_OK and the given
        // extras.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle();
    }

    /** Opens the screen on a server's video, stored as the app's media list stores it. */
    /** Edits a video that is stored on the server only. */
    private AddVideoActivity open(String id) throws Exception {
        // Local assets are keyed as "video_" plus the server id.
        AddVideoActivity activity = Robolectric.buildActivity(AddVideoActivity.class,
                new Intent(app, AddVideoActivity.class).putExtra(AddVideoActivity.EXTRA_ASSET_KEY, "video_" + id)).setup().get();
        // Returns once the asset has arrived locally, or once the screen has given up and is
        // finishing.
        waitFor(() -> activity.isFinishing() || App.dataManager.getItem(Asset.class, "key", "video_" + id) != null);
        idle();
        return activity;
    }

    /** The calls to action of the metadata.json stored under the path. */
    private String actions(String path) {
        StringBuilder b = new StringBuilder();
        // Gives "type value" per interaction, joined by ", ".
        for (Interaction i : new Gson().fromJson(text(path + "metadata.json"), MetadataJson.class).getInteractions())
            b.append(b.length() > 0 ? ", " : "").append(i.getInteraction_type()).append(' ').append(i.getAttributes().getValue());
        return b.toString();
    }

    private int actionAt(ActionsAdapter adapter, int position) {
        // A themed parent, so the row layout can inflate its styled views.
        RecyclerView parent = new RecyclerView(new android.view.ContextThemeWrapper(app, R.style.AppTheme));
        parent.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder((com.renlenor.mybuilder.features.add_video.viewholders.ActionViewHolder) holder, position);
        // The row's tag holds the action type bound at that position.
        return (Integer) holder.itemView.getTag();
    }

    private String action() {
        Notification n = shadowOf(notifications).getNotification(NOTIFICATION);
        // The title of the first notification action, or null when no notification is posted.
        return n == null ? null : n.actions[0].title.toString();
    }

    private JsonObject serverAsset(String field, String value) {
        // A linear search that returns the first asset whose field matches, or null when there is
        // none.
        for (JsonElement e : server.db.getAsJsonArray("assets")) if (value.equals(s(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    private static String s(JsonObject o, String field) {
        // Null when the object or the field is absent, so callers can compare without checks.
        return o != null && o.has(field) ? o.get(field).getAsString() : null;
    }

    private HttpURLConnection connect(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            // Only a 200 counts. Any other code or exception gives null, which suits polling in
            // waitFor.
            return c.getResponseCode() == 200 ? c : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String text(String path) {
        try (InputStream in = connect(path).getInputStream()) {
            // The \A delimiter makes the whole stream one token. When connect returns null, the
            // failure is caught and null is returned.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean stopped(Class<?> service) {
        // False until runJobs has created the service, then true once it has stopped itself.
        return services.containsKey(service.getName()) && shadowOf(services.get(service.getName())).isStoppedBySelf();
    }

    /** Runs the enqueued work as the host would, on one service instance a class. */
    private void runJobs() throws Exception {
        // onHandleWork is protected, so it is made accessible by reflection.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        while (!Jobs.queue.isEmpty()) {
            // First in, first out. Work enqueued while a job runs is appended and drained in the
            // same loop.
            Object[] job = Jobs.queue.remove(0);
            if (!services.containsKey(job[0])) {
                @SuppressWarnings("unchecked")
                Class<JobIntentService> type = (Class<JobIntentService>) Class.forName((String) job[0]);
                services.put((String) job[0], Robolectric.buildService(type).create().get());
            }
            handle.invoke(services.get(job[0]), job[1]);
            // Lets main-thread callbacks posted by the job run before the next job starts.
            idle();
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until done, running any work enqueued meanwhile. */
    private void waitFor(BooleanSupplier done) throws Exception {
        // At most 200 rounds of a 50 ms sleep, so about 10 s of real time, plus the looper time
        // idled on each round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
            runJobs();
        }
        // Checked once more after the loop, so a timeout fails with "timed out" rather than
        // passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }
}
