/*
 * Orders ImageLoadTask objects by descending priority; compare casts both arguments, so any other
 * type throws ClassCastException.
 */
package com.baidu.android.themeanimation.util;

import java.util.Comparator;

class TaskPriorityComparator implements Comparator {

	final ThemeConfig owner;

	TaskPriorityComparator(final ThemeConfig owner) {
		this.owner = owner;
	}

	public int compareTasks(final ImageLoadTask task1, final ImageLoadTask task2) {
		// Priorities 3 and 1 give 1 - 3 = -2, so the priority-3 task sorts first.
		return task2.getPriority() - task1.getPriority();
	}

	@Override
	public int compare(final Object task1, final Object task2) {
		return compareTasks((ImageLoadTask) task1, (ImageLoadTask) task2);
	}
}
