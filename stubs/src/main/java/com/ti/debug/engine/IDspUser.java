package com.ti.debug.engine;

/**
 * Stand-in for the debug engine's view of a target's memory.
 */
public interface IDspUser {

	public int numberOfMemoryPages();

	/**
	 * @param page
	 *            the page index, from 0
	 * @return the page's name
	 */
	public String nameOfMemoryPage(int page);

	/**
	 * @param type
	 * @param value
	 * @return a new value of the given type
	 */
	public IDspValue createDspValue(IDspValue.Type type, long value);
}
