/*
 * Calls run in order. initPara reads a folder into a parser, generateView builds a view from it,
 * startAnimation plays it with a listener, and reset cancels playback and drops both. The parser
 * and view fields carry that state between calls, and a null at any step makes later steps do
 * nothing or return null.
 */
package com.baidu.android.themeanimation.view;

import android.content.Context;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.themeanimation.element.ElementAnimationParser;
import com.baidu.android.themeanimation.model.ThemeDefaults;
import com.baidu.android.themeanimation.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns a cover folder (its XML description and the images it names) into a full-size View that
 * plays the cover. A folder without a usable description gives no view.
 */
public class AnimationViewFactory {

    private static final String TAG = "AnimationViewFactory";

    private final Context context;
    private ElementAnimationParser parser;
    private View view;

    public AnimationViewFactory(Context context) {
        this.context = context;
    }

    public void setDebugLevel(int level) {
        Logger.setLevel(level);
    }

    /**
     * Reads the folder's XML file (the first by name if there are several) with a new parser, as
     * a parser keeps what it has read. Any failure leaves no parser, so generateView gives null.
     */
    public void initPara(String folder) {
        // Cleared first so a failed read never leaves the previous cover's parser behind.
        parser = null;
        // File.list gives null when the path is not a readable folder.
        String[] names = folder == null ? null : new File(folder).list();
        if (names == null) {
            Logger.debug(TAG, "no cover folder " + folder);
            return;
        }
        // Sorting makes the choice repeatable; it is case-sensitive, so "B.xml" comes before
        // "a.xml".
        Arrays.sort(names);
        for (String name : names) {
            if (name.toLowerCase().endsWith(".xml")) {
                parser = parse(folder, new File(folder, name));
                return;
            }
        }
        Logger.debug(TAG, "no cover description in " + folder);
    }

    private ElementAnimationParser parse(String folder, File description) {
        // Built before parsing and not kept, with no provider and the cover folder as both the
        // static and dynamic resource folder.
        new ThemeDefaults(context, null, description.getPath(), folder, folder);
        ElementAnimationParser result = new ElementAnimationParser();
        try (InputStream in = new FileInputStream(description)) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, null);
            // Each start tag, in document order, goes to result.parse with the pull parser
            // positioned on that tag.
            for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlPullParser.START_TAG) {
                    result.parse(xml);
                }
            }
            return result;
        } catch (Exception e) {
            Logger.debug(TAG, "unusable cover " + description + ": " + e);
            return null;
        }
    }

    /**
     * The view shows the frames as its background and carries the property animations; null when
     * nothing was read or the description has no frames.
     */
    public View generateView() {
        view = null;
        if (parser == null) {
            return null;
        }
        View result = new View(context);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // getDrawable is checked only after createAnimatorSet has run against the new view.
        parser.createAnimatorSet(result);
        if (parser.getDrawable() == null) {
            // Dropping the parser makes later generateView calls return null until initPara reads
            // a folder again.
            parser = null;
            return null;
        }
        view = result;
        return view;
    }

    public void startAnimation(AnimListener listener) {
        // Does nothing until generateView has returned a view.
        if (view != null) {
            parser.setListener(listener);
            parser.start();
        }
    }

    public void reset() {
        if (parser != null) {
            parser.cancel();
        }
        if (view != null) {
            // Detaches the frames from the view, which the caller may still hold.
            view.setBackgroundDrawable(null);
        }
        parser = null;
        view = null;
    }
}
