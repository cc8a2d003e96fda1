/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.baidu.android.themeanimation.model;

class Placeholder {
}
