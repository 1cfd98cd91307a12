package com.ti.ccstudio.common.ui;

/**
 * Handler class for opening the Pin Connect View.
 */
public class OpenPinConnectViewHandler extends OpenViewHandler {

	/**
	 * execute() passes this to showView, so it must equal the registered view id.
	 */
	public static String VIEW_ID = "com.ti.ccstudio.pinconnect.ui.PinConnectView"; //$NON-NLS-1$

	public String getViewId() {
		return VIEW_ID;
	}
}
