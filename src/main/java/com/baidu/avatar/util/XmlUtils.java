package com.baidu.avatar.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {

    /**
     * Call with the parser on a START_TAG. Returns on the matching END_TAG at the same depth, or
     * at END_DOCUMENT.
     */
    public static void skipSubtree(XmlPullParser p) throws IOException, XmlPullParserException {
        int type;
        int startDepth = p.getDepth();
        while (((type = p.next()) != XmlPullParser.END_DOCUMENT)
                && (type != XmlPullParser.END_TAG || p.getDepth() > startDepth)) {
        }
    }

}
