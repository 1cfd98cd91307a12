package com.ti.ccstudio.portconnect.actions;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.ccstudio.portconnect.core.PortConnection;
import com.ti.ccstudio.portconnect.ui.PortConnectDialog;
import com.ti.ccstudio.portconnect.ui.internal.PortConnectView;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.texteditor.IUpdate;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//                          class com.ti.ccstudio.portconnect.actions.PortConnectDisconnectAction                 
//
/** The port connect and disconnect action associated with the menu of
 *   and the button bar in the port connect view.
 */
public class PortConnectDisconnectAction extends Action implements IUpdate
{

	//////////////////////////////////////////////////////////////////////////////////////////////////
    //                                       Private Attributes
	//////////////////////////////////////////////////////////////////////////////////////////////////

    
	/** The view that we are associated with */
	private PortConnectView fPortConnectView;
	
	/** True, this action is a port connect operation.  False, it is a port disconnect operation.*/
	private boolean fConnectOperation;

	
	/** This is the incoming async message from the server and is valid only when passed by onEvent after
	 * a blocking expression evaluation request */
	private IExpressionEvaluationData fEvaluationData = null;
	
	/** The synchronization object that causes the user thread to block until the async call completes */
	private final Object fExpressionEvaluationLock = new String( "portConnectionExpressionEvalLock" );

	/** The listener of the latest request, the only one whose result is taken */
	private PortConnectionEventListener fPendingListener = null;

	/** The timeout in milliseconds for blocking on the expression evaluation */
	private final int TIME_OUT = 2000;
	
    /** The input dialog for port connections */
    PortConnectDialog fPortConnectDialog = null;	

    
    
    
    
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//                                   Inner class for Async Completion Handling
	//////////////////////////////////////////////////////////////////////////////////////////////////

	
    /**
     * Event listener that stores the evaluation result and unblocks the waiting thread when an
     * expression evaluation event is received.
     */
    public class PortConnectionEventListener implements IObjectEventListener<IExpressionEvaluationData>
    {
        /**
         * The caller holds the lock from before the request until wait() releases it. So when this
         * runs on another thread, notify cannot fire before the caller is waiting. The late result
         * of a request that timed out is dropped.
         */
        public void onEvent( IExpressionEvaluationData evaluationData ) 
        {       
        	synchronized( fExpressionEvaluationLock )
            {            	
        		if( this == fPendingListener )
        		{
        			fEvaluationData = evaluationData;
        			fExpressionEvaluationLock.notify();
        		}
            }
            
        }  
            
    }

    
    
    
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
    //                                 Public interface methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
    

