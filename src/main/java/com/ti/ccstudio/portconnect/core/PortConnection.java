package com.ti.ccstudio.portconnect.core;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.common.core.IConnection;

/**
 * A port connection entry. Its fields are shown as table columns and round-trip through
 * encodeToString and decodeFromString.
 */
public class PortConnection implements IConnection {
	private long fPortAddress 		= 0;
	private int fLength 			= 0;
	private int fPage 				= 0;
	private int fType 				= 0;
	private String fFilename 		= null;
	private String fPageName 		= null;
	
	//for encode to and from string 
	private final static String PORT_ADDRESS = "PORT_ADDRESS=";
	private final static String LENGTH = "LENGTH=";
	private final static String PAGE_INDEX = "PAGE_INDEX=";
	private final static String PAGE_NAME = "PAGE_NAME=";
	private final static String TYPE = "TYPE=";
	private final static String FILE_NAME = "FILE_NAME=";
	
	
	/**
	 * Creates a new connection.
	 * 
	 * @param portAddress Address of the port.
	 * @param length Length of the connection.
	 * @param pageIndex Index of the page.
	 * @param type Type of the connection. (One of the IPortConstants values.)
	 * @param filename Name of file.
	 */
	public PortConnection (long portAddress, int length, int pageIndex, int type, String filename) {
		fPortAddress = portAddress;
		fLength = length;
		fPage = pageIndex;
		fType = type;
		fFilename = filename;
	}
	
