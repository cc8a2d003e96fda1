/*
 * Holds one action name and runs its command elements in order when onEvent receives an equal
 * name; a TriggersElement passes its events down to it.
 */
package com.baidu.android.themeanimation.element;

import java.util.List;

/**
 * A Trigger tag: runs its commands when the event named by its action attribute comes.
 */
public class TriggerElement extends AbstractElement {

    private String action;

    @Override
    public boolean accepts(String name) {
        return "Trigger".equals(name);
    }

    @Override
    public AbstractElement createChild(String name) {
        return new TriggerElement();
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void onEvent(String event) {
        // A null event, or a trigger whose action was never set, never fires, and matching is
        // exact and case-sensitive.
        if (event != null && event.equals(action)) {
            activate();
        }
    }

    /** Runs the commands in their order, whatever the event. */
    public void activate() {
        List<CommandElement> commands = getCommandElements();
        if (commands != null) {
            for (CommandElement command : commands) {
                command.run();
            }
        }
    }
}
