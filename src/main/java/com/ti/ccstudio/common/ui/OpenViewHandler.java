package com.ti.ccstudio.common.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This is an abstract class for the handlers that open views.
 */
public abstract class OpenViewHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// showView opens the view in the active page, or activates it if it is already open.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(getViewId());
		} catch (PartInitException e) {
			// Only the message is carried over; the PartInitException is not kept as the cause.
			throw new ExecutionException(e.getMessage());
		}
		// The command produces no result value.
		return null;
	}

	/** To open an actual view, you need to get its Id. */
	public abstract String getViewId();
}
