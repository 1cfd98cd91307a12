/*
 * Builds the list of pin connections from the pin connect service of a debug task. initializeData
 * picks the task already held by the list, or else fetches one through PinPortUtil and stores it,
 * then initialize asks that task's pin connect interface for each pin's name and file and adds one
 * PinConnection per pin to the inherited fConnectionList. With no task, no supported service or
 * zero pins, the list is emptied instead.
 */
package com.ti.ccstudio.pinconnect.core;

import com.ti.ccstudio.common.core.impl.AbstractConnectionList;
import com.ti.ccstudio.common.util.PinPortUtil;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IPinConnect;

public class PinConnectionList extends AbstractConnectionList 
{        
	public PinConnectionList()
	{    
       super();
	}

    
    //////////////////////////////////////////////////////////////////////////////////////////////////
	//                                   Public interface methods
	////////////////////////////////////////////////////////////////////////////////////////////////// 
    
    
    
    /**
     * Initializes the list of pin connections from those supported by the specified task. This
     * should only be called from the Eclipse UI thread.
     */
    public void initializeData()
    {
    	boolean  foundPinConnections = false;
    	
    	// A task stored by an earlier call is reused; a new one is only looked up when none is
    	// held yet.
    	IDspTask dspTask = getDspTask();
    	if(dspTask == null)
    	{
    		dspTask = PinPortUtil.getDspTask();
    		setDspTask( dspTask );
    	}
    	         
        if( dspTask != null )
        {
            boolean pinSetupSuccess = initialize( dspTask );
            
            if( !pinSetupSuccess )
            {
            	foundPinConnections = false;
            }
        	else
        	{
        		foundPinConnections = true;
    		}
  
        }
        
        if(foundPinConnections == false)
        {
            // No task or no pins were found, so clear any connections still in the list
            this.removeAllConnections();
        }       	
    }


    
    
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//                                   Private helper methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	
    
    private boolean initialize( IDspTask dspTask )
    {
    	boolean foundPinConnections = false;
    	           
    	IPinConnect pinConnectionServer = null;

    	pinConnectionServer = dspTask.getPinConnect();
        
    	// A null or unsupported service leaves the result false, so initializeData clears the
    	// list.
    	if( (pinConnectionServer != null ) && pinConnectionServer.isSupported() )
    	{
			int numberOfPins = pinConnectionServer.getNumPins();
        
			for(int k=0; k<numberOfPins; k++)
			{
				String pinName     = pinConnectionServer.getPinName(k);
				String pinFilename = pinConnectionServer.getPinFileName(k);
            
				// A null, empty or blank filename gives an unconnected pin, whose filename stays
				// the not-connected message.
				if( (pinFilename != null) && !pinFilename.trim().equals("") )
				{
					// Only where the platform separator is a backslash are forward slashes turned
					// into backslashes, e.g. "C:/data/in.dat" becomes "C:\data\in.dat".
					if( System.getProperty("file.separator").equals("\\") )
					{
						// Quoted because of escaped '\' needed by regex.
						pinFilename = pinFilename.replaceAll( "/", "\\\\" );
					}
					fConnectionList.add( new PinConnection( pinName, pinFilename ) );
				}
				else
				{
					fConnectionList.add( new PinConnection( pinName ) );
				}
			}
            
			// Zero pins counts as not found even when the service is supported.
			if( numberOfPins > 0 )
        	{
        		foundPinConnections = true;
        	}
		
    	}

    	return foundPinConnections;
    }

}
