package com.ti.debug.engine;

/**
 * Stand-in for the debug engine's pin connect service: the target's pins, each fed from a file
 * or not connected.
 */
public interface IPinConnect {

	public boolean isSupported();

	public int getNumPins();

	public String getPinName(int index);

	/** @return the file the pin is connected to, or null when it is not connected */
	public String getPinFileName(int index);
}
