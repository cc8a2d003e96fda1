/*
 * Command of type 2 that gathers attribute values into an Intent built at construction. Action,
 * categories, MIME type and data URI go straight onto the intent. Class and package names are only
 * stored in fields.
 */
package com.baidu.android.themeanimation.element;

import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommandIntent extends CommandElement {
    private Intent intent;
    private String packageName;
    private String className;

    public CommandIntent() {
        super();
        this.setCommandType(2);
        intent = new Intent();
    }

    @Override
    public boolean accepts(String name) {
        if ("IntentCommand".equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    public AbstractElement createChild(String name) {
        return new CommandIntent();
    }

    public void setAction(String action) {
        intent.setAction(action);
    }

    public void setCategory(String category) {
        // Each call adds another category, so repeated attributes accumulate.
        intent.addCategory(category);
    }

    public void setClass(String className) {
        this.className = className;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public void setType(String type) {
        // Intent.setType clears data set earlier, and setData clears the type, so whichever of the
        // two attributes is applied last wins.
        intent.setType(type);
    }

    // The given text becomes a search query URL
    public void setUri(String uri) {
        try {
            // The text is URL-encoded as GB2312 before going into the word parameter. A space
            // becomes "+", and each non-ASCII character becomes %-escaped bytes.
            String searchUrl = String.format("http://m.baidu.com/s?word=%s", URLEncoder.encode(uri, "gb2312"));
            intent.setData(Uri.parse(searchUrl));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
