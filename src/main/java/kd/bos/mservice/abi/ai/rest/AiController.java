/*
 * Exposes the AI question-answering features as OpenAPI POST endpoints. They cover dataset, table
 * and field metadata; filter-value, table and field recall; SQL execution; chart option
 * normalization; dashboard query registration and execution; and field AI configuration writes.
 * Most handlers follow one shape: log the request, validate parameters, install an
 * IntegratedUserContext on the thread, check the session and subject permission, call a recall or
 * config domain built on DBExecutorImpl.getInstance(), then log and return a CustomApiResult.
 * Handlers that take a channel save the previous thread context and restore it in finally; the
 * others overwrite it. Private helpers at the bottom build log maps, derive subject ids from table
 * names and run the permission checks.
 */
package kd.bos.mservice.abi.ai.rest;

import com.kingdee.abi.ai.config.domain.AiTableConfigDomain;
import com.kingdee.abi.ai.config.model.enums.FieldType;
import com.kingdee.abi.ai.config.model.vo.BaseFieldConfigVO;
import com.kingdee.abi.ai.config.model.vo.NumericFieldConfigVO;
import com.kingdee.abi.ai.config.model.vo.SynonymItemVO;
import com.kingdee.abi.ai.config.model.vo.SynonymWordVO;
import com.kingdee.abi.ai.config.model.vo.TableConfigVO;
import com.kingdee.abi.ai.harness.constant.OpenCodeProperties;
import com.kingdee.abi.ai.harness.domain.OpenCodeSessionDomain;
import com.kingdee.abi.ai.harness.domain.SubjectPermissionCheckDomain;
import com.kingdee.abi.ai.recall.data.semantic.CachingSourceTableModelReader;
import com.kingdee.abi.ai.recall.data.semantic.DefaultSourceTableModelReader;
import com.kingdee.abi.ai.recall.data.semantic.DefaultSubjectConfigReader;
import com.kingdee.abi.ai.recall.data.semantic.DefaultSubjectQuerySemanticModelBuilder;
import com.kingdee.abi.ai.recall.data.semantic.DefaultTableConfigReader;
import com.kingdee.abi.ai.recall.data.semantic.SubjectQuerySemanticModel;
import com.kingdee.abi.ai.recall.data.semantic.SubjectQueryTable;
import com.kingdee.abi.ai.recall.domain.ABIRecallDomain;
import com.kingdee.abi.ai.recall.domain.AiOutputNormalizationDomain;
import com.kingdee.abi.ai.recall.domain.RecallDomain;
import com.kingdee.abi.ai.recall.domain.RecallDomainFactory;
import com.kingdee.abi.ai.recall.domain.support.DirectSqlDataTableEngineExecutor;
import com.kingdee.abi.ai.recall.domain.support.DirectSqlValidationException;
import com.kingdee.abi.ai.recall.domain.support.TableNameResolver;
import com.kingdee.abi.ai.recall.enums.ChannelType;
import com.kingdee.abi.ai.recall.enums.DataSourceType;
import com.kingdee.abi.ai.recall.model.dto.DatasetInfoDTO;
import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.ai.recall.model.dto.FilterValuesResultDTO;
import com.kingdee.abi.ai.recall.model.dto.SqlExecuteResultDTO;
import com.kingdee.abi.ai.recall.param.GetDatasetInfoParam;
import com.kingdee.abi.ai.recall.param.GetFieldMetadataParam;
import com.kingdee.abi.ai.recall.param.RecallFilterValuesParam;
import com.kingdee.abi.ai.recall.param.SqlExecuteParam;
import com.kingdee.abi.ai.trace.model.DataTraceInfo;
import com.kingdee.abi.collaboration.domain.CollaborationSpaceDomain;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.model.designtime.CalcField;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.subject.dao.newabi.ISubjectDao;
import com.kingdee.abi.subject.dao.newabi.impl.SubjectDaoImpl;
import com.kingdee.abi.subject.model.SubjectPO;
import com.kingdee.abi.table.dao.impl.CalcFieldDaoImpl;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.mservice.abi.ai.chat.ChatService;
import kd.bos.mservice.abi.ai.delegate.AiServiceDelegate;
import kd.bos.mservice.abi.ai.rest.dto.GetFieldMetadataDTO;
import kd.bos.mservice.abi.ai.rest.dto.GetTableMetadataDTO;
import kd.bos.mservice.abi.ai.rest.dto.RetrieveFieldsDTO;
import kd.bos.mservice.abi.ai.rest.dto.SaveCalcFieldDTO;
import kd.bos.mservice.abi.ai.rest.dto.SaveFieldAiConfigDTO;
import kd.bos.mservice.abi.ai.rest.dto.SuggestJoinsDTO;
import kd.bos.mservice.abi.ai.rest.dto.dashboard.DashboardFileStore;
import kd.bos.mservice.abi.ai.rest.dto.dashboard.ExecuteRegisteredQueryDTO;
import kd.bos.mservice.abi.ai.rest.dto.dashboard.RegisterDashboardDTO;
import kd.bos.mservice.abi.ai.rest.util.DirectSqlSubjectTableParser;
import kd.bos.mservice.abi.ai.rest.util.RegisteredQueryExecutor;
import kd.bos.mservice.abi.ai.rest.util.ToonEncoder;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.StringUtils;

/**
 * AI 问数 REST API 控制器。
 * 提供召回、SQL 执行、仪表板等 AI 相关能力的 OpenAPI 接口。
 */
@ApiController(value = "abi-ai", desc = "ABI 问数")
@ApiMapping("/ai")
public class AiController {

    /**
     * 是否开启 sessionId 归属校验开关。
     */
    private static final boolean validateSession = SystemPropertyUtil.getBoolean("abi.ai.openapi.session.validate", true);

