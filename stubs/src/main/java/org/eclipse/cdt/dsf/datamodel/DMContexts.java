package org.eclipse.cdt.dsf.datamodel;

/**
 * Stand-in for CDT's DSF context helpers, which are not served.
 */
public class DMContexts {

	/**
	 * @param ctx
	 *            the context to start from, may be null
	 * @param ancestorType
	 * @return the context itself or the nearest of its ancestors that is of the given type, or null
	 */
	public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null || ancestorType.isInstance(ctx)) {
			return ancestorType.cast(ctx);
		}
		for (IDMContext parent : ctx.getParents()) {
			V ancestor = getAncestorOfType(parent, ancestorType);
			if (ancestor != null) {
				return ancestor;
			}
		}
		return null;
	}
}
