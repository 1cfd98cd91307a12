package com.ti.debug.engine;

/**
 * Stand-in for a value on the target, as the debug engine hands it on.
 */
public interface IDspValue {

	/** The types of value. */
	public enum Type {
		/** Unsigned, 32 bits. */
		UDATA32
	}

	public long toLong();

	/** @return the value in C's hex notation, such as 0x1000 */
	public String toStringCStyleHex();
}