	/******************************************************************************************************
	 * Constructs a new instance
	 * 
	 * @param portConnectView view the action is associated with
	 * @param connectOperation True, connect operation.  False disconnect operation
	 */
	public PortConnectDisconnectAction( PortConnectView portConnectView, boolean connectOperation ) 
	{		
		fPortConnectView = portConnectView;
		fConnectOperation = connectOperation;

		// Display.getCurrent() is non-null only on the UI thread, so this action must be
		// constructed there.
		fPortConnectDialog = new PortConnectDialog( Display.getCurrent().getActiveShell() );

		/** Make a guess at the current enable state*/
		update();
	}
	
	
    @Override
    public void run()
    {
    	IDspTask dspTask = PinPortUtil.getDspTask();		
		
		// Without a debug session, only an error dialog is shown and neither operation runs.
		if( dspTask == null )
		{
	        String errorTitle = "Error Connecting Port";
	        String errorMessage = "A debug session must be started before connecting to a port";
			MessageDialog.openError( Display.getCurrent().getActiveShell(), errorTitle, errorMessage );
			return;
		}
    	if( fConnectOperation == false )
    	{
    		// Disconnect acts on every selected row. Each row's data must be a PortConnection or
    		// the cast fails.
    		TableItem[] tableItems = fPortConnectView.getTable().getSelection();
    		for( int i = 0; i < tableItems.length; i++ )
    		{
                PortConnection portConnection = (PortConnection)tableItems[i].getData();
    			
                disconnect( portConnection, dspTask ); 
    		}
			// A single change event with a null connection is fired after all rows are processed,
			// then enablement is recomputed.
			fPortConnectView.getConnections().fireConnectionChangedEvent( null );  
	        update();
    	}
    	else
    	{
	        fPortConnectDialog.open();
	        PortConnection data = fPortConnectDialog.getData();
	        
	        // A null result from the dialog means nothing is connected.
	        if( data != null )
	        {	
	        	connect( data, dspTask );
	        }
    	}
    	
    }
	
    
    /******************************************************************************************************
     * Connects a new port, waiting up to the timeout for the evaluation result.
     * 
     * @param portConnection The new port to connect.
     * @param dspTask The dsp task to associate the connection with.
     */
    public void connect( PortConnection portConnection, IDspTask dspTask )
    {
    	long previousTime = 0;
	    PortConnectionEventListener portConnectionEventListener = new PortConnectionEventListener();
	    // The lock is held across the request and the wait so the listener's notify cannot slip in
	    // before wait() starts.
	    synchronized( fExpressionEvaluationLock )
	    {
	    	// The address is written in decimal and backslashes in the path become forward
	    	// slashes. E.g. address 4096, page 1, length 2, type 0 and file C:\d\p.dat give
	    	// GEL_PortConnect(4096,1,2,0,"C:/d/p.dat").
	    	String expression = "GEL_PortConnect(" + portConnection.getPortAddress() + "," +
	    										     portConnection.getPage() + "," +
	    										     portConnection.getLength() + "," +
	    										     portConnection.getType() + "," + "\"" +
	    										     portConnection.getFilename().replaceAll( "\\\\", "/" ) +
	    										     "\")";
	        fEvaluationData = null;
	        fPendingListener = portConnectionEventListener;
	        dspTask.getExpressionEvaluator().requestEvaluation( expression, portConnectionEventListener, false );
	        previousTime = System.currentTimeMillis();
	        try
	        {
	            // wait() returns on notify, on timeout or spuriously, and an interrupt is ignored.
	            // The elapsed-time check below decides which case applies.
	            fExpressionEvaluationLock.wait( TIME_OUT );
	        }
	        catch( InterruptedException ie ){}
	    }
        
        // Handle time out if any
        if( ( System.currentTimeMillis() - previousTime ) >= TIME_OUT )
        {
            // Any call taking TIME_OUT ms or more counts as a timeout, even if a result arrived
            // just in time. A stored result is discarded so the next call starts from null.
            PinPortConnectPlugin.log( "Time out in connect operation of Port Connect for port address " +
            		portConnection.getPortAddress() );        
            if( fEvaluationData != null )
            {
                fEvaluationData = null;
            }
        }       
        else
        {
        	// The evaluation may have returned something that indicates an error occurred
        	// while trying to execute the GEL function.
            if(fEvaluationData != null)
            {
            	// A non-empty error message means the GEL call failed. The connection is then not
            	// added to the model.
            	if( PinPortUtil.isStringValid( fEvaluationData.getErrorMessage() ) )
            	{
                    String errorTitle = "Error Connecting Port";
                    String errorMessage = "An error occurred connecting port address '0x" + 
                                          Long.toHexString(portConnection.getPortAddress()) +
                                          "' to file '" + portConnection.getFilename() + "'. " +
                                          "More information about the error: " + fEvaluationData.getErrorMessage();
            		MessageDialog.openError( Display.getCurrent().getActiveShell(), errorTitle, errorMessage );
            	}
            	else
            	{
            		// The model is updated and a change event fired only on success.
            		fPortConnectView.getConnections().addConnection( portConnection );
            		fPortConnectView.getConnections().fireConnectionChangedEvent( portConnection );
            	}
            	// Cleared so a later call never reads this result. If no result arrived before the
            	// timeout, nothing is done or logged.
            	fEvaluationData = null;
            }                   	
        }    
    }


