/*
 * Builds a Word report with Apache POI from the bundled template.docx and returns the name of the
 * exported temp file. generateWordReport works in document order: heading styles, header text,
 * cover, a table-of-contents placeholder, three numbered sections with per-item insight text and
 * chart pictures, then a closing note. The table of contents gets page numbers that
 * getPredictivePageInfo estimates by counting rows, not by measuring the rendered document, and
 * createCatalogue fills the placeholder with them after all content is added. The static maps give
 * style names and font sizes for heading levels 1–5 and Chinese numerals for digits.
 */
package kd.bos.mservice.abi.aianalysis.poi;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.systemvar.SystemVarType;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileWriter;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.filesystem.stream.ABIOutputStream;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.DateUtils;
import com.kingdee.abi.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.aianalysis.exception.AIAnalysisException;
import kd.bos.mservice.abi.aianalysis.exception.ErrorCode;
import kd.bos.mservice.abi.aianalysis.model.ReportItemModel;
import kd.bos.mservice.abi.aianalysis.model.ReportModel;
import kd.bos.mservice.abi.aianalysis.model.SummaryInfo;
import kd.bos.mservice.abi.aianalysis.poi.builder.WordParagraphBuilder;
import kd.bos.mservice.abi.aianalysis.poi.builder.WordRunBuilder;
import kd.bos.mservice.abi.aianalysis.poi.builder.WordTocBuilder;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrGeneral;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;

public class ReportWordUtil {

	/**
	 * Keys are 1–5 only; the names equal the style ids registered by initDocumentStyle, so
	 * addTitleParagraph's style lookup finds those styles.
	 */
	private static Map<Integer, String> titleStyleLevelNameMap = new HashMap<>(16);
	static {
		titleStyleLevelNameMap.put(1, "标题 1");
		titleStyleLevelNameMap.put(2, "标题 2");
		titleStyleLevelNameMap.put(3, "标题 3");
		titleStyleLevelNameMap.put(4, "标题 4");
		titleStyleLevelNameMap.put(5, "标题 5");
	}

	private static Map<Integer,Integer> titleStyleLevelFontSizeMap = new HashMap<>();
	static {
		titleStyleLevelFontSizeMap.put(1,18);
		titleStyleLevelFontSizeMap.put(2,16);
		titleStyleLevelFontSizeMap.put(3,14);
		titleStyleLevelFontSizeMap.put(4,12);
		titleStyleLevelFontSizeMap.put(5,10);
	}

	/**
	 * Unit suffixes by digit position (ones, tens, hundreds, thousands); integerToChinese indexes
	 * this array by position, so its input must stay below 10000.
	 */
	private static final String[] unitLevel = {"","十","百","千"};
	private static Map<Integer, String> digitMap = new HashMap<>(16);

	static {
		digitMap.put(0,"零");
		digitMap.put(1,"一");
		digitMap.put(2,"二");
		digitMap.put(3,"三");
		digitMap.put(4,"四");
		digitMap.put(5,"五");
		digitMap.put(6,"六");
		digitMap.put(7,"七");
		digitMap.put(8,"八");
		digitMap.put(9,"九");
	}

	// 文档中页眉标题
	private static final String DEFAULT_HEADER_REPLACE_TITLE = "待替换的页眉标题";

	// 文档中默认字体类型
	private static String DEFAULT_FONT_FAMILY = "微软雅黑";
	// 默认字体大小
	private static double DEFAULT_FONT_SIZE = 10.5;

