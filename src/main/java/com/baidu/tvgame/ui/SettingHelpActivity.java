/*
 * Shows a swipeable set of help pictures, with a row of dots beneath that tracks the selected one.
 * When TVGameManager reports a positive picture count, the pictures load by URL into
 * NetworkImageViews. Otherwise the bundled baidu_gamepad_pics resource array supplies the default
 * images and the dot count. When onResume finds no pictures, a self-reposting handler message
 * re-applies the cached config every 3 seconds; once pictures appear it rebuilds the dots and
 * swaps in a fresh adapter. Gallery selection changes flip the matching dot and send an analytics
 * event with the 1-based picture number.
 */
package com.baidu.tvgame.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.business.BusinessManager;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.ui.widget.SnapshotGallery;

public class SettingHelpActivity extends BaseActivity {

    private RelativeLayout rootLayout;

    private LinearLayout indicatorLayout;

    /**
     * Number of bundled default pictures, read once from the application's resources when the
     * activity is constructed; it is the fallback size for both the dot row and the adapter.
     */
    private final int count = TVGameApplication.getApplication().getResources()
            .getStringArray(R.array.baidu_gamepad_pics).length;

    private SnapshotGallery gallery;

    private SnapshotAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((TextView) findViewById(R.id.textView)).setText(getResources().getString(
                R.string.help_title));
        rootLayout = (RelativeLayout) findViewById(R.id.helpRoot);
        gallery = (SnapshotGallery) findViewById(R.id.snapshot_gallery);
        adapter = new SnapshotAdapter();
        gallery.setAdapter(adapter);
        gallery.setListener(galleryListener);
        // Reports the first picture as viewed using a 1-based number, matching the position + 1
        // that onItemSelected sends later.
        EventTracker.trackValueEvent010526(String.valueOf(1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A zero or negative count starts the polling loop in handler; onPause cancels it, so it
        // starts again on each resume until pictures arrive.
        if (TVGameManager.getInstance().getPictureCount() <= 0) {
            handler.sendEmptyMessage(0x1111);
        }
        buildIndicators();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null drops every pending message, so a queued 0x1111 poll cannot run while the
        // activity is paused.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called from onResume and again when polling finds pictures, so it reuses the layout, clears
     * its old dots and detaches it first; re-adding a view that still has a parent would make
     * addView throw.
     */
    private void buildIndicators() {
        if (indicatorLayout == null) {
            indicatorLayout = new LinearLayout(getApplicationContext());
        }
        indicatorLayout.removeAllViews();
        ValueUtils.removeFromParent(indicatorLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.snapshot_gallery);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.help_indicator_margin_top), 0, 0);
        indicatorLayout.setLayoutParams(params);
        indicatorLayout.setFocusable(false);
        int dotCount = count;
        // With three bundled pictures and a manager count of 5 the row gets 5 dots; with a count
        // of 0 or -1 it falls back to 3.
        if (TVGameManager.getInstance().getPictureCount() > 0) {
            dotCount = TVGameManager.getInstance().getPictureCount();
        }
        for (int i = 0; i != dotCount; i++) {
            ImageView dot = new ImageView(getApplicationContext());
            dot.setImageResource(R.drawable.help_dot_drawable);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(getResources().getDimensionPixelSize(R.dimen.help_indicator_margin), 0, 0, 0);
            // Only the first dot has no left margin, so the spacing falls between dots and not
            // before the row.
            if (i == 0) {
                p.setMargins(0, 0, 0, 0);
            }
            dot.setLayoutParams(p);
            dot.setSelected(false);
            indicatorLayout.addView(dot, -1);

        }
        rootLayout.addView(indicatorLayout, -1);
        // The first dot starts selected to match the gallery's initial position 0; the listener
        // moves the selection from there.
        indicatorLayout.getChildAt(0).setSelected(true);
    }

    /**
     * Keeps the dot at each position in step with the gallery; each position must be a valid child
     * index of indicatorLayout.
     */
    private SnapshotGallery.SelectionListener galleryListener = new SnapshotGallery.SelectionListener() {

        @Override
        public void onItemDeselected(int position) {
            indicatorLayout.getChildAt(position).setSelected(false);
        }

        @Override
        public void onItemSelected(int position) {
            EventTracker.trackValueEvent010526(String.valueOf(position + 1));
            indicatorLayout.getChildAt(position).setSelected(true);
        }
    };

    private class SnapshotAdapter extends BaseAdapter {

        private class ViewHolder {
            NetworkImageView image;
        }

        @Override
        public int getCount() {
            // -1 falls back to the bundled count; any other value, including 0, is returned
            // unchanged.
            int picCount = TVGameManager.getInstance().getPictureCount();
            if (picCount == -1) {
                picCount = count;
            }
            return picCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewParent) {
            ViewHolder holder = null;
            // A recycled view is reused only if it is a NetworkImageView, whose tag holds the
            // ViewHolder set when it was inflated.
            if (convertView instanceof NetworkImageView) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(SettingHelpActivity.this).inflate(
                        R.layout.help_snapshot_image, null);
                convertView.setLayoutParams(new Gallery.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.help_picture_width),
                        getResources().getDimensionPixelSize(R.dimen.help_picture_height)));
                holder = new ViewHolder();
                holder.image = (NetworkImageView) convertView.findViewById(R.id.app_detail_gallery_snapshot);
                // The default image is chosen by the position at inflation time, and the
                // TypedArray is recycled right after the read, as that class requires.
                TypedArray defaultPic = getResources().obtainTypedArray(R.array.baidu_gamepad_pics);
                holder.image.setDefaultImageResId(defaultPic.getResourceId(position, 0));
                defaultPic.recycle();
                convertView.setTag(holder);
            }
            // A remote URL is set only when the manager has pictures; otherwise the default image
            // stays.
            if (TVGameManager.getInstance().getPictureCount() > 0) {
                holder.image.setImageUrl(TVGameManager.getInstance().getPictureUrl(position),
                        TVGameApplication.imageLoader);
            }
            return convertView;
        }
    }

    /**
     * Handler(Callback) binds to the looper of the thread constructing the activity, the main
     * thread, so the callback may touch views directly.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0x1111:
                Logger.debug("settinghelp: handleMessage: ", "enter");
                BusinessManager.getInstance().applyCachedConfig();
                if (TVGameManager.getInstance().getPictureCount() > 0) {
                    Logger.debug("settinghelp: handleMessage: ", ">0");
                    buildIndicators();
                    // replace the adapter so the gallery reloads its items
                    gallery.setAdapter(null);
                    gallery.setAdapter(new SnapshotAdapter());
                    // Once pictures are found, any further queued polls are dropped.
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // Retries after 3000 ms; the loop ends only when pictures appear or when
                    // onPause clears the queue.
                    handler.sendEmptyMessageDelayed(0x1111, 3000);
                }
                break;
            default:
                break;
            }
            // Returning false lets Handler.handleMessage run too, which this Handler does not
            // override.
            return false;
        }
    });
}
