package com.ti.ccstudio.common.ui.internal;

import com.ti.ccstudio.common.core.IConnection;
import com.ti.ccstudio.common.core.IConnectionListener;
import com.ti.ccstudio.common.core.IPinPortCommonConstants;
import com.ti.ccstudio.common.core.impl.AbstractConnectionList;
import com.ti.ccstudio.common.core.impl.PinPortLabelProvider;
import com.ti.ccstudio.common.ui.ColumnDetails;
import com.ti.ccstudio.common.ui.CommonMessages;
import com.ti.ccstudio.common.util.PinPortImages;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.debug.engine.IDspTask;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Common View for Ports/Pins.
 */

@SuppressWarnings("restriction")
public abstract class AbstractPinPortView extends AbstractDebugView implements
		IDebugContextListener, DsfSession.SessionStartedListener,
		DsfSession.SessionEndedListener {

	/** The table containing pin or port connection information */
	private Table fTable;

	/**
	 * This connection list will hold Pin/Port connection info depending on whether this is the Port
	 * or Pin View. It must be fit to serve as the model for a TableViewer.
	 */
	private AbstractConnectionList fConnectionList;

	/**
	 * This array holds the names of the columns, like Input Port, etc. It is passed to the Table
	 * creator.
	 */
	private String[] fColumnNames;

	/**
	 * This array maps a column number to additional information about the column. It asks for the
	 * column name and width to display the table properly.
	 */
	private ColumnDetails[] fColumnDetails;

	/** Have the Pin / Port connections been restored? */
	private boolean fHaveConnectionsBeenRestored = false;

	/**
	 * Set when the debug session has ended, so that debugContextChanged does nothing until a new
	 * session is started.
	 */
	private boolean fIsSessionTerminated = false;

	/**
	 * This object is used in debugContextChanged(), sessionStarted() and sessionEnded() so that
	 * those methods are not executed interleaved with each other.
	 */
	private static final String fTerminateStartLock = new String(
			"Pin/Port Connect Lock");

	/**
	 * This should be called from initializePartControl() in the derived class.
	 * 
	 * @param columnDetails
	 * @param connectionList
	 */
	public void initialize(ColumnDetails[] columnDetails,
			AbstractConnectionList connectionList) {

		// This must run before createViewer, because createTable and setColumnProperties read
		// these arrays.
		fColumnDetails = columnDetails;
		fConnectionList = connectionList;

		// Create the column names for the Table from the ColumnDetails
		fColumnNames = new String[columnDetails.length];
		// Names are copied once. A later setColumnName on a ColumnDetails does not change the
		// viewer column properties.
		for (int i = 0; i < columnDetails.length; i++) {
			fColumnNames[i] = columnDetails[i].getColumnName();
		}
	}

	/**
	 * This method is called during the initialization of the view to allow proxies to configure
	 * their contributions to the view's tool bar menu. Subclasses should call this method at the
	 * beginning of their implementation.
	 * 
	 * @param toolBarManager
	 *            the manager to which proxy actions may be added
	 */
	protected void configureToolBar(IToolBarManager toolBarManager) {

		// These actions must already be registered under these keys by createActions.
		toolBarManager.add(getAction(IPinPortCommonConstants.CONNECT_ACTION));
		toolBarManager
				.add(getAction(IPinPortCommonConstants.DISCONNECT_ACTION));
		toolBarManager.add(new Separator());
		toolBarManager.add(getAction(IPinPortCommonConstants.HELP_ACTION));

		updateObjects();
	}

	/**
	 * This is called at the start of createPartControl().
	 */
	protected void createActions() {

		// CONNECT_ACTION for the menu and toolbar
		IAction action = getConnectAction();
		action.setText(CommonMessages.connect);
		action.setToolTipText(CommonMessages.connect);
		action
				.setImageDescriptor(PinPortImages
						.getImageDescriptor(IPinPortCommonConstants.CONNECT_IMAGE));
		setAction(IPinPortCommonConstants.CONNECT_ACTION, action);

		// DISCONNECT_ACTION for the menu and toolbar
		action = getDisconnectAction();
		action.setText(CommonMessages.disconnect);
		action.setToolTipText(CommonMessages.disconnect);
		action
				.setImageDescriptor(PinPortImages
						.getImageDescriptor(IPinPortCommonConstants.DISCONNECT_IMAGE));
		setAction(IPinPortCommonConstants.DISCONNECT_ACTION, action);

		// HELP_ACTION for the menu and toolbar
		action = new Action() {
			/**
			 * @see org.eclipse.jface.action.IAction#run()
			 */
			public void run() {

				PlatformUI.getWorkbench().getHelpSystem()
						.displayDynamicHelp();
			}
		};

		action.setText(CommonMessages.help);
		action.setToolTipText(CommonMessages.help);
		action
				.setImageDescriptor(PinPortImages
						.getImageDescriptor(IPinPortCommonConstants.HELP_IMAGE));
		setAction(IPinPortCommonConstants.HELP_ACTION, action);

		// Runs after all three actions are registered, so subclasses can look them up by key.
		updateActionEnablement();
	}

	/**
	 * @return the action that connects the selected entry
	 */
	protected abstract IAction getConnectAction();

	/**
	 * @return the action that disconnects the selected entry
	 */
	protected abstract IAction getDisconnectAction();

	/**
	 * Updates the enablement of the actions.
	 */
	protected abstract void updateActionEnablement();

	/**
	 * Saves the encoded connections.
	 * 
	 * @param arrayList
	 *            the encoded connections, or null if none are connected
	 */
	protected abstract void saveConnections(ArrayList<String> arrayList);

	/**
	 * This method restores the Pin/Port connections based on the connections stored in the launch
	 * configuration.
	 * 
	 * @param launchConfiguration
	 * @param dspTask
	 */
	protected abstract void restoreConnectionsFromLaunchConfiguration(
			ILaunchConfiguration launchConfiguration, IDspTask dspTask);

	// Implement abstract method from base-class.
	/**
	 * Creates the SWT control for this view.
	 * 
	 * @param parent
	 *            is the container control.
	 */
	protected Viewer createViewer(Composite parent) {

		// Set up the table
		createTable(parent);

		// Create a viewer for the model.
		TableViewer viewer = new TableViewer(fTable);
		// With hash lookup, the viewer finds rows by the IConnection elements' equals and
		// hashCode.
		viewer.setUseHashlookup(true);
		viewer.setColumnProperties(fColumnNames);
		// The provider registers itself on the connection list in inputChanged, so list events
		// refresh the table.
		viewer.setContentProvider(new ConnectContentProvider());
		viewer.setLabelProvider(new PinPortLabelProvider());

		// Create Listener on the debug context so we receive updates when
		// the selected process / CPU changes.
		DebugUITools
				.getDebugContextManager()
				.getContextService(getSite().getWorkbenchWindow())
				.addDebugContextListener(this);
		// The three listeners added here are removed in dispose(); keep the two places in step.
		DsfSession.addSessionStartedListener(this);
		DsfSession.addSessionEndedListener(this);

		// Use the connection list as the viewer input.
		viewer.setInput(fConnectionList);
		return viewer;
	}

	/**
	 * Removes the listeners added in createViewer().
	 */
	public void dispose() {
		DebugUITools
				.getDebugContextManager()
				.getContextService(getSite().getWorkbenchWindow())
				.removeDebugContextListener(this);
		DsfSession.removeSessionStartedListener(this);
		DsfSession.removeSessionEndedListener(this);
		// The listeners are removed before super.dispose, while getSite() is still usable.
		super.dispose();
	}

	/**
	 * Gets the table being used. Useful for making additional listeners on the table.
	 * 
	 * @return fTable.
	 */
	public Table getTable() {

		return fTable;
	}

	/**
	 * ConnectContentProvider provides the model to the viewer and is called when a change occurs.
	 */

	class ConnectContentProvider implements IStructuredContentProvider,
			IConnectionListener {

		/**
		 * Constructor for ConnectContentProvider
		 */
		public ConnectContentProvider() {

		}

		// Implement abstract methods IContentProvider and IStructuredContentProvider
		/**
		 * Disposes any created resources
		 */
		public void dispose() {

			// Detaches only from the current fConnectionList, which is also the viewer input.
			fConnectionList.removeChangeListener(this);
		}

		/**
		 * Called when the input changes.
		 * 
		 * @param viewer
		 * @param oldInput
		 * @param newInput
		 */
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// updateView and clearView set the same list again. Adding before removing then leaves
			// exactly one registration.
			if (newInput != null)
				((AbstractConnectionList) newInput).addChangeListener(this);
			if (oldInput != null)
				((AbstractConnectionList) oldInput).removeChangeListener(this);
		}

		/**
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object parent) {

			// The parent argument is ignored. The result is an array snapshot of the current list.
			return fConnectionList.getConnections().toArray();
		}

		/**
		 * @see com.ti.ccstudio.common.core.IConnectionListener
		 */
		public void connectionChanged(IConnection conn) {
			// Runs on whatever thread fired the event; SWT only allows refresh on the UI thread.
			getTableViewer().refresh();
		}

	}

	/**
	 * Returns the TableViewer for this view.
	 * 
	 * @return TableViewer for this view.
	 */
	public TableViewer getTableViewer() {

		// The cast holds because createViewer returns a TableViewer.
		return (TableViewer) getViewer();
	}

	/**
	 * Called when the context menu is about to open. Override to add your own context dependent
	 * menu contributions.
	 * 
	 * @param menu
	 *            the menu manager
	 */
	protected void fillContextMenu(IMenuManager menu) {
		menu.add(getAction(IPinPortCommonConstants.CONNECT_ACTION));
		menu.add(getAction(IPinPortCommonConstants.DISCONNECT_ACTION));
		// "additions" is the standard group where contributed menu items are placed.
		menu.add(new Separator("additions"));
		updateObjects();
	}

	/**
	 * @return the help context id of this view
	 */
	protected abstract String getHelpContextId();

	/**
	 * Creates the table.
	 * 
	 * @param parent
	 */
	private void createTable(Composite parent) {

		// MULTI allows several selected rows, but double-click connect only acts when exactly one
		// row is selected.
		int style = SWT.MULTI | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION;

		// Create table.
		fTable = new Table(parent, style);
		fTable.setLinesVisible(true);
		fTable.setHeaderVisible(true);

		// One column per column detail
		for (int i = 0; i < fColumnDetails.length; i++) {
			// Columns are inserted at index i, so their order matches fColumnNames.
			TableColumn column = new TableColumn(fTable, SWT.LEFT, i);
			column.setText(fColumnDetails[i].getColumnName());

			column.setWidth(fColumnDetails[i].getColumnWidth());

		}

		fTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				return;
			}

			public void widgetSelected(SelectionEvent e) {
				updateSelectionDependentActions();
			}
		});

		/** Adds a focus listener to the table */
		fTable.addFocusListener(new FocusListener() {
			/**
			 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
			 */
			public void focusGained(FocusEvent e) {
				updateSelectionDependentActions();
			}

			/**
			 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
			 */
			public void focusLost(FocusEvent e) {

				// Losing focus disables every selection-dependent action. Focus gain or a new
				// selection re-enables them through update().
				Iterator<IAction> iterator = getSelectionDependentActions()
						.iterator();
				while (iterator.hasNext()) {
					iterator.next().setEnabled(false);
				}
			}
		});

		fTable.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent event) {
				// A double-click connects only if the connect action is enabled, one row is
				// selected, and that row is not yet connected.
				if (getConnectAction().isEnabled()) {
					TableItem[] selectedItems = fTable.getSelection();

					if (selectedItems.length == 1) {
						// The row data is the element supplied by ConnectContentProvider, which is
						// always an IConnection.
						IConnection conn = (IConnection) selectedItems[0]
								.getData();
						if (!conn.isConnected()) {
							getAction(IPinPortCommonConstants.CONNECT_ACTION)
									.run();
						}
					}
				}
			}

			public void mouseDown(MouseEvent event) {
			}

			public void mouseUp(MouseEvent event) {
			}

		});
	}

	/** Enable / disable the actions. */
	protected void updateSelectionDependentActions() {
		Iterator<IAction> iterator = getSelectionDependentActions().iterator();
		while (iterator.hasNext()) {
			// Every selection-dependent action must implement IUpdate, otherwise this cast throws
			// ClassCastException.
			IUpdate action = (IUpdate) iterator.next();
			action.update();
		}
	}

	/**
	 * @return the actions whose enablement depends on the table selection
	 */
	protected abstract ArrayList<IAction> getSelectionDependentActions();

	/**
	 * This gets the active connection list for Pins or Ports.
	 * 
	 * @return fConnectionList
	 */
	public AbstractConnectionList getConnections() {

		return fConnectionList;
	}

	/**
	 * Reloads the connections and refreshes the table input on the UI thread.
	 */
	public void updateView() {

		// Make sure the view is available.
		if (!isAvailable()) {
			// Returns before touching the list, so nothing changes when the control is missing or
			// disposed.
			return;
		}

		// If initializeData throws, the list stays cleared or partly filled and no table refresh
		// is queued.
		try {
			// Remove all the connections from the table.
			fConnectionList.removeAllConnections();

			// Get a list of the pins or ports.
			fConnectionList.initializeData();

			Runnable r = new Runnable() {

				/**
				 * Runs the table updating on the main event dispatch thread.
				 */
				public void run() {

					// run() is deferred, so the viewer is checked when it actually runs.
					if (getTableViewer() != null) {
						// Updates the viewer window to match the new Dsp Task created.
						getTableViewer().setInput(fConnectionList);
					}
				}
			};

			// asyncExec returns at once; the table is reset later on the UI thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(r);

		} catch (XPCOMException except) {
			// The connection data could not be read; leave the view as it is.
			return;
		}
	}

	/**
	 * The view is to be cleared. Used in the debugContextChanged().
	 */
	public void clearView() {

		// Make sure the view is available.
		if (!isAvailable()) {
			return;
		}

		// Remove all the connections from the table.
		fConnectionList.removeAllConnections();

		Runnable r = new Runnable() {

			/**
			 * Runs the table updating on the main event dispatch thread.
			 */
			public void run() {

				if (getTableViewer() != null) {
					// Updates the viewer window to match the cleared list.
					getTableViewer().setInput(fConnectionList);
				}
			}
		};

		// Deferred for the same reason as in updateView, so this may be called from any thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(r);
	}

	/**
	 * Return if the view is available. This is checked in case debugContextChanged or sessionEnded
	 * is called when the view is not initialized.
	 * 
	 * @return True is the view is available.
	 */
	public boolean isAvailable() {

		// False before createViewer has run and after the table control is disposed.
		return (getViewer() != null && getViewer().getControl() != null && !getViewer()
				.getControl().isDisposed());
	}

	/**
	 * Provides access to context changes in the debug view.
	 * 
	 * @param event
	 *            the debugContextEvent that describes the change.
	 */
	public void debugContextChanged(final DebugContextEvent event) {

		// The lock is static, so every instance of every subclass, pin and port views alike,
		// serializes on it.
		synchronized (fTerminateStartLock) {

			// Ignore context changes after the session ended or while the view is hidden.
			if (fIsSessionTerminated || !isVisible()) {
				return;
			}

			// First save the current pin / port connections.
			saveConnections();
			// Connections were saved above, before the task is replaced, so they are encoded under
			// the previous context.
			try {
				// Get the current DspTask for the context.
				IDspTask dspTask = PinPortUtil.getDspTask();

				// Debugging is in progress
				if (dspTask != null) {
					// The list gets the new task before action enablement and restoring run.
					fConnectionList.setDspTask(dspTask);
					updateActionEnablement();
					// Restore all connections from the launch configuration.
					restoreConnectionsHelper(dspTask);

					// Update the view
					updateView();
				} else {
					// No DSP task, so clear.
					clearView();
				}
			} catch (XPCOMException except) {
				// Could fail when switching debug context; just clear.
				clearView();
			}

			// Set the menu and toolbar items enablement.
			if (isAvailable()) {
				// Recomputes enablement from the current selection, only while the control exists.
				updateSelectionDependentActions();
			}
		}
		return;
	}

	/**
	 * Restores all the connections from the launch configuration, once until the session ends.
	 * 
	 * @param dspTask
	 */
	private void restoreConnectionsHelper(IDspTask dspTask) {

		// The flag is set before restoring, so a restore runs at most once per session even if it
		// fails. Only sessionEnded resets it.
		if (fHaveConnectionsBeenRestored == false && dspTask != null) {
			fHaveConnectionsBeenRestored = true;

			// Restore all the connections from the launch configuration
			ILaunchConfiguration lc = PinPortUtil.getLaunchConfiguration();
			// With no launch configuration nothing is restored, yet the flag stays set until the
			// session ends.
			if (lc != null) {
				restoreConnectionsFromLaunchConfiguration(lc, dspTask);
			}
		}
	}

	/** Called when the view becomes available. */
	public void becomesVisible() {

		// Set the current dsptask we are connected to.
		IDspTask dspTask = PinPortUtil.getDspTask();
		// This is set even when null, which drops the previous task from the list.
		fConnectionList.setDspTask(dspTask);
		updateActionEnablement();
		// A null task here leaves the restore flag unset, so a later call can still restore.
		restoreConnectionsHelper(PinPortUtil.getDspTask());

		if (dspTask != null) {
			updateView();
		} else {
			clearView();
		}
	}

	/**
	 * This method saves the encoded current Pin/Port connections through
	 * saveConnections(ArrayList).
	 */
	public void saveConnections() {

		AbstractConnectionList connections = getConnections();

		// If there is connection information then save it otherwise
		// don't mess with it.
		if (connections != null) {

			ArrayList<IConnection> currentConnections = connections.getConnections();

			// For a null or empty list the abstract saveConnections is not called, so stored data
			// stays as it was.
			if (currentConnections != null && currentConnections.size() > 0) {

				ArrayList<String> encodedInfo = new ArrayList<String>();

				// add all the connected entries to the list to be saved
				for (int i = 0; i < currentConnections.size(); i++) {
					if ((currentConnections.get(i)).isConnected()) {
						encodedInfo.add(currentConnections.get(i)
								.encodeToString());
					}
				}

				// no connections
				if (encodedInfo.size() == 0) {
					// Null tells the subclass that none are connected, rather than passing an
					// empty list.
					encodedInfo = null;
				}
				saveConnections(encodedInfo);
			}
		}
	}

	public void sessionStarted(DsfSession session) {
		synchronized (fTerminateStartLock) {
			// Only sessions of this debug model re-enable debugContextChanged; other DSF sessions
			// are ignored.
			if (session != null
					&& session.getOwnerId().equals(
							"com.ti.ccstudio.debug.debugModel")) {
				fIsSessionTerminated = false;
			}
		}
	}

	/**
	 * This should be called when the User clicks Disconnect or Terminates the debugging session.
	 */
	public void sessionEnded(DsfSession session) {
		// The flags change under the lock. Any later debugContextChanged then returns at once, so
		// the save and clear below run outside the lock.
		boolean doSave = false;
		synchronized (fTerminateStartLock) {
			if (session != null
					&& session.getOwnerId().equals(
							"com.ti.ccstudio.debug.debugModel")) {
				// Lets the next session restore from the launch configuration again.
				fHaveConnectionsBeenRestored = false;
				fIsSessionTerminated = true;
				doSave = true;
			}
		}
		if (doSave) {
			saveConnections();
			// Clear the view since the connections are now invalid.
			clearView();
		}
	}

}
