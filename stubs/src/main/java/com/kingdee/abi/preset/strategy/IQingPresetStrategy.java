// Stand-in for the engine's preset strategy interface, implemented by the module: where the preset resources lie on
// the class path and how they are read.
package com.kingdee.abi.preset.strategy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;

public interface IQingPresetStrategy {
	String getId();

	String getPath();

	String getPicturePath();

	String getFontPath();

	String getRptPath();

	String getQMPath();

	String getEmbeddedPath();

	String getMapPath();

	String getCodePath();

	Set<String> getPkgDirectorys(String path) throws IOException;

	Set<String> getBizPkgDirectorys(String path) throws IOException;

	Set<String> getRptDirectorys(String path) throws IOException;

	Set<String> getQMDirectorys(String path) throws IOException;

	InputStream getFileInputStream(String fileName);

	String getFileSeparator();

	boolean verifyProductName(String productName);

	List<URL> getJarUrls(String path) throws IOException;

	boolean ignoreExecuteInProduct(String ignoreProductName);

	String getPureDirectoryName(String directoryName);
}
