package com.ti.ccstudio.portconnect.ui.internal;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.common.core.IPinPortCommonConstants;
import com.ti.ccstudio.common.ui.ColumnDetails;
import com.ti.ccstudio.common.ui.internal.AbstractPinPortView;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.ccstudio.portconnect.actions.PortConnectDisconnectAction;
import com.ti.ccstudio.portconnect.core.PortConnection;
import com.ti.ccstudio.portconnect.core.PortConnectionList;
import com.ti.ccstudio.portconnect.ui.PortConnectMessages;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IPortConnect;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

/**
 * View class for port connect view.
 */
public class PortConnectView extends AbstractPinPortView {

    private final int NUM_OF_COLUMNS = 5;

    private PortConnectionList fPortConnectionList;

    private ColumnDetails fColumnDetails[];

    private IAction fConnectAction = null;

    private IAction fDisconnectAction = null;

    private ArrayList<IAction> fSelectionActions = new ArrayList<IAction>();

    /**
     * Must match the slot holding the page column in fColumnDetails; the width toggle in
     * updateView resizes whatever column sits at this index.
     */
    private final int INDEX_OF_PAGE_COLUMN = 2;

    /**
     * Filename column width.
     */
    private final int FILENAME_COLUMN_WIDTH = 500;

    /**
     * Other column widths.
     */
    private final int OTHER_COLUMN_WIDTH = 150;

    /**
     * Public constructor. Initializes column details and sets up the associated
     * port connection list.
     */
    public PortConnectView() {
        // Initialize the list and array:
        fPortConnectionList = new PortConnectionList();
        // Exactly NUM_OF_COLUMNS entries are filled below, indices 0 to 4.
        fColumnDetails = new ColumnDetails[NUM_OF_COLUMNS];

        // Initialize column details:
        fColumnDetails[0] = new ColumnDetails(PortConnectMessages.port_address, OTHER_COLUMN_WIDTH);
        fColumnDetails[1] = new ColumnDetails(PortConnectMessages.length, OTHER_COLUMN_WIDTH);
        // Keep the page column at index 2, or INDEX_OF_PAGE_COLUMN must change with it.
        fColumnDetails[2] = new ColumnDetails(PortConnectMessages.page, OTHER_COLUMN_WIDTH);
        fColumnDetails[3] = new ColumnDetails(PortConnectMessages.type, OTHER_COLUMN_WIDTH);
        fColumnDetails[4] = new ColumnDetails(PortConnectMessages.filename, FILENAME_COLUMN_WIDTH);

        // Now that the list/array are valid, pass them to the super class:
        super.initialize(fColumnDetails, fPortConnectionList);
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.common.ui.internal.AbstractPinPortView#
     * createActions()
     */
    @Override
    protected void createActions() {
        // Create actions:
        fConnectAction = new PortConnectDisconnectAction(this, true);
        fDisconnectAction = new PortConnectDisconnectAction(this, false);
        // Only disconnect depends on the table selection; connect enablement is decided in
        // updateActionEnablement.
        fSelectionActions.add(fDisconnectAction);
        // Create remaining actions:
        super.createActions();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.common.ui.internal.AbstractPinPortView#getConnectAction
     * ()
     */
    @Override
    protected IAction getConnectAction() {
        return fConnectAction;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.common.ui.internal.AbstractPinPortView#getDisconnectAction
     * ()
     */
    @Override
    protected IAction getDisconnectAction() {
        return fDisconnectAction;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.common.ui.internal.AbstractPinPortView#getHelpContextId()
     */
    @Override
    protected String getHelpContextId() {
        return PinPortConnectPlugin.getID() + ".portconnection_help"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.common.ui.internal.AbstractPinPortView#
     * getSelectionDependentActions()
     */
    @Override
    protected ArrayList<IAction> getSelectionDependentActions() {
        return fSelectionActions;
    }

    /**
     * Override super class's updateView, which does the majority of the work,
     * then adjust the width of the page column.
     */
    @Override
    public void updateView() {
        try {
            // Update data and elements based on our current values:
            super.updateView();

            // Hide the page column (width 0) unless the current context has
            // more than one page:
            final int columnWidth =
                (PinPortUtil.getNumberOfPagesForCurrentContext() <= 1) ? 0
                    : OTHER_COLUMN_WIDTH;
            // Column widths must be set on the UI thread, so the change is posted to the display
            // instead of applied directly; columnWidth is final so the runnable can capture it.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // The view may be closed before the posted runnable runs, and touching a
                    // disposed table would throw.
                    if (!getTable().isDisposed()) {
                        getTable().getColumn(INDEX_OF_PAGE_COLUMN).setWidth(
                            columnWidth);
                    }
                }
            });
        } catch (XPCOMException e) {
            // Page count unavailable; leave the page column as it is.
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.common.ui.internal.AbstractPinPortView#updateActionEnablement
     * ()
     */
    @Override
    protected void updateActionEnablement() {
        IDspTask dspTask = fPortConnectionList.getDspTask();
        if (dspTask != null) {
            IPortConnect portConnect = dspTask.getPortConnect();
            // Inside the try, so a null portConnect or a failure in isSupported also disables
            // connect instead of escaping.
            try {
                getConnectAction().setEnabled(portConnect.isSupported());
            }
            // If the isSupported function throws a runtime exception then
            // disable the action.
            catch (Exception e) {
                getConnectAction().setEnabled(false);
            }
        } else {
            getConnectAction().setEnabled(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.common.ui.internal.AbstractPinPortView#saveConnections
     * (java.util.ArrayList)
     */
    @Override
    protected void saveConnections(ArrayList<String> connectedItems) {
        // This key must match the attribute read in restoreConnectionsFromLaunchConfiguration, or
        // saved connections are never restored.
        PinPortUtil.saveConnections(IPinPortCommonConstants.PORT_CONNECTION_ATTRIBUTE_NAME, connectedItems);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.common.ui.internal.AbstractPinPortView#restoreConnectionsFromLaunchConfiguration
     * (org.eclipse.debug.core.ILaunchConfiguration,
     * com.ti.debug.engine.IDspTask)
     */
    @Override
    protected void restoreConnectionsFromLaunchConfiguration(
        ILaunchConfiguration launchConfiguration, IDspTask dspTask) {
        try {
            List connectedItems =
                launchConfiguration.getAttribute(IPinPortCommonConstants.PORT_CONNECTION_ATTRIBUTE_NAME,
                    new ArrayList<String>());
            IAction connectAction = this.getConnectAction();
            // Nothing is restored while the connect action is disabled, for example when there is
            // no DSP task or port connect is unsupported.
            if (connectedItems != null
                && connectAction instanceof PortConnectDisconnectAction
                && connectAction.isEnabled()) {
                PortConnectDisconnectAction portConnectAction =
                    (PortConnectDisconnectAction) connectAction;
                for (int i = 0; i < connectedItems.size(); ++i) {
                    PortConnection portConnection =
                        PortConnection
                            .decodeFromString((String) connectedItems.get(i));
                    // Entries that do not decode are skipped, but an exception from any entry,
                    // including a non-String item failing the cast, ends the loop and the later
                    // entries are not restored.
                    if (portConnection != null) {
                        portConnectAction.connect(portConnection, dspTask);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; connections made before the failure stay in place.
            PinPortConnectPlugin
                .log("PortConnectView: Error restoring state from launch configuration."); //$NON-NLS-1$
        }
    }
}
