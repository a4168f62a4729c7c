package com.jalbedor.baselibrary.bean;

/**
 * One app switch (for instance "ad") as the backend holds it for the package.
 */
public class AppSwitchConfigInfo {
    private String SwitchType;
    /**
     * An unset IsOpen stays false, so a switch the answer leaves out counts as closed.
     */
    private boolean IsOpen;

    public String getSwitchType() {
        return SwitchType;
    }

    public boolean isOpen() {
        return IsOpen;
    }
}
