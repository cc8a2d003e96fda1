/*
 * Declares no members, so it has no behavior of its own.
 */
package com.baidu.android.themeanimation.util;

class EmptyMarker {
}
