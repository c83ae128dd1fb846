// Stand-in for the engine's kinds of integration node in a package.
package com.kingdee.abi.imexport.model.integration;

public enum IntegratedType {
	cardCtrl
}
