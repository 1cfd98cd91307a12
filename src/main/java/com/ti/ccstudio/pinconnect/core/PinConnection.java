package com.ti.ccstudio.pinconnect.core;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.common.core.IConnection;
import com.ti.ccstudio.pinconnect.ui.PinConnectMessages;

import org.eclipse.core.runtime.Status;

/** 
 *  Defines a connection between a pin and an external data file
 *  <br><br>
 *  This class is not thread safe.  If you want to be thread safe
 *  then you will have to implement that capability in the clients
 *  of this class.  Normally this class should only be created and 
 *  interfaced to from the Eclipse UI thread.  
 */
public class PinConnection implements IConnection 
{
    /** The name of the pin associated with this connection */
    private String pinName = null;
    
    /** The full path to the external data file that is 
     * connected to this pin */
	private String dataFilename = PinConnectMessages.not_connected;

	
	
    //////////////////////////////////////////////////////////////////////////////////////////
    //                          Public constructors
    ////////////////////////////////////////////////////////////////////////////////////////// 
    
    /** Creates a new PinConnection model object based on the corresponding pin 
     * name 
     * @param newPinName the name of the pin corresponding to this PinConnection model */
    public PinConnection(String newPinName)
    {
        pinName = newPinName;
    }
    
    
    /** Creates a new PinConnection model object based on the corresponding pin 
     * name and the connected file 
     *  
     * @param newPinName the name of the pin corresponding to this PinConnection model 
     * @param newFilename the filename to connect the corresponding pin object
     */
    public PinConnection(String newPinName, String newFilename) 
    {            
        pinName  = newPinName;
        dataFilename = newFilename;
    }
    
    
	//////////////////////////////////////////////////////////////////////////////////////////
    //                   Public access methods
    //////////////////////////////////////////////////////////////////////////////////////////    
    
    /** Sets the name of the physical entity with which this object is associated
     * @param new_pinName the name of the physical entity with which this object is associated */
	public void setPinName(String new_pinName)
    {
        pinName = new_pinName;
    }


	/** Returns the name of the physical entity with which this object is associated
	* @return the name of the physical entity with which this object is associated*/
    public String getPinName()
    {
        return pinName;
    }
    

    /** Connects this pin to the data in an external data file.  This is only an update
     * to the model.  The pin name remains unchanged.
     * @param newFilename full path to the external data file that is to be connected to this pin */
    public void connect(String newFilename)
    {
        dataFilename = newFilename;
    }


    /** Returns the full path to the external data file that is connected
     * @return  full path to the external data file that is connected */
    public String getDataFilename()
    {
        return dataFilename;
    }
    
    
    /** Disconnects the pin from the external data file.  This is only an update to the model. */
    public void disconnect()
    {
        dataFilename = PinConnectMessages.not_connected;
    }
    
    
    /** Returns the status of this connection.  */
    public boolean isConnected()
    {
        // Connected only when a filename is set and it differs, ignoring case, from the
        // not_connected text. A null filename counts as not connected, and so does a path that
        // equals that text.
        if( ( dataFilename != null ) && !(dataFilename.equalsIgnoreCase( PinConnectMessages.not_connected ) ) )
        {
            return true;
        }
        else
        {
            return false;
        }                
    }
    

    /** Returns the string in the specified table column 
     * @param columnIndex the index of the column of interest.  The first column is index 0.
     * @return String the string in the specified table column */
    public String getColumn(int columnIndex)
    {
        String returnValue = "";
        
        // Column 0 is the pin name and column 1 is the file. Any other index gives an empty
        // string.
        switch( columnIndex )
        {
            case 0:  returnValue = getPinName();
                     break;
            case 1:  returnValue = getDataFilename();
                     break;
        }// end switch
        
        return returnValue;
    }
    
    
    /** Creates an encoded String representation of this connection object
     * @return String encoded String representation of this connection object */
    public String encodeToString()
    {
        // A connection without a pin name has no encoding. Callers get null and must skip it.
        if( getPinName() == null )
        {
            return null;
    	}

    	// The format is name@@file, e.g. pin "P1" with file "C:\in.dat" gives "P1@@C:\in.dat". A
    	// disconnected pin encodes the not_connected text as its file part.
    	return getPinName() 		    + DELIMITER + 
    		   getDataFilename();
    }
    
    
    /** Recreate a PinConnection object from its encoded String representation
     * @param encodedConnection String value representing an encoded PinConnection
     * @return PinConnection a new PinConnection object based upon the input argument */
    public static PinConnection decodeFromString(String encodedConnection)
    {
    	if( encodedConnection != null )
    	{
            try
            {
                // The pin name ends at the first "@@", so a file path may hold an '@'.
                String[] tokens = encodedConnection.split( DELIMITER, 2 );
                // Anything other than exactly two non-empty tokens decodes to null, e.g. "P1@@".
                if( tokens.length != 2 || tokens[0].length() == 0 || tokens[1].length() == 0 ) 
                {
                    return null;
                }
                else
                {
                    // The first token becomes the pin name and the second the filename.
                    return new PinConnection( tokens[0], tokens[1] );
                }
            }
            catch(Exception e)
            {
                // Decoding errors are logged, not thrown. The method then returns null like any
                // other undecodable input.
                Status errorStatus = new Status( Status.ERROR, PinPortConnectPlugin.getID(),
                                                 Status.OK,
                                                 "PinConnection: Error decoding string " + 
                                                 encodedConnection + ".  " +
                                                 "Exception message(if any): " + (e == null ? "" : e.getMessage()), e );
                PinPortConnectPlugin.log( errorStatus );
                // returning null here will mean the restore state will not get restored.
            }
    	}
    	return null;
    }
}
