package com.ti.ccstudio.common.core.impl;

import com.ti.ccstudio.common.core.IConnection;
import com.ti.ccstudio.common.core.IConnectionListener;
import com.ti.debug.engine.IDspTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents a list of connections. It is abstract because some of the underlying
 * implementation does not apply to all the implementations.
 */
public abstract class AbstractConnectionList {

	/** List of connections. */
	protected ArrayList<IConnection> fConnectionList = new ArrayList<IConnection>();

	/** List of connections listeners. */
	protected ArrayList<IConnectionListener> fConnectionListeners = new ArrayList<IConnectionListener>();

	/**
	 * Null until setDspTask is called. setDspTask also accepts null, which clears the task.
	 */
	private IDspTask fDspTask;

	/**
	 * Construct a new AbstractConnectionList and initialize the data
	 */
	public AbstractConnectionList() {

		// initializeData runs from this constructor, before any subclass field initializers or
		// constructor body. An override must not rely on subclass fields set there.
		initializeData();
	}

	/** Fills the list with the connection data. */
	public abstract void initializeData();

	/**
	 * Getter that returns the list of connections.
	 * 
	 * @return ArrayList of connections.
	 */
	public ArrayList<IConnection> getConnections() {

		// Returns the live list, not a copy. Changes made through it fire no events.
		return fConnectionList;
	}

	/**
	 * Listeners are called in the order they were added, on the caller's thread. The add and
	 * remove methods here never call this, so whoever changes the list must fire the event.
	 */
	public void fireConnectionChangedEvent(IConnection conn) {
		for (Iterator<IConnectionListener> itor = fConnectionListeners.iterator(); itor.hasNext();) {
			(itor.next()).connectionChanged(conn);
		}
	}

	/**
	 * Adds a change listener to the list.
	 * 
	 * @param listener
	 *            the connection listener to add
	 */
	public void addChangeListener(IConnectionListener listener) {

		fConnectionListeners.add(listener);
	}

	/**
	 * Removes a change listener from the list.
	 * 
	 * @param listener
	 *            the connection listener to remove.
	 */
	public void removeChangeListener(IConnectionListener listener) {

		fConnectionListeners.remove(listener);
	}

	/** Removes all connections from the ArrayList. */
	public void removeAllConnections() {

		fConnectionList.clear();
	}

	/**
	 * Adds a connection to the ArrayList.
	 * 
	 * @param connection
	 *            to add.
	 */
	public void addConnection(IConnection connection) {

		fConnectionList.add(connection);
	}

	/**
	 * Removes a connection from the ArrayList.
	 * 
	 * @param connection
	 *            to remove.
	 */
	public void removeConnection(IConnection connection) {

		fConnectionList.remove(connection);
	}

	public IDspTask getDspTask() {
		return fDspTask;
	}

	/** This should be called when there is a new debug context */
	public void setDspTask(IDspTask dspTask) {
		this.fDspTask = dspTask;
	}
}
