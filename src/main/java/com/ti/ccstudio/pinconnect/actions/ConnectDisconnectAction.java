package com.ti.ccstudio.pinconnect.actions;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.common.core.IPinPortCommonConstants;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.ccstudio.pinconnect.core.PinConnection;
import com.ti.ccstudio.pinconnect.ui.internal.PinConnectView;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IPinConnect;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.texteditor.IUpdate;

/* ConnectDisconnectAction class
 * 
 * This class provides the Connect and Disconnect Actions for the Pin Connection View.
 */
public class ConnectDisconnectAction extends Action implements IUpdate {
    private PinConnectView fPinConnectView;
    /**
     * Fixed at construction: the same class serves as both the Connect and the Disconnect action.
     */
    private boolean fConnectOperation;

    /**
     * Receives the asynchronous result of a GEL evaluation, stores it, and wakes the thread
     * waiting in connect or disconnect. The late result of a request that timed out is dropped.
     */
    public class PinConnectionEventListener implements IObjectEventListener<IExpressionEvaluationData> {

        @Override
        public void onEvent(IExpressionEvaluationData evaluationData) {
            synchronized (fExpressionEvaluationLock) {
                if (this == fPendingListener) {
                    fEvaluationData = evaluationData;
                    fExpressionEvaluationLock.notify();
                }
            }
        }

    }

    private IExpressionEvaluationData fEvaluationData = null;
    /**
     * The listener of the latest request, the only one whose result is taken.
     */
    private PinConnectionEventListener fPendingListener = null;
    private final Object fExpressionEvaluationLock = new String("pinConnectionExpressionEvalLock");
    /**
     * Maximum wait for an evaluation result, in milliseconds.
     */
    private final int TIME_OUT = 2000;

    /**
     * Constructor
     * 
     * @param pinConnectView
     *            the Pin Connection View which owns the Connect Disconnect action.
     * @param connectOperation
     * 			  true if ConnectOperation, false if is DisconnectOperation
     */

    public ConnectDisconnectAction(PinConnectView pinConnectView, boolean connectOperation) {
        super();
        this.fPinConnectView = pinConnectView;
        this.fConnectOperation = connectOperation;
        // Sets the initial enabled state from the table's current selection.
        update();

    }

    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        // if fConnectOperation is true, connects all the pins selected in the
        // Table and disconnects them otherwise.
        TableItem[] itemArray = fPinConnectView.getTable().getSelection();
        IDspTask dspTask = PinPortUtil.getDspTask();
        if (dspTask == null) {
            return;
        }
        IPinConnect pinConnectionServer = dspTask.getPinConnect();
        if (pinConnectionServer == null) {
            return;
        }

