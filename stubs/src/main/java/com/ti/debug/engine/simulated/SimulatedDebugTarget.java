package com.ti.debug.engine.simulated;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Stand-in for the IDE's debug session as the Debug view shows it: one debug session on a
 * simulated target. Until it is terminated it adapts to the session's ThreadDMContext, so that it
 * is the active debug thread while the Debug view selects it.
 */
public class SimulatedDebugTarget extends DebugElement implements IDebugTarget {

	private final ILaunch fLaunch;

	private final DsfSession fSession;

	private final ThreadDMContext fThreadContext;

	private volatile boolean fTerminated = false;

	public SimulatedDebugTarget(ILaunch launch, DsfSession session, SimulatedTarget target) {
		super(null);
		fLaunch = launch;
		fSession = session;
		fThreadContext = new ThreadDMContext(new ApplicationDMContext(session.getId(), launch), target);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == ThreadDMContext.class) {
			return fTerminated ? null : adapter.cast(fThreadContext);
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Ends the DSF session first, so that its ended listeners run while this is still the active
	 * debug thread.
	 */
	public void terminate() {
		if (!fTerminated) {
			DsfSession.endSession(fSession);
			fTerminated = true;
			fireTerminateEvent();
		}
	}

	public boolean canTerminate() {
		return !fTerminated;
	}

	public boolean isTerminated() {
		return fTerminated;
	}

	public String getName() {
		return "Simulated target";
	}

	public String getModelIdentifier() {
		return fSession.getOwnerId();
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IProcess getProcess() {
		return null;
	}

	public IThread[] getThreads() {
		return new IThread[0];
	}

	public boolean hasThreads() {
		return false;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	public boolean canResume() {
		return false;
	}

	public boolean canSuspend() {
		return false;
	}

	public boolean isSuspended() {
		return false;
	}

	public void resume() {
	}

	public void suspend() {
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}
}
