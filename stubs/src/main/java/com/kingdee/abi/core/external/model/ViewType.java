// Stand-in for the engine's chart types of a view.
package com.kingdee.abi.core.external.model;

public enum ViewType {
	BAR,
	LINE,
	PIE
}
