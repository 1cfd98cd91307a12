package org.eclipse.cdt.dsf.datamodel;

/**
 * Stand-in for CDT's DSF data model context, which is not served: a node in the tree of contexts
 * of one session.
 */
public interface IDMContext {

	/** @return the id of the session this context belongs to */
	public String getSessionId();

	/** @return the contexts this one lies in */
	public IDMContext[] getParents();
}
