// Stand-in for the engine's exception of card publishing.
package com.kingdee.abi.publish.target.card.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class CardException extends AbstractException {
	public CardException(String message, int errorCode) {
		super(message, errorCode);
	}
}
