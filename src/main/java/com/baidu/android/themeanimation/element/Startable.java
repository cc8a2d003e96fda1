/*
 * Contract for elements that can be started and stopped.
 */
package com.baidu.android.themeanimation.element;

public interface Startable {



	void start();

	void stop();

}
