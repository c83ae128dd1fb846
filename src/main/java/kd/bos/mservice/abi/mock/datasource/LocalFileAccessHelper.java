/*
 * Resolves a mock data file's name and type from the classpath resource
 * mock/temp/config.properties, then opens a test-type temp file of that name. If the temp file is
 * missing or empty, it is first filled from the bundled resource of the same name.
 * loadDefaultConfig (or setFileName) must run before newDataAccesser, because both that method and
 * getFile build their paths from _fileName.
 */
package kd.bos.mservice.abi.mock.datasource;

import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class LocalFileAccessHelper {

	private String _dir;

	private String _fileName;

	
	/**
	 * Sets _fileName from the "dsName" key and returns the "type" value; either is null when its
	 * key is absent. A missing resource throws a RuntimeException that the IOException handler
	 * does not catch, so it reaches the caller unchanged.
	 */
	public String loadDefaultConfig() {
		Properties prop = new Properties();
		try (InputStream input = LocalFileAccessHelper.class.getClassLoader().getResourceAsStream("mock/temp/config.properties")) {
			if (input == null) {
				throw new RuntimeException("找不到配置文件: mock.temp/config.properties");
			}

			// 加载属性文件
			prop.load(input);

		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException("加载配置文件失败", ex);
		}
		this._fileName = prop.getProperty("dsName");
		String type = prop.getProperty("type");
		return type;
	}
	
	public String getFileName() {
		return _fileName;
	}

	
	public void setFileName(String fileName) {
		this._fileName = fileName;
	}

	private String getFileFullPath() {
		// Plain concatenation with no separator, so _dir must already end with one for the path to
		// be valid.
		return _dir + _fileName;
	}

	public File getFile() {
		String filePath = getFileFullPath();
		File file = new File(filePath);
		return file;
	}

	public IFileVisitor newDataAccesser() {
		IFileVisitor fileVisitor = FileFactory.newFileVisitor(TempFileType.TEST, _fileName);
		try {
			// An existing non-empty file is reused as is; an IOException from this check is
			// printed and falls through to re-seeding.
			if (fileVisitor.exists() && fileVisitor.getLength() > 0) {
				return fileVisitor;
			}

		} catch (IOException e) {
			// 如果文件不存在，则创建新文件
			e.printStackTrace();
		}
		
		//如果不存在，那么自动拷贝一份本地文件进入
		LocalTempFile qingFile= (LocalTempFile) FileFactory.newFileUpdater(null, TempFileType.TEST, _fileName);
		try {
			qingFile.write(new IWriteCall() {
				@Override
				public void call(OutputStream outputStream) throws IOException {
					// The leading slash makes the lookup absolute on the classpath, matching the
					// folder that holds config.properties.
					InputStream inputStream = getClass().getResourceAsStream("/mock/temp/" + _fileName); 
					try{
						IOUtil.copy(inputStream, outputStream);
					}finally{
						CloseUtil.close(inputStream);
					}
				}
			},true);
		} catch (Exception e) {
			// Write failures are only printed, and the updater is returned anyway.
			e.printStackTrace();
		} 
		return qingFile;
	}

}
