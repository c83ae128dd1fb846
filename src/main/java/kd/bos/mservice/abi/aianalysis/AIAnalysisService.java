/*
 * Exposes AI analysis operations as request handlers. Each handler reads string parameters from a
 * map and returns a serialized response as a byte array. The database executor, transaction
 * manager, user context, schedule engine and data source creator are injected through setters. The
 * two domain objects are built lazily from these on first use, so the setters they depend on must
 * be called before any handler runs. Most handlers delegate to AIAnalysisDomain, sometimes after
 * loading a theme model through SubjectManageDomain or metadata through MetaDomain. Exceptions
 * raised inside a handler's try block become error responses through ResponseUtil. Recommended
 * questions come in two steps: a touch call returns a task id, and later calls poll that task by
 * id and index.
 */
package kd.bos.mservice.abi.aianalysis;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.core.model.ModelJsonDecoder;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.domain.MetaDomain;
import com.kingdee.abi.manage.domain.impl.SubjectManageDomain;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.IScheduleEngineable;
import com.kingdee.abi.service.Associate;
import com.kingdee.abi.service.IExecutable;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.aianalysis.model.ChartInfo;
import kd.bos.mservice.abi.aianalysis.model.QuestionType;
import kd.bos.mservice.abi.aianalysis.model.RecommendedQuestion;
import kd.bos.mservice.abi.aianalysis.model.ReportModel;
import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.servicehelper.user.UserServiceHelper;

public class AIAnalysisService implements IDBAccessable, IExecutable, IUserContextable, IScheduleEngineable {

    private IDBExecutor dbExecutor;

    private ITransactionManagement tx;

    private UserContext userContext;

    private IScheduleEngine scheduleEngine;

    private AbstractDomain.IDataSourceCreator dataSourceCreator;

    private AIAnalysisDomain aiAnalysisDomain;

    private SubjectManageDomain subjectManageDomain;

    /**
     * The domain is created once and cached with the tx, dbExecutor and userContext held at the
     * first call. Setter calls made afterwards are not passed on to the cached instance.
     */
    private AIAnalysisDomain getAIAnalysisDomain() {
        if (aiAnalysisDomain == null) {
            aiAnalysisDomain = new AIAnalysisDomain(tx, dbExecutor, userContext);
        }
        return aiAnalysisDomain;
    }

