// Stand-in for the engine's legend renderer: a colour square and a text per legend entry, one under another.
package com.kingdee.abi.export.chart.renderer.longer;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

import com.kingdee.abi.core.model.exhibition.common.Legends;

public class CellRendererForLegend {
	private static final Color[] COLORS = { new Color(62, 129, 238), new Color(255, 170, 51), new Color(88, 196, 140),
			new Color(238, 102, 102), new Color(140, 110, 220), new Color(60, 190, 210) };

	private static final int ROW_HEIGHT = 20;

	public static Color colorOf(int index) {
		return COLORS[index % COLORS.length];
	}

	public void drawHorizontalLegends(LegendRenderParameter parameter) {
		Graphics graphics = parameter.mainGraphics;
		Legends.DiscreteColorLegend legend = parameter.legends.getDiscreteColor();
		List<String> texts = legend.getTexts();
		int y = parameter.startY;
		for (int i = 0; i < texts.size(); i++, y += ROW_HEIGHT) {
			graphics.setColor(colorOf(i));
			graphics.fillRect(parameter.startX, y + 4, 10, 10);
			graphics.setColor(Color.DARK_GRAY);
			graphics.drawString(texts.get(i), parameter.startX + 14, y + 14);
		}
		if (legend.getOthersInfo() != null) {
			graphics.drawString(legend.getOthersInfo(), parameter.startX + 14, y + 14);
		}
	}

	public static class LegendRenderParameter {
		private final Legends legends;

		private Graphics mainGraphics;

		private int startX;

		private int startY;

		public LegendRenderParameter(Legends legends) {
			this.legends = legends;
		}

		public Legends getLegends() {
			return legends;
		}

		public void setLegendWidth(int legendWidth) {
		}

		public void setMainGraphics(Graphics mainGraphics) {
			this.mainGraphics = mainGraphics;
		}

		public void setStartX(int startX) {
			this.startX = startX;
		}

		public void setStartY(int startY) {
			this.startY = startY;
		}
	}
}
