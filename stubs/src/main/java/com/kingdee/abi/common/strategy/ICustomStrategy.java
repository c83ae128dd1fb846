// Stand-in for the engine's strategy interface: each strategy names the engine interface it implements.
package com.kingdee.abi.common.strategy;

public interface ICustomStrategy {
	String getId();
}
