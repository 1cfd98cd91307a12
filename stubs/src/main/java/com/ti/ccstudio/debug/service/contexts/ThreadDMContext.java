package com.ti.ccstudio.debug.service.contexts;

import com.ti.debug.engine.IDspTask;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Stand-in for the IDE's thread context of a debug session: the debug engine's task on the target,
 * inside the session's application context.
 */
public class ThreadDMContext implements IDMContext {

	private final ApplicationDMContext fApplication;

	private final IDspTask fTask;

	public ThreadDMContext(ApplicationDMContext application, IDspTask task) {
		fApplication = application;
		fTask = task;
	}

	public IDspTask getTask() {
		return fTask;
	}

	public String getSessionId() {
		return fApplication.getSessionId();
	}

	public IDMContext[] getParents() {
		return new IDMContext[] { fApplication };
	}
}
