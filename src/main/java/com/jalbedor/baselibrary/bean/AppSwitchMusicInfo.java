package com.jalbedor.baselibrary.bean;

/**
 * The music switch of the package.
 */
public class AppSwitchMusicInfo {
    private String SwitchType;
    private boolean IsOpen;

    public boolean isOpen() {
        return IsOpen;
    }
}
