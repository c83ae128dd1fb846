// Stand-in for the engine's chart image export: draws the chart view's values as bars, coloured by measure (by category for one
// measure), into an image of the given size and writes it to a file ("no data" when the data is empty).
package com.kingdee.abi.export.image;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import com.kingdee.abi.common.i18n.I18nContext;
import com.kingdee.abi.core.exception.AnalysisException;
import com.kingdee.abi.domain.SquareExecuteDomain;
import com.kingdee.abi.export.chart.renderer.longer.CellRendererForLegend;
import com.kingdee.abi.export.common.model.SquareViewAdapter;
import com.kingdee.abi.filesystem.manager.ImageWriteCall;
import com.kingdee.abi.filesystem.manager.api.IFile;

public class SquareImageExport {
	private final SquareViewAdapter adapter;

	private final String imageType;

	private boolean dataEmpty;

	private int width;

	private int height;

	public SquareImageExport(SquareViewAdapter adapter, String imageType, I18nContext i18nContext) {
		this.adapter = adapter;
		this.imageType = imageType;
	}

	public void setDataEmpty(boolean dataEmpty) {
		this.dataEmpty = dataEmpty;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void exportToFile(IFile file) throws AnalysisException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		SquareExecuteDomain.Result result = adapter.getResult();
		if (dataEmpty || result == null) {
			graphics.setColor(Color.GRAY);
			graphics.drawString("暂无数据", width / 2 - 20, height / 2);
		} else {
			double max = 0;
			int series = result.getSeries().size();
			int categories = result.getCategories().size();
			for (int s = 0; s < series; s++) {
				for (int c = 0; c < categories; c++) {
					max = Math.max(max, result.getValue(s, c));
				}
			}
			int slot = (width - 40) / categories;
			int bar = Math.max(1, (slot - 10) / series);
			for (int c = 0; c < categories; c++) {
				for (int s = 0; s < series; s++) {
					int barHeight = max <= 0 ? 0 : (int) ((height - 60) * result.getValue(s, c) / max);
					graphics.setColor(CellRendererForLegend.colorOf(series == 1 ? c : s));
					graphics.fillRect(20 + c * slot + s * bar, height - 30 - barHeight, bar - 2, barHeight);
				}
				graphics.setColor(Color.DARK_GRAY);
				graphics.drawString(result.getCategories().get(c), 20 + c * slot, height - 10);
			}
		}
		graphics.dispose();
		try {
			file.write(new ImageWriteCall(image, imageType), true);
		} catch (IOException e) {
			throw new AnalysisException("fail to write the chart image: " + e.getMessage());
		}
	}
}
