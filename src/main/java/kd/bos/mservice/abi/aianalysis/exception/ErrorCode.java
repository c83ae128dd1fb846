/*
 * Integer error codes for the AI analysis module, passed to AIAnalysisException; each is PREFIX
 * plus a small offset, e.g. GENERATE_REPORT_ERROR is 5100006.
 */
package kd.bos.mservice.abi.aianalysis.exception;

/**
 * 咨询分析异常码
 */
public class ErrorCode {

	/**
	 * Base value of the module; the codes below use offsets 1 to 8, so a new code takes the next
	 * offset.
	 */
	public final static int PREFIX = 5100000;

	public final static int	PROGRAM_ERROR = PREFIX + 1;
	public final static int USER_INPUT_ERROR = PREFIX +2;     // 用户输入错误
	public final static int PROMPT_ID_NOT_FOUND_ERROR = PREFIX + 3;   // 用户发送的promptId未找到
	public final static int GAI_PROMPT_SERVICE_ERROR = PREFIX + 4;   // AI问答返回时错误
	public final static int UNFIT_VIEWTYPE_ERROR = PREFIX + 5;         // 用户上传文件和图形不匹配，即使上传文件也无法成功发送
	public final static int GENERATE_REPORT_ERROR = PREFIX + 6;        // 生成报告错误
	public final static int THEME_RECOMMENDED_QUESTION_ERROR = PREFIX + 7;   // 主题问题推荐错误
	public final static int UNFIT_VIEW_TYPE = PREFIX + 8;  //视图类型错误
}
