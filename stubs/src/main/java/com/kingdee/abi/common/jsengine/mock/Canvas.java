// Stand-in for the engine's canvas over a JDK Graphics.
package com.kingdee.abi.common.jsengine.mock;

import java.awt.Graphics;

public class Canvas {
	private Graphics graphics;

	public void setJdkGraphics(Graphics graphics, boolean rtl) {
		this.graphics = graphics;
	}

	public Context2D getContext2D() {
		return new Context2D(graphics);
	}
}
