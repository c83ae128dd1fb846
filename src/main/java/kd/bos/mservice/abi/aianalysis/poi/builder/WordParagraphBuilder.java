/*
 * Fluent wrapper around one XWPFParagraph. init either appends a new paragraph to a document or
 * adopts an existing one, and must come first because every other method uses the paragraph.
 * Setters edit it and return the builder, and build hands it back. Spacing and indentation create
 * the low-level pPr, spacing and ind elements on first use and reuse them afterwards, so repeated
 * calls overwrite values instead of adding elements.
 */
package kd.bos.mservice.abi.aianalysis.poi.builder;

import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TextAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;

/**
 * Word段落构建器：新建或包装一个段落，设置对齐、行距、段前段后、样式和缩进
 */
public class WordParagraphBuilder {

	private XWPFParagraph paragraph;

	// 在文档末尾新建段落
	public WordParagraphBuilder init(XWPFDocument doc) {
		this.paragraph = doc.createParagraph();
		return this;
	}

	public WordParagraphBuilder init(XWPFParagraph paragraph) {
		this.paragraph = paragraph;
		return this;
	}

	// 水平对齐，垂直对齐为null时不设置
	public WordParagraphBuilder align(ParagraphAlignment alignment, TextAlignment verticalAlignment) {
		paragraph.setAlignment(alignment);
		if (verticalAlignment != null) {
			paragraph.setVerticalAlignment(verticalAlignment);
		}
		return this;
	}

	// 行距，AUTO规则下为倍数（1.5即1.5倍行距），其他规则下为磅
	public WordParagraphBuilder lineSpace(double value, STLineSpacingRule.Enum rule) {
		CTSpacing spacing = getSpacing();
		// Word stores AUTO line spacing in 240ths of a line and other rules in twentieths of a
		// point: 1.5 with AUTO becomes 360, and 18 with EXACT also becomes 360.
		double unit = rule == STLineSpacingRule.AUTO ? 240 : 20;
		spacing.setLine(BigInteger.valueOf(Math.round(value * unit)));
		spacing.setLineRule(rule);
		return this;
	}

	// 段前、段后间距，单位为磅
	public WordParagraphBuilder spaceInPound(int before, int after) {
		CTSpacing spacing = getSpacing();
		// Points times 20 gives twips, e.g. 6 becomes 120; the long multiply keeps large values
		// from overflowing int.
		spacing.setBefore(BigInteger.valueOf(before * 20L));
		spacing.setAfter(BigInteger.valueOf(after * 20L));
		return this;
	}

	public WordParagraphBuilder style(String styleId) {
		paragraph.setStyle(styleId);
		return this;
	}

	// 首行、左、右缩进和悬挂缩进，单位为字符
	public WordParagraphBuilder indentInChart(int firstLine, int left, int right, int hanging) {
		CTPPr pPr = getPPr();
		CTInd ind = pPr.isSetInd() ? pPr.getInd() : pPr.addNewInd();
		// Character-based indents are in hundredths of a character, so 2 becomes 200.
		ind.setFirstLineChars(BigInteger.valueOf(firstLine * 100L));
		ind.setLeftChars(BigInteger.valueOf(left * 100L));
		ind.setRightChars(BigInteger.valueOf(right * 100L));
		// Hanging indent is written only when positive, so passing 0 leaves any earlier hanging
		// value in place.
		if (hanging > 0) {
			ind.setHangingChars(BigInteger.valueOf(hanging * 100L));
		}
		return this;
	}

	// 替换段落中各文本块里的目标文本
	public WordParagraphBuilder tryReplaceText(String target, String replacement) {
		for (XWPFRun run : paragraph.getRuns()) {
			// Matching is per run and only on the first text segment, so a target split across two
			// runs is not found.
			String text = run.getText(0);
			if (text != null && text.contains(target)) {
				run.setText(text.replace(target, replacement), 0);
			}
		}
		return this;
	}

	public XWPFParagraph build() {
		return paragraph;
	}

	private CTPPr getPPr() {
		// Creates the paragraph properties element the first time any spacing or indent is set.
		return paragraph.getCTP().isSetPPr() ? paragraph.getCTP().getPPr() : paragraph.getCTP().addNewPPr();
	}

	private CTSpacing getSpacing() {
		CTPPr pPr = getPPr();
		return pPr.isSetSpacing() ? pPr.getSpacing() : pPr.addNewSpacing();
	}
}
