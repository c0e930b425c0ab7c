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
        log("videos: " + videos.getAdapter().getItemCount());
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        TrimViewModel trim = ViewModelProviders.of(activity).get(TrimViewModel.class);
        String uuid = trim.getMUuid();
        runJobs();
        waitFor(() -> App.dataManager.getItem(com.renlenor.mybuilder.features.add_video.models.CreateVideoManager.class, "id", uuid).isTranscoded());
        log("transcoded: " + new File(activity.getFilesDir(), uuid + ".mp4").length());

        View root = activity.findViewById(R.id.add_video_container);
        place(root, ActionsAdapterRow.WEBSITE, "https://shop.example.com", 40, 30);
        place(root, ActionsAdapterRow.EMAIL, "jane@example.com", 80, 60);
        root.findViewById(R.id.bNext).performClick();
        idle();

        Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.add_video_container);
        log("fragment: " + info);
        ((EditText) root.findViewById(R.id.etTitle)).setText("My clip");
        ((EditText) root.findViewById(R.id.etDescription)).setText("Two seconds");
        App.dataManager.addObject(new Language("fr", "Français"));
        info.onActivityResult(1300, Activity.RESULT_OK, new Intent().putExtra("market", new MarketHelper("2", "Canada", null))
                .putExtra("tool_language_id", "fr"));
        idle();
        root.findViewById(R.id.bSave).performClick();
        idle();
        log("finishing: " + activity.isFinishing());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (server) {
            runJobs();
            log("n1: " + describe(nm));
            shadowOf(nm).getNotification(UploadNotification.NOTIFICATION_ID).actions[0].actionIntent.send();
            idle();
            runJobs();
            waitFor(() -> "Resume".equals(String.valueOf(shadowOf(nm).getNotification(UploadNotification.NOTIFICATION_ID).actions[0].title)));
            log("n2: " + describe(nm));
        }
        Thread.sleep(500);
        idle();
        log("n3: " + describe(nm));
        shadowOf(nm).getNotification(UploadNotification.NOTIFICATION_ID).actions[0].actionIntent.send();
        idle();
        runJobs();
        log("n4: " + describe(nm));
        waitFor(() -> Jobs.queue.size() > 0);
        log("queue: " + Jobs.queue.size() + " " + describe(nm));
        runJobs();
        waitFor(() -> asset(uuid) != null);
        log("asset: " + asset(uuid));
        log("metadata: " + get("/nfusz/nfusz-videos/videos/" + uuid + "/metadata.json"));
        log("n5: " + describe(nm));

        // edit
        com.renlenor.mybuilder.data.remote.Asset stored = new Gson().fromJson(asset(uuid).toString().replace("{base}", server.url()), com.renlenor.mybuilder.data.remote.Asset.class);
        App.dataManager.addObject(stored);
        AddVideoActivity edit = Robolectric.buildActivity(AddVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddVideoActivity.class)
                .putExtra(AddVideoActivity.EXTRA_ASSET_KEY, stored.getKey())).setup().get();
        idle();
        View root2 = edit.findViewById(R.id.add_video_container);
        RecyclerView story = root2.findViewById(R.id.rvStory);
        waitFor(() -> story.getAdapter().getItemCount() == 2);
        log("story: " + story.getAdapter().getItemCount());
        root2.findViewById(R.id.bNext).performClick();
        idle();
        EditText title = root2.findViewById(R.id.etTitle);
        waitFor(() -> title.getText().length() > 0);
        log("edit title: " + title.getText() + " delete visible " + root2.findViewById(R.id.delete).getVisibility());
        title.setText("My clip, edited");
        root2.findViewById(R.id.bSave).performClick();
        idle();
        log("edit queue: " + Jobs.queue.size());
        runJobs();
        waitFor(edit::isFinishing);
        Thread.sleep(300);
        idle();
        log("edited: " + edit.isFinishing() + " " + asset(uuid));
        log("metadata: " + get("/nfusz/nfusz-videos/videos/" + uuid + "/metadata.json"));
        log("managers: " + App.dataManager.getAll(com.renlenor.mybuilder.features.add_video.models.CreateVideoManager.class).size());

        // delete
        AddVideoActivity del = Robolectric.buildActivity(AddVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddVideoActivity.class)
                .putExtra(AddVideoActivity.EXTRA_ASSET_KEY, stored.getKey())).setup().get();
        idle();
        View root3 = del.findViewById(R.id.add_video_container);
        root3.findViewById(R.id.bNext).performClick();
        idle();
        root3.findViewById(R.id.delete).performClick();
        waitFor(del::isFinishing);
        log("deleted: " + del.isFinishing() + " " + asset(uuid) + " local removed " + App.dataManager.getItem(com.renlenor.mybuilder.data.remote.Asset.class, "key", stored.getKey()).isRemoved());
    }

    private static String describe(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(UploadNotification.NOTIFICATION_ID);
        if (n == null) return "none";
        StringBuilder b = new StringBuilder(n.extras.getString(Notification.EXTRA_TEXT) + " " + n.extras.getInt(Notification.EXTRA_PROGRESS));
        if (n.actions != null) for (Notification.Action a : n.actions) b.append(" [").append(a.title).append("]");
        return b.toString();
    }

    interface ActionsAdapterRow {
        int WEBSITE = 0;
        int EMAIL = 3;
    }

    private void place(View root, int type, String content, float x, float y) {
        RecyclerView rows = root.findViewById(R.id.rvActions);
        log("rows " + rows.getAdapter().getItemCount() + " children " + rows.getChildCount() + " " + rows.getWidth() + "x" + rows.getHeight() + " root " + root.getWidth() + "x" + root.getHeight() + " frag " + ((androidx.fragment.app.FragmentActivity) root.getContext()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ((Integer) row.getTag() == type) row.performClick();
        }
        ((EditText) root.findViewById(R.id.etContent)).setText(content);
        View overlay = root.findViewById(R.id.overlay);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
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
            log("job: " + job[0] + " " + ((Intent) job[1]).getExtras());
            handle.invoke(service, job[1]);
            idle();
        }
    }

    static void log(Object o) {
        try (java.io.FileWriter w = new java.io.FileWriter("/tmp/addvideo.log", true)) {
            w.write(System.currentTimeMillis() % 100000 + " " + o + "\n");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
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
