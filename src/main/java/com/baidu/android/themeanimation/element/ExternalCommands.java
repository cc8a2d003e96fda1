/*
 * Element matched by the "ExternalCommands" tag; it adds nothing beyond naming that tag and
 * creating new instances for it.
 */
package com.baidu.android.themeanimation.element;

public class ExternalCommands extends AbstractElement {

	@Override
	public boolean accepts(String name) {
		if ("ExternalCommands".equals(name)) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractElement createChild(String name) {
		return new ExternalCommands();
	}

}
