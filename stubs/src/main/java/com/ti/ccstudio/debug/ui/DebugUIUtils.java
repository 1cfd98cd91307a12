package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.DebugUITools;

/**
 * Stand-in for the IDE's debug UI helpers.
 */
public class DebugUIUtils {

	/**
	 * May be called from any thread.
	 * 
	 * @return the thread context that the workbench's active debug context adapts to, or null; for
	 *         a launch, that of its debug target
	 */
	public static ThreadDMContext getActiveDebugThreadDMContext() {
		IAdaptable context = DebugUITools.getDebugContext();
		if (context instanceof ILaunch && ((ILaunch) context).getDebugTarget() != null) {
			context = ((ILaunch) context).getDebugTarget();
		}
		return context == null ? null : context.getAdapter(ThreadDMContext.class);
	}
}