    /**
     * Cached the same way as the analysis domain, and it also captures scheduleEngine at first
     * use.
     */
    private SubjectManageDomain getSubjectManageDomain() {
        if (subjectManageDomain == null) {
            subjectManageDomain = new SubjectManageDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return subjectManageDomain;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    @Override
    public void setDataSourceCreator(AbstractDomain.IDataSourceCreator dataSourceCreator) {
        this.dataSourceCreator = dataSourceCreator;
    }

    /**
     * Fails fast with a RuntimeException when no creator has been injected. Every handler calls
     * this inside its try block, so the failure reaches the client as an error response.
     */
    private AbstractDomain.IDataSourceCreator getDataSourceCreator() {
        if (dataSourceCreator == null) {
            throw new RuntimeException("The implement of IDataSourceCreator must be appointed.");
        } else {
            return dataSourceCreator;
        }
    }

    /**
     * Reports the licence status both as a flag and as the raw code. The flag is true only when
     * the checker returns 0. This handler has no try block, so a failure in the checker propagates
     * to the caller.
     */
    public byte[] loadQingGPTLicense(Map<String, String> params) {

        ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
        int qingGPTLicenseCode = licenceCheckStrategy.checkQingGPTLicense();
        boolean hasQingGPTLicense = qingGPTLicenseCode == 0;

        Map<String, Object> result = new HashMap<>();
        result.put("hasQingGPTLicense", hasQingGPTLicense);
        result.put("qingGPTLicenseCode", qingGPTLicenseCode);
        return ResponseUtil.output(new ResponseSuccessWrap(result));
    }

    /**
     * Loads the theme's model box by themeId and asks the domain for view descriptions that match
     * the question text. A missing parameter reaches these calls as null.
     */
    public byte[] loadAIAnalysisView(Map<String, String> params) {

        String questionText = params.get("questionText");
        String themeId = params.get("themeId");

        try {
            Box box = this.getSubjectManageDomain().loadModel(themeId);
            List<String> viewInfos = this.getAIAnalysisDomain().generateViewInfo(questionText, box, themeId);
            return ResponseUtil.output(new ResponseSuccessWrap(viewInfos));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Builds the metadata from the injected data source creator. It then passes both the metadata
     * and the creator, together with the raw viewInfos string, to the domain to produce the schema
     * map.
     */
    @Associate(data = true)
    public byte[] loadAIAnalysisSchema(Map<String, String> params) {

        String viewInfos = params.get("viewInfos");
        try {
            AbstractDomain.IDataSourceCreator dataSourceCreator = this.getDataSourceCreator();
            Meta meta = new MetaDomain(dataSourceCreator).getMeta();
            Map<String, Object> result = this.getAIAnalysisDomain()
                    .generateSchema(viewInfos, meta, dataSourceCreator);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Associate(data = true)
    public byte[] touchAsyncLoadRecommendedQuestions(Map<String, String> params) {

        String jsonChartInfo = params.get("chartInfo");
        String questionStr = params.get("questions");
        // Decoding runs before the try block. Any exception it throws propagates instead of
        // becoming an error response.
        ChartInfo chartInfo = (ChartInfo) JsonUtil.decodeFromString(jsonChartInfo, ChartInfo.class);
        List<String> questions = JsonUtil.decodeFromStringToList(questionStr, String.class);
        try {
            Meta meta = new MetaDomain(getDataSourceCreator()).getMeta();
            // Starts the asynchronous work and returns only its task id. The results are fetched
            // later through asyncLoadRecommendedQuestions.
            String taskId = this.getAIAnalysisDomain().touchAsyncLoadRecommendedQuestions(meta, chartInfo, questions);
            return ResponseUtil.output(new ResponseSuccessWrap(taskId));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] asyncLoadRecommendedQuestions(Map<String, String> params) {

        String taskId = params.get("taskId");
        // Parsed outside the try block. A missing or non-numeric index therefore throws
        // NumberFormatException to the caller rather than producing an error response.
        int index = Integer.parseInt(params.get("index"));

        try {
            RecommendedQuestion recommendedQuestion =
                    this.getAIAnalysisDomain().asyncLoadRecommendedQuestions(taskId, index);
            return ResponseUtil.output(new ResponseSuccessWrap(recommendedQuestion));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Returns question strings grouped by QuestionType. The tag and themeId are forwarded
     * unchanged.
     */
    public byte[] loadThemeRecommendedQuestions(Map<String, String> params) {

        String themeId = params.get("themeId");
        String tag = params.get("tag");

        try {
            Map<QuestionType, List<String>> result =
                    this.getAIAnalysisDomain().loadThemeRecommendedQuestions(tag, themeId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Re-expresses the given view as the requested chart type against the current metadata and
     * returns the resulting ModelBook.
     */
    @Associate(data = true)
    public byte[] translateChartType(Map<String, String> params) {

        String viewStr = params.get("view");
        String viewTypeStr = params.get("viewType");
        try {
            Meta meta = new MetaDomain(getDataSourceCreator()).getMeta();
            ModelBook result = this.getAIAnalysisDomain().translateChartType(viewTypeStr, viewStr, meta);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Looks up the avatar path for the current user only and ignores params. If the user service
     * returns no entry for the id, the response carries null.
     */
    public byte[] loadUserAvatar(Map<String, String> params) {

        try {
            List<Long> userIds = new ArrayList<>(1);
            // A non-numeric user id fails here. Because this line is inside the try block, the
            // failure becomes an error response.
            long userId = Long.parseLong(this.userContext.getUserId());
            userIds.add(userId);
            Map<Long, String> userAvatarPathMap = UserServiceHelper.getUserAvatarPath(userIds, true);
            String userAvatarPath = userAvatarPathMap.get(userId);
            return ResponseUtil.output(new ResponseSuccessWrap(userAvatarPath));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Decodes the report model with ModelJsonDecoder rather than JsonUtil. It returns the file
     * name produced by the domain, and uuid is forwarded unchanged.
     */
    @Associate(data = true)
    public byte[] generateReport(Map<String, String> params) {

        try {
            String reportModelStr = params.get("reportModel");
            String themeName = params.get("themeName");
            String uuid = params.get("uuid");
            ReportModel reportModel = (ReportModel) ModelJsonDecoder.decode(reportModelStr, ReportModel.class);
            AbstractDomain.IDataSourceCreator dataSourceCreator = this.getDataSourceCreator();
            String fileName = this.getAIAnalysisDomain().generateReport(reportModel, themeName, dataSourceCreator,
                    uuid);
            return ResponseUtil.output(new ResponseSuccessWrap(fileName));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] getGaiPrivacyAgreement(Map<String, String> params) {

        try {
            Map<String, Boolean> result = this.getAIAnalysisDomain().getGaiPrivacyAgreement();
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Writes the parameter straight into a system property with no validation and no try block. It
     * always answers with the string success once the write returns.
     */
    public byte[] setLanguageModel(Map<String, String> params) {
        String languageModel = params.get("languageModel");
        SystemPropertyUtil.setString("abi.ai.analysis.language.model", languageModel);
        return ResponseUtil.output(new ResponseSuccessWrap("success"));
    }

    /**
     * Unlike loadAIAnalysisView, this handler loads the model using both spaceId and themeId. It
     * then returns the domain's support check for that box.
     */
    public byte[] checkSupportAIAnalysis(Map<String, String> params) {
        String themeId = params.get("themeId");
        String spaceId = params.get("spaceId");
        try {
            Box box = this.getSubjectManageDomain().loadModel(spaceId, themeId);
            Map<String, Object> result = this.getAIAnalysisDomain().checkSupportAIAnalysis(box);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
