/*
 * Shows a help screen of gamepad pictures in a SnapshotGallery, with a row of indicator dots
 * centred below it. The baidu_gamepad_pics array is the single source for both the picture count
 * in SnapshotAdapter and the dot count in buildIndicators, so gallery positions and dot indexes
 * line up one to one. onCreate wires the adapter and selectionListener and reports the first
 * picture. Each onResume rebuilds the dots and lights the current one. After that, the listener
 * moves the lit dot as the selection changes and reports each newly selected picture.
 */
package com.baidu.tvgame.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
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
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.ui.widget.SnapshotGallery;

public class BaiduGamePadActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private SnapshotGallery snapshotGallery;
    private LinearLayout indicatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        TextView titleText = (TextView) findViewById(R.id.textView);
        titleText.setText(getResources().getString(R.string.setting_baidupad_title));

        rootLayout = (RelativeLayout) findViewById(R.id.helpRoot);

        snapshotGallery = (SnapshotGallery) findViewById(R.id.snapshot_gallery);

        SnapshotAdapter adapter = new SnapshotAdapter();
        snapshotGallery.setAdapter(adapter);

        snapshotGallery.setListener(selectionListener);
        
        // Picture numbers sent to the tracker are one-based, matching the position + 1 the
        // listener sends, so "1" stands for the first picture.
        EventTracker.trackValueEvent010130(String.valueOf(1));
    }

    @Override
    protected void onResume() {
        super.onResume();

        buildIndicators();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void buildIndicators() {
        // The same LinearLayout is reused across resumes and emptied first, so repeated resumes
        // never stack extra dots.
        if (indicatorLayout == null) {
            indicatorLayout = new LinearLayout(getApplicationContext());
        }
        indicatorLayout.removeAllViews();

        // It is detached from its old parent because the addView call at the end would fail if the
        // layout still had one from the previous resume.
        ValueUtils.removeFromParent(indicatorLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.snapshot_gallery);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.help_indicator_margin_top), 0, 0);
        indicatorLayout.setLayoutParams(layoutParams);
        indicatorLayout.setFocusable(false);
        
        // One dot per picture; the array is looked up again on each test of the loop.
        for (int i = 0; i != getResources().getStringArray(R.array.baidu_gamepad_pics).length; ++i) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageResource(R.drawable.help_dot_drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot gets a left margin to space it from the previous one. The first dot's
            // margin is reset to zero, so the row's width is exactly dots plus gaps and centres
            // evenly.
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.help_indicator_margin), 0, 0, 0);
            if (i == 0) {
                params.setMargins(0, 0, 0, 0);
            }
            imageView.setLayoutParams(params);
            imageView.setSelected(false);
            // An index of -1 appends, so each dot's child index equals its picture position.
            indicatorLayout.addView(imageView, -1);
        }
        rootLayout.addView(indicatorLayout, -1);

        // The dot of the picture shown is lit: the first when the screen opens, the one left off
        // at when it resumes. The picture array must not be empty, or no dot would be found here.
        indicatorLayout.getChildAt(snapshotGallery.getSelectedItemPosition()).setSelected(true);
    }

    /**
     * Count comes from the picture array. Item and id are the position itself, because nothing
     * looks up data by item.
     */
    private class SnapshotAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.baidu_gamepad_pics).length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only a view inflated here carries a ViewHolder tag, so a recycled NetworkImageView
            // is handed back unchanged.
            if (convertView instanceof NetworkImageView) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(BaiduGamePadActivity.this).inflate(R.layout.help_snapshot_image, null);
                convertView.setLayoutParams(new Gallery.LayoutParams(getResources().getDimensionPixelSize(
                        R.dimen.help_picture_width), getResources().getDimensionPixelSize(R.dimen.help_picture_height)));
                viewHolder = new ViewHolder();
                viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.app_detail_gallery_snapshot);
                TypedArray array = getResources().obtainTypedArray(R.array.baidu_gamepad_pics);
                // The picture is the drawable at this position in the typed array, given as the
                // default image resource. getResourceId yields 0 if the entry is not a resource.
                viewHolder.image.setDefaultImageResId(array.getResourceId(position, 0));
                // TypedArray instances must be recycled after use.
                array.recycle();
                convertView.setTag(viewHolder);
            }
            return convertView;
        }
        
        private class ViewHolder {
            NetworkImageView image;
        }

    }

    private SnapshotGallery.SelectionListener selectionListener = new SnapshotGallery.SelectionListener() {
        @Override
        public void onItemSelected(int position) {
            EventTracker.trackValueEvent010130(String.valueOf(position + 1));
            // Dots are addressed by gallery position, relying on the dot order built in
            // buildIndicators.
            indicatorLayout.getChildAt(position).setSelected(true);
        }
        
        @Override
        public void onItemDeselected(int position) {
            indicatorLayout.getChildAt(position).setSelected(false);
        }

    };

}
