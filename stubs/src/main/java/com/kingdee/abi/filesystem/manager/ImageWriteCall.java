// Stand-in for the engine's image writer: encodes an image in a format into a file's stream.
package com.kingdee.abi.filesystem.manager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.kingdee.abi.filesystem.manager.api.IWriteCall;

public class ImageWriteCall implements IWriteCall {
	private final BufferedImage image;

	private final String format;

	public ImageWriteCall(BufferedImage image, String format) {
		this.image = image;
		this.format = format;
	}

	@Override
	public void call(OutputStream outputStream) throws IOException {
		if (!ImageIO.write(image, format, outputStream)) {
			throw new IOException("no image writer for " + format);
		}
	}
}
