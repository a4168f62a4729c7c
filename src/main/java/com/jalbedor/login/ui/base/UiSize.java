package com.jalbedor.login.ui.base;

/**
 * Screen sizes shared by the screens. BaseActivity fills them in onCreate, before the layout is set.
 */
public class UiSize {

    /** Status bar height in px (the framework's "status_bar_height" dimen). */
    public static int SCREEN_TOP;
}
