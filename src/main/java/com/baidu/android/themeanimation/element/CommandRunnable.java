/*
 * Adapts a CommandElement to Runnable; run() just calls its execute().
 */
package com.baidu.android.themeanimation.element;

class CommandRunnable implements Runnable {
	
	final CommandElement command;

	CommandRunnable(CommandElement command) {
		this.command = command;
	}
	
	@Override
	public void run() {
		command.execute();
	}

}
