package com.ti.ccstudio.portconnect.core;

import com.ti.ccstudio.common.core.impl.AbstractConnectionList;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IPortConnect;

/**
 * Managed list containing Pin/Port connections.
 * 
 */
public class PortConnectionList extends AbstractConnectionList {
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.common.core.impl.AbstractConnectionList#initializeData()
	 */
	public void initializeData () {
		// Appends the target's live connections. The list is emptied only when there is no task or
		// no connection was found.
		boolean foundPortConnections = false;
		IDspTask dspTask = getDspTask();
		
		// The task is looked up once and stored, and later calls reuse it.
		if (dspTask == null) {
			dspTask = PinPortUtil.getDspTask();
			setDspTask(dspTask);
		}
		
		if (dspTask != null) {
			if (initialize(dspTask)) {
				foundPortConnections = true;
			}
		}
		
		if (!foundPortConnections) {
			removeAllConnections();
		}
	}
	
	/**
	 * Creates a list of Pin/Port connections from an initialized DSP task and 
	 * adds the connection list to fConnectionList. If can operate properly 
	 * (in other words, an enabled PortConnect) return true. Otherwise, return false.
	 * 
	 * @param dspTask An initialized DSP Task
	 */
	private boolean initialize (IDspTask dspTask) {
		IPortConnect portConnectionServer = null;
		IDspValue dspValue = null;
		PortConnection portConnection;
		boolean foundPortConnections = false;
		
		//create portConnection object
		portConnectionServer = dspTask.getPortConnect();
		
		if (portConnectionServer != null && portConnectionServer.isSupported()) {
			//get the number of pin(port) connections that are live in the passed in DspTask
			int numberOfPortsConnected = portConnectionServer.getNumPortsConnected();
			IDspUser dspUser = dspTask.createDspUser();
			
			for (int k = 0; k < numberOfPortsConnected; k++) {
				// A fresh unsigned 32-bit value for each port. getAddress fills it and it is read
				// back as a long.
				dspValue =  dspUser.createDspValue(IDspValue.Type.UDATA32, 0);
				
				portConnectionServer.getAddress(k, dspValue);
				long portAddress = dspValue.toLong();
				int length = portConnectionServer.getLength(k);
				int page = portConnectionServer.getPageNumber(k);
				int type = portConnectionServer.getAccessType(k);
				String filename = portConnectionServer.getFileName(k);
				
				//convert to the platform's file delimiter
				//windows: "\\", linux: "/"
				if (filename != null && System.getProperty("file.separator").equals("\\")) {
					// In a replacement string "\\\\" is one literal backslash, so "C:/data/in.dat"
					// becomes "C:\data\in.dat".
					filename = filename.replaceAll("/", "\\\\");
				}
				
				//populates connectionList
				portConnection = new PortConnection(portAddress, length, page, type, filename);
				fConnectionList.add(portConnection);
			}
			
			// True only when the server exists, is supported and reports at least one port.
			if (numberOfPortsConnected > 0) {
				foundPortConnections = true;
			}
			
			return foundPortConnections;
		}
		
		return foundPortConnections;
	}
}
