package com.ti.ccstudio.common.ui;

/**
 * Handler class for opening the Port Connect View.
 */
public class OpenPortConnectViewHandler extends OpenViewHandler {

	/**
	 * execute() passes this to showView, so it must equal the registered view id.
	 */
	public static String VIEW_ID = "com.ti.ccstudio.portconnect.ui.PortConnectView"; //$NON-NLS-1$

	public String getViewId() {
		return VIEW_ID;
	}
}
