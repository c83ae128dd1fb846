// Stand-in for the engine's exception of an e-mail push whose warning rule is not matched.
package com.kingdee.abi.publish.target.email.exception;

import com.kingdee.abi.publish.exception.PublishException;

public class EmailWarningRuleUnMatchedException extends PublishException {
	public EmailWarningRuleUnMatchedException() {
		super("warning rule not matched", 1811);
	}
}
