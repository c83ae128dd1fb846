/*
 * Adapts a plain java.io.File to the file visitor interface so that local test files can be read
 * as data sources. Name, length, modification time, path and existence are read straight from the
 * wrapped file. The input stream wraps a local file stream together with the file's length.
 */
package kd.bos.mservice.abi.mock;

import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.AbstractFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.filesystem.stream.LocalFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TestFile implements IFileVisitor {
    private File _file;

    public TestFile(File file) {
        _file = file;
    }

    public String getName() {
        return _file.getName();
    }

    public AbstractFileType getFileType() {
        return null;
    }


    public long getLastModifiedTimes() {
        return _file.lastModified();
    }


    public long getLength() {
        return _file.length();
    }

    public File getLocalFileSystemFile() {
        return _file;
    }

    public String getLocalFullPath() {
        return _file.getAbsolutePath();
    }

    public boolean exists() {
        return _file.exists();
    }

    public ABIInputStream getInputStream() throws FileNotFoundException {
        // The length is read at the moment the stream is created and is passed alongside it.
        return new ABIInputStream(getLength(), new LocalFileInputStream(_file));
    }


    public void copyTo(IFile qingFile, boolean autoDeleteIfFailed) throws IOException {

    }
}
