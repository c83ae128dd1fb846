// Stand-in for the engine's runtime filter of an entity; its text is shown for a filter applied after fetching.
package com.kingdee.abi.data.model.runtime;

public interface IRuntimeFilter {
	String getUnpushdownFilterExpress();
}
