package com.ti.debug.engine;

/**
 * Stand-in for the debug engine's value of an lvalue.
 */
public interface IValue {

	public IDspValue getDspValue();
}
