// Stand-in for the engine's exception of text that is no well-formed XML.
package com.kingdee.abi.common.xml;

public class XmlParsingException extends Exception {
	public XmlParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
