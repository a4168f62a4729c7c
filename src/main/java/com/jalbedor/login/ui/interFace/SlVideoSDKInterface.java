package com.jalbedor.login.ui.interFace;

/**
 * Implemented by a host class (named by the VIP centre's clsName extra) that opens its video screen.
 */
public interface SlVideoSDKInterface {

    /**
     * Takes no arguments and returns nothing; the host decides what screen to open.
     */
    void openSlVideo();
}
