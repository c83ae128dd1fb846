/*
 * Fluent wrapper around one XWPFRun created at the end of a paragraph. Each call styles that run
 * or appends content to it in call order, and build returns it. init must be called first, since
 * every other method uses the run.
 */
package kd.bos.mservice.abi.aianalysis.poi.builder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Word文本块构建器：在段落末尾新建文本块，按调用顺序添加文字、换行、分页和图片
 */
public class WordRunBuilder {

	private XWPFRun run;

	public WordRunBuilder init(XWPFParagraph paragraph) {
		this.run = paragraph.createRun();
		return this;
	}

	// 字体和字号（磅），中西文同一字体
	public WordRunBuilder font(String fontFamily, double fontSize) {
		// Setting both the ascii and eastAsia ranges makes Latin and CJK characters use the same
		// font.
		run.setFontFamily(fontFamily, XWPFRun.FontCharRange.ascii);
		run.setFontFamily(fontFamily, XWPFRun.FontCharRange.eastAsia);
		run.setFontSize(fontSize);
		return this;
	}

	public WordRunBuilder bold(boolean bold) {
		run.setBold(bold);
		return this;
	}

	public WordRunBuilder italic(boolean italic) {
		run.setItalic(italic);
		return this;
	}

	// 追加一段文字
	public WordRunBuilder text(String text) {
		// POI's setText(String) adds a new text segment rather than replacing the run's text, so
		// repeated calls concatenate.
		run.setText(text);
		return this;
	}

	public WordRunBuilder carriageReturn(int count) {
		// A count of 0 or less adds nothing.
		for (int i = 0; i < count; i++) {
			run.addCarriageReturn();
		}
		return this;
	}

	public WordRunBuilder breakReturn(BreakType breakType) {
		run.addBreak(breakType);
		return this;
	}

	// 插入图片，宽高单位为磅
	public WordRunBuilder picture(InputStream inputStream, int pictureType, String fileName, double width, double height)
			throws InvalidFormatException, IOException {
		// Units.toEMU converts points to EMU at 12700 per point, e.g. 400 pt wide becomes
		// 5,080,000 EMU. Read and format errors propagate to the caller.
		run.addPicture(inputStream, pictureType, fileName, Units.toEMU(width), Units.toEMU(height));
		return this;
	}

	public XWPFRun build() {
		return run;
	}
}
