// Stand-in for the platform's data reader, for design metadata only: the design XML of form <id> is the file
// formmeta/<id>.xml under the setting abi.file.dir; a form without one is not found.
package kd.bos.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.exception.KDException;
import kd.bos.metadata.DesignMeta;

public class BusinessDataReader {
	/**
	 * loadReferenceData is ignored here, where the platform also loads the referenced data when it
	 * is true.
	 */
	public static Object read(String pk, DataEntityType type, boolean loadReferenceData) {
		File file = new File(System.getProperty("abi.file.dir", new File(System.getProperty("java.io.tmpdir"), "abi").getPath()), "formmeta/" + pk + ".xml");
		if (!file.isFile()) {
			throw new KDException("design meta of " + pk + " not found");
		}
		try {
			DesignMeta meta = (DesignMeta) type.getEntityClass().getDeclaredConstructor().newInstance();
			meta.setDataXml(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			return meta;
		} catch (IOException | ReflectiveOperationException e) {
			throw new KDException(e.getMessage());
		}
	}
}
