// Stand-in for the engine's exception of a light-app push whose warning rule is not matched.
package com.kingdee.abi.publish.target.lapp.exception;

public class LappWarningRuleUnMatchedException extends LappException {
	public LappWarningRuleUnMatchedException() {
		super("warning rule not matched", 4300102);
	}
}
