package com.ti.ccstudio.portconnect.core;

/**
 * Definitions to use while constructing a PortConnection
 */
public interface IPortConstants {	
	/**
	 * While creating connection (port), this flag identifies a
	 * READ access.
	 */
	public static final int READ = 1;
	/**
	 * While creating connection (port), this flag identifies a
	 * WRITE access.
	 */
	public static final int WRITE = 2;
	/**
	 * While creating a connection (port), this flag identifies
	 * a Read, No-rewind access.
	 */
	public static final int NOREWIND = 4;
	
	/**
	 * Port Type UPDATE.
	 */
	public final static int UPDATE			= 0x08;

	/**
	 * Port Type EXTERN.
	 */
	public final static int EXTERN			= 0x10;	
}
