/*
 * Holds the externalized strings of the pin connect classes. When the class loads, NLS fills the
 * public static fields from the bundle named by BUNDLE_NAME, and getString looks up any other key
 * in the same bundle through a ResourceBundle.
 */
package com.ti.ccstudio.pinconnect.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//                                       class com.ti.ccstudio.pinconnect.ui.PinConnectMessages               
//
/** The plugin externalized string management for the
 * pin connect classes.  
 */
public class PinConnectMessages 
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.pinconnect.ui.PinConnectMessages"; //$NON-NLS-1$

    public static String pin_name;
    public static String filename;
    public static String not_connected;
    
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );
    
    // Fills the public fields above from the message bundle.
    static 
    {
        NLS.initializeMessages( PinConnectMessages.class.getName(), PinConnectMessages.class );
    }


    
    /**
     * Only the static members are meant to be used, so no instance can be made.
     */
    private PinConnectMessages() {}

    
    public static String getString( String key ) 
    {
        try 
        {
            return RESOURCE_BUNDLE.getString( key );
        } 
        catch (MissingResourceException e) 
        {
            // A missing key gives the key wrapped in '!', e.g. "!foo!", rather than an exception,
            // so the gap shows in the UI.
            return new StringBuilder().append( '!' )
                                      .append( key )
                                      .append( '!' )
                                      .toString();
        }
    }

}
