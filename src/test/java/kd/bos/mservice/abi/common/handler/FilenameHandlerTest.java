/*
 * Checks the JSON and XML filename handlers. The JSON one returns imageFileName, an empty string
 * when the key is absent, and non-JSON text as it is; the XML one returns a file source's fileUrl,
 * or an empty string for other sources and unparsable text.
 */
package kd.bos.mservice.abi.common.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class FilenameHandlerTest {
	private static String handle(String handler, String param) {
		new ABIAppStarter().start();
		// Escapes quotes so the parameter travels as one JSON string in a one-element array; the
		// answer comes back JSON-quoted.
		return AbiHost.call("kd.bos.mservice.abi.common.handler." + handler, "handle", "[\"" + param.replace("\"", "\\\"") + "\"]");
	}

	@Test
	void jsonGivesItsImageFileName() {
		assertEquals("\"chart.png\"", handle("JsonFilenameHandler", "{\"imageFileName\":\"chart.png\"}"));
		assertEquals("\"\"", handle("JsonFilenameHandler", "{\"title\":\"x\"}"));
		assertEquals("\"plain.png\"", handle("JsonFilenameHandler", "plain.png"));
	}

	@Test
	void xmlGivesTheFileUrlOfAFileSource() {
		assertEquals("\"files/book.xlsx\"", handle("XmlFilenameHandler", "<source type=\"Excel\" name=\"book\" fileUrl=\"files/book.xlsx\"/>"));
		assertEquals("\"\"", handle("XmlFilenameHandler", "<source type=\"DB\" name=\"db\"/>"));
		assertEquals("\"\"", handle("XmlFilenameHandler", "not xml"));
	}
}
