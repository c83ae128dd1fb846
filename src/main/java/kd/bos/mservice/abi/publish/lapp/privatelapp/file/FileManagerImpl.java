/*
 * Manages light-app thumbnail files. It deletes persistent thumbnails by path, reports that no
 * path is on the white list, and turns an uploaded temporary file into a persistent thumbnail.
 * Conversion copies the temporary upload into a new persistent file, then deletes the temporary
 * one. The dashboard thumbnail name is passed straight through without any copy.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp.file;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileUpdater;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.lightapp.file.IFileManager;

import java.io.IOException;

public class FileManagerImpl implements IFileManager {

    /**
     * Name of the default dashboard image; convertToPersistentFile returns it unchanged instead of
     * copying anything.
     */
    private static final String LAPP_TIMINGPUSH_DASHBOARD_THUMBNAIL = "dashboard_thumbnail.png";

    // 删除文件
    @Override
    public void deleteFile(final String path) throws IOException {
        IFileUpdater qingFileUpdater = FileFactory.newFileUpdater(UserContext.getCurrent(),
                PersistentFileType.LAPP_THUMBNAIL, path);
        qingFileUpdater.delete();
    }

    // 是否默认图片路径
    @Override
    public boolean isInWhiteList(final String path) {
        // Always false, so no path is treated as a default image here.
        return false;
    }

    // 临时文件上传为持久化文件
    @Override
    public String convertToPersistentFile(final String tempFileName) {
        if (LAPP_TIMINGPUSH_DASHBOARD_THUMBNAIL.equals(tempFileName)) {
            // 默认图片直接返回
            return LAPP_TIMINGPUSH_DASHBOARD_THUMBNAIL;
        }
        try {
            // 复制临时文件为持久化文件
            IFileVisitor uploadQingFileVisitor = FileFactory.newFileVisitor(TempFileType.UPLOAD, tempFileName);
            // The name returned at the end is read from this new file, not taken from
            // tempFileName.
            IFile imageFile = FileFactory.newPersistentFile(UserContext.getCurrent(), null,
                    PersistentFileType.LAPP_THUMBNAIL);
            FileFactory.copy(uploadQingFileVisitor, imageFile, true);
            // 删除临时文件
            IFileUpdater tempFileUpdater = FileFactory.newFileUpdater(UserContext.getCurrent(), TempFileType.UPLOAD,
                    tempFileName);
            // Runs only after the copy succeeds; if copy throws, the temporary upload is left in
            // place.
            tempFileUpdater.delete();

            return imageFile.getName();
        } catch (IOException e) {
            // An IOException from the copy or either delete is rethrown unchecked, because this
            // method declares no throws clause.
            throw new RuntimeException(e);
        }
    }

}
