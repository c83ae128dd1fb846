// Stand-in for the engine's 2D drawing context: measures text with the Graphics' font.
package com.kingdee.abi.common.jsengine.mock;

import java.awt.Graphics;

public class Context2D {
	private final Graphics graphics;

	Context2D(Graphics graphics) {
		this.graphics = graphics;
	}

	public TextMetrics measureText(String text) {
		return new TextMetrics(graphics.getFontMetrics().stringWidth(text));
	}

	public static class TextMetrics {
		public final float width;

		TextMetrics(float width) {
			this.width = width;
		}
	}
}
