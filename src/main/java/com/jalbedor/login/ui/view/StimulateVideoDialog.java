package com.jalbedor.login.ui.view;

/**
 * The rewarded-video offer of the VIP centre. The centre only declares a field of this type and
 * never builds one, so nothing of it is needed.
 */
public class StimulateVideoDialog {
}