	public PortConnection (long portAddress, int length, int pageIndex, String pageName, int type, String filename) {
		this(portAddress, length, pageIndex, type, filename);
		fPageName = pageName;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.common.core.IConnection#disconnect()
	 */
	public void disconnect () {		
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.common.core.IConnection#getColumn()
	 */
	public String getColumn(int index) {
		String result = "";
		
		// Columns 0 to 4 are address, length, page, type and file. Any other index returns "", and
		// column 4 returns null when no file is set.
		switch (index) {
			case 0:
				// Shown in hex here, e.g. 4096 gives "0x1000", though encodeToString writes the
				// address in decimal.
				result = "0x" + Long.toHexString(getPortAddress());
				break;
			case 1:
				result = String.valueOf(getLength());
				break;
			case 2:
				result = getPageName();
				if (result == null) {
					result = String.valueOf(getPage());
				}				
				break;
			case 3:
				// Only exact single values get a label, so a combined value such as READ |
				// NOREWIND (5) is shown as "5".
				int type = getType();
				if (type == IPortConstants.READ) {
					result = "Read";
				} else if (type == IPortConstants.WRITE) {
					result = "Write";
				} else if (type == IPortConstants.NOREWIND) {
					result = "Read + No Rewind";
				} else if (type == IPortConstants.UPDATE) {
					result = "Update";
				} else if (type == IPortConstants.EXTERN) {
					result = "Extern";
				} else {
					result = String.valueOf(getType());
				}
				
				break;
			case 4:
				result = getFilename();
				break;
		}
		
		return result;		
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.common.core.IConnection#isConnected()
	 */
	public boolean isConnected () {
		// An empty file name still counts as connected; only null does not.
		if (fFilename != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the port address of this connection.
	 * 
	 * @return the port address of this connection.
	 */
	public long getPortAddress() {
		return fPortAddress;
	}
	
	/**
	 * Sets the port address of this connection.
	 * 
	 * @param portAddress
	 */
	public void setPortAddress(long portAddress) {
		fPortAddress = portAddress;
	}
	
	/**
	 * Returns the length of this connection.
	 * 
	 * @return the length of this connection.
	 */
	public int getLength() {
		return fLength;
	}
	
	/**
	 * Sets the length of this connection.
	 * 
	 * @param length
	 */
	public void setLength(int length) {
		fLength = length;
	}
	
	/**
	 * Returns the page index of this connection.
	 * 
	 * @return the page index of this connection.
	 */
	public int getPage() {
		return fPage;
	}
	
	/**
	 * Sets the page index of this connection.
	 * 
	 * @param page
	 */
	public void setPage(int page) {
		fPage = page;
	}
	
	/**
	 * Returns the type of this connection.
	 * 
	 * @return the type of this connection.
	 */
	public int getType() {
		return fType;
	}
	
	/**
	 * Sets the type of this connection.
	 * 
	 * @param type
	 */
	public void setType(int type) {
		fType = type;
	}
	
	/**
	 * Returns the name of the cotent file.
	 * 
	 * @return the name of the content file.
	 */
	public String getFilename() {
		return fFilename;
	}
	
	/**
	 * Sets the name of the content file.
	 * 
	 * @param filename
	 */
	public void setFilename(String filename) {
		fFilename = filename;
	}
	
	/**
	 * Sets page name.
	 * 
	 * @param pageName A page name.
	 */
	public void setPageName (String pageName) {
		fPageName = pageName;
	}
	
	/**
	 * Gets page name.
	 * 
	 * @return page name.
	 */
	public String getPageName () {
		return fPageName;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.common.core.IConnection#encodeToString()
	 */
	public String encodeToString() {
		// Example: address 4096, length 16, page 0, type 1, file "in.dat" gives
		// "PORT_ADDRESS=4096@@LENGTH=16@@PAGE_INDEX=0@@TYPE=1@@FILE_NAME=in.dat". A null or blank
		// page name or file name is left out and decodes back as null.
		String encodedConnection = PORT_ADDRESS + fPortAddress
								 + DELIMITER + LENGTH + fLength
								 + DELIMITER + PAGE_INDEX + fPage;

		if(isValid(fPageName)){
		encodedConnection += (DELIMITER + PAGE_NAME + fPageName);
		}
		
		encodedConnection += (DELIMITER + TYPE + fType);
		
		if(isValid(fFilename)){
			encodedConnection += (DELIMITER + FILE_NAME + fFilename);
		}
		return encodedConnection;
	}

	private boolean isValid (String string) {
		if (string == null || string.trim().equals(""))
			return false;
		else
			return true;
	}
	
	/**
	 * Returns null for null input or any bad token, after logging it. Keys may come in any order.
	 * A missing key keeps its default of 0 or null, and a repeated key keeps its last value.
	 */
	public static PortConnection decodeFromString (String encodedConnection){						
		if (encodedConnection != null) {
			try {
				// Only "@@" separates the tokens, so a value may hold a single '@'.
				String[] tokens = encodedConnection.split(DELIMITER);
				long portAddress = 0;
				int length = 0;
				int pageIndex = 0;
				int type = 0;
				String filename = null;
				String pageName = null;
				
				for (String token : tokens) {
					
					if (token.startsWith(PORT_ADDRESS)) {
						// A non-numeric or out-of-range number throws NumberFormatException, which
						// is caught below.
						portAddress = Long.valueOf(token.substring(PORT_ADDRESS.length()));
					} else if (token.startsWith(LENGTH)) {
						length = Integer.valueOf(token.substring(LENGTH.length()));
					}  else if (token.startsWith(PAGE_INDEX)) {
						pageIndex = Integer.valueOf(token.substring(PAGE_INDEX.length()));
					} else if (token.startsWith(TYPE)) {
						type =Integer.valueOf(token.substring(TYPE.length()));
					} else if (token.startsWith(FILE_NAME)) {
						filename = token.substring(FILE_NAME.length());
					} else if (token.startsWith(PAGE_NAME)) {
						pageName = token.substring(PAGE_NAME.length());
					} else {
						throw new Exception("Unrecognizable token " + token);
					}
				}
					
				return new PortConnection(portAddress, length, pageIndex, pageName, type, filename);
			} catch (Exception e) {
				String exception = e == null ? "" : e.getMessage();
				PinPortConnectPlugin.log("PortConnection: Error decoding string " + encodedConnection + ".  Exception message(if any): " + exception);
				return null;
			}
		} else {
			return null;
		}
	}
}
