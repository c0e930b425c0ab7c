/*
 * Starts the app's launcher activity under Robolectric, waits until the news feed has items, then
 * saves a drawn screenshot and the texts of every shown TextView under target/. A local ApiServer
 * is started only when no api.url property is given. Otherwise LocalServers.point sends the stored
 * settings to that address instead. Either way the settings are in place before the activity is
 * created.
 */
package com.renlenor.mybuilder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlenor.mybuilder.features.app_launch.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app's launcher activity under Robolectric against the API replacement
 * (in this JVM, or the one at -Dapi.url) and writes target/screenshot.png and target/visible-texts.txt.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("api.url");
        // server stays null when api.url is set, so only a server started here is stopped at the
        // end.
        ApiServer server = url == null ? LocalServers.start() : null;
        if (url != null) LocalServers.point(url);
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        View root = activity.getWindow().getDecorView();
        RecyclerView feed = root.findViewById(R.id.news_feed_recycler_view);
        // The feed loads on other threads. await idles the main looper between polls so the
        // adapter can receive its items. It gives up quietly after about ten seconds and leaves
        // the final assertion to report an empty feed.
        LocalServers.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // Runs any work still queued on the main thread, so the drawing below shows the loaded
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        try (PrintWriter out = new PrintWriter("target/visible-texts.txt", "UTF-8")) {
            out.print(texts);
        }
        System.out.println("Wrote target/screenshot.png and target/visible-texts.txt:\n" + texts);
        if (server != null) server.stop();
        // The assertion comes after the files are written, so a screenshot and text dump exist
        // even when the feed stayed empty.
        assertTrue("the feed shows messages", feed.getAdapter().getItemCount() > 0);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not shown is skipped together with its whole subtree, so texts inside
        // hidden containers are left out; empty TextViews add no line.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
