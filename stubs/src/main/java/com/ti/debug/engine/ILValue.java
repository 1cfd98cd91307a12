package com.ti.debug.engine;

/**
 * Stand-in for the debug engine's lvalue: what an expression evaluates to.
 */
public interface ILValue {

	public IValue getValue();
}
