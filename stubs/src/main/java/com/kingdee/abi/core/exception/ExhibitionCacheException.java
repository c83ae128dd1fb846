// Stand-in for the engine's error of the exhibition (table view) cache.
package com.kingdee.abi.core.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class ExhibitionCacheException extends AbstractException {
	private ExhibitionCacheException(String message, Throwable cause) {
		super(message, 1150);
		initCause(cause);
	}

	public static ExhibitionCacheException forWrite(Throwable cause) {
		return new ExhibitionCacheException("fail to write the exhibition cache: " + cause.getMessage(), cause);
	}

	public static ExhibitionCacheException forWrite(String message) {
		return new ExhibitionCacheException("fail to write the exhibition cache: " + message, null);
	}

	public static ExhibitionCacheException forRead(Throwable cause) {
		return new ExhibitionCacheException("fail to read the exhibition cache: " + cause.getMessage(), cause);
	}
}
