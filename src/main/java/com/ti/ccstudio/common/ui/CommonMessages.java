package com.ti.ccstudio.common.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * This class is for commonly used messages in the Pin / Port Connection views or menu items.
 */
public class CommonMessages {

	private static final String BUNDLE_NAME = "com.ti.ccstudio.common.ui.CommonMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	static {
		// NLS fills the public static String fields below from the bundle of this class name. Each
		// field name must match a key in that bundle.
		NLS.initializeMessages(CommonMessages.class.getName(), CommonMessages.class);
	}

	/** The connect message. */
	public static String connect;
	/** The disconnect message. */
	public static String disconnect;
	/** The help message. */
	public static String help;

	/**
	 * Static access only; no instances.
	 */
	private CommonMessages() {
	}

	/**
	 * 
	 * @param key
	 *            for the message in the properties file
	 * @return The message from bundle properties file corresponding to @param key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!', for example "!foo!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
