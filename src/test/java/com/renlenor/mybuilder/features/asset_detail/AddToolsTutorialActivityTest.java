/*
 * Opens the tools tutorial in both of its modes through the same static starters that callers use,
 * then reads its pager pages, dot indicator, auto-advance and closing behaviour. Each page is
 * reduced to a "title|description|colour" string by reading its views and the top-left pixel of
 * its image, so the pages can be compared as plain lists. Auto-advance is timed in real wall-clock
 * time: the helper sleeps and then drains the main looper until the wanted page is showing.
 * Screenshots of each mode are written as PNG files under target/.
 */
package com.renlenor.mybuilder.features.asset_detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.ThemeManager;
import com.renlenor.mybuilder.features.terms_conditions.adapters.PolicyAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels, which pages() needs to read the image colour and
 * screenshot() needs to draw the decor view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddToolsTutorialActivityTest {

    @Test
    public void eachModeShowsItsPagesWithDotsInTheAccentColour() throws Exception {
        for (boolean brightool : new boolean[]{false, true}) {
            AddToolsTutorialActivity activity = open(brightool);
            CirclePageIndicator dots = activity.findViewById(R.id.indicator);
            // The brightool mode has three pages and the add-tools mode has four, and both start
            // on the first page.
            assertEquals(brightool ? 3 : 4, dots.getPageCount());
            assertEquals(0, dots.getCurrentPage());
            assertEquals(Color.parseColor(ThemeManager.ACCENT_COLOR()), dots.getFillColor());
            assertEquals(brightool ? "What is a Brightool?" : "Add a tool", pages(activity).get(0).split("\\|")[0]);
            // FileOutputStream throws if target/ does not exist, so the test needs that directory
            // to be present.
            screenshot(activity, brightool ? "target/tutorial-brightool.png" : "target/tutorial-add-tools.png");
        }
    }

    @Test
    public void advancesEvery2500msUntilTheUserDrags() throws Exception {
        AddToolsTutorialActivity activity = open(false);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        CirclePageIndicator dots = activity.findViewById(R.id.indicator);
        // The first advance can take up to 5300 ms to be seen, so that wait is longer than one
        // interval.
        wait(5300, pager, 1);
        long shown = System.currentTimeMillis();
        // Measured from the first advance, the second must arrive 2500 ms later, give or take 200
        // ms.
        wait(2700, pager, 2);
        assertEquals(2500, System.currentTimeMillis() - shown, 200);
        assertEquals(2, dots.getCurrentPage());
        // A fake drag counts as the user touching the pager; from then on no advance may happen.
        assertTrue(pager.beginFakeDrag());
        // Page 3 never comes, so this waits the full 2700 ms, longer than one interval, before
        // checking that the pager stayed on page 2.
        wait(2700, pager, 3);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void gotItCloses() {
        AddToolsTutorialActivity activity = open(false);
        activity.findViewById(R.id.got_it_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToTheFragmentInRIdFragmentElseCloses() {
        AddToolsTutorialActivity activity = open(true);
        Fragment page = AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.FIRST, false);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment, page).commitNow();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageChoiceByTypeAndMode() {
        assertEquals(Arrays.asList(
                "Add a tool|Record a video or pick one from your device to add it to your tools.|e53935",
                "Give it a title|Add a title and a description so your contacts know what it is about.|fb8c00",
                "Add actions|Place calls to action on the video, such as a link, a call or an email.|43a047",
                "Share|Share your new tool with your contacts from the media list.|1e88e5"), pages(open(false)));
        AddToolsTutorialActivity activity = open(true);
        assertEquals(Arrays.asList(
                "What is a Brightool?|Brightools are videos with calls to action your viewers can tap.|8e24aa",
                "Actions|Place actions on the video where your viewers should tap them.|43a047",
                "Share it|Send your Brightool to your contacts and see who taps.|00acc1"), pages(activity));
        // The add-tools third image sits off the left edge in both modes.
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.padding_default);
        assertEquals(padding, page(activity, 1).findViewById(R.id.image).getPaddingLeft());
        // The Brightool tutorial has no fourth page: such a page stays as inflated.
        Fragment fourth = AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.FOURTH, true);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment, fourth).commitNow();
        assertEquals("", ((TextView) fourth.getView().findViewById(R.id.compose_title)).getText().toString());
        assertEquals(View.GONE, fourth.getView().findViewById(R.id.image).getVisibility());
    }

    /**
     * Starting from a plain activity and reusing the intent it launched makes the tutorial receive
     * the same extras the static starters put in.
     */
    private static AddToolsTutorialActivity open(boolean brightool) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        if (brightool) AddToolsTutorialActivity.startBrightoolsQuickTip(caller);
        else AddToolsTutorialActivity.startAddToolsQuickTip(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(AddToolsTutorialActivity.class, intent).setup().get();
    }

    private static View page(Activity activity, int position) {
        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // The pager's adapter is a PolicyAdapter whose getItem returns the page fragment, whose
        // view is then read.
        return ((PolicyAdapter) adapter).getItem(position).getView();
    }

    /** Each page as "title|description|image colour". */
    private static List<String> pages(Activity activity) {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount(); i++) {
            View page = page(activity, i);
            ImageView image = page.findViewById(R.id.image);
            // Only the pixel at (0,0) is read, so a page's image is taken to be filled with one
            // colour.
            int colour = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
            pages.add(((TextView) page.findViewById(R.id.compose_title)).getText() + "|"
                    + ((TextView) page.findViewById(R.id.compose_description)).getText() + "|"
                    + String.format("%06x", colour & 0xffffff) + (image.getVisibility() == View.VISIBLE ? "" : " hidden"));
        }
        return pages;
    }

    /** Lets the auto-advance run for up to ms, stopping early once the pager shows the page. */
    private static void wait(long ms, ViewPager pager, int page) throws InterruptedException {
        // Stops at the deadline or as soon as the pager shows the page, whichever comes first; it
        // does not fail on timeout, so callers assert after it.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && pager.getCurrentItem() != page; ) {
            // A real sleep is needed because the advance follows wall-clock time; idle then runs
            // whatever has been posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
