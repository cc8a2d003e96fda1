/*
 * Base for commands with a type code, a condition and an optional delay. run does nothing when the
 * condition is false. Otherwise it executes at once, or, when the delay is positive and
 * delayCondition is true, it posts a CommandRunnable to a Handler to run after that delay.
 */
package com.baidu.android.themeanimation.element;

import android.os.Handler;

import com.baidu.android.themeanimation.util.NameUtil;

public abstract class CommandElement extends AbstractElement {
	private int commandType;
	private boolean condition = true;
	private boolean delayCondition = true;
	private long delay = 0;

	/**
	 * A Handler created with no arguments binds to the Looper of the constructing thread. Elements
	 * must therefore be built on a thread that has a Looper, and delayed commands run on that
	 * thread.
	 */
	private Handler handler = new Handler();

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	protected void execute() {
	}

	public void run() {
		if (condition) {
			if (delay > 0 && delayCondition) {
				handler.postDelayed(new CommandRunnable(this), delay);
			} else {
				execute();
			}
		}
	}

	public void setCondition(String condition) {
		setCondition(NameUtil.toBoolean(condition));
	}

	public void setCondition(boolean condition) {
		this.condition = condition;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setDelay(String delay) {
		// parseLong throws NumberFormatException for non-numeric text.
		this.setDelay(Long.parseLong(delay));
	}

	public void setDelayCondition(String delayCondition) {
		this.setDelayCondition(NameUtil.toBoolean(delayCondition));
	}

	public void setDelayCondition(boolean delayCondition) {
		this.delayCondition = delayCondition;
	}
}
