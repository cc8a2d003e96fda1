/*
 * Command of type 1 that stores a value in SettingsStore under the element's name. Text without
 * "#" is used as written; otherwise the Expression built in setExpression supplies the value. With
 * the number type, an int is stored only when the value passes NameUtil.isNumber; with the string
 * type, the text is stored as is.
 */
package com.baidu.android.themeanimation.element;

import com.baidu.android.themeanimation.factory.Expression;
import com.baidu.android.themeanimation.factory.SettingsStore;
import com.baidu.android.themeanimation.util.NameUtil;

public class CommandVariable extends CommandElement {
	private Expression evaluator;
	/**
	 * 0 means number, the default, and 1 means string. Type names other than these two leave it
	 * unchanged.
	 */
	private int valueType = 0;
	private boolean constant = false;
	private String expression = "";

	public CommandVariable() {
		super();
		this.setCommandType(1);
	}

	@Override
	public void execute() {
		String value = "";
		// If setExpression never ran, expression is "" and contains no "#", so the evaluator,
		// which is still null, is not reached.
		if (!expression.contains("#")) {
			value = expression;
		} else {
			value = evaluator.evaluate();
		}

		if (valueType == 0) {
			if (NameUtil.isNumber(value)) {
				// A value that fails the check is dropped and nothing is stored.
				SettingsStore.getInstance().setNumber(getName(),
						Integer.valueOf(value).intValue());
			}
		} else {
			SettingsStore.getInstance().setString(getName(), value);
		}
	}

	@Override
	public boolean accepts(String name) {
		if ("VariableCommand".equals(name)) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractElement createChild(String name) {
		return new CommandVariable();
	}

	public void setConst(String constant) {
		this.constant = NameUtil.toBoolean(constant);
	}

	public void setExpression(String expression) {
		this.expression = expression;
		this.evaluator = new Expression(expression);
	}

	public void setType(String type) {
		if (type.equalsIgnoreCase("number")) {
			valueType = 0;
		} else if (type.equalsIgnoreCase("string")) {
			valueType = 1;
		}
	}
}
