package com.ti.ccstudio.portconnect.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * NLS version of the messages.
 * 
 */
public class PortConnectMessages {
	/**
	 * The message bundle name, for funcationality of NLSs
	 */
	private static final String BUNDLE_NAME = "com.ti.ccstudio.portconnect.ui.PortConnectMessages"; //$NON-NLS-1$

	/**
	 * The message bundle
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * The dialog title when creating a pin/port connection
	 */
	public static String connect_dialog_title;

	/**
	 * The port address label when creating a pin/port connection
	 */
	public static String port_address_label;
	
	/**
	 * The length label when creating a pin/port connection
	 */
	public static String length_label;
	
	/**
	 * The page label when creating a pin/port connection
	 */
	public static String page_label;
	
	/**
	 * The type label when creating a pin/port connection
	 */
	public static String type_group;
	
	/**
	 * The type write label when creating a pin/port connection
	 */
	public static String type_write;
	
	/**
	 * The type read label when creating a pin/port connection
	 */
	public static String type_read;
	
	/**
	 * The type no rewind label when creating a pin/port connection
	 */
	public static String no_rewind;
	
	/**
	 * The Error message
	 */
	public static String error;	
	
	/**
	 * The message to display when the port address entry is missing
	 */
	public static String location_missing;
	
	/**
	 * The message to display when the port address entry is negative
	 */
	public static String location_negative;
	
	/**
	 * The message to display when the port address entry evaluation fails
	 */
	public static String location_evaluation_error;
	
	/**
	 * The message to display when the port address entry is invalid
	 */
	public static String location_invalid;
	
	/**
	 * The message to display when the port length entry is missing
	 */
	public static String length_missing;
	
	/**
	 * The message to display when the port length entry is negative
	 */
	public static String length_negative;
	
	/**
	 * The message to display when the port length entry is invalid
	 */
	public static String length_invalid;
	
	/**
	 * Filled by NLS in the same way as the documented fields above.
	 */
	public static String port_address;
	public static String length;
	public static String page;
	public static String type;
	public static String filename;
	
	// This static block initializes the message class for the component
	// messages.
	static {
		// NLS fills each public static String field from the bundle of the same name, matching
		// keys to field names. Renaming a field needs the same change to its key.
		NLS.initializeMessages(PortConnectMessages.class.getName(),
				PortConnectMessages.class);
	}

	/**
	 * Hidden default constructor
	 */
	private PortConnectMessages() {
	}

	/**
	 * Gets a string for the given key from this resource bundle.
	 * 
	 * @param key
	 *            the key for the desired string
	 * @return the string for the given key
	 */
	public static String getString(String key) {
		try {
			// Direct bundle lookup for keys not bound to a field.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped, e.g. "foo" gives "!foo!". A char joined with a
			// String is string concatenation, not char arithmetic.
			return '!' + key + '!';
		}
	}
}