    /**
     * 获取主题表列表
     */
    @ApiPostMapping(value = "/getDatasetInfo", desc = "获取主题表列表")
    public CustomApiResult<Object> getDatasetInfo(
            @ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
            @ApiParam("渠道类型(ABI/KWORK)") String channel,
            @ApiParam("数据来源(ABI/DC)") String dataSourceType,
            @ApiParam(value = "主题ID", message = "ABI数据源时为主题ID，DC数据源时为目录ID", required = true) String subjectId,
            @ApiParam("单表画像path列表，为空时不追加 dataProfile") List<String> tablePaths,
            @ApiParam("字段画像path列表，为空时不追加 dataProfile") List<String> fieldPaths) {
        // logRequest gets an even number of arguments here, so it pairs them into a key/value map
        // before writing a single request log line.
        logRequest("getDatasetInfo",
                "sessionId", sessionId,
                "channel", channel,
                "dataSourceType", dataSourceType,
                "subjectId", subjectId,
                "tablePaths", tablePaths,
                "fieldPaths", fieldPaths);
        // previousUserContext keeps whatever context the thread had before this call.
        // userContextReplaced records whether setIntegratedUserContext completed, so finally
        // restores only when a context was actually swapped in. If channel or data-source parsing
        // throws first, the flag stays false and the thread's context is left as it was.
        UserContext previousUserContext = null;
        boolean userContextReplaced = false;
        try {
            // Channel and data source are parsed before the context swap. Any exception from
            // parsing lands in the catch below and is reported as ABI_AI_METADATA_ERROR.
            ChannelType ch = ChannelType.fromString(channel);
            DataSourceType ds = DataSourceType.fromString(dataSourceType);
            previousUserContext = setIntegratedUserContext();
            userContextReplaced = true;
            // Session ownership is checked only for the ABI channel, and only while the
            // abi.ai.openapi.session.validate switch is on; other channels pass straight through
            // to the recall domain.
            if (!validateSessionIfNeeded(ch, sessionId)) {
                // The failure is returned as a result, not thrown, so finally still restores the
                // user context before the response leaves.
                return logResponse("getDatasetInfo", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
            }
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            // The factory chooses the recall implementation from the data-source and channel pair,
            // so one endpoint serves both ABI subjects and DC catalogs. The meaning of subjectId
            // follows that choice.
            RecallDomain recallDomain = RecallDomainFactory.create(ds, ch, dbExecutor);
            GetDatasetInfoParam param = new GetDatasetInfoParam(subjectId, tablePaths, fieldPaths);
            DatasetInfoDTO dto = recallDomain.getDatasetInfo(param);
            // The DTO is returned either as an object or as a TOON-encoded string, depending on
            // the tenant switch read in isToonResponseEnabled.
            return logConfigurableSuccessResponse("getDatasetInfo", dto);
        } catch (Exception ex) {
            logError("getDatasetInfo", ex);
            // Any exception, including a session-domain or factory failure, becomes
            // ABI_AI_METADATA_ERROR carrying the exception message after the stack trace is
            // logged.
            return logResponse("getDatasetInfo", CustomApiResult.fail("ABI_AI_METADATA_ERROR", ex.getMessage()));
        } finally {
            // finally runs after the return value is built, so every exit path puts the thread's
            // original context back, including the early session failure and the error result.
            if (userContextReplaced) {
                restoreUserContext(previousUserContext);
            }
        }
    }

    /**
     * 维度值召回
     */
    @ApiPostMapping(value = "/retrieveFilterValues", desc = "维度值召回")
    public CustomApiResult<Object> retrieveFilterValues(
            @ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
            @ApiParam("渠道类型(ABI/KWORK)") String channel,
            @ApiParam("数据来源(ABI/DC)") String dataSourceType,
            @ApiParam(value = "维度值召回参数", required = true) List<RecallFilterValuesParam> paramsList) {
        logRequest("retrieveFilterValues",
                "sessionId", sessionId,
                "channel", channel,
                "dataSourceType", dataSourceType,
                "paramsList", paramsList);
        UserContext previousUserContext = null;
        boolean userContextReplaced = false;
        // This try has no catch, so an exception from parsing, the factory or recall propagates to
        // the framework. The finally block still restores the user context before that happens.
        try {
            ChannelType ch = ChannelType.fromString(channel);
            DataSourceType ds = DataSourceType.fromString(dataSourceType);
            previousUserContext = setIntegratedUserContext();
            userContextReplaced = true;
            if (!validateSessionIfNeeded(ch, sessionId)) {
                return logResponse("retrieveFilterValues", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
            }
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            RecallDomain recallDomain = RecallDomainFactory.create(ds, ch, dbExecutor);
            // paramsList is handed to the domain without a null or empty check here; the domain
            // decides what such input yields.
            List<FilterValuesResultDTO> dtoResults = recallDomain.recallFilterValues(paramsList);
            // Like getDatasetInfo, the list is returned either as objects or as a TOON string,
            // depending on the tenant property.
            return logConfigurableSuccessResponse("retrieveFilterValues", dtoResults);
        } finally {
            if (userContextReplaced) {
                restoreUserContext(previousUserContext);
            }
        }
    }

    /**
     * SQL 执行查询
     */
    @ApiPostMapping(value = "/sqlExecute", desc = "SQL执行查询")
    public CustomApiResult<Object> sqlExecute(
            @ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
            @ApiParam("渠道类型(ABI/KWORK)") String channel,
            @ApiParam("数据来源(ABI/DC)") String dataSourceType,
            @ApiParam("DC空间ID") String spaceId,
            @ApiParam(value = "主题ID", message = "ABI数据源时为主题ID，DC数据源时为目录ID", required = true) String subjectId,
            @ApiParam(value = "查询SQL", message = "SQL不能为空", required = true) String sql) {
        logRequest("sqlExecute",
                "sessionId", sessionId,
                "channel", channel,
                "dataSourceType", dataSourceType,
                "spaceId", spaceId,
                "subjectId", subjectId,
                "sql", sql);
        UserContext previousUserContext = null;
        boolean userContextReplaced = false;
        try {
            ChannelType ch = ChannelType.fromString(channel);
            DataSourceType ds = DataSourceType.fromString(dataSourceType);
            previousUserContext = setIntegratedUserContext();
            userContextReplaced = true;
            if (!validateSessionIfNeeded(ch, sessionId)) {
                return logResponse("sqlExecute", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
            }
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            RecallDomain recallDomain = RecallDomainFactory.create(ds, ch, dbExecutor);
            // spaceId is forwarded unchanged together with the subject id and SQL. Whether it
            // matters depends on which recall implementation the factory chose above.
            SqlExecuteParam param = new SqlExecuteParam(subjectId, sql, spaceId);
            SqlExecuteResultDTO dto = recallDomain.sqlExecute(param);
            return logConfigurableSuccessResponse("sqlExecute", dto);
        } catch (DirectSqlValidationException ex) {
            return logResponse("sqlExecute", CustomApiResult.fail("ABI_AI_SQL_EXECUTE_VALIDATE_ERROR", ex.getMessage()));
        } catch (Exception e) {
            logError("sqlExecute", e);
            // Every other failure, such as an execution or connection error, is logged with its
            // stack trace and returned as ABI_AI_SQL_EXECUTE_ERROR.
            return logResponse("sqlExecute", CustomApiResult.fail("ABI_AI_SQL_EXECUTE_ERROR", e.getMessage()));
        } finally {
            if (userContextReplaced) {
                restoreUserContext(previousUserContext);
            }
        }
    }

    /**
     * ECharts 配置校验与归一化。
     */
    @ApiPostMapping(value = "/showEcharts", desc = "showEcharts")
    public CustomApiResult<Object> showEcharts(
            @ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
            @ApiParam(value = "Echarts option 配置", message = "配置不能为空") String option) {
        // Only the option's length is logged, not its text, which keeps large chart configurations
        // out of the request log; a null option logs as length 0.
        logRequest("showEcharts", "sessionId", sessionId, "optionLength", option == null ? 0 : option.length());
        // Normalization works on the supplied string alone. No user context is installed and
        // sessionId is used only in the log line.
        AiOutputNormalizationDomain normalizationDomain = new AiOutputNormalizationDomain();
        AiOutputNormalizationDomain.NormalizationResult result = normalizationDomain.normalizeEchartsOption(option);
        // On success the whole NormalizationResult becomes the payload, not just the normalized
        // option, and the TOON switch applies to it.
        if (result.isSuccess()) {
            return logConfigurableSuccessResponse("showEcharts", result);
        } else {
            return logResponse("showEcharts", CustomApiResult.fail("ABI_AI_ECHARTS_ERROR", result.getMessage()));
        }
    }

    /**
     * 表召回算法
     */
    @ApiPostMapping(value = "/retrieveTables", desc = "表级召回")
    public CustomApiResult<List<Map<String, Object>>> retrieveTables(
            @ApiParam(value = "Session ID", message = "Session Id不能为空") String sessionId,
            @ApiParam(value = "主题ID", message = "主题ID不能为空") String subjectId,
            @ApiParam(value = "查询语句", message = "查询语句不能为空") List<String> query,
            @ApiParam("最大召回数") Integer topK) {

        // buildSimpleRequest returns a single map, so logRequest logs it as the request object
        // instead of pairing arguments.
        logRequest("retrieveTables", buildSimpleRequest(subjectId, query, topK));
        // The thread context is overwritten without saving the previous one, unlike the
        // channel-based endpoints above.
        UserContext.setCurrent(new IntegratedUserContext());

        // userPermissionCheck combines the session-ownership check, when the switch is on, with a
        // subject permission check on subjectId for the current user.
        if (!userPermissionCheck(sessionId, subjectId)) {
            return logResponse("retrieveTables", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
        }

        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

        List<Map<String, Object>> results = new ArrayList<>();

        // Each query is recalled on its own. A failure for one query becomes an entry holding the
        // query and error text instead of failing the call, so the result list holds one entry per
        // input query, in input order.
        for (String q : query) {
            try {
                Map<String, Object> result = recallDomain.recallTables(subjectId, q, topK);
                // The domain's result map is tagged with the query text, so each entry can be
                // matched to its input. This put needs the returned map to be mutable.
                result.put("query", q);
                results.add(result);
            } catch (Exception ex) {
                logError("retrieveTables", ex);
                Map<String, Object> errorResult = new HashMap<>();
                errorResult.put("query", q);
                errorResult.put("error", ex.getMessage());
                results.add(errorResult);
            }
        }

        // The overall result is success even when some or all entries carry an error key; callers
        // must inspect each entry.
        return logResponse("retrieveTables", CustomApiResult.success(results));
    }

    /**
     * 字段级召回。
     */
    @ApiPostMapping(value = "/retrieveFields", desc = "字段级召回")
    public CustomApiResult<List<Map<String, Object>>> retrieveFields(
            @ApiParam(value = "Session ID", message = "Session Id不能为空") String sessionId,
            @ApiParam("字段召回参数") List<RetrieveFieldsDTO> paramsList) {

        // paramsList is the single log argument, so it is serialized directly as the request.
        logRequest("retrieveFields", paramsList);
        if (paramsList == null || paramsList.isEmpty()) {
            // Only an empty or null list is rejected up front. Malformed individual entries are
            // reported per entry further down.
            return logResponse("retrieveFields", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "请求参数不能为空"));
        }
        UserContext.setCurrent(new IntegratedUserContext());

        // subjectId comes from the first DTO whose table list yields a parseable subject; it
        // drives the session-plus-subject check. subjectIds gathers every parseable subject from
        // all DTOs. Example: if DTO one resolves to subject A and DTO two to subject B, subjectId
        // is A and subjectIds is {A, B}, so the user needs permission on both.
        String subjectId = null;
        Set<String> subjectIds = new HashSet<>();
        for (RetrieveFieldsDTO dto : paramsList) {
            if (dto != null && dto.getTableName() != null && !dto.getTableName().isEmpty()) {
                if (subjectId == null) {
                    subjectId = extractSubjectIdFromTableName(dto.getTableName());
                }
                addSubjectIds(subjectIds, dto.getTableName());
            }
        }

        // Both checks must pass. userPermissionCheck covers the session and the first subject, and
        // hasPermissionForAll covers each distinct subject found.
        if (!userPermissionCheck(sessionId, subjectId) || !hasPermissionForAll(subjectIds)) {
            return logResponse("retrieveFields", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
        }

        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
        List<Map<String, Object>> results = new ArrayList<>();

        // Results follow input order. A DTO that is null, or lacks a query or tables, still
        // produces an error entry, so the output list stays aligned with paramsList.
        for (RetrieveFieldsDTO dto : paramsList) {
            if (dto != null && dto.getQuery() != null && dto.getTableName() != null && !dto.getTableName().isEmpty()) {
                try {
                    // getTableName() here is the DTO's whole list of table names, passed with its
                    // query and its own topK.
                    Map<String, Object> result = recallDomain.recallFields(dto.getQuery(), dto.getTableName(), dto.getTopK());
                    results.add(result);
                } catch (Exception ex) {
                    logError("retrieveFields", ex);
                    Map<String, Object> errorResult = new HashMap<>();
                    errorResult.put("query", dto.getQuery());
                    errorResult.put("error", ex.getMessage());
                    results.add(errorResult);
                }
            } else {
                Map<String, Object> errorResult = new HashMap<>();
                errorResult.put("query", dto == null ? null : dto.getQuery());
                errorResult.put("error", "query和tables不能为空");
                results.add(errorResult);
            }
        }

        // As with table recall, the call succeeds overall, and failures appear only as per-entry
        // error maps.
        return logResponse("retrieveFields", CustomApiResult.success(results));
    }

    /**
     * 推断表连接路径。
     */
    @ApiPostMapping(value = "/suggestJoins", desc = "Join路径推断")
    public CustomApiResult<Map<String, Object>> suggestJoins(
            @ApiRequestBody("Join推断参数") SuggestJoinsDTO dto) {

        logRequest("suggestJoins", dto);
        // Join inference needs at least two tables. A null body, a null list or a single table
        // fails before any context or permission work.
        if (dto == null || dto.getTableName() == null || dto.getTableName().size() < 2) {
            return logResponse("suggestJoins",
                    CustomApiResult.fail("ABI_AI_JOIN_PARAM_ERROR", "至少需要2个tables"));
        }

        try {
            // No session id is taken here, so only subject permission applies, checked once per
            // distinct subject parsed from the table names. Names that do not parse add no
            // subject.
            UserContext.setCurrent(new IntegratedUserContext());
            Set<String> subjectIds = new HashSet<>();
            addSubjectIds(subjectIds, dto.getTableName());
            if (!hasPermissionForAll(subjectIds)) {
                return logResponse("suggestJoins",
                        CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "当前用户无权操作该主题"));
            }
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
            // The domain receives the full table list as sent, including any names that added no
            // subject to the permission set.
            Map<String, Object> result = recallDomain.suggestJoins(dto.getTableName());
            return logResponse("suggestJoins", CustomApiResult.success(result));
        } catch (Exception ex) {
            logError("suggestJoins", ex);
            return logResponse("suggestJoins",
                    CustomApiResult.fail("ABI_AI_JOIN_ERROR", ex.getMessage()));
        }
    }

    /**
     * 获取表元数据。
     */
    @ApiPostMapping(value = "/getTableMetadata", desc = "获取表元数据")
    public CustomApiResult<List<Map<String, Object>>> getTableMetadata(
            @ApiParam(value = "Session ID", message = "Session Id不能为空") String sessionId,
            @ApiParam("表元数据参数") List<GetTableMetadataDTO> paramsList) {

        logRequest("getTableMetadata", paramsList);
        if (paramsList == null || paramsList.isEmpty()) {
            return logResponse("getTableMetadata",
                    CustomApiResult.fail("ABI_AI_METADATA_PARAM_ERROR", "请求参数不能为空"));
        }

        UserContext.setCurrent(new IntegratedUserContext());

        // The first parseable subject id feeds the session/subject check. Every DTO's table also
        // adds to subjectIds, so a mixed-subject batch needs permission on each subject.
        String subjectId = extractSubjectIdForTableMetadata(paramsList);
        Set<String> subjectIds = new HashSet<>();
        for (GetTableMetadataDTO dto : paramsList) {
            if (dto != null) {
                addSubjectIds(subjectIds, dto.getTableName());
            }
        }

        if (!userPermissionCheck(sessionId, subjectId) || !hasPermissionForAll(subjectIds)) {
            return logResponse("getTableMetadata",
                    CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
        }

        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
        // The batch call gets table names in request order, so results can be matched back to
        // paramsList by position when the domain keeps that order.
        List<String> tableNames = paramsList.stream()
                .map(GetTableMetadataDTO::getTableName)
                .collect(Collectors.toList());
        // This part has no try/catch, so a domain exception propagates to the framework instead of
        // becoming a failed result.
        List<Map<String, Object>> results = recallDomain.getTableMetadataBatch(tableNames);
        return logResponse("getTableMetadata", CustomApiResult.success(results));
    }

    /**
     * 获取字段元数据。
     */
    @ApiPostMapping(value = "/getFieldMetadata", desc = "获取字段元数据")
    public CustomApiResult<List<Map<String, Object>>> getFieldMetadata(
            @ApiParam(value = "Session ID", message = "Session Id不能为空") String sessionId,
            @ApiParam("字段元数据参数") List<GetFieldMetadataDTO> paramsList) {

        logRequest("getFieldMetadata", paramsList);
        if (paramsList == null || paramsList.isEmpty()) {
            return logResponse("getFieldMetadata",
                    CustomApiResult.fail("ABI_AI_METADATA_PARAM_ERROR", "请求参数不能为空"));
        }

        UserContext.setCurrent(new IntegratedUserContext());

        String subjectId = extractSubjectIdForFieldMetadata(paramsList);
        Set<String> subjectIds = new HashSet<>();
        for (GetFieldMetadataDTO dto : paramsList) {
            if (dto != null) {
                addSubjectIds(subjectIds, dto.getTableName());
            }
        }

        if (!userPermissionCheck(sessionId, subjectId) || !hasPermissionForAll(subjectIds)) {
            return logResponse("getFieldMetadata",
                    CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
        }

        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
        // A null DTO is kept as a (null, null) parameter rather than dropped, so the batch request
        // has exactly paramsList.size() entries in the same order.
        List<GetFieldMetadataParam> requestParams = new ArrayList<>(paramsList.size());
        for (GetFieldMetadataDTO dto : paramsList) {
            requestParams.add(new GetFieldMetadataParam(
                    dto == null ? null : dto.getTableName(),
                    dto == null ? null : dto.getFieldName()));
        }
        // Errors from the batch lookup are not caught here and propagate to the caller.
        List<Map<String, Object>> results = recallDomain.getFieldMetadataBatch(requestParams);
        return logResponse("getFieldMetadata", CustomApiResult.success(results));
    }

    /**
     * 构建Schema上下文。
     */
    @ApiPostMapping(value = "/buildSchemaContext", desc = "构建Schema上下文")
    public CustomApiResult<Map<String, Object>> buildSchemaContext(
            @ApiParam(value = "检索ID", message = "检索ID不能为空") String retrievalId) {

        logRequest("buildSchemaContext", buildRetrievalIdRequest(retrievalId));
        try {
            // Neither retrieval-id endpoint takes a session or subject; each only installs a user
            // context before calling the domain with retrievalId.
            UserContext.setCurrent(new IntegratedUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
            // Any exception, including one for an unknown retrievalId, becomes ABI_AI_SCHEMA_ERROR
            // with its message.
            Map<String, Object> result = recallDomain.buildSchemaContext(retrievalId);
            return logResponse("buildSchemaContext", CustomApiResult.success(result));
        } catch (Exception ex) {
            logError("buildSchemaContext", ex);
            return logResponse("buildSchemaContext",
                    CustomApiResult.fail("ABI_AI_SCHEMA_ERROR", ex.getMessage()));
        }
    }

    /**
     * 解释召回结果。
     */
    @ApiPostMapping(value = "/explainRetrievalResult", desc = "召回结果解释")
    public CustomApiResult<Map<String, Object>> explainRetrievalResult(
            @ApiParam(value = "检索ID", message = "检索ID不能为空") String retrievalId) {

        logRequest("explainRetrievalResult", buildRetrievalIdRequest(retrievalId));
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
            // Failures here are reported as ABI_AI_EXPLAIN_ERROR after logging.
            Map<String, Object> result = recallDomain.explainRetrievalResult(retrievalId);
            return logResponse("explainRetrievalResult", CustomApiResult.success(result));
        } catch (Exception ex) {
            logError("explainRetrievalResult", ex);
            return logResponse("explainRetrievalResult",
                    CustomApiResult.fail("ABI_AI_EXPLAIN_ERROR", ex.getMessage()));
        }
    }

    /**
     * 获取表字段元数据。
     */
    @ApiPostMapping(value = "/getTableInfo", desc = "获取表字段元数据")
    public CustomApiResult<Map<String, Object>> getTableInfo(
            @ApiParam(value = "Session ID", message = "Session Id不能为空") String sessionId,
            @ApiParam(value = "主题ID", message = "主题ID不能为空") String subjectId,
            @ApiParam(value = "表名", message = "表名不能为空") String tableName) {

        logRequest("getTableInfo", buildTableInfoRequest(subjectId, tableName));
        // A missing subjectId or tableName fails fast, before the context is installed or any
        // permission lookup runs.
        if (StringUtils.isEmpty(subjectId) || StringUtils.isEmpty(tableName)) {
            return logResponse("getTableInfo",
                    CustomApiResult.fail("ABI_AI_METADATA_PARAM_ERROR", "subjectId和tableName不能为空"));
        }
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            // The session and subject checks run inside the try, so an exception from them becomes
            // ABI_AI_METADATA_ERROR instead of propagating.
            if (!userPermissionCheck(sessionId, subjectId)) {
                return logResponse("getTableInfo", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
            }
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
            Map<String, Object> result = recallDomain.getTableInfo(subjectId, tableName);
            return logResponse("getTableInfo", CustomApiResult.success(result));
        } catch (Exception ex) {
            logError("getTableInfo", ex);
            return logResponse("getTableInfo",
                    CustomApiResult.fail("ABI_AI_METADATA_ERROR", ex.getMessage()));
        }
    }

    /**
     * 获取字段枚举值。
     */
    @ApiPostMapping(value = "/getFieldEnumValues", desc = "获取字段枚举值")
    public CustomApiResult<Map<String, Object>> getFieldEnumValues(
            @ApiParam(value = "Session ID", message = "Session Id不能为空") String sessionId,
            @ApiParam(value = "主题ID", message = "主题ID不能为空") String subjectId,
            @ApiParam(value = "表名", message = "表名不能为空") String tableName,
            @ApiParam(value = "字段名列表", message = "字段名列表不能为空") List<String> fieldNames,
            @ApiParam("最大返回数") Integer topK) {

        logRequest("getFieldEnumValues", buildFieldEnumValuesRequest(subjectId, tableName, fieldNames, topK));
        // All of subjectId, tableName and a non-empty fieldNames list are required. topK is
        // optional and passed through unchanged, possibly null.
        if (StringUtils.isEmpty(subjectId) || StringUtils.isEmpty(tableName)
                || fieldNames == null || fieldNames.isEmpty()) {
            return logResponse("getFieldEnumValues",
                    CustomApiResult.fail("ABI_AI_METADATA_PARAM_ERROR", "subjectId、tableName和fieldNames不能为空"));
        }
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            if (!userPermissionCheck(sessionId, subjectId)) {
                return logResponse("getFieldEnumValues", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
            }
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);
            // The domain gets the field names as one list, so all requested fields share the same
            // table and topK.
            Map<String, Object> result = recallDomain.getFieldEnumValues(subjectId, tableName, fieldNames, topK);
            return logResponse("getFieldEnumValues", CustomApiResult.success(result));
        } catch (Exception ex) {
            logError("getFieldEnumValues", ex);
            return logResponse("getFieldEnumValues",
                    CustomApiResult.fail("ABI_AI_METADATA_ERROR", ex.getMessage()));
        }
    }

    /**
     * DuckDB 语义SQL查询。
     */
    @ApiPostMapping(value = "/directSqlQuery", desc = "duckdb查询")
    public CustomApiResult<DirectSqlQueryResultDTO> directSqlQuery(
            @ApiParam(value = "查询 SQL", message = "sql不能为空") String sql) {
        // Empty SQL is rejected before any logging, so the request log line appears only after the
        // subject prefix has been parsed.
        if (StringUtils.isEmpty(sql)) {
            return logResponse("directSqlQuery", CustomApiResult.fail("ABI_AI_DIRECT_SQL_PARAM_ERROR", "sql不能为空"));
        }
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            // The subject id is taken from the first qualified table after FROM. This endpoint has
            // no subject parameter, so the SQL text names the subject itself.
            DirectSqlSubjectTableParser.QualifiedTableRef fromRef =
                    DirectSqlSubjectTableParser.parseFirstQualifiedTableAfterFrom(sql);
            String subjectId = fromRef.getSubjectId();
            // stripSubjectIdPrefix removes that subject qualifier, and executionSql is what the
            // engine actually runs. The log records both the request SQL and the stripped form.
            String executionSql = DirectSqlSubjectTableParser.stripSubjectIdPrefix(sql, subjectId);
            logRequest("directSqlQuery", buildDirectSqlQueryLog(sql, sql, executionSql));
            UserContext.setCurrent(new IntegratedUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            SubjectPermissionCheckDomain subjectPermissionCheckDomain = new SubjectPermissionCheckDomain(dbExecutor);
            // Permission is checked only for the subject parsed from the SQL, with the current
            // user's id; no session check applies.
            if (!subjectPermissionCheckDomain.hasPermission(UserContext.getCurrent().getUserId(), subjectId)) {
                return logResponse("directSqlQuery",
                        CustomApiResult.fail("ABI_AI_DIRECT_SQL_VALIDATE_ERROR", "当前用户无权操作该主题: subjectId=" + subjectId));
            }
            // The query runs against the subject's data with the prefix-free SQL, and the DTO is
            // returned without the TOON switch.
            DirectSqlQueryResultDTO result = DirectSqlDataTableEngineExecutor.query(dbExecutor, subjectId, executionSql);
            return logResponse("directSqlQuery", CustomApiResult.success(result));
        } catch (DirectSqlValidationException ex) {
            return logResponse("directSqlQuery", CustomApiResult.fail("ABI_AI_DIRECT_SQL_VALIDATE_ERROR", ex.getMessage()));
        } catch (AbstractDataSourceException | SQLException | AbstractIntegratedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 注册仪表板SQL模板。
     */
    @ApiPostMapping(value = "/registerDashboard", desc = "注册仪表板SQL模板")
    public CustomApiResult<Map<String, Object>> registerDashboard(
            @ApiRequestBody("注册参数") RegisterDashboardDTO dto) {
        logRequest("registerDashboard", dto);
        // The body, subjectId and sessionId are all required: the session id is stored with a new
        // dashboard and compared against an existing one below.
        if (dto == null) {
            return logResponse("registerDashboard", CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "请求体不能为空"));
        }
        if (StringUtils.isEmpty(dto.getSubjectId())) {
            return logResponse("registerDashboard", CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "subjectId不能为空"));
        }
        if (StringUtils.isEmpty(dto.getSessionId())) {
            return logResponse("registerDashboard", CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "sessionId不能为空"));
        }
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            // The session check and subject permission run before any file-store access, so an
            // unauthorized caller can neither create nor modify a dashboard.
            if (!userPermissionCheck(dto.getSessionId(), dto.getSubjectId())) {
                return logResponse("registerDashboard", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
            }

            DashboardFileStore fileStore = AiServiceDelegate.getFileStore();

            // Without a dashboardId, a new dashboard is created for this subject and session. With
            // one, it must exist and its stored sessionId must equal the request's, so one session
            // cannot append queries to another session's dashboard.
            String dashboardId = dto.getDashboardId();
            if (StringUtils.isEmpty(dashboardId)) {
                dashboardId = fileStore.createDashboard(dto.getSubjectId(), dto.getSessionId(), dto.getName());
            } else if (!fileStore.exists(dashboardId)) {
                return logResponse("registerDashboard",
                        CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "dashboardId不存在: " + dashboardId));
            } else if (!dto.getSessionId().equals(fileStore.load(dashboardId).getString("sessionId"))) {
                return logResponse("registerDashboard",
                        CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "dashboardId不属于当前会话: " + dashboardId));
            }

            // A null or empty query list skips saving, so the call can just create a dashboard, or
            // merely confirm an existing one.
            List<RegisterDashboardDTO.QueryEntry> queries = dto.getQueries();
            if (queries != null && !queries.isEmpty()) {
                List<Map<String, Object>> queryDataList = new ArrayList<>();
                for (RegisterDashboardDTO.QueryEntry qe : queries) {
                    String patchMode = qe.getPatchMode();
                    // Only the exact patchMode mergeFilterParams skips template validation; any
                    // other value, including null, validates the SQL template. A thrown validation
                    // exception is reported as ABI_AI_DASHBOARD_VALIDATE_ERROR, and saveQueries is
                    // never called for this request.
                    boolean isMerge = "mergeFilterParams".equals(patchMode);

                    if (!isMerge) {
                        RegisteredQueryExecutor.validateSqlTemplate(qe.getSqlTemplate());
                    }

                    // Each entry becomes a plain map with fixed keys. sqlTemplate is stored as
                    // sent, even in merge mode where it was not validated, and patchMode is stored
                    // with it.
                    Map<String, Object> queryData = new HashMap<>();
                    queryData.put("queryKey", qe.getQueryKey());
                    queryData.put("queryType", qe.getQueryType());
                    queryData.put("sqlTemplate", qe.getSqlTemplate());
                    queryData.put("filterParams", qe.getFilterParams());
                    queryData.put("linkageDimensions", qe.getLinkageDimensions());
                    queryData.put("patchMode", patchMode);
                    queryDataList.add(queryData);
                }

                // Queries are saved in one call, after every entry has passed validation.
                fileStore.saveQueries(dashboardId, queryDataList);
            }

            // Only the dashboard id is returned: the newly created id when none was sent,
            // otherwise the one from the request.
            Map<String, Object> response = new HashMap<>();
            response.put("dashboardId", dashboardId);
            return logResponse("registerDashboard", CustomApiResult.success(response));
        } catch (DirectSqlValidationException ex) {
            return logResponse("registerDashboard", CustomApiResult.fail("ABI_AI_DASHBOARD_VALIDATE_ERROR", ex.getMessage()));
        } catch (Exception ex) {
            logError("registerDashboard", ex);
            return logResponse("registerDashboard", CustomApiResult.fail("ABI_AI_DASHBOARD_REGISTER_ERROR", ex.getMessage()));
        }
    }

    /**
     * 获取仪表板图标 SVG sprite。
     */
    @ApiPostMapping(value = "/getDashboardIconSprite", desc = "获取仪表板图标 SVG sprite")
    public CustomApiResult<Map<String, Object>> getDashboardIconSprite() {
        try {
            // The sprite is loaded from the classpath root; a null stream means the resource is
            // not packaged, and that is reported as a failed result.
            java.io.InputStream is = getClass().getResourceAsStream("/dashboard/icon-sprite.svg");
            if (is == null) {
                return logResponse("getDashboardIconSprite",
                        CustomApiResult.fail("ABI_AI_DASHBOARD_ICON_ERROR", "图标文件不存在"));
            }
            try {
                // The buffer is sized from available(), and the loop stops at the buffer's end or
                // the end of the stream. offset counts the bytes actually read, so the decoded
                // string uses only the filled part, as UTF-8.
                byte[] bytes = new byte[is.available()];
                int offset = 0;
                int read;
                while (offset < bytes.length && (read = is.read(bytes, offset, bytes.length - offset)) != -1) {
                    offset += read;
                }
                String svgContent = new String(bytes, 0, offset, java.nio.charset.StandardCharsets.UTF_8);
                Map<String, Object> response = new HashMap<>();
                response.put("svg", svgContent);
                return logResponse("getDashboardIconSprite", CustomApiResult.success(response));
            } finally {
                // The inner finally closes the stream on both successful and failed reads; a close
                // failure falls to the outer catch.
                is.close();
            }
        } catch (Exception ex) {
            logError("getDashboardIconSprite", ex);
            return logResponse("getDashboardIconSprite", CustomApiResult.fail("ABI_AI_DASHBOARD_ICON_ERROR", ex.getMessage()));
        }
    }

    /**
     * 执行已注册仪表板查询。
     */
    @ApiPostMapping(value = "/executeRegisteredQuery", desc = "执行已注册的仪表板查询")
    public CustomApiResult<Map<String, Object>> executeRegisteredQuery(
            @ApiRequestBody("查询参数") ExecuteRegisteredQueryDTO dto) {
        logRequest("executeRegisteredQuery", dto);
        if (dto == null) {
            return logResponse("executeRegisteredQuery", CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "请求体不能为空"));
        }
        if (StringUtils.isEmpty(dto.getDashboardId())) {
            return logResponse("executeRegisteredQuery", CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "dashboardId不能为空"));
        }
        if (StringUtils.isEmpty(dto.getQueryKey())) {
            return logResponse("executeRegisteredQuery", CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "queryKey不能为空"));
        }

        // The same save-and-restore pattern as getDatasetInfo keeps the caller thread's original
        // context intact on every exit.
        UserContext previousUserContext = null;
        boolean userContextReplaced = false;
        try {
            ChannelType ch = ChannelType.fromString(dto.getChannel());
            DataSourceType ds = DataSourceType.fromString(dto.getDataSourceType());
            previousUserContext = setIntegratedUserContext();
            userContextReplaced = true;
            // Session validation follows the channel rules of validateSessionIfNeeded; a non-ABI
            // channel runs the registered query without a session check.
            if (!validateSessionIfNeeded(ch, dto.getSessionId())) {
                return logResponse("executeRegisteredQuery", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
            }

            // prepare reads the registered query from the file store and combines it with the
            // request's filters and linkage. It yields both the final SQL and the subject to run
            // against; the request itself carries no subject.
            RegisteredQueryExecutor.PreparedQuery prepared =
                    RegisteredQueryExecutor.prepare(AiServiceDelegate.getFileStore(), dto.getDashboardId(),
                            dto.getQueryKey(), dto.getFilters(), dto.getLinkage());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            RecallDomain recallDomain = RecallDomainFactory.create(ds, ch, dbExecutor);
            // The prepared SQL goes through the same sqlExecute path as the sqlExecute endpoint,
            // with the request's spaceId.
            SqlExecuteParam param = new SqlExecuteParam(prepared.getSubjectId(), prepared.getFinalSql(), dto.getSpaceId());
            SqlExecuteResultDTO result = recallDomain.sqlExecute(param);

            List<Map<String, Object>> fullData = result.getData();
            List<Map<String, Object>> responseData = fullData;
            // Rows beyond EXECUTE_REGISTERED_QUERY_MAX_ROWS are cut off, while rowCount still
            // comes from the executor's result, not from the trimmed list. Example: with a cap of
            // 500 and 800 rows returned, data holds rows 0 to 499 and rowCount stays whatever the
            // result reported.
            if (fullData != null && fullData.size() > AiServiceDelegate.EXECUTE_REGISTERED_QUERY_MAX_ROWS) {
                // The subList view is copied into a new ArrayList, so the response holds its own
                // list rather than a window onto the full result.
                responseData = new ArrayList<>(fullData.subList(0, AiServiceDelegate.EXECUTE_REGISTERED_QUERY_MAX_ROWS));
            }

            Map<String, Object> response = new HashMap<>();
            // A null data list passes through unchanged as data=null.
            response.put("rowCount", result.getRowCount());
            response.put("data", responseData);
            return logResponse("executeRegisteredQuery", CustomApiResult.success(response));
        } catch (DirectSqlValidationException ex) {
            return logResponse("executeRegisteredQuery", CustomApiResult.fail("ABI_AI_DASHBOARD_VALIDATE_ERROR", ex.getMessage()));
        } catch (Exception ex) {
            logError("executeRegisteredQuery", ex);
            return logResponse("executeRegisteredQuery", CustomApiResult.fail("ABI_AI_DASHBOARD_EXECUTE_ERROR", ex.getMessage()));
        } finally {
            if (userContextReplaced) {
                restoreUserContext(previousUserContext);
            }
        }
    }

    /**
     * 预览已注册查询的最终 SQL（不执行）。
     */
    @ApiPostMapping(value = "/previewRegisteredQuery", desc = "预览已注册查询的最终 SQL（不执行）")
    public CustomApiResult<Map<String, Object>> previewRegisteredQuery(
            @ApiParam(value = "仪表板ID", message = "dashboardId不能为空", required = true) String dashboardId,
            @ApiParam(value = "查询键", message = "queryKey不能为空", required = true) String queryKey,
            @ApiParam("筛选器参数JSON") String filters,
            @ApiParam("联动参数JSON") String linkage) {
        logRequest("previewRegisteredQuery", "dashboardId", dashboardId, "queryKey", queryKey,
                "filters", filters, "linkage", linkage);
        if (StringUtils.isEmpty(dashboardId)) {
            return logResponse("previewRegisteredQuery",
                    CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "dashboardId不能为空"));
        }
        if (StringUtils.isEmpty(queryKey)) {
            return logResponse("previewRegisteredQuery",
                    CustomApiResult.fail("ABI_AI_DASHBOARD_PARAM_ERROR", "queryKey不能为空"));
        }
        try {
            // Preview goes entirely through AiServiceDelegate. This method neither installs a user
            // context nor checks a session or subject.
            Map<String, Object> response = AiServiceDelegate.previewRegisteredQuery(
                    dashboardId, queryKey, filters, linkage);
            return logResponse("previewRegisteredQuery", CustomApiResult.success(response));
        } catch (DirectSqlValidationException ex) {
            return logResponse("previewRegisteredQuery",
                    CustomApiResult.fail("ABI_AI_DASHBOARD_VALIDATE_ERROR", ex.getMessage()));
        } catch (Exception ex) {
            logError("previewRegisteredQuery", ex);
            return logResponse("previewRegisteredQuery",
                    CustomApiResult.fail("ABI_AI_DASHBOARD_PREVIEW_ERROR", ex.getMessage()));
        }
    }

    /**
     * 保存字段AI配置。
     */
    @ApiPostMapping(value = "/saveFieldAiConfig", desc = "保存字段AI配置")
    public CustomApiResult<Map<String, Object>> saveFieldAiConfig(
            @ApiRequestBody("字段AI配置") SaveFieldAiConfigDTO dto) {
        logRequest("saveFieldAiConfig", dto);

        if (dto == null) {
            return logResponse("saveFieldAiConfig", CustomApiResult.fail("ABI_AI_FIELD_CONFIG_PARAM_ERROR", "请求体不能为空"));
        }
        if (StringUtils.isEmpty(dto.getSubjectId())) {
            return logResponse("saveFieldAiConfig", CustomApiResult.fail("ABI_AI_FIELD_CONFIG_PARAM_ERROR", "subjectId不能为空"));
        }
        if (StringUtils.isEmpty(dto.getTableName())) {
            return logResponse("saveFieldAiConfig", CustomApiResult.fail("ABI_AI_FIELD_CONFIG_PARAM_ERROR", "tableName不能为空"));
        }
        if (StringUtils.isEmpty(dto.getFieldName())) {
            return logResponse("saveFieldAiConfig", CustomApiResult.fail("ABI_AI_FIELD_CONFIG_PARAM_ERROR", "fieldName不能为空"));
        }
        if (StringUtils.isEmpty(dto.getSessionId())) {
            return logResponse("saveFieldAiConfig", CustomApiResult.fail("ABI_AI_FIELD_CONFIG_PARAM_ERROR", "sessionId不能为空"));
        }

        // The context and the session check sit outside the try, so an exception thrown by the
        // check is not turned into a failed result here.
        UserContext.setCurrent(new IntegratedUserContext());

        if (!userPermissionCheck(dto.getSessionId(), dto.getSubjectId())) {
            return logResponse("saveFieldAiConfig", CustomApiResult.fail("ABI_AI_RECALL_PARAM_ERROR", "Session Id does not belong to current user"));
        }

        try {
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            // On top of the session/subject check, the user needs permission on the subject's
            // collaboration space. checkSubjectPermission throws on denial, and the catch below
            // reports that as ABI_AI_FIELD_CONFIG_SAVE_ERROR.
            checkSubjectPermission(dbExecutor, dto.getSubjectId());

            // The semantic model maps the request's table and field names to the table and field
            // ids the AI config store is keyed by.
            SubjectQuerySemanticModel model = buildSemanticModel(dbExecutor, dto.getSubjectId());

            Optional<SubjectQueryTable> tableOpt = model.findTableByName(dto.getTableName());
            if (!tableOpt.isPresent()) {
                return logResponse("saveFieldAiConfig",
                        CustomApiResult.fail("ABI_AI_FIELD_CONFIG_NOT_FOUND", "未找到表: tableName=" + dto.getTableName()));
            }
            String tableId = tableOpt.get().getTableId();
            // The field is looked up by property name within the resolved table id, so a field
            // with the same name in another table does not match.
            Optional<com.kingdee.abi.ai.recall.data.semantic.SubjectQueryField> fieldOpt =
                    model.findFieldByPropertyName(tableId, dto.getFieldName());
            if (!fieldOpt.isPresent()) {
                return logResponse("saveFieldAiConfig",
                        CustomApiResult.fail("ABI_AI_FIELD_CONFIG_NOT_FOUND",
                                "未找到字段: fieldName=" + dto.getFieldName()
                                        + ", tableName=" + dto.getTableName()));
            }
            String fieldId = fieldOpt.get().getFieldId();

            AiTableConfigDomain aiTableConfig = AiTableConfigDomain.getInstance(dbExecutor);
            List<TableConfigVO> existingConfigs = aiTableConfig.findBySubjectConfigIdAndTableId(
                    dto.getSubjectId(), tableId);

            // The endpoint only edits existing configuration; a table with no AI config yet is
            // reported as not found rather than created.
            if (existingConfigs == null || existingConfigs.isEmpty()) {
                return logResponse("saveFieldAiConfig",
                        CustomApiResult.fail("ABI_AI_FIELD_CONFIG_NOT_FOUND",
                                "未找到表AI配置: subjectId=" + dto.getSubjectId() + ", tableId=" + tableId));
            }

            // The scan stops at the first field config whose fieldId matches, across all returned
            // table configs. Old and new values are captured around the edit for the change log.
            boolean fieldFound = false;
            String oldBizSemantic = null;
            String oldSynonymsJson = null;
            String newBizSemantic = null;
            String newSynonymsJson = null;
            for (TableConfigVO tableConfig : existingConfigs) {
                List<BaseFieldConfigVO> fields = tableConfig.getFields();
                if (fields == null) continue;
                for (BaseFieldConfigVO field : fields) {
                    if (fieldId.equals(field.getFieldId())) {
                        oldBizSemantic = field.getBizSemantic();
                        oldSynonymsJson = toLogJson(field.getSynonyms());

                        // An empty businessSemantic keeps the existing semantic, so this endpoint
                        // can replace a semantic but not clear it.
                        if (!StringUtils.isEmpty(dto.getBusinessSemantic())) {
                            field.setBizSemantic(dto.getBusinessSemantic());
                        }

                        // Synonyms are only ever appended. mergeSynonyms adds just the entries
                        // whose standard word is new to the field.
                        List<SynonymWordVO> incomingSynonyms = convertDtoSynonyms(dto.getSynonyms());
                        if (incomingSynonyms != null && !incomingSynonyms.isEmpty()) {
                            mergeSynonyms(field, incomingSynonyms);
                        }

                        newBizSemantic = field.getBizSemantic();
                        newSynonymsJson = toLogJson(field.getSynonyms());

                        fieldFound = true;
                        break;
                    }
                }
                if (fieldFound) break;
            }

            // A field resolved by the model but absent from every table config also ends in a
            // not-found failure, with nothing written.
            if (!fieldFound) {
                return logResponse("saveFieldAiConfig",
                        CustomApiResult.fail("ABI_AI_FIELD_CONFIG_NOT_FOUND",
                                "未找到字段AI配置: fieldId=" + fieldId));
            }

            // The whole config list is written back, because the matched field object was edited
            // in place inside it. The save notification follows the update, for the same subject
            // and table id.
            aiTableConfig.update(existingConfigs);
            aiTableConfig.notifyTableConfigSaved(dto.getSubjectId(), tableId);

            // The change is logged only after update and notify return, so a failed save leaves no
            // change record.
            logFieldAiConfigChange(dto, tableId, fieldId, oldBizSemantic, oldSynonymsJson,
                    newBizSemantic, newSynonymsJson);

            // The response echoes both the request names and the resolved ids, so callers learn
            // the tableId and fieldId the config is stored under.
            Map<String, Object> response = new HashMap<>();
            response.put("subjectId", dto.getSubjectId());
            response.put("tableId", tableId);
            response.put("fieldId", fieldId);
            response.put("tableName", dto.getTableName());
            response.put("fieldName", dto.getFieldName());
            response.put("success", true);

            return logResponse("saveFieldAiConfig", CustomApiResult.success(response));
        } catch (Exception e) {
            logError("saveFieldAiConfig", e);
            return logResponse("saveFieldAiConfig", CustomApiResult.fail("ABI_AI_FIELD_CONFIG_SAVE_ERROR", e.getMessage()));
        }
    }

    /**
     * 查询指定主题下指定表的指定字段的字段语义。
     */
    @ApiPostMapping(value = "/getFieldBizSemantic", desc = "查询指定主题下指定表的指定字段的字段语义")
    public CustomApiResult<Map<String, Object>> getFieldBizSemantic(
            @ApiParam(value = "主题ID", message = "主题ID不能为空") String subjectId,
            @ApiParam(value = "表名称", message = "表名称不能为空") String tableName,
            @ApiParam(value = "字段名称", message = "字段名称不能为空") String fieldName) {
        // The request is logged as one slash-joined string rather than a map; null parts show as
        // the text null.
        logRequest("getFieldBizSemantic", subjectId + "/" + tableName + "/" + fieldName);
        if (StringUtils.isEmpty(subjectId) || StringUtils.isEmpty(tableName) || StringUtils.isEmpty(fieldName)) {
            return logResponse("getFieldBizSemantic",
                    CustomApiResult.fail("ABI_PARAM_ERROR", "subjectId、tableName、fieldName均不能为空"));
        }
        // There is no session parameter here, so access rests on the collaboration space check
        // alone.
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            checkSubjectPermission(dbExecutor, subjectId);

            SubjectQuerySemanticModel model = buildSemanticModel(dbExecutor, subjectId);
            Optional<SubjectQueryTable> tableOpt = model.findTableByName(tableName);
            if (!tableOpt.isPresent()) {
                return logResponse("getFieldBizSemantic",
                        CustomApiResult.fail("ABI_NOT_FOUND", "未找到表: tableName=" + tableName));
            }
            String tableId = tableOpt.get().getTableId();
            Optional<com.kingdee.abi.ai.recall.data.semantic.SubjectQueryField> fieldOpt =
                    model.findFieldByPropertyName(tableId, fieldName);
            if (!fieldOpt.isPresent()) {
                return logResponse("getFieldBizSemantic",
                        CustomApiResult.fail("ABI_NOT_FOUND", "未找到字段: fieldName=" + fieldName));
            }
            String fieldId = fieldOpt.get().getFieldId();

            AiTableConfigDomain aiTableConfig = AiTableConfigDomain.getInstance(dbExecutor);
            List<TableConfigVO> existingConfigs = aiTableConfig.findBySubjectConfigIdAndTableId(subjectId, tableId);

            // The search ends at the first matching field whose semantic is non-null. A match with
            // a null semantic lets the search continue into later table configs.
            String bizSemantic = null;
            if (existingConfigs != null) {
                for (TableConfigVO tableConfig : existingConfigs) {
                    List<BaseFieldConfigVO> fields = tableConfig.getFields();
                    if (fields == null) {
                        continue;
                    }
                    for (BaseFieldConfigVO field : fields) {
                        if (fieldId.equals(field.getFieldId())) {
                            bizSemantic = field.getBizSemantic();
                            break;
                        }
                    }
                    if (bizSemantic != null) {
                        break;
                    }
                }
            }

            Map<String, Object> response = new HashMap<>();
            // exists is false both for a missing semantic and for an empty one, and bizSemantic is
            // added only when exists is true.
            boolean hasSemantic = !StringUtils.isEmpty(bizSemantic);
            response.put("exists", hasSemantic);
            if (hasSemantic) {
                response.put("bizSemantic", bizSemantic);
            }
            return logResponse("getFieldBizSemantic", CustomApiResult.success(response));
        } catch (Exception e) {
            logError("getFieldBizSemantic", e);
            return logResponse("getFieldBizSemantic",
                    CustomApiResult.fail("ABI_GET_FIELD_SEMANTIC_ERROR", e.getMessage()));
        }
    }

    /**
     * 保存/新增计算字段（业务口径载体）。
     */
    @ApiPostMapping(value = "/saveCalcField", desc = "保存/新增计算字段（业务口径载体）")
    public CustomApiResult<Map<String, Object>> saveCalcField(
            @ApiRequestBody("计算字段配置") SaveCalcFieldDTO dto) {
        logRequest("saveCalcField", dto);

        if (dto == null) {
            return logResponse("saveCalcField", CustomApiResult.fail("ABI_AI_CALC_FIELD_PARAM_ERROR", "请求体不能为空"));
        }
        if (StringUtils.isEmpty(dto.getSubjectId())) {
            return logResponse("saveCalcField", CustomApiResult.fail("ABI_AI_CALC_FIELD_PARAM_ERROR", "subjectId不能为空"));
        }
        if (StringUtils.isEmpty(dto.getTableName())) {
            return logResponse("saveCalcField", CustomApiResult.fail("ABI_AI_CALC_FIELD_PARAM_ERROR", "tableName不能为空"));
        }
        if (StringUtils.isEmpty(dto.getCalcFieldName())) {
            return logResponse("saveCalcField", CustomApiResult.fail("ABI_AI_CALC_FIELD_PARAM_ERROR", "calcFieldName不能为空"));
        }
        if (StringUtils.isEmpty(dto.getBizDesc())) {
            return logResponse("saveCalcField", CustomApiResult.fail("ABI_AI_CALC_FIELD_PARAM_ERROR", "bizDesc不能为空"));
        }

        // This endpoint has no session field and relies on the space permission check below.
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            checkSubjectPermission(dbExecutor, dto.getSubjectId());

            SubjectQuerySemanticModel model = buildSemanticModel(dbExecutor, dto.getSubjectId());

            // Only the table must resolve; a calc field needs no existing source field.
            Optional<SubjectQueryTable> tableOpt = model.findTableByName(dto.getTableName());
            if (!tableOpt.isPresent()) {
                return logResponse("saveCalcField",
                        CustomApiResult.fail("ABI_AI_CALC_FIELD_NOT_FOUND", "未找到表: tableName=" + dto.getTableName()));
            }
            String tableId = tableOpt.get().getTableId();

            CalcFieldDaoImpl calcFieldDao = new CalcFieldDaoImpl(dbExecutor);
            // The names already used by calc fields on this table are collected so the new field
            // gets a name that is not taken.
            List<CalcField> existingCalcFields = calcFieldDao.queryByResourceId(tableId);
            Set<String> existingNames = new java.util.HashSet<>();
            for (CalcField cf : existingCalcFields) {
                existingNames.add(cf.getName());
            }
            // On a clash, the first free numeric suffix is appended. With existing names gross and
            // gross_1, a request for gross becomes gross_2; a request for gross_1 when only
            // gross_1 exists becomes gross_1_1.
            String finalName = dto.getCalcFieldName();
            if (existingNames.contains(finalName)) {
                int suffix = 1;
                while (existingNames.contains(dto.getCalcFieldName() + "_" + suffix)) {
                    suffix++;
                }
                finalName = dto.getCalcFieldName() + "_" + suffix;
            }

            // The new calc field is numeric, with an empty formula and sub-table name; the
            // business description is its only content. Both timestamps are set to the moment of
            // creation.
            CalcField calcField = new CalcField();
            calcField.setTableId(tableId);
            calcField.setSubTableName("");
            calcField.setName(finalName);
            calcField.setType(DesigningDataType.NUMBER);
            calcField.setFormula("");
            calcField.setBizDesc(dto.getBizDesc());
            calcField.setCreateTime(new Date());
            calcField.setModifiedTime(new Date());
            // The calc field is stored before the AI config is touched, so a later failure in the
            // config step can still leave the field saved.
            calcFieldDao.addCalcField(tableId, calcField);

            AiTableConfigDomain aiTableConfig = AiTableConfigDomain.getInstance(dbExecutor);
            List<TableConfigVO> existingConfigs = aiTableConfig.findBySubjectConfigIdAndTableId(
                    dto.getSubjectId(), tableId);
            // An AI config entry is added only when a table config already exists, and only to the
            // first config; its fieldId is the calc field's final name. Without an existing
            // config, the calc field is saved with no AI config entry.
            if (existingConfigs != null && !existingConfigs.isEmpty()) {
                for (TableConfigVO tableConfig : existingConfigs) {
                    List<com.kingdee.abi.ai.config.model.vo.BaseFieldConfigVO> fields = tableConfig.getFields();
                    if (fields == null) {
                        fields = new ArrayList<>();
                        tableConfig.setFields(fields);
                    }
                    NumericFieldConfigVO numericField = new NumericFieldConfigVO();
                    numericField.setSubjectId(dto.getSubjectId());
                    numericField.setTableId(tableId);
                    numericField.setFieldId(finalName);
                    numericField.setFieldType(FieldType.NUMERIC);
                    numericField.setEnabled(true);
                    numericField.setBizSemantic(dto.getBizDesc());
                    fields.add(numericField);
                    break;
                }
                // The full config list is written back and the save is announced, in the same
                // order as saveFieldAiConfig.
                aiTableConfig.update(existingConfigs);
                aiTableConfig.notifyTableConfigSaved(dto.getSubjectId(), tableId);
            }

            Map<String, Object> response = new HashMap<>();
            response.put("subjectId", dto.getSubjectId());
            response.put("tableId", tableId);
            response.put("tableName", dto.getTableName());
            // The final name is returned because it may differ from the requested one once a
            // suffix is added.
            response.put("calcFieldName", finalName);
            response.put("bizDesc", dto.getBizDesc());
            response.put("success", true);

            return logResponse("saveCalcField", CustomApiResult.success(response));
        } catch (Exception e) {
            logError("saveCalcField", e);
            return logResponse("saveCalcField", CustomApiResult.fail("ABI_AI_CALC_FIELD_SAVE_ERROR", e.getMessage()));
        }
    }

    /**
     * 构建语义模型。
     */
    private SubjectQuerySemanticModel buildSemanticModel(IDBExecutor dbExecutor, String subjectId) {
        // Builds the model from the subject config, table config and source table readers, with
        // the source table reader wrapped in a caching reader. A new builder and new readers are
        // created on each call.
        DefaultSubjectQuerySemanticModelBuilder builder = new DefaultSubjectQuerySemanticModelBuilder(
                new DefaultSubjectConfigReader(dbExecutor),
                new DefaultTableConfigReader(dbExecutor),
                new CachingSourceTableModelReader(new DefaultSourceTableModelReader(dbExecutor))
        );
        return builder.build(subjectId);
    }

    /**
     * 将DTO中的同义词条目转换为SynonymWordVO列表。
     */
    private List<SynonymWordVO> convertDtoSynonyms(List<SaveFieldAiConfigDTO.SynonymEntry> entries) {
        // Null or empty input yields an empty list rather than null.
        if (entries == null || entries.isEmpty()) {
            return new ArrayList<>();
        }
        List<SynonymWordVO> result = new ArrayList<>(entries.size());
        for (SaveFieldAiConfigDTO.SynonymEntry entry : entries) {
            SynonymWordVO word = new SynonymWordVO();
            word.setStandardWord(entry.getStandardWord());
            List<SynonymItemVO> items = new ArrayList<>();
            // A null synonym list on an entry becomes an empty item list; each string becomes one
            // SynonymItemVO with only its word set.
            if (entry.getSynonymItems() != null) {
                for (String s : entry.getSynonymItems()) {
                    SynonymItemVO item = new SynonymItemVO();
                    item.setSynonymWord(s);
                    items.add(item);
                }
            }
            word.setSynonymItems(items);
            result.add(word);
        }
        return result;
    }

    /**
     * 将DTO中的同义词合并到已有同义词列表中（去重）。
     */
    private void mergeSynonyms(BaseFieldConfigVO field, List<SynonymWordVO> incomingSynonyms) {
        // When the field has no synonyms yet, a new list is started and set back on the field at
        // the end.
        List<SynonymWordVO> existing = field.getSynonyms();
        if (existing == null) {
            existing = new ArrayList<>();
        }
        Set<String> existingWords = new java.util.HashSet<>();
        for (SynonymWordVO w : existing) {
            if (w.getStandardWord() != null) {
                existingWords.add(w.getStandardWord());
            }
        }
        // Deduplication is by standard word only, and entries with a null standard word are
        // skipped. An incoming word already present is dropped entirely, along with its items, and
        // repeats within the incoming list keep only the first. Example: with existing [revenue]
        // and incoming [revenue, cost], only cost is appended.
        for (SynonymWordVO incoming : incomingSynonyms) {
            if (incoming.getStandardWord() != null && !existingWords.contains(incoming.getStandardWord())) {
                existing.add(incoming);
                existingWords.add(incoming.getStandardWord());
            }
        }
        field.setSynonyms(existing);
    }

    /**
     * 分页查询主题列表。
     */
    @ApiPostMapping(value = "/getSubjectList", desc = "分页查询主题列表")
    public CustomApiResult<Map<String, Object>> getSubjectList(
            @ApiParam("页码") Integer page,
            @ApiParam("每页条数") Integer pageSize,
            @ApiParam("模糊查询关键字") String keyword) {
        // A missing or non-positive page or pageSize defaults to 1 or 10: page=0 with
        // pageSize=null becomes page 1 with 10 rows. The log shows the defaulted values, not the
        // raw ones.
        if (page == null || page.intValue() < 1) {
            page = 1;
        }
        if (pageSize == null || pageSize.intValue() < 1) {
            pageSize = 10;
        }
        Map<String, Object> request = new HashMap<>(3);
        request.put("page", page);
        request.put("pageSize", pageSize);
        request.put("keyword", keyword);
        logRequest("getSubjectList", request);
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            // ChatService is wired through setters, so the user context, executor and transaction
            // manager must all be set before getAllSubjectByPage is called.
            ChatService chatService = new ChatService();
            chatService.setUserContext(UserContext.getCurrent());
            chatService.setDBExecutor(dbExecutor);
            chatService.setTx(TransactionManagementImpl.getInstance());
            // No session or subject filter is applied here; which subjects are listed is left to
            // ChatService and the installed user context.
            Map<String, Object> result = chatService.getAllSubjectByPage(page, pageSize, keyword);
            return logResponse("getSubjectList", CustomApiResult.success(result));
        } catch (Exception ex) {
            logError("getSubjectList", ex);
            return logResponse("getSubjectList", CustomApiResult.fail("ABI_AI_TOPIC_LIST_ERROR", ex.getMessage()));
        }
    }

    /**
     * 帮助文档和人设后处理，当前返回空列表。
     */
    @ApiPostMapping(value = "/getAgentBaseHelpDocument", desc = "帮助文档和人设后处理")
    public CustomApiResult<List<Map<String, Object>>> getAgentBaseHelpDocument(
            @ApiRequestBody("获取参数") Map<String, Object> request) {
        // The request is logged and otherwise ignored, and the response is an empty list.
        logRequest("getAgentBaseHelpDocument", request);
        return logResponse("getAgentBaseHelpDocument", CustomApiResult.success(Collections.<Map<String, Object>>emptyList()));
    }

    /**
     * 信息溯源。
     */
    @ApiPostMapping(value = "/traceData", desc = "信息溯源")
    public CustomApiResult<DataTraceInfo> traceData(
            @ApiParam(value = "Session ID", message = "Session Id不能为空") String sessionId,
            @ApiParam(value = "关键段落", message = "关键段落不能为空", required = true) String context,
            @ApiParam(value = "需要溯源的信息", message = "溯源目标不能为空", required = true) String target,
            @ApiParam("是否强制刷新") Boolean forceRefresh) {
        logRequest("traceData", "sessionId", sessionId, "context", context, "target", target, "forceRefresh", forceRefresh);
        // No session or permission check happens in this method, and there is no catch, so domain
        // exceptions propagate to the framework.
        UserContext.setCurrent(new IntegratedUserContext());
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        com.kingdee.abi.ai.trace.domain.DataTraceDomain domain = new com.kingdee.abi.ai.trace.domain.DataTraceDomain(dbExecutor);
        // A null forceRefresh counts as false, so refreshing happens only when the caller sends
        // true.
        DataTraceInfo result = domain.trace(sessionId, context, target,
                forceRefresh != null && forceRefresh);
        return logResponse("traceData", CustomApiResult.success(result));
    }

    /**
     * Puts each argument under its own name, nulls included, so toLogJson can serialize the map as
     * one request object.
     */
    private Map<String, Object> buildRecallKeywordRequest(String indexName, String content, List<String> types, Integer topK) {
        Map<String, Object> request = new HashMap<>(4);
        request.put("indexName", indexName);
        request.put("content", content);
        request.put("types", types);
        request.put("topK", topK);
        return request;
    }

    /**
     * Extends the keyword request map with similarityMatch and searchType, for six keys in total.
     */
    private Map<String, Object> buildSearchRequest(String indexName, String content, List<String> types,
                                                   Boolean similarityMatch, Integer topK, Integer searchType) {
        Map<String, Object> request = buildRecallKeywordRequest(indexName, content, types, topK);
        request.put("similarityMatch", similarityMatch);
        request.put("searchType", searchType);
        return request;
    }

    /**
     * query is typed Object, so either a single string or the list of queries from retrieveTables
     * fits.
     */
    private Map<String, Object> buildSimpleRequest(String subjectId, Object query, Integer topK) {
        Map<String, Object> request = new HashMap<>(3);
        request.put("subjectId", subjectId);
        request.put("query", query);
        request.put("topK", topK);
        return request;
    }

    /**
     * A four-key log map naming the query, table, field and topK of a filter-value recall.
     */
    private Map<String, Object> buildFilterValuesRequest(String query, String table, String field, Integer topK) {
        Map<String, Object> request = new HashMap<>(4);
        request.put("query", query);
        request.put("table", table);
        request.put("field", field);
        request.put("topK", topK);
        return request;
    }

    /**
     * fieldName is added only when non-null, so a table-only lookup logs a single key.
     */
    private Map<String, Object> buildMetadataRequest(String tableName, String fieldName) {
        Map<String, Object> request = new HashMap<>(2);
        request.put("tableName", tableName);
        if (fieldName != null) {
            request.put("fieldName", fieldName);
        }
        return request;
    }

    /**
     * Wraps the retrieval id in a map so it is logged as a named field instead of a bare string.
     */
    private Map<String, Object> buildRetrievalIdRequest(String retrievalId) {
        Map<String, Object> request = new HashMap<>(1);
        request.put("retrievalId", retrievalId);
        return request;
    }

    /**
     * Two-key log map for getTableInfo; null values are stored as null and serialize as such.
     */
    private Map<String, Object> buildTableInfoRequest(String subjectId, String tableName) {
        Map<String, Object> request = new HashMap<>(2);
        request.put("subjectId", subjectId);
        request.put("tableName", tableName);
        return request;
    }

    /**
     * Keeps fieldNames as a list, so the log shows every requested field.
     */
    private Map<String, Object> buildFieldEnumValuesRequest(String subjectId, String tableName,
                                                            List<String> fieldNames, Integer topK) {
        Map<String, Object> request = new HashMap<>(4);
        request.put("subjectId", subjectId);
        request.put("tableName", tableName);
        request.put("fieldNames", fieldNames);
        request.put("topK", topK);
        return request;
    }

    /**
     * Collects the SQL text from each stage into a single log entry.
     */
    private Map<String, Object> buildDirectSqlQueryLog(String requestSql, String sqlWithLimit, String executionSql) {
        Map<String, Object> request = new HashMap<>(3);
        request.put("sql", requestSql);
        request.put("sqlWithLimit", sqlWithLimit);
        request.put("executionSql", executionSql);
        return request;
    }

    /**
     * With exactly one argument, that argument is the request object; otherwise the arguments are
     * read as alternating keys and values. A trailing key with no value is dropped, so ("a", 1,
     * "b") logs {a=1}, and zero arguments log an empty map.
     */
    private void logRequest(String apiName, Object... args) {
        Object request;
        if (args.length == 1) {
            request = args[0];
        } else {
            Map<String, Object> map = new HashMap<>(args.length / 2);
            for (int i = 0; i < args.length - 1; i += 2) {
                map.put(String.valueOf(args[i]), args[i + 1]);
            }
            request = map;
        }
        // The request is serialized through toLogJson, so a serialization failure falls back to
        // toString instead of failing the endpoint.
        LogUtil.info("ABI-AI-API " + apiName + " request=" + toLogJson(request));
    }

    /**
     * Returns the same response object, so handlers can wrap their return expression in this call.
     */
    private <T> CustomApiResult<T> logResponse(String apiName, CustomApiResult<T> response) {
        LogUtil.info("ABI-AI-API " + apiName + " response=" + toLogJson(response));
        return response;
    }

    /**
     * isToonResponseEnabled is consulted for each response, so the format follows the tenant
     * property as read at that moment.
     */
    private CustomApiResult<Object> logConfigurableSuccessResponse(String apiName, Object data) {
        if (isToonResponseEnabled()) {
            return logToonDataResponse(apiName, data);
        }
        return logResponse(apiName, CustomApiResult.success(data));
    }

    private CustomApiResult<Object> logToonDataResponse(String apiName, Object data) {
        // With TOON on, the payload is a string encoded with aligned compact options instead of
        // the object, and the logged response contains that string.
        String toonPayload = ToonEncoder.encode(data, ToonEncoder.Options.alignedCompact());
        return logResponse(apiName, CustomApiResult.success(toonPayload));
    }

    /**
     * Only an explicit Boolean TRUE turns TOON on; a null or unset property gives the normal
     * object response. The cast throws ClassCastException if the property holds a non-Boolean
     * value.
     */
    private static boolean isToonResponseEnabled() {
        Boolean enabled = (Boolean) OpenCodeProperties.OPENAPI_TOON_RESPONSE_ENABLED.getTenantProperty();
        return Boolean.TRUE.equals(enabled);
    }

    /**
     * Returns the context that was current before the swap, possibly null, for the caller to
     * restore later. If installing the new context throws, the previous one is restored before
     * rethrowing, so a caller that sets its flag only after this returns never leaves a
     * half-installed context behind.
     */
    private UserContext setIntegratedUserContext() {
        UserContext previousUserContext = UserContext.getCurrent();
        try {
            UserContext.setCurrent(new IntegratedUserContext());
            return previousUserContext;
        } catch (RuntimeException ex) {
            restoreUserContext(previousUserContext);
            throw ex;
        } catch (Error error) {
            restoreUserContext(previousUserContext);
            throw error;
        }
    }

    /**
     * A null previous context means the thread had none, so the current context is removed rather
     * than set to null.
     */
    private void restoreUserContext(UserContext previousUserContext) {
        if (previousUserContext == null) {
            UserContext.remove();
        } else {
            UserContext.setCurrent(previousUserContext);
        }
    }

    /**
     * Logs the exception message together with the full stack trace at error level.
     */
    private void logError(String apiName, Exception ex) {
        LogUtil.error("ABI-AI-API " + apiName + " error=" + ex.getMessage(), ex);
    }

    /**
     * 记录字段AI配置变更前后的值。
     */
    private void logFieldAiConfigChange(SaveFieldAiConfigDTO dto, String tableId, String fieldId,
                                        String oldBizSemantic, String oldSynonymsJson,
                                        String newBizSemantic, String newSynonymsJson) {
        // The operator falls back to unknown when no context is current. before and after each
        // hold the semantic text and the synonym JSON for comparison.
        UserContext currentUser = UserContext.getCurrent();
        String operatorId = currentUser != null ? currentUser.getUserId() : "unknown";
        Map<String, Object> changeLog = new HashMap<>();
        changeLog.put("operator", operatorId);
        changeLog.put("sessionId", dto.getSessionId());
        changeLog.put("action", "saveFieldAiConfig");
        changeLog.put("subjectId", dto.getSubjectId());
        changeLog.put("tableName", dto.getTableName());
        changeLog.put("fieldName", dto.getFieldName());
        changeLog.put("tableId", tableId);
        changeLog.put("fieldId", fieldId);
        Map<String, Object> before = new HashMap<>();
        before.put("bizSemantic", oldBizSemantic);
        before.put("synonyms", oldSynonymsJson);
        changeLog.put("before", before);
        Map<String, Object> after = new HashMap<>();
        after.put("bizSemantic", newBizSemantic);
        after.put("synonyms", newSynonymsJson);
        changeLog.put("after", after);
        LogUtil.info("ABI-AI-FIELD-CONFIG-CHANGE " + toLogJson(changeLog));
    }

    /**
     * 校验当前用户对主题的空间权限。
     */
    private void checkSubjectPermission(IDBExecutor dbExecutor, String subjectId)
            throws SQLException, AbstractIntegratedException {
        // Permission takes three steps: the subject must exist, it must belong to a space, and the
        // user's space permission status must be 0; any other status counts as denied. Each
        // failure throws a RuntimeException with its own message, which callers report through
        // their generic catch.
        ISubjectDao subjectDao = new SubjectDaoImpl(dbExecutor);
        SubjectPO subjectPO = subjectDao.getById(subjectId);
        if (subjectPO == null) {
            throw new RuntimeException("未找到主题: subjectId=" + subjectId);
        }
        String spaceId = subjectPO.getSpaceId();
        if (StringUtils.isEmpty(spaceId)) {
            throw new RuntimeException("主题未关联空间: subjectId=" + subjectId);
        }
        CollaborationSpaceDomain spaceDomain = new CollaborationSpaceDomain(
                TransactionManagementImpl.getInstance(), dbExecutor, UserContext.getCurrent());
        int permissionStatus = spaceDomain.checkSpacePermission(spaceId);
        if (permissionStatus != 0) {
            throw new RuntimeException("当前用户无权操作该主题: subjectId=" + subjectId);
        }
    }

    /**
     * 安全转换对象为JSON字符串用于日志记录。
     */
    private String toLogJson(Object value) {
        // null maps to the text null. If JSON encoding throws, String.valueOf is used instead, so
        // logging never fails the request.
        if (value == null) {
            return "null";
        }
        try {
            return JsonUtil.encodeToString(value);
        } catch (Exception ex) {
            return String.valueOf(value);
        }
    }

    /**
     * Returns the subject of the first table name that parses. Null, empty and unparseable names
     * are skipped, and null comes back when none parses.
     */
    private String extractSubjectIdFromTableName(List<String> tableNames) {
        if (tableNames == null || tableNames.isEmpty()) {
            return null;
        }
        for (String tableName : tableNames) {
            if (tableName == null || tableName.isEmpty()) {
                continue;
            }
            try {
                return TableNameResolver.parse(tableName).getSubjectId();
            } catch (IllegalArgumentException ignored) {
                // 表名无法解析时尝试下一个
            }
        }
        return null;
    }

    /**
     * Single-name variant: an unparseable name yields null instead of an IllegalArgumentException.
     */
    private String extractSubjectIdFromTableName(String tableName) {
        if (tableName == null || tableName.isEmpty()) {
            return null;
        }
        try {
            return TableNameResolver.parse(tableName).getSubjectId();
        } catch (IllegalArgumentException ignored) {
        }
        return null;
    }

    /**
     * Scans the DTOs in order and returns the first subject id that resolves, skipping null DTOs
     * and empty names; null when none resolves.
     */
    private String extractSubjectIdForTableMetadata(List<GetTableMetadataDTO> paramsList) {
        for (GetTableMetadataDTO dto : paramsList) {
            if (dto != null && !StringUtils.isEmpty(dto.getTableName())) {
                String subjectId = extractSubjectIdFromTableName(dto.getTableName());
                if (subjectId != null) {
                    return subjectId;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as the table-metadata variant, over field metadata DTOs.
     */
    private String extractSubjectIdForFieldMetadata(List<GetFieldMetadataDTO> paramsList) {
        for (GetFieldMetadataDTO dto : paramsList) {
            if (dto != null && !StringUtils.isEmpty(dto.getTableName())) {
                String subjectId = extractSubjectIdFromTableName(dto.getTableName());
                if (subjectId != null) {
                    return subjectId;
                }
            }
        }
        return null;
    }

    /**
     * Unparseable names add nothing, so the set holds only distinct, resolved subject ids.
     */
    private void addSubjectIds(Set<String> subjectIds, String tableName) {
        String subjectId = extractSubjectIdFromTableName(tableName);
        if (subjectId != null) {
            subjectIds.add(subjectId);
        }
    }

    /**
     * A null list adds nothing; otherwise every name goes through the single-name overload.
     */
    private void addSubjectIds(Set<String> subjectIds, List<String> tableNames) {
        if (tableNames == null) {
            return;
        }
        for (String tableName : tableNames) {
            addSubjectIds(subjectIds, tableName);
        }
    }

    /**
     * An empty set returns true, so requests whose table names all fail to parse pass this check.
     * The first denied subject returns false at once.
     */
    private boolean hasPermissionForAll(Set<String> subjectIds) {
        SubjectPermissionCheckDomain permissionDomain = new SubjectPermissionCheckDomain(DBExecutorImpl.getInstance());
        String userId = UserContext.getCurrent().getUserId();
        for (String subjectId : subjectIds) {
            if (!permissionDomain.hasPermission(userId, subjectId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Non-ABI channels and a disabled switch both skip validation; otherwise the session domain's
     * existsUserSession decides.
     */
    private boolean validateSessionIfNeeded(ChannelType ch, String sessionId) {
        if (ch != ChannelType.ABI || !validateSession) {
            return true;
        }
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        OpenCodeSessionDomain sessionDomain = new OpenCodeSessionDomain();
        sessionDomain.setDBExecutor(dbExecutor);
        return sessionDomain.existsUserSession(sessionId);
    }

    /**
     * Unlike validateSessionIfNeeded, this ignores the channel. The session check runs only while
     * the switch is on, and the subject permission is then checked with the current user's id.
     */
    private boolean userPermissionCheck(String sessionId, String subjectId) {
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        OpenCodeSessionDomain sessionDomain = new OpenCodeSessionDomain();
        sessionDomain.setDBExecutor(dbExecutor);
        if (validateSession && !sessionDomain.existsUserSession(sessionId)) {
            return false;
        }

        SubjectPermissionCheckDomain subjectPermissionCheckDomain = new SubjectPermissionCheckDomain(dbExecutor);
        return subjectPermissionCheckDomain.hasPermission(UserContext.getCurrent().getUserId(), subjectId);
    }

}