        // Connect asks for a file for each selected pin; cancelling the dialog skips only that
        // pin.
        for (int itemNum = 0; itemNum < itemArray.length; itemNum++) {
            PinConnection connection = (PinConnection) itemArray[itemNum].getData();
            if (fConnectOperation) {
                FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.NULL);
                String[] filterExts = { "*" };
                fileDialog.setFilterExtensions(filterExts);
                String fileNames[] = { "All File(*)" };
                fileDialog.setFilterNames(fileNames);
                String filename = fileDialog.open();
                if (filename != null) {
                    connect(connection, filename, dspTask);
                }
            } else {
                if (connection.isConnected()) {
                    boolean bSuccess = disconnect(connection, dspTask);
                    // Connect is re-enabled only for a single selection, matching update, which
                    // never enables Connect when several pins are selected.
                    if (bSuccess && itemArray.length == 1) {
                        fPinConnectView.getAction(IPinPortCommonConstants.CONNECT_ACTION).setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * This method connects the selected pin in the Table.
     * 
     * @param connection
     *            , the PinConnection object.
     * @param fileName
     *            , the path of the file to connect to the selected pin.
     * @param dspTask
     *            , IDspTask object.
     */
    public void connect(PinConnection connection, String fileName, IDspTask dspTask) {
        long startTime = 0; // time in ms
        // get the pin name and the path associated with selections in table.
        String pinName = connection.getPinName();
        if (dspTask != null && pinName != null) {

            PinConnectionEventListener pinConnectionEventListener = new PinConnectionEventListener();

            // The request is sent while this lock is held. onEvent must take the lock to notify,
            // and wait releases it, so the notify cannot arrive before this thread is waiting.
            synchronized (fExpressionEvaluationLock) {
                // Backslashes become forward slashes before the path goes into the GEL string, so
                // C:\in\pin.txt becomes C:/in/pin.txt.
                String expression = new StringBuilder("GEL_PinConnect(\"").append(pinName).append("\",\"").append(fileName.replaceAll("\\\\", "/")).append("\")")
                        .toString();
                fEvaluationData = null;
                fPendingListener = pinConnectionEventListener;

                dspTask.getExpressionEvaluator().requestEvaluation(expression, pinConnectionEventListener, false);

                startTime = System.currentTimeMillis();

                // wait to be notified that connect or disconnect operation finished.
                try {
                    // Returns on notify, after TIME_OUT ms, or on interrupt; an interrupt is
                    // treated like a normal return.
                    fExpressionEvaluationLock.wait(TIME_OUT);
                } catch (InterruptedException e) {
                    // do nothing maybe logging...
                }
            }

            // A timeout is judged by elapsed time, not by whether a result arrived. A wait of 2000
            // ms or more is only logged, and the connection is left unchanged.
            if ((System.currentTimeMillis() - startTime) >= TIME_OUT) {
                IStatus stat = new Status(IStatus.ERROR, PinPortConnectPlugin.getID(), 0, new StringBuilder("Time out in connect operation of Pin Connect for pin ")
                        .append(pinName).toString(), null);
                PinPortConnectPlugin.log(stat);
            } else {
                // Nothing happens when no result has been stored.
                if (fEvaluationData != null) {
                    // A non-blank error message means the GEL call failed; the user sees a dialog
                    // and the connection is left unchanged.
                    if (PinPortUtil.isStringValid(fEvaluationData.getErrorMessage())) {
                        String errorTitle = "Error Connecting Pin";
                        String errorMsg = new StringBuilder("An error occurred connecting pin '").append(pinName).append("' to file '").append(fileName)
                                .append("'. More information about the error: ").append(fEvaluationData.getErrorMessage()).toString();
                        MessageDialog.openError(Display.getCurrent().getActiveShell(), errorTitle, errorMsg);
                    } else {
                        // On success, update the model, notify listeners, and swap the buttons:
                        // Connect off, Disconnect on.
                        connection.connect(fileName);
                        fPinConnectView.getConnections().fireConnectionChangedEvent(connection);
                        setEnabled(false);
                        fPinConnectView.getAction(IPinPortCommonConstants.DISCONNECT_ACTION).setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * This method disconnects the selected pin in the Table.
     * 
     * @param connection
     *            , the PinConnection object associated with the selected pin in the table.
     * @param dspTask
     *            , IDspTask object.
     * @return boolean, true if success, false otherwise.
     */
    public boolean disconnect(PinConnection connection, IDspTask dspTask) {
        long startTime = 0; // time in ms
        // get the pin name and the path associated with selections in table.
        String pinName = connection.getPinName();
        boolean result = false;
        if (dspTask != null && pinName != null) {
            PinConnectionEventListener pinConnectionEventListener = new PinConnectionEventListener();

            synchronized (fExpressionEvaluationLock) {
                // Only the pin name is needed to disconnect.
                String expression = new StringBuilder("GEL_PinDisconnect(\"").append(pinName).append("\")").toString();
                fEvaluationData = null;
                fPendingListener = pinConnectionEventListener;

                dspTask.getExpressionEvaluator().requestEvaluation(expression, pinConnectionEventListener, false);

                startTime = System.currentTimeMillis();

                // wait to be notified that connect or disconnect operation finished.
                try {
                    fExpressionEvaluationLock.wait(TIME_OUT);
                } catch (InterruptedException e) {
                    // do nothing maybe logging...
                }
            }

            if ((System.currentTimeMillis() - startTime) >= TIME_OUT) {
                IStatus stat = new Status(IStatus.ERROR, PinPortConnectPlugin.getID(), 0, new StringBuilder("Time out in disconnect operation of Pin Connect for pin ")
                        .append(pinName).toString(), null);
                PinPortConnectPlugin.log(stat);
            } else {
                if (fEvaluationData != null) {
                    if (PinPortUtil.isStringValid(fEvaluationData.getErrorMessage())) {
                        String errorTitle = "Error Disconnecting Pin";
                        String errorMsg = new StringBuilder("An error occurred disconnecting pin '").append(pinName).append("'. More information about the error: ")
                                .append(fEvaluationData.getErrorMessage()).toString();
                        MessageDialog.openError(Display.getCurrent().getActiveShell(), errorTitle, errorMsg);
                    } else {
                        connection.disconnect();
                        fPinConnectView.getConnections().fireConnectionChangedEvent(connection);
                        // update the button's status
                        this.setEnabled(false);
                        // This is the only path that returns true. Timeouts, evaluation errors and
                        // a missing task or pin name all return false.
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /*
     * @see org.eclipse.ui.texteditor.IUpdate#update()
     */
    public void update() {
        // Kept so that a property change is fired only when the enabled state actually changes.
        boolean oldEnabled = isEnabled();
        boolean newEnabled = false;
        TableItem[] itemArray = fPinConnectView.getTable().getSelection();
        // With one selected pin, Connect is enabled if the pin is unconnected and Disconnect if it
        // is connected. With several, only Disconnect can be enabled, and only if at least one pin
        // is connected. An empty selection disables both.
        if (itemArray.length == 1) {
            PinConnection selectedPin = (PinConnection) itemArray[0].getData();
            if (fConnectOperation && !selectedPin.isConnected()) {
                newEnabled = true;
            } else {
                if (!fConnectOperation && selectedPin.isConnected()) {
                    newEnabled = true;
                }
            }
        } else {
            if (itemArray.length > 1 && !fConnectOperation) {
                for (int i = 0; i < itemArray.length; i++) {
                    if (itemArray[i].getData() instanceof PinConnection) {
                        if (((PinConnection) itemArray[i].getData()).isConnected()) {
                            newEnabled = true;
                            break;
                        }
                    }
                }
            }
        }
        setEnabled(newEnabled);
        if (oldEnabled != newEnabled) {
            firePropertyChange(IAction.ENABLED, oldEnabled ? Boolean.TRUE : Boolean.FALSE, newEnabled ? Boolean.TRUE : Boolean.FALSE);
        }
    }

}
