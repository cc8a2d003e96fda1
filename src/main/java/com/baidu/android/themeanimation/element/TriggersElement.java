/*
 * Groups Trigger children and forwards onEvent and activate to them through AbstractElement's
 * notifyTriggers and activateTriggers.
 */
package com.baidu.android.themeanimation.element;

/**
 * A Triggers tag: a group of Trigger children that it passes events on to.
 */
public class TriggersElement extends AbstractElement {

    @Override
    public boolean accepts(String name) {
        return "Triggers".equals(name);
    }

    @Override
    public AbstractElement createChild(String name) {
        return new TriggersElement();
    }

    public void onEvent(String event) {
        notifyTriggers(event);
    }

    public void activate() {
        activateTriggers();
    }
}
