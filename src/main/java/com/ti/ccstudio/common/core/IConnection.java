package com.ti.ccstudio.common.core;

/**
 * An interface for Connection entries.
 */
public interface IConnection {

	/** The delimiter between pins / ports when restored. */
	public static final String DELIMITER = "@@";

	/**
	 * 
	 * @return Whether this connection is connected
	 */
	public boolean isConnected();

	/**
	 * Disconnect this connection.
	 */
	public void disconnect();

	/**
	 * 
	 * @param columnIndex
	 * @return Returns the column at a certain index which corresponds to the columns shown in the
	 *         View.
	 */
	public String getColumn(int columnIndex);

	/**
	 * 
	 * @return Returns the connection encoded, such that we can reconstruct it from a string later,
	 *         however that has to be done from the specific connection extension.
	 */
	public String encodeToString();
}
