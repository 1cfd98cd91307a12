/*
 * Gives static helpers that start from the debug UI's active thread context and reach its DSP
 * task, launch configuration or DSF session id and session. Each lookup returns null, or -1 for
 * the page count, when no debug thread is active. saveConnections uses the launch configuration
 * lookup to store a list of strings as a launch attribute.
 */
package com.ti.ccstudio.common.util;

import com.ti.ccstudio.common.PinPortConnectPlugin;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.IDspTask;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class PinPortUtil
{
	
	// utility method to retrieve an Idsp task.
	public static IDspTask getDspTask() 
	{
		ThreadDMContext threadDMC = DebugUIUtils.getActiveDebugThreadDMContext();
		if (threadDMC != null)
		{
			return threadDMC.getTask();
		}
		return null;
	}
	
	// A String is not valid if it is equal to null or if it consists of white space only
	public static boolean isStringValid(String stringToCheck)
	{
		// Trimming first makes an all-whitespace value count as empty, so "  " becomes "" and the
		// method returns false, just as it does for null.
		if (stringToCheck == null || stringToCheck.trim().equals(""))
		{
			return false;
		}
		return true;	
	}

	public static int getNumberOfPagesForCurrentContext() 
	{
		IDspTask dspTask = PinPortUtil.getDspTask();
		if (dspTask != null) 
		{
			return dspTask.createDspUser().numberOfMemoryPages();
		}
		// -1 tells the caller that no DSP task is active; it is not a real page count.
		return -1;
	}
	
	public static void saveConnections(String attrName, ArrayList<String> configList) 
	{
		// If no debug thread is active this is null, and nothing is saved.
		ILaunchConfiguration launchConfiguration = getLaunchConfiguration();
		
		if(launchConfiguration != null)
		{
			try 
			{
				ILaunchConfigurationWorkingCopy workingCopy = launchConfiguration.getWorkingCopy();
				if (workingCopy != null) 
				{
					// This replaces any earlier list stored under the same attribute name, and
					// doSave then writes the working copy back to the launch configuration.
					workingCopy.setAttribute(attrName, configList);
					workingCopy.doSave();
				}
			} 
			catch (CoreException e) 
			{
				// A failure is only logged, so the caller gets no sign that the connections were
				// not saved.
				PinPortConnectPlugin.log("Error saving pin/port connections to launch configuration", e);
			}
		}
	}
	
	/**
	 * @return Return the active ILaunchConfiguration
	 */
	public static ILaunchConfiguration getLaunchConfiguration() 
	{
		ILaunchConfiguration launchConfig = null;

		ThreadDMContext threadDMContext = DebugUIUtils.getActiveDebugThreadDMContext();
		if (threadDMContext != null) 
		{
			// This walks up the context tree from the thread to its owning application context,
			// which holds the launch.
			ApplicationDMContext appDMC = DMContexts.getAncestorOfType(threadDMContext, ApplicationDMContext.class);
			if ( appDMC != null )
			{
    			if (appDMC.launch!=null)
    			{
    			    launchConfig = appDMC.launch.getLaunchConfiguration();	
    			}			    
			}
		}
		return launchConfig;	
	}

	/**
	 * @return Return the active Dsf session
	 */
	public static DsfSession getDsfSession() 
	{
		DsfSession dsfSession = null;
		String dsfSessionId = getDsfSessionId();
		if (dsfSessionId != null)
			dsfSession = DsfSession.getSession(dsfSessionId);
		return dsfSession;
	}
	
	public static String getDsfSessionId() 
	{
		String dsfSessionId = null;       
		ThreadDMContext threadDMC = DebugUIUtils.getActiveDebugThreadDMContext();
		if (threadDMC != null)
		{
			dsfSessionId = threadDMC.getSessionId();
		}
		return dsfSessionId;
	}
	
}
