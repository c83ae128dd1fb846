// Stand-in for the engine's collector of one package entry on import; by default the entry's content is kept among
// the import's files under its path.
package com.kingdee.abi.manage.imexport.collector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.exception.ImportThemeException;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractThemeImportModel;

public interface ICollectable {
	default void collect(ZipInputStream zis, String[] zipEntry, AbstractThemeImportModel exportThemeCollectModel)
			throws ImportThemeException, AbstractIntegratedException {
		exportThemeCollectModel.getFiles().put(String.join("/", zipEntry), readEntry(zis));
	}

	static byte[] readEntry(ZipInputStream zis) throws ImportThemeException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = zis.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new ImportThemeException(e);
		}
	}
}