	/**
	 * Writes the filled template to a new EXPORT temp file and returns that file's name.
	 * imageFileMap is keyed by report item id, and items without an entry get text only. Any
	 * failure is logged and rethrown as AIAnalysisException with GENERATE_REPORT_ERROR.
	 */
	public static String generateWordReport(SummaryInfo summaryInfo, String themeName, ReportModel reportModel, Map<String, IFile> imageFileMap) throws AIAnalysisException {

		IFileWriter writer = null;
		ABIOutputStream outputStream = null;
		InputStream templateInputStream = null;
		XWPFDocument doc = null;
		// 小结见解
		List<SummaryInfo.Insight> insights = summaryInfo.getInsights();
		// Insights from the summary, looked up by item id, take precedence over each item's own
		// insight text; with duplicate ids the later entry wins.
		Map<String, String> insightMap = new HashMap<>(16);
		insights.forEach(insight -> {
			insightMap.put(insight.getId(), insight.getContent());
		});
		// Every picture gets this width; its height is derived per item from the image's
		// height-to-width ratio.
		double reportImageWidth = 400;
		try {
			// 读取模板文件
			templateInputStream = ReportWordUtil.class.getResourceAsStream("template.docx");
			// 新建文档
			doc = new XWPFDocument(templateInputStream);
			// 定义word文档的标题
			String docTitle = "基于" + themeName + "的报告";
			// 企业名称
			String orgName = UserContext.getCurrent().getSystemVarStringValue(SystemVarType.ORG_NAME);

			// 文档样式初始化
			initDocumentStyle(doc);
			// 处理页眉，替换模板中的页眉文本为标题
			replaceHeader(doc, docTitle);
			// 生成封面
			createCover(doc, docTitle, orgName);
			// 构建目录占位，此方法调用后，目录需要在所有内容填充完毕后更新
			WordTocBuilder wordTocBuilder = createCataloguePlaceholder(doc);
			// 一、背景和目的
			addTitleParagraph(doc,1,"一、背景和目的");
			addContentParagraph(doc,summaryInfo.getBackground(),true);

			// 二、整体分析
			addTitleParagraph(doc,1,"二、整体分析");

			// 遍历reportModel
			int order = 0;
			// Style NOTHING suppresses insight paragraphs; the same flag goes to
			// getPredictivePageInfo so its row count follows what is actually written.
			boolean needAddInsight = reportModel.getStyle() != ReportModel.DescriptionStyle.NOTHING;
			for (ReportItemModel reportItemModel : reportModel.getReportItemModels()) {
				// This heading text must match the key built in getPredictivePageInfo, because the
				// page map is keyed by heading text; e.g. the 12th item becomes （十二） followed by
				// its title.
				String title = "（"+ integerToChinese(++order)+ "）" + reportItemModel.getTitle();
				IFile qingFile = imageFileMap.get(reportItemModel.getId());
				addTitleParagraph(doc,2,title);
				if (needAddInsight) {
					// 保存见解
					String insight = insightMap.get(reportItemModel.getId());
					if (insight == null) {
						insight = reportItemModel.getInsight();
					}
					// The trailing carriage return is added only when no picture follows the
					// insight.
					addContentParagraph(doc,insight, qingFile == null ? true:false);
				}
				if (qingFile != null){
					// 计算图片高度
					double reportImageHeight = reportImageWidth * (reportItemModel.getImageHeight() / reportItemModel.getImageWidth());
					addPicParagraph(doc, qingFile, reportImageWidth, reportImageHeight);
				}
			}

			//三、结论和建议标题
			addTitleParagraph(doc,1,"三、结论和建议");
			// 生成一段描述
			addContentParagraph(doc,summaryInfo.getSummaryInfo(),true);
			// The disclaimer has no heading, so the page estimate does not count it.
			addCommentParagraph(doc,  "说明：AI生成的内容仅供参考，请结合您的经验使用。");
			// 页码分析
			Map<String,Integer> predictivePageInfo = getPredictivePageInfo(reportModel.getReportItemModels(),
					summaryInfo, imageFileMap, needAddInsight);
			// 更新目录
			createCatalogue(doc, wordTocBuilder, predictivePageInfo);

			// The document is written only after the table of contents is filled, since doc.write
			// serialises its current state.
			IFile exportFile = FileFactory.newTempFile(TempFileType.EXPORT);
			writer = exportFile.createWriter();
			outputStream = writer.getOutputStream();
			doc.write(outputStream);

			// 删除临时文件
			for (Map.Entry<String, IFile> entry : imageFileMap.entrySet()) {
				IFile qingFile = entry.getValue();
				qingFile.delete();
			}
			return exportFile.getName();
		} catch (IOException e) {
			LogUtil.error("generateWordReport error", e);
			throw new AIAnalysisException(ErrorCode.GENERATE_REPORT_ERROR);
		} catch (InvalidFormatException e) {
			LogUtil.error("generateWordReport error", e);
			throw new AIAnalysisException(ErrorCode.GENERATE_REPORT_ERROR);
		} catch (Exception e){
			LogUtil.error("generateWordReport error", e);
			throw new AIAnalysisException(ErrorCode.GENERATE_REPORT_ERROR);
		} finally {
			// Cleanup runs on success and failure; a failing doc.close is only logged, so it
			// cannot replace an exception already being thrown.
			CloseUtil.close(outputStream);
			CloseUtil.close(templateInputStream);
			if (writer != null) {
				writer.close(null);
			}
			try {
				if (doc != null){
					doc.close();
				}
			} catch (IOException e) {
				LogUtil.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Cover layout: a blank paragraph, a centred paragraph with the title (26 pt bold, one return
	 * before and two after) and the organisation name (18 pt bold), a spacer with five returns at
	 * line spacing 3, then today's date ending in a page break so the body starts on a new page.
	 */
	public static void createCover(XWPFDocument doc, String docTitle, String orgName) {
		//创建空白段落
		new WordParagraphBuilder().init(doc).align(ParagraphAlignment.LEFT, null).build();
		//创建封面内容段落
		XWPFParagraph paragraph = new WordParagraphBuilder().init(doc).align(ParagraphAlignment.CENTER, null)
				.build();
		new WordRunBuilder().init(paragraph).font(DEFAULT_FONT_FAMILY, 26).bold(true).carriageReturn(1)
				.text(docTitle)
				.carriageReturn(2)
				.build();
		new WordRunBuilder().init(paragraph).font(DEFAULT_FONT_FAMILY,18).bold(true).text(orgName).build();
		//封面页填充空行
		paragraph = new WordParagraphBuilder().init(doc).align(ParagraphAlignment.CENTER,null)
				.lineSpace(3, STLineSpacingRule.AUTO).build();
		new WordRunBuilder().init(paragraph).font(DEFAULT_FONT_FAMILY, 14).carriageReturn(5).build();
		paragraph = new WordParagraphBuilder().init(doc).align(ParagraphAlignment.CENTER,null)
				.build();
		new WordRunBuilder().init(paragraph).font(DEFAULT_FONT_FAMILY,12)
				.text(DateUtils.currentFormatDate("yyyy年MM月dd日"))
				.breakReturn(BreakType.PAGE)
				.build();

	}

	// 替换页眉文字
	public static void replaceHeader(XWPFDocument doc, String docTitle) {
		// Only the first header is processed; a template without headers is left unchanged.
		List<XWPFHeader> headerList = doc.getHeaderList();
		if (headerList == null || headerList.size() == 0) {
			return;
		}
		XWPFHeader header = headerList.get(0);
		List<XWPFParagraph> paragraphs = header.getListParagraph();
		paragraphs.forEach(e->{
			new WordParagraphBuilder().init(e).tryReplaceText(DEFAULT_HEADER_REPLACE_TITLE,docTitle);
		});

	}

	/**
	 * Must run before any body content so the placeholder sits right after the cover; the returned
	 * builder is needed later by createCatalogue.
	 */
	public static WordTocBuilder createCataloguePlaceholder(XWPFDocument doc) {
		// 创建目录占位包含条目
		WordTocBuilder builder = new WordTocBuilder();
		builder.createTOC(doc);
		return builder;
	}

	/**
	 * titlePageMap maps heading text to its estimated page number; call this only after all
	 * headings have been added.
	 */
	public static WordTocBuilder createCatalogue(XWPFDocument doc, WordTocBuilder builder, Map<String,Integer> titlePageMap) {
		// 更新目录
		builder.addItemToToc(doc,titlePageMap);
		return builder;
	}

	private static void initDocumentStyle(XWPFDocument doc) {
		addCustomHeadingStyle(doc, "标题 1", 1);
		addCustomHeadingStyle(doc, "标题 2", 2);
		addCustomHeadingStyle(doc, "标题 3", 3);
		addCustomHeadingStyle(doc, "标题 4", 4);
		addCustomHeadingStyle(doc, "标题 5", 5);
	}

	/**
	 * level must be 1–5, the only keys in both lookup maps; the font-size lookup is unboxed for
	 * font(), so a missing level fails there.
	 */
	private static void addTitleParagraph(XWPFDocument doc, int level, String title){
		XWPFParagraph paragraph = new WordParagraphBuilder().init(doc).align(ParagraphAlignment.LEFT, null)
				.spaceInPound(6,0)
				.style(titleStyleLevelNameMap.get(level))
				.build();
		new WordRunBuilder().init(paragraph).bold(true)
				.text(title)
				.font(DEFAULT_FONT_FAMILY,titleStyleLevelFontSizeMap.get(level))
				.build();
	}

	/**
	 * Layout shared by all body text; needCarriageReturn adds one trailing return (1) or none (0).
	 */
	private static void addContentParagraph(XWPFDocument doc, String content, boolean needCarriageReturn){

		XWPFParagraph paragraph = new WordParagraphBuilder().init(doc).align(ParagraphAlignment.LEFT, null)
				.indentInChart(2,0,0,0)
				.spaceInPound(8,0)
				.lineSpace(1.5, STLineSpacingRule.AUTO)
				.build();

		new WordRunBuilder().init(paragraph).bold(false)
				.text(content)
				.font(DEFAULT_FONT_FAMILY, DEFAULT_FONT_SIZE)
				.carriageReturn(needCarriageReturn? 1 : 0)
				.build();
	}

	private static void addCommentParagraph(XWPFDocument doc, String content){
		XWPFParagraph commentParagraph = new WordParagraphBuilder().init(doc).align(ParagraphAlignment.LEFT, null).build();
		new WordRunBuilder().init(commentParagraph).font(DEFAULT_FONT_FAMILY, DEFAULT_FONT_SIZE).italic(true).text(content).build();
	}

	/**
	 * The picture is embedded as PNG whatever the file is named; the input stream is closed in
	 * finally even when embedding fails.
	 */
	private static void addPicParagraph(XWPFDocument doc, IFile qingFile, double pictureWidth, double pictureHeight)
			throws Exception {
		XWPFParagraph paragraph = new WordParagraphBuilder().init(doc)
				.lineSpace(1.5, STLineSpacingRule.AUTO)
				.align(ParagraphAlignment.CENTER, null).build();

		InputStream is	= null;
		try {
			is = qingFile.getInputStream();
			XWPFRun pictureRun = new WordRunBuilder().init(paragraph).font(DEFAULT_FONT_FAMILY, DEFAULT_FONT_SIZE)
					.picture(is, Document.PICTURE_TYPE_PNG, qingFile.getName(), pictureWidth, pictureHeight)
					.build();
			// The return after the picture separates it from the next heading.
			pictureRun.addCarriageReturn();
		}
		finally {
			CloseUtil.close(is);
		}
	}

	/**
	 * Creates a paragraph style whose id and name are both strStyleId, using headingLevel as both
	 * UI priority and outline level; the same CTDecimalNumber object is set in both places.
	 */
	private static void addCustomHeadingStyle(XWPFDocument docxDocument, String strStyleId, int headingLevel) {

		CTStyle ctStyle = CTStyle.Factory.newInstance();
		ctStyle.setStyleId(strStyleId);

		CTString styleName = CTString.Factory.newInstance();
		styleName.setVal(strStyleId);
		ctStyle.setName(styleName);

		CTDecimalNumber indentNumber = CTDecimalNumber.Factory.newInstance();
		indentNumber.setVal(BigInteger.valueOf(headingLevel));

		// lower number > style is more prominent in the formats bar
		ctStyle.setUiPriority(indentNumber);

		// An empty CTOnOff element switches its flag on, so it serves for both unhideWhenUsed and
		// qFormat.
		CTOnOff onoffnull = CTOnOff.Factory.newInstance();
		ctStyle.setUnhideWhenUsed(onoffnull);

		// style shows in the formats bar
		ctStyle.setQFormat(onoffnull);

		// style defines a heading of the given level
		CTPPrGeneral ppr = CTPPrGeneral.Factory.newInstance();
		ppr.setOutlineLvl(indentNumber);
		ctStyle.setPPr(ppr);

		XWPFStyle style = new XWPFStyle(ctStyle);

		style.setType(STStyleType.PARAGRAPH);

		// is a null op if already defined
		XWPFStyles styles = docxDocument.createStyles();

		styles.addStyle(style);
	}

	/**
	 * Reads digits from the lowest position upward and prepends digit plus unit, skipping zero
	 * digits. Trace 23: digit 3 at the ones gives 三, then digit 2 at the tens gives 二十, result
	 * 二十三.
	 */
	private static String integerToChinese(int num){
		// 处理0的情况
		if (num == 0) {
			return digitMap.get(0);
		}

		StringBuilder sb = new StringBuilder();
		int unitIndex = 0;

		while (num > 0) {
			int digit = num % 10;
			if (digit != 0) {
				// 将数字和单位拼接起来
				String digitStr = digitMap.get(digit);
				String unitStr = unitLevel[unitIndex];
				// 如果是十位数且高位为1，则省略“一十”中的“一”
				if (unitIndex == 1 && digit == 1 && num / 10 == 0) {
					sb.insert(0, unitStr);
				} else {
					sb.insert(0, digitStr + unitStr);
				}
			}
			num /= 10;
			unitIndex++;
		}
		return sb.toString();
	}

	/**
	 * Estimates each heading's page with pages of 23 rows and lines of 41 characters, starting at
	 * row 1 on page 3 after the cover and table of contents. It must follow the same order,
	 * heading text and needAddInsight choice as generateWordReport, since its keys are matched
	 * against the headings written there.
	 */
	private static Map<String, Integer> getPredictivePageInfo(List<ReportItemModel> items,
															  SummaryInfo summaryInfo,
															  Map<String, IFile> imageFileMap, boolean needAddInsight) {
		int order = 0;
		// 内容所在行
		int curPageRows = 1;
		// 封面目录页占3页，标题在页面第1行
		int startPage = 3;
		// 小结见解
		List<SummaryInfo.Insight> insights = summaryInfo.getInsights();
		Map<String, String> insightMap = new HashMap<>(16);
		insights.forEach(insight -> {
			insightMap.put(insight.getId(), insight.getContent());
		});
		// key:标题，value:所在行
		Map<String, Integer> titleAtRows = new HashMap<>(16);
		// 预测页码
		Map<String,Integer> predictivePageInfo = new HashMap<>(16);

		// 摘要，一行最多41字，每页23行,需要加一行"一、背景和目的"
		titleAtRows.put("一、背景和目的",	curPageRows);
		// The heading takes one row and the gap after it another; the background then takes
		// length/41 rows plus one. E.g. 100 characters give 2 + 1 = 3 rows, which puts 二、整体分析 at
		// row 6.
		curPageRows = curPageRows + 2;
		curPageRows = curPageRows + summaryInfo.getBackground().length() / 41 + 1;

		// 需要加一行"二、整体分析"
		titleAtRows.put("二、整体分析",curPageRows);
		curPageRows = curPageRows + 1;
		// 遍历reportModel
		for (ReportItemModel model : items) {

			String title = "（" + integerToChinese(++order)+ "）" + model.getTitle();
			titleAtRows.put(title, curPageRows);

			// 标题占一行
			curPageRows = curPageRows + 1;

			if (needAddInsight){
				// 保存见解
				String insight = insightMap.get(model.getId());
				if (insight == null) {
					insight = model.getInsight();
				}
				// Same estimate as the background: length/41 rows plus one.
				curPageRows = curPageRows + insight.length() / 41 + 1;
			}

			// 检查是否要另起一页，如果图或标题无法放到同一页，则另起一页
			if (23 - curPageRows % 23  < 9){
				curPageRows = curPageRows + (23 - curPageRows % 23);
			}

			if (imageFileMap.get(model.getId()) != null){
				// Each picture counts as 10 rows.
				curPageRows = curPageRows + 10;
			}

		}

		// 三、结论和建议标题
		titleAtRows.put("三、结论和建议",curPageRows);

		// 计算页码，页码 = 封面目录页码 + 内容在第几页
		for (Map.Entry<String, Integer> titleAtRowEntry : titleAtRows.entrySet()) {
			// E.g. row 6 maps to page 3 + 6/23 = 3 and row 30 to page 4.
			predictivePageInfo.put(titleAtRowEntry.getKey(),startPage + titleAtRowEntry.getValue() / 23);
		}
		return predictivePageInfo;
	}

}
