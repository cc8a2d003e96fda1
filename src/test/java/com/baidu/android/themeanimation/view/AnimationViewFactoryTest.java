/*
 * Drives AnimationViewFactory through initPara, generateView and startAnimation on temporary cover
 * folders and judges the result by pixel and by listener events. cover writes four solid-colour
 * 16x9 PNG frames plus an optional cover.xml. play shows the view in an activity and stamps each
 * listener callback with the time since start. at advances the main looper 5 ms at a time against
 * the paused Choreographer, and shownColor draws the view and samples its centre pixel. reset
 * restores the Choreographer and ThemeConfig so no test's state reaches the next.
 */
package com.baidu.android.themeanimation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.android.themeanimation.util.ThemeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Plays cover folders the way BusinessManager does and watches the screen on a 5 ms clock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AnimationViewFactoryTest {

    /**
     * Frame i is solid COLORS[i]; the first test expects them shown in this order and then
     * wrapping back to red.
     */
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

    private final AnimationViewFactory factory = new AnimationViewFactory(RuntimeEnvironment.getApplication());
    private final List<String> events = new ArrayList<String>();
    /**
     * Uptime when startAnimation was called; now() measures from it.
     */
    private long started;

    @Before
    public void frameByFrame() {
        // Otherwise Robolectric runs every animation frame at once.
        ShadowChoreographer.setPaused(true);
        // With a frame every 5 ms, each idleFor step in at covers at most one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(5));
    }

    @After
    public void reset() {
        ShadowChoreographer.reset();
        // Re-initialises ThemeConfig with blank metrics and null values after each test.
        ThemeConfig.getInstance().init(new DisplayMetrics(), null, null, null);
    }

    /** A cover folder with frames cover_0.png.. in COLORS and the given description. */
    private String cover(String xml) throws Exception {
        File dir = Files.createTempDirectory("cover").toFile();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            frame.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "cover_" + i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // null writes no cover.xml, giving a folder that has frames but no description.
        if (xml != null) {
            Files.write(new File(dir, "cover.xml").toPath(), xml.getBytes("UTF-8"));
        }
        return dir.getPath();
    }

    /** As BusinessManager and HomeActivity do it: initPara, generateView, startAnimation, on screen. */
    private View play(String folder) {
        factory.initPara(folder);
        View view = factory.generateView();
        // Stamped just before startAnimation, so a start callback made right away reads "start@0".
        started = SystemClock.uptimeMillis();
        factory.startAnimation(new AnimListener() {
            public void onAnimationStart() { events.add("start@" + now()); }
            public void onAnimationRepeat() { events.add("repeat@" + now()); }
            public void onAnimationEnd() { events.add("end@" + now()); }
        });
        // A null view is returned without building an activity, which is what the negative test
        // checks.
        if (view != null) {
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        }
        return view;
    }

    private long now() {
        return SystemClock.uptimeMillis() - started;
    }

    /** Runs the clock to ms after the start, a frame (5 ms) at a time as a screen would. */
    private void at(long ms) {
        while (now() < ms) {
            // Steps of min(5, remaining): starting from 0, at(12) idles 5, 5 and then 2 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(5, ms - now())));
        }
    }

    private int shownColor(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Samples the centre pixel; under NATIVE graphics mode this is the colour actually drawn.
        return screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void coverShowsItsFramesInOrderForTheirTimesAndReportsStartAndEnd() throws Exception {
        // The times rise by 150 and the test expects a change every 150 ms, so under timeType 1
        // they act as cumulative end times; oneShot false lets the cycle start over.
        View view = play(cover("<Animation><SourcesAnimation oneShot=\"false\" timeType=\"1\">"
                + "<Source src=\"cover_0.png\" time=\"150\"/><Source src=\"cover_1.png\" time=\"300\"/>"
                + "<Source src=\"cover_2.png\" time=\"450\"/><Source src=\"cover_3.png\" time=\"600\"/>"
                + "</SourcesAnimation></Animation>"));
        assertNotNull(view);
        List<String> shown = new ArrayList<String>();
        int last = 0;
        // Samples every 5 ms up to 700 ms and keeps only colour changes; last starts at 0, so the
        // first red sample counts as a change at 5 ms.
        for (long t = 5; t <= 700; t += 5) {
            at(t);
            int color = shownColor(view);
            if (color != last) {
                shown.add(Integer.toHexString(color) + "@" + t);
                last = color;
            }
        }
        // Each frame shows for its 150 ms, give or take the frame clock.
        assertEquals(5, shown.size());
        for (int i = 0; i < shown.size(); i++) {
            String[] change = shown.get(i).split("@");
            assertEquals(shown.toString(), Integer.toHexString(COLORS[i % COLORS.length]), change[0]);
            // Change i must land within 20 ms of i * 150: 0, 150, 300, 450 and 600.
            assertEquals(shown.toString(), i * 150, Integer.parseInt(change[1]), 20);
        }
        String yellowAt = shown.get(3).split("@")[1], redAgainAt = shown.get(4).split("@")[1];
        assertEquals("start@0", events.get(0));
        assertEquals(events.toString(), 3, events.size());
        // The substrings strip "end@" (4 characters) and "repeat@" (7). So the second event must
        // be end, within 5 ms of yellow appearing, and the third must be repeat, within 5 ms of
        // red returning.
        assertEquals(Long.parseLong(yellowAt), Long.parseLong(events.get(1).substring(4)), 5);
        assertEquals(Long.parseLong(redAgainAt), Long.parseLong(events.get(2).substring(7)), 5);
    }

    @Test
    public void fadeKeepsItsKeyframeTimesBeforeAHeldEnd() throws Exception {
        // Alpha goes from 0 to 255 over 800 ms and then holds until 2000000 ms; the test expects
        // 0.5 halfway, at 400 ms, and exactly 1 after the last rising keyframe.
        View view = play(cover("<Animation><SourcesAnimation><Source src=\"cover_0.png\" time=\"2000000\"/>"
                + "</SourcesAnimation><AlphaAnimation><Alpha a=\"0\" time=\"0\"/><Alpha a=\"255\" time=\"800\"/>"
                + "<Alpha a=\"255\" time=\"2000000\"/></AlphaAnimation></Animation>"));
        at(400);
        assertEquals(0.5f, view.getAlpha(), 0.05f);
        at(900);
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void anAnimationWithoutKeyFramesLeavesTheFramesPlaying() throws Exception {
        // The rotation keyframes change nothing and AlphaAnimation has none, yet the first frame
        // must still be drawn at 100 ms.
        View view = play(cover("<Animation><SourcesAnimation><Source src=\"cover_0.png\" time=\"2000000\"/>"
                + "</SourcesAnimation><RotationAnimation><Rotation angle=\"0\" time=\"0\"/>"
                + "<Rotation angle=\"0\" time=\"500\"/></RotationAnimation><AlphaAnimation/></Animation>"));
        assertNotNull(view);
        at(100);
        assertEquals(Integer.toHexString(COLORS[0]), Integer.toHexString(shownColor(view)));
    }

    @Test
    public void folderWithoutAUsableDescriptionGivesNoView() throws Exception {
        String missing = new File(cover(null), "gone").getPath();
        // Each gives no view: a path that does not exist, a folder with no cover.xml, truncated
        // XML, a non-numeric time, and a description with no SourcesAnimation.
        String[] folders = { missing, cover(null), cover("<Animation><SourcesAnimation"),
                cover("<Animation><SourcesAnimation><Source src=\"cover_0.png\" time=\"soon\"/></SourcesAnimation></Animation>"),
                cover("<Animation><AlphaAnimation><Alpha a=\"0\" time=\"0\"/><Alpha a=\"255\" time=\"800\"/></AlphaAnimation></Animation>") };
        for (String folder : folders) {
            assertNull(folder, play(folder));
            // reset between folders so one attempt's state does not carry into the next.
            factory.reset();
        }
        // No failed folder may report any listener event.
        assertEquals("[]", events.toString());
    }
}
