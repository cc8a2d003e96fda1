package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.baidu.tvgame.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class BaiduGamePadActivityTest {

    /** The dots below the pictures, "o" for the one lit: the screen adds their row last. */
    static String dots(Activity screen) {
        ViewGroup root = (ViewGroup) screen.findViewById(R.id.helpRoot);
        ViewGroup row = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            dots.append(row.getChildAt(i).isSelected() ? 'o' : '.');
        }
        return dots.toString();
    }

    /** A key of the remote control. */
    static void press(Activity screen, int keyCode) {
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            screen.dispatchKeyEvent(new KeyEvent(action, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bundledPicturesPageWithTheDpadAndTheDotsFollow() {
        BaiduGamePadActivity screen = Robolectric.buildActivity(BaiduGamePadActivity.class).setup().get();
        assertEquals("o..", dots(screen));
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The pictures' animations played to their end, as the window's frames would: the gallery
        // dims those beside the selected one to half, so their own alpha stays whole.
        ViewGroup gallery = (ViewGroup) screen.findViewById(R.id.snapshot_gallery);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            Animation animation = gallery.getChildAt(i).getAnimation();
            if (animation != null) {
                long now = AnimationUtils.currentAnimationTimeMillis();
                animation.getTransformation(now, new Transformation());
                animation.getTransformation(now + animation.getDuration(), new Transformation());
            }
        }
        for (int i = 0; i < gallery.getChildCount(); i++) {
            assertEquals(1f, gallery.getChildAt(i).getAlpha(), 0f);
        }
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("..o", dots(screen));
        press(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(".o.", dots(screen));
    }
}
