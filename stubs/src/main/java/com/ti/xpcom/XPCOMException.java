package com.ti.xpcom;

/**
 * Stand-in for the exception that a call into the debug engine throws when it fails.
 */
public class XPCOMException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
