package com.ti.debug.engine.events.data;

import com.ti.debug.engine.ILValue;

/**
 * Stand-in for the debug engine's result of an expression evaluation.
 */
public interface IExpressionEvaluationData {

	/** @return why the evaluation failed, or null when it succeeded */
	public String getErrorMessage();

	/** @return what the expression evaluated to, or null when it failed */
	public ILValue getLValue();
}
