/*
 * Pairs a target object with a reflected Method so the receiver can invoke them together.
 */
package com.baidu.android.themeanimation.receiver;

import java.lang.reflect.Method;

class ListenerEntry {
	
	Object target;
	
	Method method;
	
	public ListenerEntry(final Object target, final Method method) {
		this.target = target;
		this.method = method;
	}
	
}
