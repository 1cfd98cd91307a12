package com.ti.ccstudio.pinconnect.ui.internal;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.common.core.IPinPortCommonConstants;
import com.ti.ccstudio.common.ui.ColumnDetails;
import com.ti.ccstudio.common.ui.internal.AbstractPinPortView;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.ccstudio.pinconnect.actions.ConnectDisconnectAction;
import com.ti.ccstudio.pinconnect.core.PinConnection;
import com.ti.ccstudio.pinconnect.core.PinConnectionList;
import com.ti.ccstudio.pinconnect.ui.PinConnectMessages;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IPinConnect;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.IAction;

/**
 * Implementation class for the pin connect view
 *<br><br>
 *  !! Programming Conventions !!  This UI code is driven by model 
 *  objects who have no idea there is an associated UI that listens 
 *  to those changes.  The UI code has to protect itself when processing
 *  those hook events.<br><br>  
 *  
 *  When using the UI controls in this plugin the associated objects 
 *  list widget implies the model.  The view implies the controller.   
 */
public class PinConnectView extends AbstractPinPortView
{
    /**
     * Must match the number of columns PinConnection.getColumn answers, index 0 for the pin name
     * and 1 for the file.
     */
    private final int NUM_OF_COLUMNS = 2;
    private PinConnectionList fPinConnectionList = new PinConnectionList();
    private ColumnDetails[] fColumnDetails = new ColumnDetails[NUM_OF_COLUMNS];
    private IAction fConnectAction = null;
    private IAction fDisconnectAction = null;
    
    private ArrayList<IAction> fSelectionActions = new ArrayList<IAction>();

    
	public PinConnectView() 
	{
    	// Column order must follow PinConnection.getColumn: pin name 150 wide, then filename 500
    	// wide.
    	fColumnDetails[0] = new ColumnDetails( PinConnectMessages.pin_name, 150 );
    	fColumnDetails[1] = new ColumnDetails( PinConnectMessages.filename, 500 );
    	
    	// Called only after both column details are filled, since the array is handed over here.
    	super.initialize( fColumnDetails, fPinConnectionList );
	}

	
		
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//                              protected/private view methods
	//////////////////////////////////////////////////////////////////////////////////////////////////

    
    /**
     * Instantiates the UI actions for the view
     */
	@Override
    protected void createActions()
	{	    
	    fConnectAction = new ConnectDisconnectAction( this, true );
	    fDisconnectAction = new ConnectDisconnectAction( this, false );
	    
	    // Both actions go into the selection-dependent list before super.createActions() runs.
	    fSelectionActions.add( fConnectAction );
        fSelectionActions.add( fDisconnectAction );
	    
	    super.createActions();        
    }
    

    @Override
    protected String getHelpContextId()
    {
    	return "com.ti.ccstudio.pin.port.connect.pinconnection_help";
    }


    @Override
    protected IAction getConnectAction()
    {
        return fConnectAction;
    }
	
    @Override
    protected IAction getDisconnectAction()
    {
        return fDisconnectAction;
    }

	@Override
    protected ArrayList<IAction> getSelectionDependentActions()
    {
        return fSelectionActions;
    }
    
    
    /**
     * Enables the connect operation based on whether it is currently supported
     * by the associated target.  The target may or may not supply a pin connect
     * interface.
     */
    @Override
    protected void updateActionEnablement()
    {
        IDspTask dspTask = fPinConnectionList.getDspTask();
        if( dspTask != null )
        {
            IPinConnect pinConnect = dspTask.getPinConnect();
            // Connect is enabled only when the task offers a pin connect service that reports
            // itself supported. The disconnect action is not changed here.
            getConnectAction().setEnabled(pinConnect != null && pinConnect.isSupported());
        }
        else
        {
            getConnectAction().setEnabled(false);
        }
    }
    
    
    @Override
    protected void saveConnections( ArrayList<String> connectedItems )
    {
        // This key must match the attribute read in restoreConnectionsFromLaunchConfiguration.
        PinPortUtil.saveConnections( IPinPortCommonConstants.PIN_CONNECTION_ATTRIBUTE_NAME, connectedItems );
    }
    
    
    /**
     * Restores the connection configuration from the specified launch 
     * configuration.
     * 
     * @param launchConfiguration The target to restore the pin configuration 
     * onto.
     * @param dspTask The dsp task to associate the configuration with.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    protected void restoreConnectionsFromLaunchConfiguration( ILaunchConfiguration launchConfiguration, IDspTask dspTask )
    {
        try
        {
            // A missing attribute yields the empty default list, so nothing is restored.
            List connectedItems = launchConfiguration.getAttribute( IPinPortCommonConstants.PIN_CONNECTION_ATTRIBUTE_NAME, new ArrayList<String>() );
            IAction connectAction = getConnectAction();
            // Restoring happens only when the connect action is a ConnectDisconnectAction and is
            // enabled. Otherwise the saved entries are ignored without a message.
            if( ( connectedItems != null ) && 
                ( connectAction instanceof ConnectDisconnectAction ) && 
                connectAction.isEnabled() )
            {
                ConnectDisconnectAction pinConnectAction = (ConnectDisconnectAction)connectAction;
                for( int i = 0; i < connectedItems.size(); i++ )
                {
                    // Entries that fail to decode give null and are skipped; the rest are still
                    // restored.
                    PinConnection pinConnection = PinConnection.decodeFromString( (String)connectedItems.get( i ) );
                    if( pinConnection != null )
                    {
                        pinConnectAction.connect( pinConnection, 
                        						  pinConnection.getDataFilename(), 
                        						  dspTask );
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Any exception stops the remaining entries. Those already connected stay connected,
            // and the error is only logged.
            Status errorStatus = new Status( Status.ERROR, 
                                             PinPortConnectPlugin.getID(),
                                             "PinConnectView: Error restoring state from launch configuration.", 
                                             e );
            
            PinPortConnectPlugin.log( errorStatus );
        }
    }
}
