/*
 * Builds a table of contents in two passes. createTOC appends a bold centered title and a
 * paragraph holding a page break, and keeps that paragraph. After the body is written,
 * addItemToToc scans the document for styled heading paragraphs and inserts one entry for each
 * just before the kept paragraph. Every insert lands before the same paragraph, so entries keep
 * body order. createTOC must run before addItemToToc.
 */
package kd.bos.mservice.abi.aianalysis.poi.builder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc;

/**
 * Word目录构建器：先在当前位置占位（目录标题，其后分页），正文填充完后按正文中标题的顺序把带页码的条目插入占位处
 */
public class WordTocBuilder {

	private static final String TOC_TITLE = "目录";

	// 页码制表位的位置，单位为1/20磅
	private static final long PAGE_NUMBER_TAB_POS = 8300;

	// 目录之后的分页段落，条目插在它之前
	private XWPFParagraph placeholder;

	public void createTOC(XWPFDocument doc) {
		XWPFParagraph title = doc.createParagraph();
		title.setAlignment(ParagraphAlignment.CENTER);
		title.createRun().setText(TOC_TITLE);
		title.getRuns().get(0).setBold(true);
		title.getRuns().get(0).setFontSize(16);
		placeholder = doc.createParagraph();
		placeholder.createRun().addBreak(BreakType.PAGE);
	}

	// 正文中文本为titleToPage键的段落即为标题，按其样式的级别缩进
	public void addItemToToc(XWPFDocument doc, Map<String, Integer> titleToPage) {
		// Iterates a copy because insertNewParagraph adds to the document's paragraph list during
		// the loop.
		for (XWPFParagraph paragraph : new ArrayList<>(doc.getParagraphs())) {
			Integer page = titleToPage.get(paragraph.getText());
			// Unstyled paragraphs are skipped, so body text that happens to equal a heading title
			// is not listed.
			if (page == null || paragraph.getStyle() == null) {
				continue;
			}
			XmlCursor cursor = placeholder.getCTP().newCursor();
			XWPFParagraph item = doc.insertNewParagraph(cursor);
			cursor.dispose();
			String style = paragraph.getStyle();
			// The level is the style id's last digit, e.g. "Heading2" gives 2; a style with no
			// trailing digit counts as level 1.
			int level = Character.isDigit(style.charAt(style.length() - 1)) ? style.charAt(style.length() - 1) - '0' : 1;
			CTTabStop tab = item.getCTP().addNewPPr().addNewTabs().addNewTab();
			tab.setVal(STTabJc.RIGHT);
			tab.setLeader(STTabTlc.DOT);
			tab.setPos(BigInteger.valueOf(PAGE_NUMBER_TAB_POS));
			// Each level below the first indents by 420 twips (21 pt), e.g. level 3 gives 840.
			item.setIndentationLeft((level - 1) * 420);
			item.createRun().setText(paragraph.getText());
			// A tab and then the page number in the same run, so the right-aligned dotted tab stop
			// pushes the number out to its position.
			item.getRuns().get(0).addTab();
			item.getRuns().get(0).setText(String.valueOf(page));
		}
	}
}
