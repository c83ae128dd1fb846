// Stand-in for the engine's thumbnails: a mobile image is a blank PNG the size of the aperture to show; compressing
// scales an image; uploading stores it as a light-app thumbnail and gives its file name.
package com.kingdee.abi.publish.thumbnail;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.kingdee.abi.common.i18n.I18nContext;
import com.kingdee.abi.core.exception.AnalysisException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.AbstractFileType;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.publish.thumbnail.model.ThumbnailInfo;

public class ThumbnailHelper {
	public static IFile generateMobileImage(ModelBook modelBook, AbstractDomain.IDataSourceCreator dataSourceCreator, I18nContext i18nContext,
			ThumbnailInfo thumbnailInfo) throws AnalysisException, IOException {
		return write(new BufferedImage(thumbnailInfo.getApertureWidth(), thumbnailInfo.getApertureHeight(), BufferedImage.TYPE_INT_RGB), TempFileType.EXPORT);
	}

	public static IFile generateCompressImage(IFile source, int width, int height, AbstractFileType fileType, String format, String background)
			throws IOException {
		BufferedImage image;
		try (InputStream in = source.getInputStream()) {
			image = ImageIO.read(in);
		}
		if (image == null) {
			return null;
		}
		BufferedImage compressed = new BufferedImage(width > 0 ? width : image.getWidth(), height > 0 ? height : image.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		compressed.getGraphics().drawImage(image, 0, 0, compressed.getWidth(), compressed.getHeight(), null);
		return write(compressed, fileType);
	}

	public static String upload(IFile file) throws IOException {
		try (InputStream in = file.getInputStream()) {
			return upload(in);
		}
	}

	public static String upload(InputStream in) throws IOException {
		IFile thumbnail = (IFile) FileFactory.newFileVisitor(PersistentFileType.LAPP_THUMBNAIL, UUID.randomUUID() + ".png");
		thumbnail.write(out -> {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}, true);
		return thumbnail.getName();
	}

	private static IFile write(BufferedImage image, AbstractFileType fileType) throws IOException {
		IFile file = (IFile) FileFactory.newFileVisitor(fileType, UUID.randomUUID() + ".png");
		file.write(out -> ImageIO.write(image, "png", out), true);
		return file;
	}
}
