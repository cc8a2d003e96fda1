/*
 * Base of the parsed element tree: parse() reads one XML element with its attributes and hands
 * every nested start tag through createElement() to addChild(). addChild() files each child by
 * type into lazily created lists or the single mask slot. activateTriggers() and notifyTriggers()
 * then drive the trigger lists. Source animations are also gathered into one static list that
 * every element instance shares.
 */
package com.baidu.android.themeanimation.element;

import com.baidu.android.themeanimation.factory.ElementFactory;
import com.baidu.android.themeanimation.util.AttributeUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractElement {

    private String name;
    private MaskElement mask;
    private List<VisibleElement> visibleElements;
    private List<TriggerElement> triggerElements;
    private List<TriggersElement> triggersElements;
    private List<AnimationElement> animationElements;
    private List<CommandElement> commandElements;
    /**
     * Static, so every SourceAnimationElement added to any element lands in this one list, and
     * nothing in this class removes entries.
     */
    private static List<SourceAnimationElement> sourceAnimations = new ArrayList<SourceAnimationElement>();

    /**
     * Expects the parser on a START_TAG and otherwise returns null without reading. The top
     * element comes from createChild() on the receiver, while nested tags go through
     * createElement() to ElementFactory.
     */
    public AbstractElement parse(XmlPullParser xml)
            throws IOException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException, XmlPullParserException {
        int eventType = xml.getEventType();
        AbstractElement element = null;

        if (eventType == XmlPullParser.START_TAG) {
            String elementName = xml.getName();
            element = createChild(elementName);
            AttributeUtil.applyAttributes(xml, element);

            // Stops at the first end tag carrying the opening tag's name, or at the end of the
            // document.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xml.next();

                if (eventType == XmlPullParser.START_TAG) {
                    // Children are attached to the newly created element, not to the receiver.
                    element.addChild(element.createElement(xml));
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xml.getName().equals(elementName)) {
                        break;
                    }
                }
            }
        }

        return element;
    }

    public abstract boolean accepts(String name);

    public abstract AbstractElement createChild(String name);

    public AbstractElement createElement(XmlPullParser xml) throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, XmlPullParserException {
        return ElementFactory.createElement(xml);
    }

    /**
     * The checks run in this order, so a child is filed only under the first type it matches. Null
     * children and children of none of these types are dropped. A later mask replaces an earlier
     * one.
     */
    public void addChild(AbstractElement child) {
        if (child != null) {
            if (child instanceof MaskElement) {
                setMask((MaskElement) child);
            } else if (child instanceof VisibleElement) {
                addVisible((VisibleElement) child);
            } else if (child instanceof TriggerElement) {
                addTrigger((TriggerElement) child);
            } else if (child instanceof TriggersElement) {
                addTriggers((TriggersElement) child);
            } else if (child instanceof AnimationElement) {
                addAnimation((AnimationElement) child);
            } else if (child instanceof CommandElement) {
                addCommand((CommandElement) child);
            }
        }
    }

    /**
     * Lists start null and are created on the first add, so every list getter below may return
     * null until then.
     */
    public void addVisible(VisibleElement element) {
        if (visibleElements == null) {
            visibleElements = new ArrayList<VisibleElement>();
        }
        visibleElements.add(element);
    }

    public void addTrigger(TriggerElement element) {
        if (triggerElements == null) {
            triggerElements = new ArrayList<TriggerElement>();
        }
        triggerElements.add(element);
    }

    public void addTriggers(TriggersElement element) {
        if (triggersElements == null) {
            triggersElements = new ArrayList<TriggersElement>();
        }
        triggersElements.add(element);
    }

    public void addAnimation(AnimationElement element) {
        if (animationElements == null) {
            animationElements = new ArrayList<AnimationElement>();
        }
        animationElements.add(element);
        // Also recorded in the static list, so all source animations can be reached from any
        // element.
        if (element instanceof SourceAnimationElement) {
            sourceAnimations.add((SourceAnimationElement) element);
        }
    }

    public void addCommand(CommandElement element) {
        if (commandElements == null) {
            commandElements = new ArrayList<CommandElement>();
        }
        commandElements.add(element);
    }

    /**
     * Delivers the event to single triggers first and then to trigger groups, each in insertion
     * order; a list that was never created is skipped.
     */
    public void notifyTriggers(String event) {

        if (getTriggerElements() != null) {
            for (TriggerElement trigger : getTriggerElements()) {
                trigger.onEvent(event);
            }
        }

        if (getTriggersElements() != null) {
            for (TriggersElement triggers : getTriggersElements()) {
                triggers.onEvent(event);
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public List<VisibleElement> getVisibleElements() {
        return visibleElements;
    }

    public List<TriggerElement> getTriggerElements() {
        return triggerElements;
    }

    public List<TriggersElement> getTriggersElements() {
        return triggersElements;
    }

    public List<AnimationElement> getAnimationElements() {
        return animationElements;
    }

    public List<CommandElement> getCommandElements() {
        return commandElements;
    }

    public List<SourceAnimationElement> getSourceAnimations() {
        return sourceAnimations;
    }

    public MaskElement getMask() {
        return this.mask;
    }

    /**
     * Uses the same order and null handling as notifyTriggers().
     */
    public void activateTriggers() {

        if (getTriggerElements() != null) {
            for (TriggerElement trigger : getTriggerElements()) {
                trigger.activate();
            }
        }

        if (getTriggersElements() != null) {
            for (TriggersElement triggers : getTriggersElements()) {
                triggers.activate();
            }
        }
    }

    public void setMask(MaskElement mask) {
        this.mask = mask;
    }

    public void setName(String name) {
        this.name = name;
    }


}
