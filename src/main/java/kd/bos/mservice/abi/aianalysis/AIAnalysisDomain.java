/*
 * Drives the AI-assisted analysis features of a theme by turning its model into prompt text,
 * sending that text to a remote prompt service through DispatchServiceHelper, and converting the
 * answer into view JSON, chart ModelBooks, recommended questions or a Word report. Prompt records
 * are found by name in the T_GAI_PROMPT table, then called either synchronously (syncCall) or
 * asynchronously (asyncCall with a callback). Results cross calls through the global session: the
 * statistics-info temp file name, a theme's recommended questions, and streamed async answers
 * under CACHE_KEY_PREFIX plus a task id. Call order matters: collectDataStatisticsInfo must run
 * before generateViewInfo for statistics to reach the prompt, generateViewInfo's list feeds
 * generateSchema, and touchAsyncLoadRecommendedQuestions returns the task id that
 * asyncLoadRecommendedQuestions polls. The nested PromptUtil class builds every prompt string.
 */
package kd.bos.mservice.abi.aianalysis;

import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.constants.SystemProperties;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.jsengine.mock.Canvas;
import com.kingdee.abi.common.jsengine.mock.Context2D;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.core.exception.AnalysisException;
import com.kingdee.abi.core.external.generator.Generator;
import com.kingdee.abi.core.external.model.Dimension;
import com.kingdee.abi.core.external.model.Measure;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.external.model.ViewType;
import com.kingdee.abi.core.model.ExecutingModelWrapper;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.square.SquareModel;
import com.kingdee.abi.core.model.exhibition.common.Legends;
import com.kingdee.abi.core.model.exhibition.square.Insights;
import com.kingdee.abi.core.model.meta.DataType;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.core.model.meta.MetaField;
import com.kingdee.abi.core.model.meta.MetaTable;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.Relation;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.model.MultiDataSourceWrap;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.mult.MultiDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.domain.InsightDomain;
import com.kingdee.abi.domain.MetaDomain;
import com.kingdee.abi.domain.SquareExecuteDomain;
import com.kingdee.abi.export.chart.renderer.longer.CellRendererForLegend;
import com.kingdee.abi.export.common.model.SquareViewAdapter;
import com.kingdee.abi.export.image.SquareImageExport;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.ImageWriteCall;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.manage.domain.impl.SubjectManageDomain;
import com.kingdee.abi.manage.exception.EncryptedLicenseCheckException;
import com.kingdee.abi.schema.model.SchemaContentVO;
import com.kingdee.abi.subject.domain.SubjectDataSouceCreator;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IOUtil;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.util.ThreadPoolManage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.mservice.abi.aianalysis.exception.AIAnalysisException;
import kd.bos.mservice.abi.aianalysis.model.ChartInfo;
import kd.bos.mservice.abi.aianalysis.model.LanguageModel;
import kd.bos.mservice.abi.aianalysis.model.QuestionType;
import kd.bos.mservice.abi.aianalysis.model.RecommendedQuestion;
import kd.bos.mservice.abi.aianalysis.model.ReportItemModel;
import kd.bos.mservice.abi.aianalysis.model.ReportModel;
import kd.bos.mservice.abi.aianalysis.model.StatisticsInfo;
import kd.bos.mservice.abi.aianalysis.model.SummaryInfo;
import kd.bos.mservice.abi.aianalysis.poi.ReportWordUtil;
import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AI分析相关逻辑
 */
public class AIAnalysisDomain {
    /**
     * One shared formatter giving year-month-day dates with Chinese unit characters; it formats
     * both the collected date ranges and the current date placed in prompts.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Read once when the class loads; when true, every feature that would call the prompt service
     * uses a fixed answer text and makes no remote call.
     */
    private static final boolean IS_DEV = SystemPropertyUtil.getBoolean(SystemProperties.AI_ANALYSIS_DEV);
    /**
     * Prompt record names that getPromptId looks up in T_GAI_PROMPT; each feature (view
     * generation, chart questions, theme questions, report) has its own record.
     */
    private static final String PROMPT_RECORD_NAME = "轻分析_生成图表";
    private static final String PROMPT_RECORD_RECOMMENDED_QUESTION_CHART_NAME = "轻分析_推荐问题_图表";
    private static final String PROMPT_RECORD_RECOMMENDED_QUESTION_THEME_NAME = "轻分析_推荐问题_主题";
    private static final String PROMPT_RECORD_GENERATE_REPORT_TITLE = "轻分析_生成报告";
    /**
     * Session key prefix for the text of an asynchronous answer, completed with the task id; it is
     * written by touchAsyncLoadRecommendedQuestions and asyncDevGetGPTAnswer and read by
     * asyncLoadRecommendedQuestions.
     */
    public static final String CACHE_KEY_PREFIX = "QING_AI_ANALYSIS_";
    /**
     * Completed with a theme id; the JSON of that theme's recommended questions is stored for 30
     * minutes and removed the first time it is read.
     */
    private static final String CACHE_KEY_THEME_RECOMMENDED_QUESTIONS = "QING_AI_ANALYSIS_THEME_RECOMMENDED_QUESTIONS_";
    /**
     * Completed with a theme id; the value is the name of a DS_CACHE temp file holding the
     * statistics JSON, kept for two hours.
     */
    private static final String CACHE_KEY_THEME_STATISTICS_INFO = "QING_AI_ANALYSIS_THEME_STATISTICS_INFO_";
    /**
     * Upper bound passed to the push-down distinct-value query, so each string field contributes
     * at most ten sample values to the prompt.
     */
    private static final int DISTINCT_VALUES_LIMIT_SIZE = 10;
    /**
     * System property that selects the language model column used when looking up prompt records;
     * a default enum name applies when it is not set.
     */
    private static final String PROMPT_LANGUAGE_MODEL = "abi.ai.analysis.language.model";

    /**
     * Collaborators received in the constructor; besides being used here, they are handed to the
     * SubjectManageDomain created on demand.
     */
    private ITransactionManagement tx;
    private IDBExecutor dbExecutor;
    private UserContext userContext;
    private SubjectManageDomain subjectManageDomain;

