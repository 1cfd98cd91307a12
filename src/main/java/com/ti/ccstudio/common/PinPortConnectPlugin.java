package com.ti.ccstudio.common;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * The activator of the Pin / Port Connect plug-in, and access to its id, its log and the display.
 */
public class PinPortConnectPlugin extends Plugin {

	/** The id of this plug-in, which its statuses and help context ids use. */
	private static final String PLUGIN_ID = "com.ti.ccstudio.pin.port.connect"; //$NON-NLS-1$

	/**
	 * @return the id of this plug-in
	 */
	public static String getID() {
		return PLUGIN_ID;
	}

	/**
	 * @return the display of the calling thread, or the default display when the thread has none
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

	/**
	 * Writes the status to this plug-in's log, or to standard error outside a running platform, as
	 * in plain JUnit tests.
	 * 
	 * @param status
	 */
	public static void log(IStatus status) {
		if (Platform.isRunning()) {
			ILog.of(PinPortConnectPlugin.class).log(status);
		} else {
			System.err.println(status);
		}
	}

	/**
	 * Logs an error with the given message.
	 * 
	 * @param message
	 */
	public static void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	/**
	 * Logs an error with the given message and the exception that caused it.
	 * 
	 * @param message
	 * @param exception
	 */
	public static void log(String message, Throwable exception) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
	}
}
