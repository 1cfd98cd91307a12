package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.debug.core.ILaunch;

/**
 * Stand-in for the IDE's application context of a debug session: the root context, which holds
 * the session's launch.
 */
public class ApplicationDMContext implements IDMContext {

	/** The launch that started the session. */
	public final ILaunch launch;

	private final String fSessionId;

	public ApplicationDMContext(String sessionId, ILaunch launch) {
		fSessionId = sessionId;
		this.launch = launch;
	}

	public String getSessionId() {
		return fSessionId;
	}

	public IDMContext[] getParents() {
		return new IDMContext[0];
	}
}
