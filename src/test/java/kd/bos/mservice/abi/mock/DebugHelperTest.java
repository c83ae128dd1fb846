/*
 * Checks that the debug helper's getDataSourceCreator answers a source's fields and rows as JSON,
 * chosen by the name's file type. The cases are a CSV source seeded from bundled files, a .qs file
 * written into the test temp folder, and an error response for an unknown type.
 */
package kd.bos.mservice.abi.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceWriter;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class DebugHelperTest {
	/**
	 * Starts the app on every call, so each request runs against a freshly started host.
	 */
	private static String creator(String name) {
		new ABIAppStarter().start();
		return AbiHost.call("kd.bos.mservice.abi.mock.DebugHelper", "getDataSourceCreator", "[\"" + name + "\"]");
	}

	@Test
	void csvSourceIsSeededFromTheBundledFiles() {
		String sales = "{\"fields\":[\"region\",\"month\",\"amount\"],\"rows\":[[\"East\",\"2024-01\",1200.50],[\"West\",\"2024-01\",830],[\"East\",\"2024-02\",990.25]]}";
		assertEquals(sales, creator("sales"));
		// An empty name falls back to the same sales data.
		assertEquals(sales, creator(""));
	}

	@Test
	void qsSourceReadsTheTestFolder() throws Exception {
		MetaInfo metaInfo = new MetaInfo();
		metaInfo.addField("city", "city", DataType.STRING);
		// Writes a one-field, one-row .qs file of the TEST temp type. start, writeData and
		// finishWriteData run in that order before the helper reads the file back.
		QSDataSourceWriter writer = new QSDataSourceWriter(FileFactory.newFileUpdater(null, TempFileType.TEST, "cities.qs"));
		writer.start(metaInfo);
		writer.writeData(new Object[] { "Hangzhou" });
		writer.finishWriteData();
		assertEquals("{\"fields\":[\"city\"],\"rows\":[[\"Hangzhou\"]]}", creator("cities.qs"));
		// The xls extension is not handled, so the failure comes back as errorCode -1 with the
		// exception text instead of being thrown.
		assertEquals("{\"errorCode\":-1,\"errorMsg\":\"java.lang.RuntimeException: Unknown type: xls\",\"success\":false}", creator("sales.xls"));
	}
}