    /******************************************************************************************************
     * Disconnects a port, waiting up to the timeout for the evaluation result.
     * 
     * @param portConnection The port to disconnect.
     * @param dspTask The dsp task to associate the connection with.
     */
    public void disconnect( PortConnection portConnection, IDspTask dspTask )
    {
    	long previousTime = 0;
	    PortConnectionEventListener portConnectionEventListener = new PortConnectionEventListener();
	    synchronized( fExpressionEvaluationLock )
	    {
	    	// Same handshake as connect but with no filename, e.g. GEL_PortDisconnect(4096,1,2,0).
	    	String expression = "GEL_PortDisconnect(" + portConnection.getPortAddress() + "," +
	    										        portConnection.getPage() + "," +
	    										        portConnection.getLength() + "," +
	    										        portConnection.getType() + ")";
	        fEvaluationData = null;
	        fPendingListener = portConnectionEventListener;
	        dspTask.getExpressionEvaluator().requestEvaluation( expression, portConnectionEventListener, false );
	        previousTime = System.currentTimeMillis();
	        try
	        {
	            fExpressionEvaluationLock.wait( TIME_OUT );
	        }
	        catch( InterruptedException ie ){}
	    }
        
        // Handle time out if any
        if( ( System.currentTimeMillis() - previousTime ) >= TIME_OUT )
        {
            PinPortConnectPlugin.log( "Time out in disconnect operation of Port Connect for port " +
            		portConnection.getPortAddress() );        
            if( fEvaluationData != null )
            {
                fEvaluationData = null;
            }
        }       
        else
        {
        	// The evaluation may have returned something that indicates an error occurred
        	// while trying to execute the GEL function.
            if(fEvaluationData != null)
            {
            	if( PinPortUtil.isStringValid( fEvaluationData.getErrorMessage() ) )
            	{
                    String errorTitle = "Error Disconnecting Port";
                    String errorMessage = "An error occurred disconnecting port '0x" + 
                                          Long.toHexString(portConnection.getPortAddress()) +
                                          "'. " +
                                          "More information about the error: " + fEvaluationData.getErrorMessage();
                    MessageDialog.openError( Display.getCurrent().getActiveShell(), errorTitle, errorMessage );
            	}
            	else 
            	{
            		// No change event is fired here; run() fires one after all selected rows are
            		// handled.
            		fPortConnectView.getConnections().removeConnection( portConnection );
            	}
            	
            	fEvaluationData = null;
            }                   	
        }    
    }
    
    
	/*****************************************************************************************************
	 * Enables or disables the port connect and disconnect actions.  Connect is always enabled;
	 * disconnect is enabled when at least one selected port is connected.
	 */
    public void update()
    {
        // The property change is fired only when the enabled state actually flips.
        boolean wasEnabled = isEnabled();
        boolean isEnabled = false;
        
        if( fConnectOperation == true )
        {
        	isEnabled = true; 	
        }
        else
        {
    		// Disconnect is enabled when at least one selected row is connected. An empty
    		// selection leaves it disabled.
    		TableItem[] tableItems = fPortConnectView.getTable().getSelection();
    		
    		if( tableItems.length > 0 )
    		{
    			for( int i = 0; i < tableItems.length; i++ )
    			{
                    PortConnection selectedPort = (PortConnection)tableItems[i].getData();
    				if( selectedPort.isConnected() )
    				{
    					isEnabled = true;
    					break;
    				}  	
    			}
    		} 	
        }
        
    	
        setEnabled( isEnabled );
        
        if( wasEnabled != isEnabled )
        {
            firePropertyChange( ENABLED, 
            		            ( wasEnabled ? Boolean.TRUE : Boolean.FALSE), 
            		            ( isEnabled ? Boolean.TRUE : Boolean.FALSE ) 
            		          );
        }
    }
    
}
