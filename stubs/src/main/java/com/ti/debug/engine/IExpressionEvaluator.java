package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

/**
 * Stand-in for the debug engine's expression evaluator.
 */
public interface IExpressionEvaluator {

	/**
	 * Evaluates an expression on the target and hands the result to the listener, on another
	 * thread.
	 * 
	 * @param expression
	 * @param listener
	 * @param synchronous
	 *            not read by the stand-in
	 */
	public void requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener,
			boolean synchronous);
}
