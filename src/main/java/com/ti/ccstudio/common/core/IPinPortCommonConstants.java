package com.ti.ccstudio.common.core;

/**
 * Constants used by the common classes for Pin / Port connections.
 * 
 */
public interface IPinPortCommonConstants {

	/** These are keys for the menu items for the toolbar */

	// Connect Action key
	public final static String CONNECT_ACTION = "connectAction";

	// Disconnect Action key
	public final static String DISCONNECT_ACTION = "disconnectAction";

	// Help Action key
	public final static String HELP_ACTION = "helpAction";

	/** These are used as the keys for the images in the toolbar */

	// Connect image key
	public final static String CONNECT_IMAGE = "connectImage";

	// Disconnect image key
	public final static String DISCONNECT_IMAGE = "disconnectImage";

	// Help image key
	public final static String HELP_IMAGE = "helpImage";

	/**
	 * The attribute name in a Launch Configuration -- holds pin connection information.
	 */
	public static final String PIN_CONNECTION_ATTRIBUTE_NAME = "pinConnections";

	/**
	 * The attribute name in a Launch Configuration -- holds port connection information.
	 */
	public static final String PORT_CONNECTION_ATTRIBUTE_NAME = "portConnections";

}
