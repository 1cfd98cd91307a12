package com.ti.debug.engine.simulated;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Stand-in for the IDE's launch of a debug session: reads a simulated target, starts a DSF session
 * owned by the IDE's debug model on it and adds it to the launch, which the Debug view shows.
 */
public class SimulatedLaunchDelegate implements ILaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		SimulatedTarget target;
		try {
			target = SimulatedTarget.load();
		} catch (Exception e) {
			throw new CoreException(Status.error("Cannot read the simulated target's description: " + e, e));
		}
		// The started listeners run before the session becomes the debug context.
		DsfSession session = DsfSession.startSession("com.ti.ccstudio.debug.debugModel");
		launch.addDebugTarget(new SimulatedDebugTarget(launch, session, target));
	}
}
