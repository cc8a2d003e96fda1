/*
 * Command of type 0 that, when executed, passes its target class, member and value to
 * SettingsStore.runCommand. setTarget splits the target text at its first dot.
 */
package com.baidu.android.themeanimation.element;

import com.baidu.android.themeanimation.factory.SettingsStore;

public class Command extends CommandElement {
	private String targetClass;
	private String targetMember;
	private String value;
	
	public Command() {
		super();
		this.setCommandType(0);
	}

	@Override
	public void execute() {
	    SettingsStore.getInstance().runCommand(targetClass, targetMember, value);
	}

	@Override
	public boolean accepts(String name) {
		if ("Command".equals(name)) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractElement createChild(String name) {
		return new Command();
	}

	// Target is "class.member" or just "class"
	public void setTarget(String target) {
		int dot = target.indexOf('.');
		// "a.b.c" gives class "a" and member "b.c". With no dot, or with a dot at index 0, the
		// whole text becomes the class and the member keeps its old value, which is null if it was
		// never set.
		if (dot > 0) {
			targetClass = target.substring(0, dot);
			targetMember = target.substring(dot + 1);
		} else {
			targetClass = target;
		}
	}

	public void setValue(String value) {
		this.value = value;
	}
}
