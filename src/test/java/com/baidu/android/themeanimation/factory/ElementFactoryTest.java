/*
 * Parses theme XML snippets with ElementFactory and checks what trigger commands write into the
 * SettingsStore singleton. parse puts a pull parser on the root tag and hands it to createElement.
 * The tests then fire triggers by action name or activate one directly, and read the results back
 * from the store. The store is shared across tests, so clearStore empties its values after each
 * one.
 */
package com.baidu.android.themeanimation.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Xml;

import com.baidu.android.themeanimation.element.AbstractElement;
import com.baidu.android.themeanimation.element.TriggerElement;

import java.io.StringReader;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ElementFactoryTest {

    private final SettingsStore store = SettingsStore.getInstance();

    @After
    public void clearStore() {
        store.values.clear();
    }

    private static AbstractElement parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Moves the parser onto the root's start tag before createElement reads it.
        parser.nextTag();
        return ElementFactory.createElement(parser);
    }

    @Test
    public void triggersRunTheirCommandsOnTheirEvent() throws Exception {
        // The Trigger nested under Unknown must never run, while the one inside the Triggers
        // wrapper must still answer "click"; delay defers a command on the main looper, and
        // condition false skips its command.
        AbstractElement root = parse("<ExternalCommands>"
                + "<Unknown><Trigger action=\"init\"><Command target=\"hidden.x\" value=\"1\"/></Trigger></Unknown>"
                + "<Trigger action=\"init\">"
                + "<Command target=\"music_control.visibility\" value=\"1\"/>"
                + "<VariableCommand name=\"title\" expression=\"cover\" type=\"string\"/>"
                + "<Command target=\"later\" value=\"done\" delay=\"500\"/>"
                + "<Command target=\"never\" value=\"1\" condition=\"false\"/>"
                + "</Trigger>"
                + "<Triggers><Trigger action=\"click\"><Command target=\"clicked\" value=\"yes\"/></Trigger></Triggers>"
                + "</ExternalCommands>");

        root.notifyTriggers("click");
        assertEquals("yes", store.get("clicked"));
        // Firing "click" runs only the click trigger's command; the init commands stay unset.
        assertNull(store.get("music_control.visibility"));

        root.notifyTriggers("init");
        // Numeric command values come back as Long, here 1L.
        assertEquals(1L, store.get("music_control.visibility"));
        assertEquals("cover", store.get("title"));
        assertNull(store.get("hidden.x"));
        assertNull(store.get("never"));
        assertNull(store.get("later"));
        // Once 500 ms of main-looper time has passed, the delayed command runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("done", store.get("later"));
    }

    @Test
    public void variableCommandsStoreTheirExpressionsValue() throws Exception {
        store.setNumber("screen_w", 960);
        store.setString("name", "cover");
        // screen_w 960 gives (960 - 60) / 2 = 450 for half. #missing has no value and drops out,
        // so label becomes "cover !". A string under type number stores nothing, and with no type
        // "7" is stored as the number 7L.
        TriggerElement trigger = (TriggerElement) parse("<Trigger action=\"init\">"
                + "<VariableCommand name=\"half\" expression=\"(#screen_w - 60) / 2\" type=\"number\"/>"
                + "<VariableCommand name=\"label\" expression=\"#name #missing!\" type=\"string\"/>"
                + "<VariableCommand name=\"bad\" expression=\"#name\" type=\"number\"/>"
                + "<VariableCommand name=\"plain\" expression=\"7\"/>"
                + "</Trigger>");
        trigger.activate();
        assertEquals(450L, store.get("half"));
        assertEquals("cover !", store.get("label"));
        assertNull(store.get("bad"));
        assertEquals(7L, store.get("plain"));
    }
}
