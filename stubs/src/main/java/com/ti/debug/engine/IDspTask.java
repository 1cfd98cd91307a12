package com.ti.debug.engine;

/**
 * Stand-in for the debug engine's task on a target, which can't be had here.
 */
public interface IDspTask {

	/** @return the target's pin connect service, or null when it has none */
	public IPinConnect getPinConnect();

	/** @return the target's port connect service, or null when it has none */
	public IPortConnect getPortConnect();

	/** @return a view of the target's memory */
	public IDspUser createDspUser();

	/** @return the evaluator of expressions, GEL calls among them, on the target */
	public IExpressionEvaluator getExpressionEvaluator();
}
