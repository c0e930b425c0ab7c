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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.LocalServers;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.features.add_video.models.MetadataJson;
import com.renlenor.mybuilder.features.add_video.viewmodels.TrimViewModel;
import com.renlenor.mybuilder.features.localization_settings.Language;
import com.renlenor.mybuilder.helpers.MarketHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddVideoTest.Jobs.class)
public class AddVideoTest {

    /** The host's job scheduler, which keeps the work that JobIntentService.enqueueWork hands it, for runJobs(). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> queue = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queue.add(new Object[]{job.getService().getClassName(), work.getIntent()});
            return super.enqueue(job, work);
        }
    }

    private ApiServer server;
    private final Map<String, JobIntentService> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        Jobs.queue.clear();
        server = LocalServers.start();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // gives Picasso its context, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addVideo() throws Exception {
        File clip = clip("clip.mp4");
        ActivityController<AddVideoActivity> controller = Robolectric.buildActivity(AddVideoActivity.class).setup();
        AddVideoActivity activity = controller.get();
        idle();
        RecyclerView videos = activity.findViewById(R.id.rvVideos);
        System.out.println("videos: " + videos.getAdapter().getItemCount());
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        TrimViewModel trim = ViewModelProviders.of(activity).get(TrimViewModel.class);
        String uuid = trim.getMUuid();
        runJobs();
        waitFor(() -> App.dataManager.getItem(com.renlenor.mybuilder.features.add_video.models.CreateVideoManager.class, "id", uuid).isTranscoded());
        System.out.println("transcoded: " + new File(activity.getFilesDir(), uuid + ".mp4").length());

        View root = activity.findViewById(R.id.add_video_container);
        place(root, ActionsAdapterRow.WEBSITE, "https://shop.example.com", 40, 30);
        place(root, ActionsAdapterRow.EMAIL, "jane@example.com", 80, 60);
        root.findViewById(R.id.bNext).performClick();
        idle();

        Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.add_video_container);
        System.out.println("fragment: " + info);
        ((EditText) root.findViewById(R.id.etTitle)).setText("My clip");
        ((EditText) root.findViewById(R.id.etDescription)).setText("Two seconds");
        App.dataManager.addObject(new Language("fr", "Français"));
        info.onActivityResult(1300, Activity.RESULT_OK, new Intent().putExtra("market", new MarketHelper("2", "Canada", null))
                .putExtra("tool_language_id", "fr"));
        idle();
        root.findViewById(R.id.bSave).performClick();
        idle();
        System.out.println("finishing: " + activity.isFinishing());
        runJobs();
        waitFor(() -> Jobs.queue.size() > 0);
        System.out.println("queue: " + Jobs.queue.size());
        runJobs();
        waitFor(() -> asset(uuid) != null);
        System.out.println("asset: " + asset(uuid));
        System.out.println("metadata: " + get("/nfusz/nfusz-videos/videos/" + uuid + "/metadata.json"));
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("notification: " + n.extras);
    }

    interface ActionsAdapterRow {
        int WEBSITE = 0;
        int EMAIL = 3;
    }

    private void place(View root, int type, String content, float x, float y) {
        RecyclerView rows = root.findViewById(R.id.rvActions);
        System.out.println("rows " + rows.getAdapter().getItemCount() + " children " + rows.getChildCount() + " " + rows.getWidth() + "x" + rows.getHeight() + " root " + root.getWidth() + "x" + root.getHeight() + " frag " + ((androidx.fragment.app.FragmentActivity) root.getContext()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ((Integer) row.getTag() == type) row.performClick();
        }
        ((EditText) root.findViewById(R.id.etContent)).setText(content);
        View overlay = root.findViewById(R.id.overlay);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private JsonObject asset(String uuid) {
        for (JsonElement e : server.db.getAsJsonArray("assets"))
            if (e.getAsJsonObject().has("nfusz_id") && uuid.equals(e.getAsJsonObject().get("nfusz_id").getAsString()))
                return e.getAsJsonObject();
        return null;
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A short video made with ffmpeg in DCIM, with the length and size the host's media reader reports. */
    private static File clip(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                file.getPath()).redirectErrorStream(true).redirectOutput(new File("target/ffmpeg-clip.log")).start();
        assertEquals(0, p.waitFor());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        return file;
    }

    /** Runs the enqueued work as the host would, one service instance a class. */
    private void runJobs() throws Exception {
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        while (!Jobs.queue.isEmpty()) {
            Object[] job = Jobs.queue.remove(0);
            JobIntentService service = services.get(job[0]);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<JobIntentService> type = (Class<JobIntentService>) Class.forName((String) job[0]);
                service = Robolectric.buildService(type).create().get();
                services.put((String) job[0], service);
            }
            System.out.println("job: " + job[0] + " " + ((Intent) job[1]).getExtras());
            handle.invoke(service, job[1]);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
