/*
 * Maps the XML tag under the parser to an element. A fixed, ordered array of prototypes is tried
 * through accepts, and the first one that matches parses the tag. The order matters only when two
 * prototypes accept the same name.
 */
package com.baidu.android.themeanimation.factory;

import com.baidu.android.themeanimation.element.AbstractElement;
import com.baidu.android.themeanimation.element.Command;
import com.baidu.android.themeanimation.element.CommandIntent;
import com.baidu.android.themeanimation.element.CommandVariable;
import com.baidu.android.themeanimation.element.ExternalCommands;
import com.baidu.android.themeanimation.element.LockPathElement;
import com.baidu.android.themeanimation.element.MaskElement;
import com.baidu.android.themeanimation.element.SourceAnimationElement;
import com.baidu.android.themeanimation.element.TriggerElement;
import com.baidu.android.themeanimation.element.TriggersElement;
import com.baidu.avatar.util.XmlUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the element for the tag the parser sits on, through the first prototype that accepts
 * the tag's name. A tag no prototype accepts is skipped with its children and gives null.
 */
public class ElementFactory {

    private static AbstractElement[] prototypes;

    public static AbstractElement createElement(XmlPullParser xml) throws IOException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException,
            XmlPullParserException {
        if (prototypes == null) {
            // Built on first use, on the parsing thread: commands need its Looper.
            prototypes = new AbstractElement[] { new MaskElement(), new TriggerElement(),
                    new TriggersElement(), new SourceAnimationElement(), new Command(),
                    new CommandVariable(), new CommandIntent(), new ExternalCommands(),
                    new LockPathElement() };
        }
        // The caller must position the parser on a start tag before this call.
        String name = xml.getName();
        for (AbstractElement prototype : prototypes) {
            if (prototype.accepts(name)) {
                // The matching prototype's parse gives the element for this tag, and the same
                // prototype is reused for every later tag of that name.
                return prototype.parse(xml);
            }
        }
        // Skips the unknown tag's whole subtree so the caller resumes at its next sibling, and the
        // null return tells the caller no element was built.
        XmlUtils.skipSubtree(xml);
        return null;
    }
}
