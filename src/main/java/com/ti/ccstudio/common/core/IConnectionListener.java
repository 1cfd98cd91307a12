package com.ti.ccstudio.common.core;

/**
 * A listener for connection changes. It is notified to indicate that the connection table has
 * changed.
 */
public interface IConnectionListener {

	/**
	 * 
	 * @param conn
	 *            The connection which caused the change
	 */
	public void connectionChanged(IConnection conn);
}
