/*
 * Turns animation XML into Android animations. parse() is called with the parser on one animation
 * tag. It builds either a frame-by-frame drawable from SourcesAnimation, or an AnimatorElement of
 * keyframes from an Alpha, Rotation, Position or Size animation, and these pile up across calls.
 * createAnimatorSet() must run before start(), because it builds the AnimatorSet that start(),
 * cancel() and getState() act on. Setters on the elements are found by reflection from the
 * attribute names.
 */
package com.baidu.android.themeanimation.element;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.baidu.android.themeanimation.util.NameUtil;
import com.baidu.android.themeanimation.view.AnimListener;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElementAnimationParser {


    /**
     * Grows with each keyframe animation parsed and is not cleared here, so every parse() call
     * adds to the set built later.
     */
    private final ArrayList<AnimatorElement> elements = new ArrayList<AnimatorElement>();

    /**
     * Only one frame animation is kept; a later SourcesAnimation tag replaces it.
     */
    private AnimatorDrawableElement drawable;

    private AnimatorSet animatorSet;

    /**
     * Reads forward from the PositionAnimation start tag to its end tag, turning each Position
     * child into one x keyframe and one y keyframe at its time. x, y and time persist between
     * Position tags, so a missing attribute repeats the previous value. For example, Position x=10
     * time=0 followed by Position time=0.5 gives x keyframes (0, 10) and (0.5, 10), while y stays
     * 0.
     */
    private void parsePosition(XmlPullParser parser, AnimatorElement element) throws IOException, XmlPullParserException {
        if (parser != null) {
            int type = parser.next();
            String tag = parser.getName();
            float x = 0;
            float y = 0;
            float time = 0;
            ArrayList<Keyframe> xFrames = new ArrayList<Keyframe>();
            ArrayList<Keyframe> yFrames = new ArrayList<Keyframe>();

            while (type != XmlPullParser.END_DOCUMENT) {

                // Tag and attribute names are compared case-insensitively; other tags and unknown
                // attributes are skipped.
                if (type == XmlPullParser.START_TAG && tag.equalsIgnoreCase("Position")) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);
                        if (attrName.equalsIgnoreCase("x")) {
                            x = Float.valueOf(attrValue);
                        } else if (attrName.equalsIgnoreCase("y")) {
                            y = Float.valueOf(attrValue);
                        } else if (attrName.equalsIgnoreCase("time")) {
                            time = Float.valueOf(attrValue);
                        }
                    }
                    // time is used directly as the Keyframe fraction of the animation's duration.
                    xFrames.add(Keyframe.ofFloat(time, x));
                    yFrames.add(Keyframe.ofFloat(time, y));
                }else if (type == XmlPullParser.END_TAG && tag.equalsIgnoreCase("PositionAnimation")) {
                    break;
                }

                type = parser.next();
                tag = parser.getName();

            }

            element.addKeyframes("x",xFrames);
            element.addKeyframes("y",yFrames);
        }
    }

    /**
     * Same scan as parsePosition, for SizeAnimation. w and h become scaleX and scaleY keyframes as
     * given, so w=2 means twice the view's width, not a pixel size.
     */
    private void parseSize(XmlPullParser parser, AnimatorElement element) throws IOException, XmlPullParserException {
        if (parser != null) {
            int type = parser.next();
            String tag = parser.getName();
            float w = 0;
            float h = 0;
            float time = 0;
            ArrayList<Keyframe> widthFrames = new ArrayList<Keyframe>();
            ArrayList<Keyframe> heightFrames = new ArrayList<Keyframe>();


            while (type != XmlPullParser.END_DOCUMENT) {

                if (type == XmlPullParser.START_TAG && tag.equalsIgnoreCase("Size")) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);
                        if (attrName.equalsIgnoreCase("w")) {
                            w = Float.valueOf(attrValue);
                        } else if (attrName.equalsIgnoreCase("h")) {
                            h = Float.valueOf(attrValue);

                        } else if (attrName.equalsIgnoreCase("time")) {
                            time = Float.valueOf(attrValue);
                        }
                    }
                    widthFrames.add(Keyframe.ofFloat(time, w));
                    heightFrames.add(Keyframe.ofFloat(time, h));
                }else if (type == XmlPullParser.END_TAG && tag.equalsIgnoreCase("SizeAnimation")) {
                    break;
                }

                type = parser.next();
                tag = parser.getName();

            }

            element.addKeyframes("scaleX",widthFrames);
            element.addKeyframes("scaleY",heightFrames);
        }
    }

    /**
     * a is read as an integer and divided by 255 for the view's alpha property, so a=128 becomes
     * about 0.502. a and time carry over between Alpha tags as in parsePosition.
     */
    private void parseAlpha(XmlPullParser parser, AnimatorElement element) throws IOException, XmlPullParserException {
        if (parser != null) {
            int type = parser.next();
            String tag = parser.getName();
            int a = 0;
            float time = 0;
            ArrayList<Keyframe> alphaFrames = new ArrayList<Keyframe>();

            while (type != XmlPullParser.END_DOCUMENT) {

                if (type == XmlPullParser.START_TAG && tag.equalsIgnoreCase("Alpha")) {


                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);
                        if (attrName.equalsIgnoreCase("a")) {
                            // Integer.valueOf throws NumberFormatException on a fractional value
                            // such as "0.5".
                            a = Integer.valueOf(attrValue);
                        } else if (attrName.equalsIgnoreCase("time")) {
                            time = Float.valueOf(attrValue);
                        }
                    }

                    alphaFrames.add(Keyframe.ofFloat(time, a / 255f));
                }else if (type == XmlPullParser.END_TAG && tag.equalsIgnoreCase("AlphaAnimation")) {
                    break;
                }

                type = parser.next();
                tag = parser.getName();

            }

            element.addKeyframes("alpha",alphaFrames);

        }
    }

    /**
     * Reads Rotation tags into rotation keyframes in degrees. A time attribute on the first
     * Rotation is forced to 0, so the rotation starts at fraction 0. On later tags the time is
     * replaced by the first keyframe's fraction whenever that fraction is not 0.
     */
    private final void parseRotation(XmlPullParser parser, AnimatorElement element) throws IOException, XmlPullParserException {
        if (parser != null) {
            int type = parser.next();
            String tag = parser.getName();
            float angle = 0;
            float time = 0;

            ArrayList<Keyframe> angleFrames = new ArrayList<Keyframe>();

            while (type != XmlPullParser.END_DOCUMENT) {

                if (type == XmlPullParser.START_TAG && tag.equalsIgnoreCase("Rotation")) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);
                        if (attrName.equalsIgnoreCase("angle")) {
                            angle = Float.valueOf(attrValue);
                        } else if (attrName.equalsIgnoreCase("time")) {
                            time = Float.valueOf(attrValue);
                            if (angleFrames.size()>0 && angleFrames.get(0).getFraction()!=0) {
                                time = angleFrames.get(0).getFraction();
                            }else if (angleFrames.size()==0) {
                                time=0;
                            }
                        }
                    }

                    angleFrames.add(Keyframe.ofFloat(time, angle));
                }else if (type == XmlPullParser.END_TAG && tag.equalsIgnoreCase("RotationAnimation")) {
                    break;
                }

                type = parser.next();
                tag = parser.getName();
            }

            element.addKeyframes("rotation", angleFrames);
        }
    }

    /**
     * Builds one animator per parsed element that has keyframes and starts them as a group. If
     * frame sources were parsed, it also sets their drawable as the view's background.
     */
    public final AnimatorSet createAnimatorSet(View owner) {

        ArrayList<Animator> anims = new ArrayList<Animator>();
        for (int j = 0; j < elements.size(); j++) {
            Animator anim = elements.get(j).createAnimator(owner);
            // An element without keyframes gives no animator.
            if (anim != null) {
                anims.add(anim);
            }
        }

        // Each call replaces the previous set, so start(), cancel() and getState() act on the most
        // recent one.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(anims);
        if (drawable != null) {
            owner.setBackgroundDrawable(drawable.createDrawable(owner));
        }

        return animatorSet;
    }

    /**
     * Null when no SourcesAnimation has been parsed.
     */
    public AnimationDrawable getDrawable() {
        if (drawable != null) {
            return drawable.getAnimation();
        }
        return null;
    }

    /**
     * Only the frame drawable takes a listener; the keyframe animators get none here.
     */
    public void setListener(AnimListener listener) {
        if (drawable != null) {
            drawable.setAnimatorListener(listener);


        }
    }

    /**
     * Does nothing unless the parser sits on a START_TAG. NameUtil.toMethodName turns each
     * attribute name into a one-String setter on the target, so an attribute without such a setter
     * raises NoSuchMethodException and aborts the tag. Tags other than the five handled are
     * ignored, and the parser is not advanced.
     */
    public final void parse(XmlPullParser parser) throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, XmlPullParserException {

        if (parser != null) {
            int type = parser.getEventType();
            String tag = parser.getName();
            if (type == XmlPullParser.START_TAG) {
                // sources
                if (tag.equalsIgnoreCase("SourcesAnimation")) {

                    drawable = new AnimatorDrawableElement();

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);
                        String methodName = NameUtil.toMethodName(attrName);
                        Method method = drawable.getClass().getMethod(methodName, String.class);
                        method.invoke(drawable, attrValue);
                    }
                    parseSources(parser, drawable);
                } else {
                    // Position and Size drive two properties each (x/y and scaleX/scaleY), Alpha
                    // and Rotation one each. The element receives this as its holder count, and
                    // zero marks an unhandled tag.
                    int holderCount = 0;
                    if (tag.equalsIgnoreCase("AlphaAnimation")) {
                        holderCount = 1;
                    } else if (tag.equalsIgnoreCase("RotationAnimation")) {
                        holderCount = 1;
                    } else if (tag.equalsIgnoreCase("PositionAnimation")) {
                        holderCount = 2;
                    } else if (tag.equalsIgnoreCase("SizeAnimation")) {
                        holderCount = 2;
                    }


                    // Attributes are applied before the keyframe scan, because the scan moves the
                    // parser past the start tag and its attributes.
                    if (holderCount > 0) {
                        AnimatorElement element = new AnimatorElement();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);

                            String methodName = NameUtil.toMethodName(attrName);
                            Method method = element.getClass().getMethod(methodName, String.class);
                            method.invoke(element, attrValue);
                        }

                        element.setHolderCount(holderCount);

                        if (tag.equalsIgnoreCase("AlphaAnimation")) {
                            parseAlpha(parser, element);
                        } else if (tag.equalsIgnoreCase("RotationAnimation")) {
                            parseRotation(parser, element);
                        } else if (tag.equalsIgnoreCase("PositionAnimation")) {
                            parsePosition(parser, element);
                        } else if (tag.equalsIgnoreCase("SizeAnimation")) {
                            parseSize(parser, element);
                        }

                        // Added even when its tag held no keyframe children.
                        elements.add(element);
                    }
                }
            }
        }
    }


    /**
     * Scans Source children up to the SourcesAnimation end tag and adds one frame per Source with
     * its src and integer time. source stays null until a src attribute appears, so a first Source
     * without src passes null to addFrame.
     */
    public final void parseSources(XmlPullParser parser, AnimatorDrawableElement element) throws IOException, XmlPullParserException {
        if (parser != null) {
            int type = parser.next();
            String tag = parser.getName();
            // values carry over to the next Source tag when an attribute is missing
            int time = 0;
            String source = null;
            while (type != XmlPullParser.END_DOCUMENT) {

                if (type == XmlPullParser.START_TAG && tag.equalsIgnoreCase("Source")) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);

                        if (attrName.equalsIgnoreCase("src")) {
                            source = attrValue;
                        } else if (attrName.equalsIgnoreCase("time")) {
                            time = Integer.valueOf(attrValue);

                        }

                    }
                    element.addFrame(source, time);

                } else if (type == XmlPullParser.END_TAG && tag.equalsIgnoreCase("SourcesAnimation")) {
                    break;
                }


                type = parser.next();
                tag = parser.getName();
            }
        }
    }

    /**
     * Starts the frame drawable before the animator set. Either may be absent, and the set exists
     * only after createAnimatorSet().
     */
    public void start() {
        if (drawable != null) {
            drawable.start();
        }

        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    /**
     * Stops whichever parts exist and skips the absent ones.
     */
    public void cancel() {

        if (drawable != null) {
            drawable.stop();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }


    /**
     * Returns 1 while the animator set is started, otherwise the drawable's own state, and 2 when
     * neither applies. A started animator set therefore takes precedence over the drawable.
     */
    public int getState() {

        if (animatorSet != null && animatorSet.isStarted()) {
            return 1;
        }

        if (drawable != null) {
            return drawable.getState();
        }

        return 2;
    }
}
