/*
 * Releases a MediaPlayer when playback finishes and clears the layout's player field, so the
 * layout's next sound starts a new player.
 */
package com.baidu.android.themeanimation.element;

import android.media.MediaPlayer;

class SoundCompletionListener
        implements
        android.media.MediaPlayer.OnCompletionListener {

    final UnlockerLayout layout;

    SoundCompletionListener(UnlockerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        layout.player = null;
    }

}