    public AIAnalysisDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
        this.tx = tx;
        this.dbExecutor = dbExecutor;
        this.userContext = userContext;
    }

    /**
     * Created on first use and reused by later calls on the same instance; it loads theme models
     * (Box) by theme id.
     */
    private SubjectManageDomain getSubjectManageDomain() {
        if (subjectManageDomain == null) {
            subjectManageDomain = new SubjectManageDomain(userContext, tx, dbExecutor, null);
        }
        return subjectManageDomain;
    }

    /**
     * 调用GPT接口，生成View相关的信息
     *
     * @return List<String>
     * @throws AIAnalysisException
     */
    public List<String> generateViewInfo(String questionText, Box box, String themeId) throws AIAnalysisException {
        // Template variables for the view prompt: table and field list, table relations, sample
        // field references, and today's date. Statistics are added below.
        Map<String, String> promptVarMap = new HashMap<>();
        promptVarMap.put("tableInfo", PromptUtil.getTableDescription(box));
        promptVarMap.put("tableRelationInfo", PromptUtil.getTableRelationDescription(box));
        promptVarMap.put("fieldExample", PromptUtil.getFieldExample(box));
        promptVarMap.put("nowDate", PromptUtil.getNowDate());
        // Statistics exist only if collectDataStatisticsInfo cached them for this theme within the
        // last two hours; otherwise the variable is set to an empty string so the template still
        // gets a value.
        String oJsonStatisticsInfo = getStatisticsInfo(themeId);
        if (oJsonStatisticsInfo != null) {
            StatisticsInfo statisticsInfo = JsonUtil.decodeFromString(oJsonStatisticsInfo, StatisticsInfo.class);
            promptVarMap.put("statisticsInfo", PromptUtil.getStatisticsInfo(statisticsInfo));
        } else {
            promptVarMap.put("statisticsInfo", "");
        }
        LogUtil.info("generateView promptVarMap: " + promptVarMap);
        String answerText = null;
        // With IS_DEV set, a fixed answer containing prose plus a one-element JSON array is used,
        // so the same trimming and parsing path below is exercised.
        if (IS_DEV) {
            answerText = "该文本和数据分析需求相关，可以返回以下Json格式的数组元素\n[{\"measures\":[{\"field\":\"botp_b.auditdate\",\"aggregation\":\"CNTD\"}],\"filters\":[],\"title\":\"单据创建情况\",\"type\":\"Pie\",\"dimensions\":[{\"field\":\"botp_b.auditdate\"}]}]";
        } else {
            answerText = getGPTAnswer(questionText, promptVarMap, PROMPT_RECORD_NAME);
        }
        // The answer may wrap the JSON in explanatory prose; fixAnswerText cuts it down to one
        // JSON array string before parsing.
        answerText = fixAnswerText(answerText);
        JSONArray viewJsonList = new JSONArray(answerText);
        int length = viewJsonList.length();
        List<String> viewList = new ArrayList<>(16);
        // Each element is checked by decoding it as a View, and the decoded object is thrown away.
        // A failure only logs and skips that element, so one malformed chart does not discard the
        // others.
        for (int i = 0; i < length; i++) {
            try {
                JSONObject viewJson = viewJsonList.getJSONObject(i);
                String viewStr = viewJson.toString();
                View.decodeFromJson(viewStr);
                viewList.add(viewStr);
            } catch (Exception e) {
                LogUtil.error("GPT Result Parse Json Exception", e);
            }
        }
        // Throws only when no element passed the View check; a partly valid answer still returns
        // the valid elements in their original order.
        if (viewList.size() == 0) {
            throw new AIAnalysisException(5100002);
        }
        return viewList;
    }

    /**
     * Extracts the JSON part of an answer. It takes the span from the first bracket to the last
     * matching closer and wraps a lone object in an array. Example: "ok [{\"a\":1}] done" gives
     * "[{\"a\":1}]". For "ok {\"m\":[1]}", '{' is at 3 and '[' at 9, so the object branch returns
     * "[{\"m\":[1]}]".
     */
    private String fixAnswerText(String answerText) throws AIAnalysisException {
        int startObjectIndex = answerText.indexOf("{");
        int startArrayIndex = answerText.indexOf("[");
        int startIndex = -1;
        int endIndex = -1;
        // 兼容部分GPT返回只是对象的情况
        boolean isObject = startObjectIndex != -1 && startObjectIndex < startArrayIndex;
        if (isObject) {
            startIndex = startObjectIndex;
            endIndex = answerText.lastIndexOf("}");
        } else {
            startIndex = startArrayIndex;
            endIndex = answerText.lastIndexOf("]");
        }
        // A missing opener or closer, or a closer placed before the opener, means no usable JSON,
        // and AIAnalysisException is thrown instead of a substring error.
        if (startIndex == -1 || endIndex == -1 || startIndex >= endIndex) {
            throw new AIAnalysisException(5100002);
        }
        answerText = answerText.substring(startIndex, endIndex + 1);
        if (isObject) {
            answerText = "[" + answerText + "]";
        }
        return answerText;
    }

    /**
     * 尝试生成第一个能独立生成的Schema信息
     */
    public Map<String, Object> generateSchema(String viewInfos, Meta meta, AbstractDomain.IDataSourceCreator dataSourceCreator) throws AIAnalysisException {
        // Tries the views in order and keeps the first one that produces a ModelBook. Later views
        // are never generated.
        SchemaContentVO schemaContentVO = new SchemaContentVO();
        Generator generator = new Generator();
        ModelBook modelBook = null;
        ChartInfo chartInfo = null;
        String currentViewStr = null;
        // viewInfos must be a JSON array of strings, each string being one view's JSON, because
        // getString rejects non-string elements.
        JSONArray viewJsonList = new JSONArray(viewInfos);
        int length = viewJsonList.length();
        for (int i = 0; i < length; i++) {
            String viewStr = viewJsonList.getString(i);
            View view = View.decodeFromJson(viewStr);
            // The inner try retries once after an unknown view type, with the type replaced by one
            // chosen from the dimension and measure counts. Exceptions from that retry, and an
            // unfit type on the first attempt, reach the outer catches, which log and move on to
            // the next view.
            try {
                try {
                    modelBook = generator.generateSquare(view, meta);
                } catch (Generator.UnknownViewTypeException e) {
                    LogUtil.error("Unknown View Type", e);
                    // 根据维度和度量数量修正图表类型后重新生成
                    fixView(view);
                    modelBook = generator.generateSquare(view, meta);
                }
            } catch (Generator.UnfitViewTypeException e) {
                LogUtil.error("Unfit View Type", e);
            } catch (Generator.UnknownViewTypeException e) {
                LogUtil.error("Unknown View Type", e);
            }
            // The loop breaks at the first non-null ModelBook, so a non-null value here always
            // belongs to the current view; the title, chart summary and raw JSON are taken from
            // that same view.
            if (modelBook != null) {
                schemaContentVO.setSchemaContent(modelBook);
                schemaContentVO.setSchemaName(view.getTitle());
                chartInfo = convertToChartInfo(view);
                currentViewStr = viewStr;
                break;
            }
        }
        // Every view failed to generate, whether it hit an unfit or unknown type or got a null
        // result.
        if (modelBook == null) {
            throw new AIAnalysisException(5100008);
        }
        // Keys "schema", "chartInfo" and "view"; the view entry is the raw JSON string of the
        // chosen view, the same form translateChartType accepts.
        Map<String, Object> result = new HashMap<>(16);
        result.put("schema", schemaContentVO);
        result.put("chartInfo", chartInfo);
        result.put("view", currentViewStr);

        return result;
    }

    /**
     * Regenerates a chart from stored view JSON with a new type name. ViewType.valueOf throws
     * IllegalArgumentException for a name that is not an enum constant. An unfit type becomes
     * AIAnalysisException, while an unknown type is only logged and null is returned.
     */
    public ModelBook translateChartType(String viewTypeStr, String viewStr, Meta meta) throws AIAnalysisException {

        ModelBook modelBook = null;
        View view = View.decodeFromJson(viewStr);
        ViewType viewType = ViewType.valueOf(viewTypeStr);
        view.setViewType(viewType);
        try {
            Generator generator = new Generator();
            modelBook = generator.generateSquare(view, meta);
        } catch (Generator.UnfitViewTypeException e) {
            LogUtil.error("Unfit View Type", e);
            throw new AIAnalysisException(5100005);
        } catch (Generator.UnknownViewTypeException e) {
            LogUtil.error("Unknown View Type", e);
        }
        return modelBook;
    }

    /**
     * Reduces a View to what the prompts need: dimension full names, measure names with their
     * aggregation, the title and the view type.
     */
    private ChartInfo convertToChartInfo(View view) {
        ChartInfo chartInfo = new ChartInfo();

        List<String> dimensions = new ArrayList<>(16);
        for (int i = 0; i < view.getDimensionCount(); i++) {
            Dimension dimension = view.getDimension(i);
            dimensions.add(dimension.getFieldFullName());
        }
        chartInfo.setDimensions(dimensions);

        List<ChartInfo.Measure> measures = new ArrayList<>(16);
        for (int i = 0; i < view.getMeasureCount(); i++) {
            Measure measure = view.getMeasure(i);
            measures.add(new ChartInfo.Measure(measure.getFieldFullName(), measure.getAggregation()));
        }
        chartInfo.setMeasures(measures);
        chartInfo.setTitle(view.getTitle());
        chartInfo.setViewType(view.getViewType());
        return chartInfo;
    }

    /**
     * 异步缓存主题推荐问题
     */
    public void asyncLoadThemeRecommendedQuestions(String tag, String themeId, CountDownLatch latch) throws AIAnalysisException, AbstractIntegratedException, EncryptedLicenseCheckException, SubjectDataModelingException {
        // Computes a theme's recommended questions on a background thread and caches the JSON for
        // 30 minutes. Any exception is logged and swallowed, leaving nothing cached, and
        // loadThemeRecommendedQuestions(String, String) then computes the questions synchronously.
        // The latch is released in every case by asyncCallGPT.
        asyncCallGPT(latch, new IGPTCaller() {
            @Override
            public void process() {
                try {
                    Box box = getSubjectManageDomain().loadModel(themeId);
                    Map<QuestionType, List<String>> questionTypeListMap = loadThemeRecommendedQuestions(box);
                    String jsonQuestion = JsonUtil.encodeToString(questionTypeListMap);
                    IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
                    globalQingSession.set(CACHE_KEY_THEME_RECOMMENDED_QUESTIONS + themeId, jsonQuestion, 30, TimeUnit.MINUTES);
                } catch (Exception e) {
                    LogUtil.error("asyncLoadThemeRecommendedQuestions error ", e);
                }
            }
        });

    }

    /**
     * 异步调用GPT服务
     */
    public void asyncCallGPT(CountDownLatch latch, IGPTCaller gptCaller) {
        // Runs the caller on the background pool. countDown sits in finally, so a thread waiting
        // on the latch is released even when process throws. Only AIAnalysisException is caught
        // and logged; other runtime exceptions leave run after the latch is released.
        ThreadPoolManage.submit(ThreadPoolManage.ABIThreadPoolName.ABI_RUN_IN_BACKGROUND_HANDLER, new Runnable() {
            @Override
            public void run() {
                try {
                    gptCaller.process();
                } catch (AIAnalysisException e) {
                    LogUtil.error("asyncCallGPT error", e);
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Gathers sample values of selected string fields and date ranges of selected datetime fields
     * for each entity whose visitor is a QSDataSourceVisitor. The result is encoded as JSON and
     * cached for two hours for generateViewInfo to include in its prompt. Entities served by other
     * visitor types contribute nothing.
     */
    public void collectDataStatisticsInfo(ThemeDataSource dataSource) throws AbstractDataSourceException, InterruptedException {
        Map<String, Set<Object>> distinctValueMap = new HashMap<>(16);
        Map<String, StatisticsInfo.DateRange> dateRangeMap = new HashMap<>(16);
        Box boxModel = dataSource.getBoxModel();
        SubjectDataSouceCreator subjectDataSouceCreator = new SubjectDataSouceCreator(userContext, null, dataSource);
        // The cast requires the creator to return a MultiDataSourceVisitor; any other visitor type
        // fails here with ClassCastException.
        MultiDataSourceVisitor multiDataSourceVisitor = (MultiDataSourceVisitor)subjectDataSouceCreator.createDataSourceVisitor();
        MultiDataSourceWrap multiDataSourceWrap = multiDataSourceVisitor.getMultiDataSourceWrap();
        List<AbstractEntity> entities = boxModel.getEntities();
        for (AbstractEntity entity : entities) {
            // Visitors in the wrapper are keyed by a set of entity names, so a single-element set
            // selects the visitor for this one entity.
            Set<String> key = new HashSet<>();
            key.add(entity.getName());
            AbstractSingleDataSourceVisitor dataSourceVisitor = multiDataSourceWrap.get(key);
            if (dataSourceVisitor instanceof QSDataSourceVisitor) {
                QSDataSourceVisitor qsDataSourceVisitor = (QSDataSourceVisitor) dataSourceVisitor;
                for (Property property : entity.getProperties()) {
                    if (!property.isSelected()) {
                        continue;
                    }
                    // Keys take the form entity.property, the same dotted form that view JSON uses
                    // for field references such as botp_b.auditdate.
                    String fieldName = entity.getName() + "." + property.getName();
                    if (DesigningDataType.STRING == property.getDataType()) {
                        Set<Object> distinctValues = qsDataSourceVisitor.collectPushDownDistinctValue(property.getName(), DISTINCT_VALUES_LIMIT_SIZE);
                        if (distinctValues != null) {
                            distinctValueMap.put(fieldName, distinctValues);
                        }
                    } else if (DesigningDataType.DATETIME == property.getDataType()) {
                        DSFieldKey fieldKey = new DSFieldKey(entity.getName(), property.getName());
                        // Element 0 is the earliest date and element 1 the latest; both are
                        // formatted with the shared year-month-day formatter. A null scope leaves
                        // the field out.
                        Calendar[] dateScope = qsDataSourceVisitor.getDateScope(fieldKey);
                        if (dateScope != null) {
                            String startDate = simpleDateFormat.format(dateScope[0].getTime());
                            String endDate = simpleDateFormat.format(dateScope[1].getTime());
                            dateRangeMap.put(fieldName, new StatisticsInfo.DateRange(startDate, endDate));
                        }
                    }
                }
            }
        }
        StatisticsInfo statisticsInfo = new StatisticsInfo(distinctValueMap, dateRangeMap);
        String oJsonStatisticsInfo = JsonUtil.encodeToString(statisticsInfo);
        LogUtil.info("collectDataStatisticsInfo: " + oJsonStatisticsInfo);
        cacheStatisticsInfo(oJsonStatisticsInfo, dataSource.getThemeId());
    }

    /**
     * Writes the statistics JSON to a temp file and keeps only its file name in the session, so
     * the session value stays small. On IOException nothing is stored, and getStatisticsInfo then
     * returns null for the theme.
     */
    private void cacheStatisticsInfo(String oJsonStatisticsInfo, String themeId) {
        IFile qingFile = FileFactory.newTempFile(TempFileType.DS_CACHE);
        try {
            qingFile.write(new IWriteCall() {
                @Override
                public void call(OutputStream outputStream) throws IOException {
                    // UTF-8 here matches the decoding charset in getStatisticsInfo; the two must
                    // change together.
                    byte[] content = oJsonStatisticsInfo.getBytes("UTF-8");
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
                    try {
                        IOUtil.copy(inputStream, outputStream);
                    } finally {
                        CloseUtil.close(inputStream);
                    }
                }
            }, true);
            IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
            globalQingSession.set(CACHE_KEY_THEME_STATISTICS_INFO + themeId, qingFile.getName(),
                    2, TimeUnit.HOURS);
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the cached statistics JSON. It returns null when the session entry has expired or is
     * absent, or when reading the file fails.
     */
    private String getStatisticsInfo(String themeId) {
        IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
        String fileName = globalQingSession.get(CACHE_KEY_THEME_STATISTICS_INFO + themeId);
        if (fileName != null) {
            try {
                byte[] fileContent = FileFactory.getFileContent(TempFileType.DS_CACHE, fileName);
                return new String(fileContent, "UTF-8");
            } catch (IOException e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * 加载主题的推荐问题
     */
    public Map<QuestionType, List<String>> loadThemeRecommendedQuestions(String tag, String themeId) throws AIAnalysisException, AbstractIntegratedException, EncryptedLicenseCheckException, SubjectDataModelingException {
        // Uses the JSON left by asyncLoadThemeRecommendedQuestions when present and removes it
        // immediately, so each cached answer is served once. Without a cached entry, the theme
        // model is loaded and the prompt service is called synchronously.
        Map<QuestionType,List<String>> result = null;
        IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
        String jsonQuestion = globalQingSession.get(CACHE_KEY_THEME_RECOMMENDED_QUESTIONS + themeId);
        if (jsonQuestion != null) {
            result = JsonUtil.decodeFromString(jsonQuestion, Map.class);
            globalQingSession.remove(CACHE_KEY_THEME_RECOMMENDED_QUESTIONS + themeId);
        } else {
            Box box = getSubjectManageDomain().loadModel(themeId);
            result = loadThemeRecommendedQuestions(box);
        }
        return result;
    }

    /**
     * 加载主题的推荐问题
     */
    private Map<QuestionType, List<String>> loadThemeRecommendedQuestions(Box box) throws AIAnalysisException {
        // A null model yields an empty map and no remote call.
        Map<QuestionType, List<String>> result = new HashMap<>(4);
        if (box == null) {
            return result;
        }
        Map<String, String> promptVarMap = new HashMap<>();
        promptVarMap.put("tableInfo", PromptUtil.getTableDescription(box));
        // The question types decide both the prompt wording and which keys are read back from the
        // answer, so each type requested is also a type parsed.
        List<QuestionType> questionTypes = getQuestionTypes(box);
        String questionText = PromptUtil.getThemeRecommendedQuestionDescription(questionTypes);
        LogUtil.info("loadThemeRecommendedQuestions promptVarMap: " + promptVarMap);
        LogUtil.info("loadThemeRecommendedQuestions questionText: " + questionText);
        String answerText = null;
        if (IS_DEV) {
            answerText = "{\"COMPARATIVE_ANALYSIS\": [\"各地区销售额的比较情况是什么？\", \"不同级别产品的利润对比如何？\", \"各城市订单数量的比较情况是什么？\"], " +
                    "\"PROPORTION_ANALYSIS\": [\"邮寄方式在总销售额中的占比是多少？\", \"各级别产品在总利润中的占比如何？\", \"不同城市在总订单数量中的占比是多少？\"], " +
                    "\"TREND_ANALYSIS\": [\"销售额随时间变化的趋势如何？\", \"订单数量随时间变化的趋势是什么？\", \"利润随时间变化的趋势如何？\"], " +
                    "\"INDEX_ANALYSIS\": [\"平均每单销售额是多少？\", \"平均每单利润是多少？\", \"平均每单折扣率是多少？\"]}";
        } else {
            answerText =  getGPTAnswer(questionText, promptVarMap, PROMPT_RECORD_RECOMMENDED_QUESTION_THEME_NAME);
        }

        // Trims the answer to the span from the first '{' to the last '}' so that surrounding
        // prose does not break the JSONObject parse.
        int startIndex = answerText.indexOf("{");
        int endIndex = answerText.lastIndexOf("}");
        answerText = answerText.substring(startIndex, endIndex + 1);
        JSONObject answerObject = new JSONObject(answerText);
        // Each requested type's name must be a key of the answer object holding an array;
        // JSONObject.get throws JSONException when the key is absent.
        for (QuestionType questionType : questionTypes) {
            JSONArray jsonArray = (JSONArray) answerObject.get(questionType.name());
            List<String> recommendedQuestions = new ArrayList<>(3);
            for (int i = 0; i < jsonArray.length(); i++) {
                String recommendedQuestion = jsonArray.getString(i);
                // A trailing full-width or ASCII question mark is dropped, e.g. "销售额随时间变化的趋势如何？"
                // is stored without its final "？".
                if (recommendedQuestion.endsWith("？") || recommendedQuestion.endsWith("?")) {
                    recommendedQuestion = recommendedQuestion.substring(0, recommendedQuestion.length() - 1);
                }
                recommendedQuestions.add(recommendedQuestion);
            }
            result.put(questionType, recommendedQuestions);
        }
        return result;
    }

    /**
     * 获取主题适用的推荐问题的类型
     */
    private List<QuestionType> getQuestionTypes(Box box) {
        // Returns exactly three types: comparison and proportion always, then trend if any
        // selected property is a datetime, otherwise index analysis. The break leaves only the
        // inner loop, but the flag is already true by then.
        boolean hasDateTypeField = false;
        List<AbstractEntity> entities = box.getEntities();
        for (AbstractEntity entity : entities) {
            List<Property> properties = entity.getProperties();
            for (Property property : properties) {
                if (property.isSelected() && property.getDataType() == DesigningDataType.DATETIME) {
                    hasDateTypeField = true;
                    break;
                }
            }
        }
        List<QuestionType> questionTypes = new ArrayList<>(4);
        questionTypes.add(QuestionType.COMPARATIVE_ANALYSIS);
        questionTypes.add(QuestionType.PROPORTION_ANALYSIS);
        if (hasDateTypeField) {
            questionTypes.add(QuestionType.TREND_ANALYSIS);
        } else {
            questionTypes.add(QuestionType.INDEX_ANALYSIS);
        }
        return questionTypes;
    }

    /**
     * 异步获取GPT返回内容
     */
    public RecommendedQuestion asyncLoadRecommendedQuestions(String taskId, int index) {
        // Polls the session once a second for the streamed answer of taskId and returns as soon as
        // there is something new to report. It stops when the key is gone (expired or removed),
        // marking the result as ended; when the parser reports the end, after deleting the key; or
        // when at least one question has been parsed.
        RecommendedQuestion recommendedQuestion = new RecommendedQuestion();
        recommendedQuestion.setIndex(index);
        IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();

        while (true) {
            String content = globalQingSession.get(AIAnalysisDomain.CACHE_KEY_PREFIX + taskId);
            if (content == null) {
                recommendedQuestion.setEnd(true);
                break;
            }
            // The parser receives the previous result together with the full text accumulated so
            // far and returns the updated result whose end flag and questions drive the exits
            // below.
            recommendedQuestion = RecommendedQuestionParser.parseGPTText(recommendedQuestion, content);
            if (recommendedQuestion.isEnd()) {
                // 结束标志 清除缓存
                globalQingSession.remove(AIAnalysisDomain.CACHE_KEY_PREFIX + taskId);
                break;
            }
            List<String> questions = recommendedQuestion.getQuestions();
            if (questions != null && !questions.isEmpty()) {
                // 已解析出问题
                break;
            }

            // Waits a second between reads. An interrupt is only logged and polling continues.
            try {
                //每隔1秒刷新，获取结果
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
        return recommendedQuestion;
    }

    /**
     * Starts an asynchronous recommended-question request for a chart and returns its task id for
     * asyncLoadRecommendedQuestions to poll. In IS_DEV mode a local thread streams a fixed answer
     * under a random task id.
     */
    public String touchAsyncLoadRecommendedQuestions(Meta meta, ChartInfo chartInfo, List<String> questions) throws AIAnalysisException {
        Map<String, String> promptVarMap = new HashMap<>();
        promptVarMap.put("tableInfo", PromptUtil.getTableDescription(meta));
        String questionText = PromptUtil.getRecommendedQuestionsPrompt(meta, chartInfo, questions);
        LogUtil.info("loadRecommendedQuestions promptVarMap: " + promptVarMap);
        LogUtil.info("loadRecommendedQuestions questionText: " + questionText);
        if (IS_DEV) {
            return asyncDevGetGPTAnswer();
        } else {
            Map<String, Object> result = asyncGetGPTAnswer(questionText, promptVarMap, PROMPT_RECORD_RECOMMENDED_QUESTION_CHART_NAME);
            // The async call returns a task id under data.task_id. The session key is created
            // right away with an empty value and a 60-second lifetime, so the poller reads ""
            // rather than null and keeps waiting until text arrives.
            Map<String, String> data = (Map<String, String>) result.get("data");
            String taskId = data.get("task_id");
            IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
            // GPT回调之前，先设置Value为空的缓存
            globalQingSession.set(AIAnalysisDomain.CACHE_KEY_PREFIX + taskId, "", 60, TimeUnit.SECONDS);
            return taskId;
        }
    }
    /**
     * 生成报告
     */
    public String generateReport(ReportModel reportModel, String themeName, AbstractDomain.IDataSourceCreator dataSourceCreator, String uuid) throws AIAnalysisException, InterruptedException {
        // Every chart is first rendered at 700 by 350 pixels; polishImage later enlarges the
        // picture with a border, title band and legend and records the final size on the item.
        int pictureWidth = 700;
        int pictureHeight = 350;
        String clientId = ServerRequestInvokeContext.staticGetClientID();
        SquareExecuteDomain squareExecuteDomain = new SquareExecuteDomain(dataSourceCreator);
        squareExecuteDomain.setI18nContext(userContext.getIi18nContext());
        List<ReportItemModel> reportItemModels = reportModel.getReportItemModels();
        // 设置标题ID
        for (ReportItemModel reportItemModel : reportItemModels) {
            reportItemModel.setId(UUID.randomUUID().toString());
        }
        long startTime = System.currentTimeMillis();
        // 生成每页的图片文件
        Map<String, IFile> imageFileMap = new HashMap<>(16);
        int size = reportItemModels.size();
        for (int i = 0; i < size; i++) {
            ReportItemModel reportItemModel = reportItemModels.get(i);
            ExecutingModelWrapper executingModelWrapper = reportItemModel.getExecutingModelWrapper();
            // The model must be prepared for execution before the square model is exported below.
            ModelBook.ModelPage.prepareForExecuting(executingModelWrapper.getMeta(), executingModelWrapper.getModel(), executingModelWrapper.getPreferences());
            try {
                // Progress message published on channel "generateReport " plus uuid; for 5 items
                // at i = 0 the text reads "共需处理 5 张图表，正在处理第 1 张。".
                String tipTextFormat = Messages.getMLS("aiTipText", "共需处理 %s 张图表，正在处理第 %s 张。", Messages.ProjectName.MSERVICE_ABI);
                String tipText = String.format(tipTextFormat, size, i + 1);
                ServerChannelMessagePublisher.publish(clientId, "generateReport " + uuid, tipText);
                IFile exportFile = FileFactory.newTempFile(TempFileType.EXPORT);
                SquareViewAdapter sqViewAdapter = doExportSquareImage(pictureWidth, pictureHeight, exportFile, executingModelWrapper.getSquareModel(), squareExecuteDomain, "png");
                String insight = getInsight(reportModel.getStyle(), sqViewAdapter, dataSourceCreator, executingModelWrapper.getSquareModel());
                reportItemModel.setInsight(insight);
                reportItemModel.setImageWidth(pictureWidth);
                reportItemModel.setImageHeight(pictureHeight);
                // polishImage returns the original image file when polishing fails, so the map
                // always gets a file for an item that reached this point.
                IFile qingFile = polishImage(sqViewAdapter, exportFile, reportItemModel);
                imageFileMap.put(reportItemModel.getId(), qingFile);
            } catch (AnalysisException e) {
                LogUtil.error("generateReport error ", e);
            }
        }
        LogUtil.info("generateReport generate image time cost: " + (System.currentTimeMillis() - startTime));
        String messageContent = Messages.getMLS("aiProcessingChapter", "正在处理“结论与建议”章节。", Messages.ProjectName.MSERVICE_ABI);
        ServerChannelMessagePublisher.publish(clientId, "generateReport " + uuid, messageContent);
        // The prompt embeds each item's title, id and insight, so it must be built after the loop
        // has set them.
        String questionText = PromptUtil.getReportDescription(themeName, reportItemModels);
        startTime = System.currentTimeMillis();
        LogUtil.info("generateReport questionText: " + questionText);
        String answerText = null;
        if (IS_DEV) {
            SummaryInfo testSummaryInfo = new SummaryInfo();
            testSummaryInfo.setSummaryInfo("本次分析主要关注了华中事业部员工的职级分布情况以及不同职级下，员工入职时长的占比情况。在华中事业部，员工的职级一共有五个等级：初级、中级、高级、资深和专家。其中，中级员工占比最高，达到40%，而专家级别的员工占比最低，仅为8%。从大到小排序，各个职级的占比依次为：中级>高级>资深>初级>专家。这种分布被认为是合理的。然而，需要进一步研究该事业部人力成本较高的原因是否与新入职员工较多有关系。因为新入职的员工需要一段时间来学习和适应，在试用期内可能无法形成有效人力。另外，在不同职级下，我们发现超过一年的老员工占比最高（76.7%），而一年内新入职的员工占比较低（23.3%）。特别是对于初级员工来说，80%都是一年内入职的新人。这也说明了新人需要更多时间去学习和适应环境，并且他们在短期内可能无法产生大量产出。");
            testSummaryInfo.setBackground("背景");
            ArrayList<SummaryInfo.Insight> insights = new ArrayList<>(16);
            for (ReportItemModel reportItemModel : reportItemModels) {
                SummaryInfo.Insight insight = new SummaryInfo.Insight();
                insight.setId(reportItemModel.getId());
                insight.setContent(reportItemModel.getInsight() + "润色");
                insights.add(insight);
            }
            testSummaryInfo.setInsights(insights);
            answerText = JsonUtil.encodeToString(testSummaryInfo);
        } else {

            // The report prompt is fully built in questionText, so an empty variable map is
            // passed.
            answerText = getGPTAnswer(questionText, new HashMap<>(1), PROMPT_RECORD_GENERATE_REPORT_TITLE);
        }
        // Trims to the outermost braces before decoding, dropping any prose the model added around
        // the JSON.
        int startIndex = answerText.indexOf("{");
        int endIndex = answerText.lastIndexOf("}");
        answerText = answerText.substring(startIndex, endIndex + 1);
        SummaryInfo summaryInfo = JsonUtil.decodeFromString(answerText, SummaryInfo.class);
        LogUtil.info("generateReport call GPT time cost: " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // 生成word报告
        String result = ReportWordUtil.generateWordReport(summaryInfo, themeName, reportModel, imageFileMap);
        LogUtil.info("generateReport generate word time cost: " + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * 检测主题数据源是否支持AI分析
     */
    public Map<String, Object> checkSupportAIAnalysis(Box box) {
        // Support is assumed by default. A null model or a model with no sources returns true
        // without the unSupportSourceType key. Only AbstractBizMetaSource sources are checked, and
        // the type of each one that refuses AI analysis is collected; one such source makes the
        // result false.
        Map<String, Object> result = new HashMap<>();
        result.put("isSupportAIAnalysis", true);
        if (box == null || CollectionUtils.isEmpty(box.getSources())) {
            return result;
        }
        List<AbstractSource> sources = box.getSources();
        List<String> unSupportSourceType = new ArrayList<>();
        for (AbstractSource source : sources) {
            if (!(source instanceof AbstractBizMetaSource)) {
                continue;
            }
            AbstractBizMetaSource bizMetaSource = (AbstractBizMetaSource) source;
            if (!bizMetaSource.isSupportAIAnalysis()) {
                unSupportSourceType.add(bizMetaSource.getBizMetaType());
            }
        }
        result.put("unSupportSourceType", unSupportSourceType);
        result.put("isSupportAIAnalysis", CollectionUtils.isEmpty(unSupportSourceType));
        return result;
    }

    /**
     * Executes the square model and exports it as an image into exportFile. A failed execution
     * does not abort: the image is exported in empty-data mode. The adapter is returned either way
     * because getInsight and polishImage read insights and legend parameters from it.
     */
    private SquareViewAdapter doExportSquareImage(int width, int height, IFile exportFile, SquareModel model, SquareExecuteDomain executeDomain, String imageType) throws AnalysisException{

        SquareViewAdapter sqViewAdapter = new SquareViewAdapter(width, height, userContext.getIi18nContext());
        boolean dataEmpty = false;
        try {
            sqViewAdapter.exeFromModel(model, executeDomain);
        } catch (AnalysisException e) {
            // 执行失败时按空数据导出图片
            dataEmpty = true;
            LogUtil.error("execute failed when generate image", e);
        }
        SquareImageExport export = new SquareImageExport(sqViewAdapter, imageType, userContext.getIi18nContext());
        export.setDataEmpty(dataEmpty);
        export.setHeight(height);
        export.setWidth(width);
        export.exportToFile(exportFile);
        return sqViewAdapter;
    }

    /**
     * Builds the text description of one chart. Basic insights come from the executed adapter,
     * with state 3 causing them to be rebuilt through InsightDomain. The DETAILED style also
     * appends advanced insights computed against the theme Meta.
     */
    private String getInsight(ReportModel.DescriptionStyle descriptionStyle, SquareViewAdapter sqViewAdapter, AbstractDomain.IDataSourceCreator dataSourceCreator, SquareModel model) throws AnalysisException {
        // 描述文本
        StringBuilder insightText = new StringBuilder();
        // 生成基本洞察
        Insights basicInsights = sqViewAdapter.getBasicInsights();
        // 状态为3时重新生成基本洞察
        if (basicInsights.getState() == 3) {
            InsightDomain domain = new InsightDomain(dataSourceCreator);
            domain.setI18nContext(userContext.getIi18nContext());
            basicInsights = domain.makeBasicInsight(model, null);
        }
        insightText.append(getInsight(basicInsights));
        if (descriptionStyle == ReportModel.DescriptionStyle.DETAILED) {
            Meta meta = new MetaDomain(dataSourceCreator).getMeta();
            InsightDomain domain = new InsightDomain(dataSourceCreator);
            domain.setI18nContext(userContext.getIi18nContext());
            // 生成高级洞察
            Insights advancedInsight = domain.makeAdvancedInsight(meta, model, null);
            insightText.append(getInsight(advancedInsight));
        }
        return insightText.toString();
    }

    /**
     * Joins every sentence of every insight, replacing each "${name}$" placeholder with its value.
     * Example: text "销售额为${v1}$" with variate v1 = "100" becomes "销售额为100".
     */
    private StringBuilder getInsight(Insights insights) {
        StringBuilder insightText = new StringBuilder();
        for (int i = 0; i < insights.getInsightCount(); i++) {
            Insights.Insight insight = insights.getInsight(i);
            for (int j = 0; j < insight.getSentenceCount(); j++) {
                Insights.Sentence sentence = insight.getSentence(j);
                String text = sentence.getText();
                List<Insights.Variate> variates = sentence.getVariates();
                for (Insights.Variate variate : variates) {
                    // 替换模板的变量
                    text = text.replace("${"+variate.getName()+"}$", variate.getValue());
                }
                insightText.append(text);
            }
        }
        return insightText;
    }

    /**
     * 美化图片
     */
    private IFile polishImage(SquareViewAdapter squareViewAdapter, IFile originQingFile, ReportItemModel reportItemModel) {
        // Layout constants: a 10-pixel margin inside a 1-pixel border and a 30-pixel title band
        // above the chart, plus room on the right for the legend.
        int imageBorderWidth = 10;
        int imageTitleHeight = 30;
        // 计算需要的图例宽度
        int legendWidth = 0;
        CellRendererForLegend.LegendRenderParameter parameter = squareViewAdapter.getLegendRenderParameter();
        Legends.DiscreteColorLegend discreteColorLegend = null;
        // Legend room is reserved only for a discrete color legend. Each label, plus the "others"
        // text, is measured on a scratch 100 by 100 canvas; the widest gets 20 pixels added and is
        // rounded up, so a widest text of 83.4 gives 104.
        if (parameter.getLegends() != null) {
            discreteColorLegend = parameter.getLegends().getDiscreteColor();
            if (discreteColorLegend != null) {
                BufferedImage tmpBufferedImage = new BufferedImage(100, 100, BufferedImage.TYPE_4BYTE_ABGR);
                Graphics tmpGraphics = tmpBufferedImage.getGraphics();
                Canvas canvas = new Canvas();
                // 使用squareViewAdapter上的RTL信息
                canvas.setJdkGraphics(tmpGraphics, squareViewAdapter.isRTL());
                Context2D context2D = canvas.getContext2D();
                float maxLegendWidth = 0;
                for (String text : discreteColorLegend.getTexts()) {
                    maxLegendWidth = Math.max(maxLegendWidth, context2D.measureText(text).width);
                }
                if (discreteColorLegend.getOthersInfo() != null) {
                    maxLegendWidth = Math.max(maxLegendWidth, context2D.measureText(discreteColorLegend.getOthersInfo()).width);
                }
                maxLegendWidth += 20;
                legendWidth = (int) Math.ceil(maxLegendWidth);
                tmpGraphics.dispose();
            }
        }

        ABIInputStream originABIInputStream = null;
        Exception exception = null;
        try {
            originABIInputStream = originQingFile.getInputStream();
            BufferedImage originalImage = ImageIO.read(originABIInputStream);
            int borderSize = 1;
            // 创建一个新的图片
            BufferedImage newImage = new BufferedImage(originalImage.getWidth() + borderSize * 2 + imageBorderWidth * 2 + legendWidth , originalImage.getHeight() + imageTitleHeight + borderSize * 2 + imageBorderWidth * 2, originalImage.getType());
            Graphics graphics = newImage.getGraphics();
            // 背景色设为白色
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, newImage.getWidth(), newImage.getHeight());
            Color grayColor = new Color(102, 102, 102);

            // 绘制灰色边框
            graphics.setColor(grayColor);
            // The rectangle is drawn one border width inside the right and bottom edges so the
            // outline stays within the image.
            graphics.drawRect(0, 0, newImage.getWidth() - borderSize * 2, newImage.getHeight() - borderSize * 2);

            // 在边框内绘制原始图片
            graphics.drawImage(originalImage, borderSize + imageBorderWidth , borderSize + imageBorderWidth + imageTitleHeight, null);

            // 设置标题的字体大小
            Font titleFont = new Font("Microsoft Yahei", Font.BOLD, 16);
            graphics.setFont(titleFont);

            // 设置标题颜色为灰色
            graphics.setColor(grayColor);

            // 计算标题的X和Y坐标
            int titleX = borderSize + imageBorderWidth;
            // With the constants above the title baseline is at y = 1 + 10 + 15 = 26, half-way
            // down the title band.
            int titleY = borderSize + imageBorderWidth + imageTitleHeight / 2;

            // 绘制标题
            graphics.drawString(reportItemModel.getTitle(), titleX, titleY);
            // The legend is drawn into the same Graphics to the right of the chart, starting at x
            // = 711 for a 700-pixel chart and at the chart's top edge.
            if (legendWidth > 0) {
                // 在原始图片右侧绘制图例
                parameter.setLegendWidth(legendWidth);
                parameter.setMainGraphics(graphics);
                parameter.setStartX(originalImage.getWidth() + borderSize + imageBorderWidth);
                parameter.setStartY(borderSize + imageBorderWidth + imageTitleHeight);
                CellRendererForLegend render = new CellRendererForLegend();
                render.drawHorizontalLegends(parameter);
            }

            // 释放图形对象
            graphics.dispose();

            // 将创建的图片写入新的临时文件
            IFile qingFile = FileFactory.newTempFile(TempFileType.EXPORT);
            // Writes the composed image to a new temp file and replaces the item's recorded size
            // with the enlarged dimensions.
            qingFile.write(new ImageWriteCall(newImage, "png"), true);
            reportItemModel.setImageWidth(newImage.getWidth());
            reportItemModel.setImageHeight(newImage.getHeight());

            return qingFile;
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            exception = e;
        } finally {
            CloseUtil.close(originABIInputStream);
            if (exception == null) {
                originQingFile.delete();
            }
        }
        return originQingFile;
    }

    /**
     * Finds the id of a prompt record by name and configured language model in the aidb database,
     * taking the first row's FID. No row raises AIAnalysisException.
     */
    private Long getPromptId(String name) throws AIAnalysisException {
        String languageModel = SystemPropertyUtil.getString(PROMPT_LANGUAGE_MODEL, LanguageModel.BAIDU_ERNIE_BOT_PRO.name());
        String sql = "SELECT FID FROM T_GAI_PROMPT WHERE FNAME = ? AND FLANGUAGEMODEL = ?";
        DBRoute aiDBRoute = new DBRoute("aidb");
        Long promptId = DB.query(aiDBRoute, sql, new Object[]{name, languageModel}, new ResultSetHandler<Long>() {
            @Override
            public Long handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getLong("FID");
                }
                return null;
            }
        });
        if (promptId == null) {
            throw new AIAnalysisException(5100003);
        }
        return promptId;
    }

    /**
     * 获取GPT的回答内容
     */
    private String getGPTAnswer(String questionText, Map<String, String> promptVarMap, String promptRecordName) throws AIAnalysisException {
        // Calls the prompt service synchronously with the record id, the question text and the
        // template variables, and returns data.llmValue. A non-"0" errCode becomes
        // AIAnalysisException carrying the whole result. Any other exception, such as the lookup
        // failing or a cast failing, is logged and wrapped.
        try {
            Long promptId = getPromptId(promptRecordName);
            Object[] params = {promptId, questionText, promptVarMap};
            long startTime = System.currentTimeMillis();
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai",
                    "gai", "GaiPromptService", "syncCall", params);
            long endTime = System.currentTimeMillis();
            LogUtil.info("GaiPromptService Result call time: " + (endTime - startTime));
            LogUtil.info("GaiPromptService Result: " + result);

            if (!"0".equals(result.get("errCode"))) {
                throw new AIAnalysisException(result.toString(), 5100004);
            }
            Map<String, String> data = (Map<String, String>) result.get("data");
            return data.get("llmValue");

        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            if (e instanceof AIAnalysisException) {
                throw (AIAnalysisException) e;
            }
            throw new AIAnalysisException(e, 5100004);
        }
    }

    /**
     * Imitates a streaming answer for IS_DEV. The session key is seeded with "", then a background
     * thread appends one character every 100 ms and renews the 60-second lifetime on each write.
     * asyncLoadRecommendedQuestions therefore sees the text grow. If the key has vanished, that
     * character is skipped.
     */
    private String asyncDevGetGPTAnswer() {
        String answerText = "{\"questions\": [\"请帮我分析是什么原因导致的离职？\", \"请帮我对比一下各部门人数增长情况\", \"请帮我分析各部门在职员工的总人数\", \"我想查看在职员工的司龄分布情况\"]}";

        String taskId = UUID.randomUUID().toString();
        IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
        // GPT回调之前，先设置Value为空的缓存
        globalQingSession.set(AIAnalysisDomain.CACHE_KEY_PREFIX + taskId, "", 60, TimeUnit.SECONDS);
        // 模拟本地GPT回调值
        ThreadPoolManage.submit(ThreadPoolManage.ABIThreadPoolName.ABI_RUN_IN_BACKGROUND_HANDLER, new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < answerText.length(); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        LogUtil.error(e.getMessage(), e);
                    }

                    // 模拟GPT返回的一个字符
                    String response = answerText.substring(i, i + 1);
                    IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
                    String content = globalQingSession.get(AIAnalysisDomain.CACHE_KEY_PREFIX + taskId);
                    if (content == null) {
                        LogUtil.error("Get RecommendedQuestion failed");
                        continue;
                    }
                    // 拼接成当前已经回复的内容
                    content += response;
                    globalQingSession.set(AIAnalysisDomain.CACHE_KEY_PREFIX + taskId, content, 60, TimeUnit.SECONDS);
                }
            }
        });
        return taskId;
    }
    /**
     * 异步获取GPT的回答内容
     */
    private Map<String, Object> asyncGetGPTAnswer(String questionText, Map<String, String> promptVarMap, String promptRecordName) throws AIAnalysisException {
        // Starts an asynchronous prompt call. The callback info names the cloud, app, service and
        // method that the prompt service targets with the answer. The raw result map is returned
        // so the caller can read data.task_id. Errors are handled as in getGPTAnswer.
        try {
            Long promptId = getPromptId(promptRecordName);
            Map<String, String> callBackInfo = new HashMap<>();
            callBackInfo.put("cloudId", "data");
            callBackInfo.put("appId", "qing");
            callBackInfo.put("serviceName", "QingService");
            callBackInfo.put("methodName", "gaiCallback");
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai",
                    "gai", "GaiPromptService", "asyncCall", new Object[]{callBackInfo, true, promptId, questionText, promptVarMap});
            LogUtil.info("Async GaiPromptService Result: " + result);
            if (!"0".equals(result.get("errCode"))) {
                throw new AIAnalysisException(result.toString(), 5100004);
            }
            return result;
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            if (e instanceof AIAnalysisException) {
                throw (AIAnalysisException) e;
            }
            throw new AIAnalysisException(e, 5100004);
        }
    }

    /**
     * Replaces the view type with one derived from the dimension and measure counts;
     * generateSchema retries with it after an unknown-type failure.
     */
    private void fixView(View view) {
        ViewType viewType = PromptUtil.getViewType(view.getDimensionCount(), view.getMeasureCount());
        view.setViewType(viewType);
    }

    /**
     * Reports the flags the caller needs: tenantAgreement and userAgreement are the negation of
     * what the privacy service returns, so true means that party has not agreed. admin comes from
     * the permission service and hasQingGPTLicense is true when the license check returns 0.
     */
    public Map<String, Boolean> getGaiPrivacyAgreement() {
        Boolean isTenantAgree = (Boolean) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPrivacyService", "isTenantAgree", new Object[0]);
        Boolean isUserAgree = (Boolean) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPrivacyService", "isUserAgree", new Object[0]);
        boolean isAdminUser = PermissionServiceHelper.isAdminUser(Long.parseLong(userContext.getUserId()));
        ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
        boolean hasQingGPTLicense = licenceCheckStrategy.checkQingGPTLicense() == 0;
        Map<String, Boolean> result = new HashMap<>(4);
        result.put("tenantAgreement", !isTenantAgree);
        result.put("userAgreement", !isUserAgree);
        result.put("admin", isAdminUser);
        result.put("hasQingGPTLicense", hasQingGPTLicense);
        return result;
    }

    /**
     * GPT问题提示语工具类
     */
    private static class PromptUtil {
        /**
         * Chinese chart names used in prompts; getChartName returns null for a view type without
         * an entry.
         */
        private static Map<ViewType, String> chartNameMap = new HashMap<>(10);
        /**
         * Chinese aggregation names for prompts; an aggregation not listed maps to null, which
         * String.valueOf renders as "null" in the prompt.
         */
        private static Map<Measure.Aggregation, String> aggregationMap = new HashMap<>(10);
        static {
            chartNameMap.put(ViewType.Kpi, "业务指标图");
            chartNameMap.put(ViewType.Pie, "饼图");
            chartNameMap.put(ViewType.Ring, "环形图");
            chartNameMap.put(ViewType.Rose, "玫瑰图");
            chartNameMap.put(ViewType.Column, "柱状图");
            chartNameMap.put(ViewType.SeriesColumn, "多系列柱状图");
            chartNameMap.put(ViewType.StackedColumn, "堆积柱状图");
            chartNameMap.put(ViewType.PercentStackedColumn, "百分比堆积柱状图");
            chartNameMap.put(ViewType.Bar, "条形图");
            chartNameMap.put(ViewType.SeriesBar, "多系列条形图");
            chartNameMap.put(ViewType.StackedBar, "堆积条形图");
            chartNameMap.put(ViewType.PercentStackedBar, "百分比堆积条形图");
            chartNameMap.put(ViewType.Line, "折线图");
            chartNameMap.put(ViewType.SeriesLine, "多系列折线图");
            chartNameMap.put(ViewType.Grid, "列表");

            aggregationMap.put(Measure.Aggregation.SUM, "求和");
            aggregationMap.put(Measure.Aggregation.AVG, "平均");
            aggregationMap.put(Measure.Aggregation.MAX, "最大");
            aggregationMap.put(Measure.Aggregation.MIN, "最小");
            aggregationMap.put(Measure.Aggregation.CNT, "计数");
            aggregationMap.put(Measure.Aggregation.CNTD, "去重计数");
        }

        private static void appendLine(StringBuilder sb) {
            sb.append("\n");
        }

        /**
         * Picks a chart type from field counts: (1,1) gives Column, (0,2) gives Kpi, (2,3) gives
         * SeriesColumn, and (0,3) falls through to Grid.
         */
        public static ViewType getViewType(int dimensionSize, int measureSize) {
            if (dimensionSize == 1 && measureSize == 1) {
                return ViewType.Column;
            } else if (dimensionSize == 0 && measureSize <= 2) {
                return ViewType.Kpi;
            } else if (dimensionSize >= 1 && measureSize >= 1) {
                return ViewType.SeriesColumn;
            } else {
                return ViewType.Grid;
            }
        }

        public static String getChartName(ChartInfo chartInfo) {
            ViewType viewType = chartInfo.getViewType();
            return chartNameMap.get(viewType);
        }

        /**
         * 根据度量、维度、图表类型和已有的问题生成推荐问题的提示文本
         */
        public static String getRecommendedQuestionsPrompt(Meta meta, ChartInfo chartInfo, List<String> questions) {
            // Measures become "name(aggregation)" joined with "、", e.g. "销售额(求和)、利润(平均)", and
            // dimensions are joined the same way. Both go into a prompt asking for four questions,
            // the first based on the chart title.
            StringBuilder measureStr = new StringBuilder();
            List<ChartInfo.Measure> measures = chartInfo.getMeasures();
            for (int i = 0; i < measures.size(); i++) {
                if (i > 0) {
                    measureStr.append("、");
                }
                ChartInfo.Measure measure = measures.get(i);
                String aggregation = PromptUtil.aggregationMap.get(measure.getAggregation());
                String measureName = measure.getName();
                measureStr.append(measureName);
                measureStr.append("(");
                measureStr.append(aggregation);
                measureStr.append(")");
            }

            StringBuilder dimensionStr = new StringBuilder();
            List<String> dimensions = chartInfo.getDimensions();
            for (int i = 0; i < dimensions.size(); i++) {
                if (i > 0) {
                    dimensionStr.append("、");
                }
                String dimension = dimensions.get(i);
                dimensionStr.append(dimensions.get(i));
            }
            String chartName = PromptUtil.getChartName(chartInfo);
            String title = chartInfo.getTitle();
            StringBuilder limitQuestionStr = new StringBuilder();
            // Questions already asked are listed as quoted, "、"-separated phrases to exclude; an
            // empty list adds no clause. The list itself must not be null.
            if (!questions.isEmpty()) {
                limitQuestionStr.append("问题中不能出现");
                int size = questions.size();
                for (int i = 0; i < size; i++) {
                    String question = questions.get(i);
                    limitQuestionStr.append("“").append(question).append("”");
                    if (i < size - 1) {
                        limitQuestionStr.append("、");
                    }
                }
                limitQuestionStr.append("，");
            }
            String promptText = "已知数据分析师用数据表字段“%s”作为维度，“%s”作为度量生成了一个%s的%s，接下来数据分析师会提出四个数据分析相关的问题，第一个问题会根据“%s”的含义以及数据表字段信息提出，后三个问题会只根据数据表其他字段信息提出，%s每个问题字数在10~20个字之间，以Json格式显示。";
            promptText = String.format(promptText, dimensionStr.toString(), measureStr.toString(), title, chartName, title, limitQuestionStr.toString());
            return promptText;
        }

        public static String getNowDate() {
            return simpleDateFormat.format(new Date());
        }
        /**
         * 生成主题表关系信息提示词
         */
        public static String getTableRelationDescription(Box box) {
            // Lists each relation as a line saying two entities are related; a model with no
            // relations contributes an empty string.
            List<Relation> relations = box.getRelations();
            if (relations.isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("数据表之间可以建立关联关系");
            appendLine(sb);
            for (Relation relation : relations) {
                String fromEntity = relation.getFromEntity();
                String toEntity = relation.getToEntity();
                sb.append("- 数据表").append(fromEntity).append("和数据表").append(toEntity).append("之间有关联关系");
                appendLine(sb);
            }
            return sb.toString();
        }

        /**
         * 根据主题表信息获取提示所需的表信息文本
         */
        public static String getTableDescription(Box box) {
            // For each entity, writes a header line with its id and alias, then one numbered line
            // per selected property: name, alias and prompt data type, e.g. "1. amount 金额 NUMBER".
            // Only selected properties advance the counter, so numbering stays contiguous.
            StringBuilder sb = new StringBuilder();
            List<AbstractEntity> entities = box.getEntities();
            for (AbstractEntity entity : entities) {
                sb.append("- 数据表ID是").append(entity.getName())
                        .append("，数据表名称是").append(entity.getAlias())
                        .append("，下面依次显示该数据表字段的字段序号、字段ID、字段名称、字段类型");
                appendLine(sb);
                List<Property> properties = entity.getProperties();
                int orderId = 1;
                for (Property property : properties) {
                    if (property.isSelected()) {
                        sb.append(orderId++).append(". ").append(property.getName()).append(" ").append(property.getAlias())
                                .append(" ").append(convertDataType(property.getDataType()));
                        appendLine(sb);
                    }
                }
            }
            return sb.toString();
        }

        /**
         * 根据主题表信息获取提示所需的字段示例
         */
        public static String getFieldExample(Box box) {
            // Produces one quoted reference per entity using its first selected property, e.g.
            // "\"t1.name\"，\"t2.date\"". An entity with no selected property yields just
            // "\"t1.\"".
            StringBuilder sb = new StringBuilder();
            List<AbstractEntity> entities = box.getEntities();
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                AbstractEntity entity = entities.get(i);
                sb.append("\"");
                sb.append(entity.getName()).append(".");
                List<Property> properties = entity.getProperties();
                for (Property property : properties) {
                    if (property.isSelected()) {
                        sb.append(property.getName());
                        break;
                    }
                }
                sb.append("\"");
                if (i < size - 1) {
                    sb.append("，");
                }
            }
            return sb.toString();
        }

        /**
         * 转换为GPT提示所需的DataType
         */
        private static DataType convertDataType(DesigningDataType designingDataType) {
            // Collapses design-time types to three prompt types: NUMBER, DATETIME as DATE, and
            // every other type as STRING.
            DataType dataType = null;
            switch (designingDataType) {
                case NUMBER:
                    dataType = DataType.NUMBER;
                    break;
                case DATETIME:
                    dataType = DataType.DATE;
                    break;
                default:
                    dataType = DataType.STRING;
            }

            return dataType;
        }

        /**
         * 根据元数据表信息获取提示所需的表信息文本
         */
        public static String getTableDescription(Meta meta) {
            // Same layout as the Box variant but lists every field of every table without a
            // selection filter, and prints the field's own data type.
            StringBuilder sb = new StringBuilder();
            List<MetaTable> tables = meta.getTables();
            for (MetaTable table : tables) {
                sb.append("- 数据表ID是").append(table.getName())
                        .append("，数据表名称是").append(table.getDisplayName())
                        .append("，下面依次显示该数据表字段的字段序号、字段ID、字段名称、字段类型");
                appendLine(sb);
                List<MetaField> fields = table.getFields();
                int orderId = 1;
                for (MetaField field : fields) {
                    sb.append(orderId++).append(". ").append(field.getPureName()).append(" ").append(field.getPureDisplayName())
                            .append(" ").append(field.getDataType());
                    appendLine(sb);
                }
            }
            return sb.toString();
        }

        /**
         * Writes the date-range section, then the sample-value section; each section appears only
         * if its map is non-empty and ends with a blank line. Values are joined with "、", and the
         * last character is cut off, so a field with values A and B yields "t.city: A、B".
         */
        public static String getStatisticsInfo(StatisticsInfo statisticsInfo) {
            StringBuilder sb = new StringBuilder();
            Map<String, StatisticsInfo.DateRange> dateRangeMap = statisticsInfo.getDateRangeMap();
            if (!dateRangeMap.isEmpty()) {
                sb.append("下面列出数据表日期类型字段以及字段对应数据的日期范围");
                appendLine(sb);
                for (Map.Entry<String, StatisticsInfo.DateRange> entry : dateRangeMap.entrySet()) {
                    StatisticsInfo.DateRange dateRange = entry.getValue();
                    sb.append(entry.getKey()).append(": ").append(dateRange.getStartDate()).append(" ~ ").append(dateRange.getEndDate());
                    appendLine(sb);
                }
                appendLine(sb);
            }

            Map<String, Set<Object>> distinctValueMap = statisticsInfo.getDistinctValueMap();
            if (!distinctValueMap.isEmpty()) {
                sb.append("下面列出数据表一些文本类型字段以及字段对应数据的备选值");
                appendLine(sb);
                for (Map.Entry<String, Set<Object>> entry : distinctValueMap.entrySet()) {
                    sb.append(entry.getKey()).append(": ");
                    Set<Object> distinctValues = entry.getValue();
                    for (Object value : distinctValues) {
                        sb.append(value).append("、");
                    }

                    sb = new StringBuilder(sb.substring(0, sb.length()-1));
                    appendLine(sb);
                }
                appendLine(sb);
            }
            return sb.toString();
        }

        /**
         * Asks for three questions of each type, joined with "、"; with the three types from
         * getQuestionTypes the model is asked for nine questions, which
         * loadThemeRecommendedQuestions reads back per type.
         */
        public static String getThemeRecommendedQuestionDescription(List<QuestionType> questionTypes) {
            StringBuilder sb = new StringBuilder();
            sb.append("数据分析师会根据数据表字段信息提出数据分析相关的问题，包括");
            int size = questionTypes.size();
            for (int i = 0; i < size; i++) {
                sb.append("3个").append(questionTypes.get(i).getValue()).append("相关的问题");
                if (i != size-1) {
                    sb.append("、");
                }
            }
            sb.append("。每个问题字数在10~20个字之间，以Json格式显示");
            return sb.toString();
        }

        /**
         * Lists each item's title, id and insight, then asks for a background section, overall
         * recommendations and polished insights, all as JSON. The ids let the returned insights be
         * tied back to their items.
         */
        public static String getReportDescription(String themeName, List<ReportItemModel> reportItemModels) {
            StringBuilder sb = new StringBuilder();
            sb.append("以下列出了“").append(themeName).append("”业务主题的分析方向，以及对各个方向进行分析获取的洞察信息");
            appendLine(sb);
            for (ReportItemModel reportItemModel : reportItemModels) {
                String title = reportItemModel.getTitle();
                sb.append("- 标题：").append(title);
                appendLine(sb);
                sb.append("  标题ID：").append(reportItemModel.getId());
                appendLine(sb);
                sb.append("  洞察信息：").append(reportItemModel.getInsight());
                appendLine(sb);
            }
            appendLine(sb);
            sb.append("请对上述标题进行分析，生成一个150~200字的报告背景和目的。根据标题的内容，了解制作报告背景和目的，如用户关注的重点是什么，想要分析什么信息。");
            appendLine(sb);
            sb.append("请对上述标题和洞察信息进行分析，生成一个300~500字的总体建议和改进措施。根据标题和洞察信息的内容，总结当前有哪些现状和问题存在，数据之间有怎样的关联性，用户想要分析和改善的重点是什么，以及目前能给到的建议等。");
            appendLine(sb);
            sb.append("请对洞察信息进行润色，扩写到200~300字，使其更加通顺和自然。润色是为了让文本更加流畅和自然，不要改变原始信息的核心意思。");
            appendLine(sb);
            sb.append("报告背景和目的、总体建议和改进措施以及对洞察信息的润色内容用Json的格式显示。");
            return sb.toString();
        }
    }
}
