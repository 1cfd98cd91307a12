package com.ti.debug.engine;

/**
 * Stand-in for the debug engine's port connect service: the port connections live on the target.
 */
public interface IPortConnect {

	public boolean isSupported();

	public int getNumPortsConnected();

	/**
	 * @param index
	 * @param address
	 *            receives the port address of the connection
	 */
	public void getAddress(int index, IDspValue address);

	public int getLength(int index);

	public int getPageNumber(int index);

	/** @return one of the access types of IPortConstants */
	public int getAccessType(int index);

	public String getFileName(int index);
}
