/*
 * Lazily builds one static JFace image registry that maps string keys to icons found inside the
 * plug-in's bundle. getImage and getImageDescriptor both go through getImageRegistry, which
 * creates and fills the registry on first use. initializeImageRegistry creates the registry on the
 * standard display and then declares every keyed icon. All callers share the one static registry.
 */
package com.ti.ccstudio.common.util;

import com.ti.ccstudio.common.PinPortConnectPlugin;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class PinPortImages 
{
	
	private static ImageRegistry imageRegistry;
	/**
	 * The leading $nl$ segment lets FileLocator look for a locale-specific copy of the icon before
	 * it falls back to the plain path.
	 */
	private static String ICONS_PATH = "$nl$/icons/";

	private static final String CTOOL 	= ICONS_PATH + "etool16/"; 
	private static final String DTOOL 	= ICONS_PATH + "dtool16/"; 
	private static final String DLCL 	= ICONS_PATH + "dlcl16/";
	private static final String ELCL 	= ICONS_PATH + "elcl16/";
	private static final String OBJECT 	= ICONS_PATH + "obj16/";
	private static final String WIZBAN 	= ICONS_PATH + "wizban/"; 
	private static final String OVR 	= ICONS_PATH + "ovr16/";    
    private static final String VIEW    = ICONS_PATH + "eview16/";
   
	

    private static void declareImages() 
	{
		
    	//menu bar icons for ContextMenu
		declareRegistryImage("connectImage", ELCL+"icon-connect.gif");
		declareRegistryImage("disconnectImage", ELCL+"icon-disconnect.gif");
		
		//help icon
		declareRegistryImage("helpImage", ELCL+"help_contents.gif");
		
    }
	
	private static final void declareRegistryImage(String key, String path) 
	{
		
		// This starts as the missing-image placeholder, so the key still gets a descriptor when
		// the plug-in bundle cannot be found.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		Bundle bundle = Platform.getBundle(PinPortConnectPlugin.getID());
		URL url = null;
		if (bundle != null) 
		{
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		// ImageRegistry rejects a key that is already registered, so every key passed in from
		// declareImages must be distinct.
		imageRegistry.put(key, desc);
	}
	
	public static ImageRegistry getImageRegistry() 
	{
		// The first call builds and fills the registry, and later calls reuse it.
		if (imageRegistry == null) 
		{
			initializeImageRegistry();
		}
		return imageRegistry;
	}

	public static ImageRegistry initializeImageRegistry() 
	{
		// Each call replaces the shared registry with a new one tied to the plug-in's display and
		// declares all icons again.
		imageRegistry = new ImageRegistry(PinPortConnectPlugin.getStandardDisplay());
		declareImages();
		return imageRegistry;
	}

	public static Image getImage(String key) 
	{
		return getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) 
	{
		return getImageRegistry().getDescriptor(key);
	}

}
