/*
 * Runs a drag-to-unlock screen where a touch on the start point selects it, a drag moves it along
 * the path of the end point that best matches the drag direction, and a release over an end point
 * asks the ThemeProvider to unlock. onTouchEvent drives everything through changeState, which
 * plays the state's sound, may vibrate and then calls applyState. applyState swaps each start and
 * end element's view through swapElementView, and only afterwards records the new state in
 * unlocker.state. Because of this order, every swap compares against the previous state. The
 * MediaPlayer field is shared with SoundCompletionListener, which releases it and sets it to null
 * when a sound ends.
 */
package com.baidu.android.themeanimation.element;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.android.themeanimation.element.StartPointElement.EndPointElement;
import com.baidu.android.themeanimation.util.Logger;
import com.baidu.android.themeanimation.util.ThemeConfig;
import com.baidu.android.themeanimation.util.ThemeProvider;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class UnlockerLayout extends RelativeLayout {
    private Context context;

    /**
     * Position of the last ACTION_DOWN, passed to updateTouch on every later event of the gesture.
     */
    private Point touchPoint = new Point();
    /**
     * End point under the dragged start point at the previous move, or -1; changeState(2) fires
     * only when this changes, and ACTION_UP unlocks through it.
     */
    private int hoverIndex = -1;
    private ThemeProvider callback;

    /**
     * Down position; drag offsets and the drag direction used to pick an end point are both
     * measured from here.
     */
    private float downX;
    private float downY;

    /**
     * unlocker holds the shared state, the start point offset and the lock paths used for
     * clamping, while pathElement supplies hit tests and the elements whose views are swapped.
     */
    final UnlockerElement unlocker;
    private UnlockerElement pathElement;

    private Vibrator vibrator;

    /**
     * Package-visible so SoundCompletionListener can clear it after releasing it.
     */
    MediaPlayer player;

    public UnlockerLayout(UnlockerElement unlocker, Context context,
            UnlockerElement pathElement, Handler handler) {
        super(context);

        this.unlocker = unlocker;
        this.pathElement = pathElement;

        // Set to -1 so that the applyState(0, -1) below does not find state 0 already current and
        // skip the first swap.
        unlocker.state = -1;

        this.context = context;
        vibrator = (Vibrator) this.context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The handler passed in must also implement ThemeProvider, or this cast throws
        // ClassCastException.
        this.callback = (ThemeProvider) handler;
        this.setLayoutParams(new RelativeLayout.LayoutParams(ThemeConfig.screenWidth,
                ThemeConfig.screenHeight));

        applyState(0, -1);
    }

    /**
     * Returns the start point's offset from the down point, clamped to the box that the chosen
     * lock path spans relative to the start element, or to ±480 by ±800 when that end point has no
     * path.
     */
    private Point computeDragPoint(MotionEvent event) {
        Point p = new Point(0, 0);

        int i;
        // Any two angles in [0, 2π) differ by less than this. If the touch is still at the down
        // point, lastAngle is Double.MAX_VALUE, every difference is larger than this, and index
        // stays 0.
        double minAngle = Math.PI * 4;
        int index = 0;
        int touchx = (int) event.getX();
        int touchy = (int) event.getY();

        // Compares the direction from the touch back to the down point with each path's direction
        // from end to start; both point backward, so the path most parallel to the drag wins.
        List<EndPointElement> endPointElementList = unlocker.getEndPointElements();

        // find nearest end-point
        double lastAngle = angleBetween(touchx, touchy, (int) downX,
                (int) downY);

        double currentAngle;
        int endpointx;
        int endpointy;
        for (i = 0; i < endPointElementList.size(); i++) {
            if (endPointElementList.get(i).getLockPath() != null) {
                endpointx = endPointElementList.get(i).getLockPath().getEndPoint().x;
                endpointy = endPointElementList.get(i).getLockPath().getEndPoint().y;
                currentAngle = angleBetween(
                        endpointx,
                        endpointy,
                        endPointElementList.get(i).getLockPath().getStartPoint().x,
                        endPointElementList.get(i).getLockPath().getStartPoint().y);
                if (Math.abs(currentAngle - lastAngle) < minAngle) {
                    minAngle = Math.abs(currentAngle - lastAngle);
                    index = i;
                }
            }
        }

        // find bounds by the nearest end-point
        StartPointElement startElm = unlocker.getStartPointElement();
        // Needs at least one end point, otherwise get(0) throws.
        EndPointElement endPointElement = endPointElementList.get(index);
        int minx;
        int maxx;
        int miny;
        int maxy;
        if (endPointElement.getLockPath() != null) {
            minx = endPointElement.getLockPath().getStartX() - startElm.getX();
            maxx = endPointElement.getLockPath().getEndX() - startElm.getX();
            miny = endPointElement.getLockPath().getStartY() - startElm.getY();
            maxy = endPointElement.getLockPath().getEndY() - startElm.getY();

            // A vertical path with equal x values pins horizontal movement to zero, and a
            // horizontal path pins vertical movement, so the drag follows the line.
            if (endPointElement.getLockPath().getEndX() == endPointElement.getLockPath()
                    .getStartX()) {
                minx = 0;
                maxx = 0;
            }
            if (endPointElement.getLockPath().getEndY() == endPointElement.getLockPath()
                    .getStartY()) {
                miny = 0;
                maxy = 0;
            }
        } else {
            // default
            minx = -480;
            maxx = 480;
            miny = -800;
            maxy = 800;
        }

        // in case start& end are reversed
        if (minx > maxx) {
            // Swaps the two values without a temporary; for example, minx 5 and maxx -3 become 2,
            // then maxx 5, then minx -3.
            minx = minx + maxx;
            maxx = minx - maxx;
            minx = minx - maxx;
        }
        if (miny > maxy) {
            miny = miny + maxy;
            maxy = miny - maxy;
            miny = miny - maxy;
        }

        // compute dragged point
        int offsetx = (int) (touchx - downX);
        int offsety = (int) (touchy - downY);

        // clamp into bounds
        if (offsetx < minx) {
            offsetx = minx;
        } else if (offsetx > maxx) {
            offsetx = maxx;
        }
        if (offsety < miny) {
            offsety = miny;
        } else if (offsety > maxy) {
            offsety = maxy;
        }
        // Example: a path from (100,400) to (300,400) with the start element at (100,400) allows x
        // in [0,200] and y in [0,0], so a drag of (250,30) becomes (200,0).
        p.x = offsetx;
        p.y = offsety;
        return p;
    }

    /**
     * Replaces the element's view for the current unlocker.state with its view for the given
     * state, and returns the new view or null when nothing was swapped.
     */
    private View swapElementView(int state, StartPointElement element) {
        View oldView;
        View newView = null;
        Boolean special = true;
        // Skips states that are out of range or unchanged, except unlocked to unlocked, which goes
        // through so the views can move to another end point.
        if (unlocker.state == state || state < 0 || state > 2) {
            if (state != 2
                    || unlocker.state != 2) {
                return null;
            }
        }

        // An element with no selected image keeps its view when selected from normal, and one with
        // no unlocked image keeps it when unlocked or when falling back from unlocked to selected.
        switch (state) {
            case 1:
                if (element.getSelectedImage() == null
                        && unlocker.state == 0) {
                    special = false;
                }
                if (unlocker.state == 2
                        && element.getUnlockedImage() == null) {
                    special = false;
                }
                break;
            case 2:
                if (element.getUnlockedImage() == null) {
                    special = false;
                }
                break;
            default:
                break;
        }

        // Removes the view for the old state before adding the view for the new one, then records
        // the new state on the element.
        if (special && element != null) {
            oldView = element.getStateView(context, unlocker.state, callback);
            if (oldView != null) {
                removeView(oldView);
            }

            newView = element.getStateView(context, state, callback);
            this.addView(newView);
            element.setViewState(state);
        }

        return newView;
    }

    /**
     * Returns everything to normal: touch state and touch data cleared, normal sound and views,
     * and no start point offset.
     */
    final void reset() {
        UnlockerElement.setTouchState(pathElement, 0);
        unlocker.updateTouch(null, null, 0);
        changeState(0, -1);

        unlocker.getStartPointElement().resetOffset();
    }

    private void applyState(int state, int index) {
        swapElementView(state, pathElement.getStartPointElement());

        List<EndPointElement> endPoints = pathElement.getEndPointElements();

        // selected
        if (index >= 0 && index < endPoints.size()) {
            swapElementView(state, endPoints.get(index));
            if (state == 2) {
                for (int i = 0; i < endPoints.size(); i++) {
                    if (i != index) {
                        swapElementView(1, endPoints.get(i));
                    }
                }
            }
        } else {
            // An index such as -1 gives every end point the same state.
            for (int i = 0; i < endPoints.size(); i++) {
                swapElementView(state, endPoints.get(i));
            }
        }

        pathElement.getStartPointElement().updateView();
        // Written last so that every swap above compares against the previous state.
        unlocker.state = state;
    }

    /**
     * Returns the direction from the first point to the second as an angle in [0, 2π), measured
     * from the positive y axis toward positive x. For example, (0,0) to (10,10) gives π/2 − π/4 =
     * π/4, and (0,0) to (−10,0) gives 3π/2.
     */
    public double angleBetween(int x1, int y1, int x2, int y2) {
        int deltaX = x2 - x1;
        int deltaY = y2 - y1;
        double angle;

        if (deltaX > 0) {
            angle = Math.PI / 2;
            double atan = Math.atan2(Math.abs(deltaY), Math.abs(deltaX));
            if (deltaY > 0) {
                angle -= atan;
            } else if (deltaY < 0) {
                angle += atan;
            }
        } else if (deltaX < 0) {
            angle = Math.PI + Math.PI / 2;
            double atan = Math.atan2(Math.abs(deltaY), Math.abs(deltaX));
            if (deltaY > 0) {
                angle += atan;
            } else if (deltaY < 0) {
                angle -= atan;
            }
        } else {
            if (deltaY > 0) {
                angle = 0;
            } else if (deltaY < 0) {
                angle = Math.PI;
            } else {
                // Coincident points get Double.MAX_VALUE, which in computeDragPoint loses to every
                // angle difference.
                angle = Double.MAX_VALUE;
            }
        }
        return angle;
    }

    // state: 0 normal, 1 selected, 2 unlocked
    public void changeState(int state, int index) {
        // The sound plays before the state check, so asking for the current state again still
        // replays its sound; sound names come from unlocker's start point and are resolved under
        // the theme path.
        String path = ThemeConfig.getInstance().getThemePath() + File.separator;
        String musicName = null;
        switch (state) {
            case 0:
                musicName = unlocker.startPointElement.getNormalSound();
                break;
            case 1:
                musicName = unlocker.startPointElement.getSelectedSound();
                break;
            case 2:
                musicName = unlocker.startPointElement.getUnlockedSound();
                break;
            default:
                break;
        }
        if (musicName != null) {
            File file = new File(path + musicName);
            // The player keeps its own copy of the descriptor, so the stream closes when this ends.
            try (FileInputStream fis = new FileInputStream(file)) {
                // Only one player is kept, and the previous one is released before a new one is
                // created.
                if (player != null) {
                    player.release();
                    player = null;
                }
                if (player == null) {
                    player = new MediaPlayer();
                }
                player.setDataSource(fis.getFD());
                player.prepare();
                player.start();
                player.setOnCompletionListener(new SoundCompletionListener(this));
            } catch (Exception e) {
                Logger.d("audio", "play sound exception:" + e.toString());
                if (player != null) {
                    player.release();
                }
            }
        }

        // Uses the same skip rule as swapElementView, so unlocked to unlocked still goes on to
        // vibrate and re-apply.
        if ((unlocker.state == state) || (state < 0) || state > 2) {
            if ((state != 2)
                    || (unlocker.state != 2)) {
                return;
            }
        }
        // Vibrates for 50 ms when going from normal to selected and on every unlock, including a
        // move between end points; it does not vibrate when returning to normal or when falling
        // back from unlocked to selected.
        if (state != 1 || unlocker.state != 2) {
            if (state != 0) {
                if (ThemeConfig.getInstance().isVibrateEnabled()) {
                    vibrator.vibrate(50);
                }
            }
        }
        applyState(state, index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        Intent extra;

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set((int) x, (int) y);
                // Only a down inside the path element returns true; under Android touch dispatch,
                // a false result on ACTION_DOWN means this view gets no later events of that
                // gesture.
                if (pathElement.contains(x, y)) {
                    changeState(1, -1);
                    UnlockerElement.setTouchState(pathElement, 1);
                    unlocker.updateTouch(touchPoint, null, 1);

                    ret = true;
                } else {
                    ret = false;
                }
                downX = x;
                downY = y;
                hoverIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                Point offset = this.computeDragPoint(event);

                unlocker.getStartPointElement().setOffset(offset.x, offset.y);

                invalidate(0, 0, 480, 800);

                // Hit-tests the start point's moved position, which is its own position plus the
                // clamped offset.
                int index = pathElement.findEndPointAt(unlocker.getStartPointElement().getX()
                        + offset.x, unlocker.getStartPointElement().getY() + offset.y);
                // Leaving every end point while unlocked falls back to selected; reaching a
                // different end point while selected or unlocked unlocks on that one.
                if (index < 0) {
                    if (unlocker.state == 2) {
                        changeState(1, -1);
                    }
                } else {
                    if (unlocker.state == 1
                            || unlocker.state == 2) {
                        if (hoverIndex != index) {
                            changeState(2, index);
                        }
                    }
                }
                hoverIndex = index;
                // Passes the state as it stands after any change above.
                unlocker.updateTouch(touchPoint, offset, unlocker.state);
                break;
            case MotionEvent.ACTION_UP:
                if (unlocker.state != 2) {
                    UnlockerElement.setTouchState(pathElement, 0);
                    reset();
                } else {
                    try {
                        EndPointElement endPointElm = pathElement
                                .getEndPoint(hoverIndex);
                        // An end point's own intent unlocks with just_unlock false; otherwise a
                        // blank intent carries just_unlock true.
                        if (endPointElm != null && endPointElm.getIntent() != null) {
                            extra = endPointElm.getIntent();
                            extra.putExtra("just_unlock", false);
                        } else {
                            extra = new Intent();
                            extra.putExtra("just_unlock", true);
                        }
                        // Any exception here is printed and not rethrown, and hoverIndex is still
                        // cleared below.
                        this.callback.unlock(extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                hoverIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always resets, even when it was unlocked.
                reset();
                break;
        }
        return ret;
    }
}
