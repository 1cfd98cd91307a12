package com.ti.debug.engine.events.types;

/**
 * Stand-in for the debug engine's listener of events that carry an object.
 */
public interface IObjectEventListener<T> {

	public void onEvent(T data);
}
