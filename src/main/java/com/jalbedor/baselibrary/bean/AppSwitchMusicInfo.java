package com.jalbedor.baselibrary.bean;

/**
 * The music switch of the package.
 */
public class AppSwitchMusicInfo {
    /**
     * When unset, this stays false, so music counts as off unless the answer says it is open.
     */
    private boolean IsOpen;

    public boolean isOpen() {
        return IsOpen;
    }
}
