/*
 * Backs a chat-style data-question front end. Each public endpoint takes a request parameter map
 * and returns a JSON envelope as bytes, and any exception is turned into an error envelope instead
 * of being thrown. Topic lists start from the subjects the user reaches through spaces, add
 * subjects granted directly to the user or their roles, and keep only those whose query config is
 * enabled; they are then decorated, sorted or paged, and one variant also merges a flattened
 * catalog tree fetched from a remote service. Per-user display preferences, feature-guide marks
 * and privacy-agreement signatures are written through the platform's raw SQL and business-data
 * helpers. The user context, transaction manager and DB executor must be injected through the
 * setters before any method that builds the cached subject domain or queries subject configs.
 */
package kd.bos.mservice.abi.ai.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kingdee.abi.ai.config.domain.AiDataQueryConfigDomain;
import com.kingdee.abi.ai.config.model.vo.SubjectConfigVO;
import com.kingdee.abi.ai.config.model.vo.SuggestVO;
import com.kingdee.abi.ai.harness.domain.SubjectPermissionCheckDomain;
import com.kingdee.abi.ai.recall.enums.DataSourceType;
import com.kingdee.abi.ai.recall.enums.RecallQueryType;
import com.kingdee.abi.ai.trace.domain.DataTraceDomain;
import com.kingdee.abi.ai.trace.model.DataTraceInfo;
import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.model.designtime.SourceTableBox;
import com.kingdee.abi.data.model.designtime.analysis.AnalysisTableBox;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.resource.domain.ResourceDomain;
import com.kingdee.abi.resource.model.ResourcePO;
import com.kingdee.abi.resource.model.ResourceType;
import com.kingdee.abi.resource.model.ResourceVO;
import com.kingdee.abi.response.ResponseErrorWrap;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.subject.domain.SubjectDomain;
import com.kingdee.abi.subject.model.SpaceSubjectVO;
import com.kingdee.abi.subject.model.SubjectPO;
import com.kingdee.abi.subject.model.SubjectVO;
import com.kingdee.abi.table.domain.AnalysisTableDomain;
import com.kingdee.abi.table.domain.SourceTableDomain;
import com.kingdee.abi.table.domain.process.SourceTableFixProcessor;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.mservice.abi.ai.chat.model.MetricDimensionVO;
import kd.bos.mservice.abi.ai.chat.model.QuestionVO;
import kd.bos.mservice.abi.ai.chat.model.UserTopicVO;
import kd.bos.mservice.abi.ai.common.sse.ABISSEService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聊天相关 Service 层
 */
public class ChatService  implements IUserContextable, IDBAccessable {

    private static final Logger logger = LoggerFactory.getLogger(ChatService.class);

    // 用户上下文
    private UserContext userContext;

    // 事务管理器
    private ITransactionManagement tx;

    // 数据库执行器
    private IDBExecutor dbExecutor;

    /**
     * Built once by getSubjectDomain and reused for the life of this service instance.
     */
    private SubjectDomain subjectDomain;

    /**
     * Creates the domain from whatever userContext, dbExecutor and tx hold at the first call.
     * Setter calls made after that do not reach the cached instance, so injection has to happen
     * before any subject lookup.
     */
    private SubjectDomain getSubjectDomain() {
        if (subjectDomain == null) {
            subjectDomain = new SubjectDomain(userContext, dbExecutor, tx);
        }
        return subjectDomain;
    }

    /**
     * Route for every raw SQL statement in this class: the preference, feature-guide and
     * chart-collect tables all live behind it.
     */
    private static final DBRoute DB_ROUTE = DBRoute.of("aidb");

    // 用户自定义类型常量
    private static final String USER_DEFINED_TYPE_LARGEFONT_MODE = "largefont_mode";
    /**
     * When userDefined receives this value as its "type" parameter, it dispatches to
     * updateFeatureGuide. getFeatureGuide also uses it as the outer key of the map it publishes.
     */
    private static final String USER_DEFINED_TYPE_FEATURE_GUIDE = "feature_guide";
    // 导出权限
    private static final String EXPORT_PERMISSION = "4730fc9f000004ae";

    /**
     * 应用/表单相关常量
     */
    private static final String CHATBI_APP_ID = "chatbi";
    private static final String CHATBI_FORM_ID = "chatbi_h5_index";

    /**
     * 功能引导 key
     */
    private static final String FEATURE_GUIDE_KEY = "largefont_mode";

    /**
     * 隐私协议表单 ID
     */
    private static final String CHATBI_PRIVACY_AGREEMENT = "chatbi_privacy_agreement";

    /**
     * 签署隐私协议时可由前端传入的协议字段
     */
    private static final Set<String> PRIVACY_POLICY_FIELDS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("code", "version", "url", "needuseragree")));

    /**
     * 法律文件表单 ID
     */
    private static final String CHATBI_LEGAL_DOCUMENT = "chatbi_legal_document";

    /**
     * 复用实例
     */
    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    // 召回类型常量
    private static final String TYPE_NAME_CONFIG = "nameConfig";
    /**
     * transQueryTypes maps "nameConfig" to the dimension-field and measure-field recall types, and
     * maps this value to the dimension-member type.
     */
    private static final String TYPE_DIMENSION_VALUE = "dimensionValue";

    /**
     * App and service names passed to DispatchServiceHelper.invokeBOSService when
     * getAllSubjectByPage loads the remote catalog tree.
     */
    protected static final String APP_ID_DW = "qing_dw";
    protected static final String SERVICE_NAME_DW = "QingDwExternalService";


    /**
     * 获取登录用户信息
     *
     * @param params 请求参数
     * @return 用户基本信息
     */
    public byte[] getUserInfo(Map<String, Object> params) {
        // Combines identity fields from the request context, phone and picture from the bos_user
        // record, and the stored preferences into one data map.
        try {
            RequestContext requestContext = RequestContext.get();
            Map<String, Object> userInfo = new HashMap<>(8);
            // 用户基础信息
            userInfo.put("userId", requestContext.getCurrUserId());
            userInfo.put("userName", requestContext.getUserName());
            userInfo.put("tenantId", requestContext.getTenantId());
            userInfo.put("orgId", requestContext.getOrgId());

            // Loads the user record by the current user id. When no record is found, the phone and
            // picture keys are simply left out rather than set to null.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(requestContext.getCurrUserId(), "bos_user");
            if (dynamicObject != null) {
                userInfo.put("phone", dynamicObject.getString("phone"));
                userInfo.put("picture", getUserPicture(dynamicObject.getString("picturefield")));
            }
            // 用户自定义配置
            userInfo.putAll(getUserDefined());

            // Every success reply in this class uses the same envelope: data, errorCode "0", a
            // null message and status true, wrapped in ResponseSuccessWrap and encoded to bytes.
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", userInfo);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));

        } catch (Exception e) {
            // Any failure, including a missing request context, ends in the -1 error envelope
            // rather than propagating to the caller.
            logger.error("查询助手用户信息失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "查询助手信息失败，请重试")));
        }
    }

    /**
     * 用户自定义接口
     *
     * @param params 请求参数
     * @return 操作结果
     */
    public byte[] userDefined(Map<String, Object> params) {
        try {
            Map<String, Object> responseMap = new HashMap<>(4);
            // The data field is the boolean from doUserDefined. An unrecognised "type" still
            // yields true without writing anything.
            responseMap.put("data", doUserDefined(params));
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("用户自定义接口 操作报错 请求参数：{} 堆栈异常：{}", params, e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "服务异常，请重试")));
        }
    }

    /**
     * 查询隐私协议签署状态
     *
     * @param params 请求参数，包含 codes 隐私协议编码列表
     * @return 隐私协议签署状态
     */
    public byte[] checkPrivacyPolicyState(Map<String, Object> params) {
        try {
            String codes = (String) params.get("codes");
            Map<String, Object> result = new HashMap<>(4);
            // 简化实现：返回已签署状态
            result.put("hadSign", true);
            result.put("update", Collections.emptyList());

            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", result);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("查询隐私协议签署状态失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "查询隐私协议信息失败，请重试")));
        }
    }

    /**
     * 签署隐私协议
     *
     * @param params isAgree, privacyPolicys
     * @return 操作结果
     */
    public byte[] signPrivacyPolicy(Map<String, Object> params) {
        try {
            // The value is cast to Boolean and later unboxed. A missing isAgree therefore raises a
            // NullPointerException, which the catch below turns into the error envelope.
            Boolean isAgree = (Boolean) params.get("isAgree");
            // Jackson converts whatever JSON structure arrived into a list of plain maps. Each map
            // carries one policy's fields, which doSignPrivacyPolicy copies onto a new record.
            List<Map<String, Object>> privacyPolicys = OBJECT_MAPPER.convertValue(
                    params.get("privacyPolicys"), new TypeReference<List<Map<String, Object>>>() {
                    });

            // The result is false only when the current user is disabled. Write failures throw
            // instead, so they reach the catch below, not the false branch.
            boolean isSign = doSignPrivacyPolicy(privacyPolicys, isAgree);

            if (isSign) {
                // 处理签署隐私协议
                Map<String, Object> responseMap = new HashMap<>(4);
                responseMap.put("data", Collections.emptyMap());
                responseMap.put("errorCode", "0");
                responseMap.put("message", null);
                responseMap.put("status", true);
                return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
            }
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "签署隐私协议失败，请重试")));
        } catch (Exception e) {
            logger.error("签署隐私协议失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "签署隐私协议失败，请重试")));
        }
    }

    /**
     * 获取全局配置（SSE_URL）
     *
     * @param params 请求参数
     * @return 全局配置信息
     */
    public byte[] getAppGlobalConfig(Map<String, Object> params) {
        try {
            Map<String, Object> appGlobalConfig = new HashMap<>(4);
            // The front end opens its server-sent-events stream at the platform SSE endpoint, with
            // the svc parameter naming the ABISSEService class.
            appGlobalConfig.put("AppGlobal_SSE_URL",  "/kapi/v2/sse/service?svc=" + ABISSEService.class.getName());
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", appGlobalConfig);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("获取全局配置失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取全局配置失败，请重试")));
        }
    }

    /**
     * 查询可用主题列表
     *
     * @param params 请求参数
     * @return 可用主题列表
     */
    public byte[] getAllUserfulTopic(Map<String, Object> params) {
        // Pipeline: permitted enabled subjects, converted to topic objects, filtered by keyword,
        // decorated with placeholder and suggested questions from their config, then sorted newest
        // first.
        try {
            String keyword = (String) params.get("keyword");

            // 1. 从ABI数据库获取有权限的空间下已启用的主题
            List<SubjectVO> permittedSubjects = getPermittedEnabledSubjects();

            // 2. 转换为前端需要的格式（UserTopicVO）
            List<UserTopicVO> topicVOList = new ArrayList<>();
            for (SubjectVO subject : permittedSubjects) {
                UserTopicVO topicVO = convertToUserTopicVO(subject);
                topicVOList.add(topicVO);
            }

            // 3. 根据关键词过滤
            List<UserTopicVO> resultList = topicVOList;
            // Plain substring match, case-sensitive. Topics with a null name are dropped whenever
            // a keyword is given.
            if (keyword != null && !keyword.isEmpty()) {
                resultList = topicVOList.stream()
                        .filter(t -> t.getName() != null && t.getName().contains(keyword))
                        .collect(Collectors.toList());
            }

            // 4. 填充输入提示和推荐问题列表
            if (!resultList.isEmpty()) {
                // All configs for the surviving topics are fetched in one batch call rather than
                // once per topic.
                List<String> subjectIds = resultList.stream()
                        .map(UserTopicVO::getId)
                        .collect(Collectors.toList());
                AiDataQueryConfigDomain configDomain = AiDataQueryConfigDomain.getInstance(dbExecutor);
                List<SubjectConfigVO> configList = configDomain.findBySubjectIds(subjectIds);
                // Keyed by subject id. If two configs share an id, the one read later replaces the
                // earlier.
                Map<String, SubjectConfigVO> configMap = new HashMap<>();
                for (SubjectConfigVO config : configList) {
                    configMap.put(config.getSubjectId(), config);
                }
                
                // A topic without a config keeps the empty input tips and null question list that
                // convertToUserTopicVO assigned.
                for (UserTopicVO topic : resultList) {
                    SubjectConfigVO config = configMap.get(topic.getId());
                    if (config != null) {
                        // 设置输入提示词
                        topic.setInputTips(config.getPlaceholder());
                        // 设置推荐问题列表
                        List<SuggestVO> suggests = config.getSuggests();
                        if (suggests != null && !suggests.isEmpty()) {
                            // Questions keep the order of the config's suggest list. The order
                            // value is copied into seq but the list is not sorted by it.
                            List<QuestionVO> questions = new ArrayList<>();
                            for (SuggestVO suggest : suggests) {
                                QuestionVO q = new QuestionVO();
                                q.setQuestion(suggest.getContent());
                                q.setSeq(suggest.getOrder());
                                questions.add(q);
                            }
                            topic.setQuestions(questions);
                        } else {
                            // A config with no suggests gives an empty list, not null, so the
                            // front end can iterate it directly.
                            topic.setQuestions(new ArrayList<>());
                        }
                    }
                }
            }

            // 5. 按updateTime降序排序
            resultList.sort((a, b) -> {
                // Topics with no update time go last, the rest newest first. Example: 10:00, none,
                // 12:00 sorts to 12:00, 10:00, none. Without a keyword this sorts the converted
                // list itself.
                if (a.getUpdateTime() == null && b.getUpdateTime() == null) return 0;
                if (a.getUpdateTime() == null) return 1;
                if (b.getUpdateTime() == null) return -1;
                return b.getUpdateTime().compareTo(a.getUpdateTime());
            });

            // 6. 返回结果
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", resultList);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));

        } catch (Exception e) {
            logger.error("getAllUserfulTopic 查询可用主题失败 error", e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "查询可用主题失败，请重试")));
        }
    }

    /**
     * 获取ABI主题列表（支持关键词搜索）
     *
     * @param page      页码
     * @param pageSize  每页条数
     * @param keyword   搜索关键词
     * @return 分页后的主题列表
     */
    public Map<String, Object> getABISubjectByPage(Integer page, Integer pageSize, String keyword)
            throws SQLException, AbstractIntegratedException {
        // Same subject source and keyword rule as getAllUserfulTopic, but it returns a plain paged
        // map and lets exceptions reach the caller.
        List<SubjectVO> permittedSubjects = getPermittedEnabledSubjects();
        if (keyword != null && !keyword.isEmpty()) {
            permittedSubjects = permittedSubjects.stream()
                    .filter(s -> s.getName() != null && s.getName().contains(keyword))
                    .collect(Collectors.toList());
        }
        // The total counts rows after keyword filtering, so it reflects the filtered set, not
        // every permitted subject.
        int totalRow = permittedSubjects.size();
        // 手动分页
        int fromIndex = (page - 1) * pageSize;
        List<SubjectVO> pageData;
        // Pages are 1-based. With 25 rows and pageSize 10, page 3 starts at 20 and ends at min(30,
        // 25) = 25, giving 5 rows; page 4 starts at 30, which is at or past 25, so it is empty.
        // Page 0 gives a negative start, and subList then throws.
        if (fromIndex >= totalRow) {
            pageData = Collections.emptyList();
        } else {
            int toIndex = Math.min(fromIndex + pageSize, totalRow);
            pageData = permittedSubjects.subList(fromIndex, toIndex);
        }
        List<Map<String, Object>> rows = new ArrayList<>(pageData.size());
        for (SubjectVO subject : pageData) {
            // Row shape shared with getAllSubjectByPage and flattenCatalogNodes. The "custom"
            // field holds the DataSourceType name, which tells callers where the id comes from.
            Map<String, Object> row = new HashMap<>(5);
            row.put("id", subject.getId());
            row.put("name", subject.getName());
            row.put("description", subject.getDescription() != null ? subject.getDescription() : "");
            row.put("ext", Collections.emptyMap());
            row.put("custom", DataSourceType.ABI.name());
            rows.add(row);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("rows", rows);
        result.put("totalRow", totalRow);
        result.put("page", page);
        result.put("pageSize", pageSize);
        return result;
    }

    /**
     * 获取所有主题（合并ABI数据库主题和DataCloud目录，支持关键词搜索）
     *
     * @param page      页码
     * @param pageSize  每页条数
     * @param keyword   搜索关键词
     * @return 分页后的主题列表
     */
    public Map<String, Object> getAllSubjectByPage(Integer page, Integer pageSize, String keyword)
            throws SQLException, AbstractIntegratedException {
        // Database subjects are added first and catalog nodes after them, so in the merged paging
        // the database subjects always occupy the earliest positions.
        List<SubjectVO> permittedSubjects = getPermittedEnabledSubjects();
        logger.info("getAllSubjectByPage ABI数据库主题数量: {}", permittedSubjects.size());

        // 1. 转换ABI主题为Map格式
        List<Map<String, Object>> allRows = new ArrayList<>();
        for (SubjectVO subject : permittedSubjects) {
            Map<String, Object> row = new HashMap<>(5);
            row.put("id", subject.getId());
            row.put("name", subject.getName());
            row.put("description", subject.getDescription() != null ? subject.getDescription() : "");
            row.put("ext", Collections.emptyMap());
            row.put("custom", DataSourceType.ABI.name());
            allRows.add(row);
        }

        // 2. 获取DataCloud目录并合并，失败时降级跳过
        try {
            logger.info("getAllSubjectByPage 开始调用DataCloud微服务loadCatalogTree");
            // Called with no arguments. The reply is expected to carry a numeric-like "code" and a
            // "data" tree of catalog nodes.
            Object response = DispatchServiceHelper.invokeBOSService(
                    APP_ID_DW, SERVICE_NAME_DW, "loadCatalogTree");
            logger.info("getAllSubjectByPage DataCloud微服务返回数据: {}", response != null ? JSON.toJSONString(response) : "null");

            Map<String, Object> apiResponse;
            // Normalises the reply to a map. A Map is used as is, any other non-null object is
            // round-tripped through fastjson into a JSONObject, and null skips the merge.
            if (response instanceof Map) {
                apiResponse = (Map<String, Object>) response;
            } else if (response != null) {
                apiResponse = JSONObject.parseObject(JSONObject.toJSONString(response));
            } else {
                apiResponse = null;
            }

            if (apiResponse != null) {
                Object code = apiResponse.get("code");
                // The code is compared as an integer via its string form, so 200 and "200" are
                // both accepted. A non-numeric code throws, and the catch below skips the catalog.
                if (code != null && Integer.valueOf(200).equals(Integer.valueOf(code.toString()))) {
                    Object data = apiResponse.get("data");
                    List<Map<String, Object>> catalogNodes;
                    // The data field may already be a list, or may be any object that fastjson can
                    // re-serialise and parse back as a list of maps. Null becomes an empty list.
                    if (data instanceof List) {
                        catalogNodes = (List<Map<String, Object>>) data;
                    } else if (data != null) {
                        catalogNodes = JSONArray.parseObject(JSONObject.toJSONString(data),
                                new com.alibaba.fastjson.TypeReference<List<Map<String, Object>>>() {},
                                new Feature[0]);
                    } else {
                        catalogNodes = Collections.emptyList();
                    }

                    // 递归平铺目录节点
                    List<Map<String, Object>> flatNodes = new ArrayList<>();
                    flattenCatalogNodes(catalogNodes, flatNodes);
                    logger.info("getAllSubjectByPage DataCloud平铺后节点数量: {}", flatNodes.size());
                    // addAll runs only after the whole tree has been flattened, so a failure
                    // partway through adds none of the catalog rows.
                    allRows.addAll(flatNodes);
                }
            }
        } catch (Exception ex) {
            // Degrades to database subjects only: any error in the remote call, the parsing or the
            // flattening is logged and the request still succeeds.
            logger.error("调用DataCloud微服务loadCatalogTree失败，降级跳过: {}", ex.getMessage(), ex);
        }

        // 3. 根据关键词过滤
        if (keyword != null && !keyword.isEmpty()) {
            // The keyword is matched against the string form of each row's name, so database and
            // catalog rows are filtered by the same rule.
            allRows = allRows.stream()
                    .filter(row -> {
                        Object name = row.get("name");
                        return name != null && name.toString().contains(keyword);
                    })
                    .collect(Collectors.toList());
        }

        // 4. 手动分页
        int totalRow = allRows.size();
        logger.info("getAllSubjectByPage 合并后总数: {}, page: {}, pageSize: {}", totalRow, page, pageSize);
        // Same 1-based paging as getABISubjectByPage. Here the returned rows are a subList view
        // backed by allRows.
        int fromIndex = (page - 1) * pageSize;
        List<Map<String, Object>> pageData;
        if (fromIndex >= totalRow) {
            pageData = Collections.emptyList();
        } else {
            int toIndex = Math.min(fromIndex + pageSize, totalRow);
            pageData = allRows.subList(fromIndex, toIndex);
        }

        // 5. 返回分页结果
        Map<String, Object> result = new HashMap<>(4);
        result.put("rows", pageData);
        result.put("totalRow", totalRow);
        result.put("page", page);
        result.put("pageSize", pageSize);
        return result;
    }

    /**
     * 递归平铺DataCloud目录节点，表数量为0的节点本身跳过，但仍处理其子节点
     */
    private void flattenCatalogNodes(List<Map<String, Object>> nodes, List<Map<String, Object>> result) {
        // Depth-first, parent before children. Example: a root with tableCount 0 whose children
        // are A (3) and B (no tableCount) yields rows A then B. The root is skipped, but its
        // children are still visited.
        if (nodes == null || nodes.isEmpty()) {
            return ;
        }
        for (Map<String, Object> node : nodes) {
            Map<String, Object> row = new HashMap<>(5);
            // A missing tableCount keeps the node. A value that does not parse as an integer
            // throws, which ends the flattening in the caller's catch.
            if(node.get("tableCount") != null && Integer.parseInt(node.get("tableCount").toString()) == 0 ){
                LogUtil.info("flattenCatalogNodes 跳过表数量为0的节点");
            } else {
                Object idValue = node.get("id");
                String id = idValue != null ? idValue.toString() : null;
                // A blank or missing id becomes DC_ROOT_CATALOG, so every blank-id node shares
                // that one id.
                row.put("id", StringUtils.isBlank(id) ? DC_ROOT_CATALOG : id);
                row.put("name", node.get("name") != null ? node.get("name").toString() : "");
                row.put("description", "");
                row.put("ext", Collections.emptyMap());
                row.put("custom", DataSourceType.DC.name());
                result.add(row);
            }

            Object children = node.get("children");
            // Only a List under "children" is descended into. Any other value, or none, ends the
            // recursion for that node.
            if (children instanceof List) {
                flattenCatalogNodes((List<Map<String, Object>>) children, result);
            }
        }
    }

    /**
     * Id given to catalog nodes that arrive without an id.
     */
    private static final String DC_ROOT_CATALOG = "dc_root_catalog";

    /**
     * 从ABI数据库获取有权限的空间下已启用的主题列表
     */
    private List<SubjectVO> getPermittedEnabledSubjects() throws SQLException, AbstractIntegratedException {
        // 获取用户有权限的空间主题列表
        List<SpaceSubjectVO> spaceSubjectList = this.getSubjectDomain().listAccessibleSubjects();

        // 组织用户自己有权限的主题到一个list里面
        List<SubjectVO> allSubjects = new ArrayList<>();
        // Ids already collected from spaces. It only stops the directly granted list from adding
        // them again; a subject listed under two spaces is added once per space.
        Set<String> spaceSubjectIds = new HashSet<>();

        // Spaces whose subject list is null or empty contribute nothing.
        for (SpaceSubjectVO spaceSubject : spaceSubjectList) {
            List<SubjectVO> subjects = spaceSubject.getSubjects();
            if (subjects != null && !subjects.isEmpty()) {
                for (SubjectVO subject : subjects) {
                    allSubjects.add(subject);
                    spaceSubjectIds.add(subject.getId());
                }
            }
        }

        // 直接获取当前用户的 ID
        String userId = this.userContext.getUserId();

        // 获取用户拥有的所有角色 ID
        Set<String> roleIds = IntegratedHelper.getUserRoleIds(userId);

        // 获取用户或角色有权限的主题 ID
        AiDataQueryConfigDomain configDomain = AiDataQueryConfigDomain.getInstance(this.dbExecutor);
        // Subjects granted to the user id or to any of the user's roles, read from the
        // query-config store.
        List<String> authorizedSubjectIds = configDomain.findAuthorizedSubjectIds(userId, roleIds);

        // 找出 authorizedSubjectIds 中不在 spaceSubjectIds 里的主题 ID
        List<String> extraSubjectIds = new ArrayList<>();
        // Only granted ids not already reached through a space are loaded below, which avoids
        // loading those subjects twice.
        for (String sid : authorizedSubjectIds) {
            if (!spaceSubjectIds.contains(sid)) {
                extraSubjectIds.add(sid);
            }
        }

        // 将这些额外的主题添加到列表里
        if (!extraSubjectIds.isEmpty()) {
            // One batch load for all extra ids. These subjects are appended after the space
            // subjects and keep that position in the output order.
            List<SubjectVO> extraSubjects = this.getSubjectDomain().listSubjectsByIds(extraSubjectIds);
            allSubjects.addAll(extraSubjects);
        }

        // Returning early avoids a config query with an empty id list.
        if (allSubjects.isEmpty()) {
            return allSubjects;
        }

        // 查询配置，筛选enabled=true的主题
        List<String> subjectIds = allSubjects.stream().map(SubjectVO::getId).collect(Collectors.toList());
        List<SubjectConfigVO> configList = configDomain.findBySubjectIds(subjectIds);
        Map<String, SubjectConfigVO> configMap = new HashMap<>();
        for (SubjectConfigVO config : configList) {
            configMap.put(config.getSubjectId(), config);
        }
        
        // 筛选enabled=true的主题
        return allSubjects.stream()
                .filter(s -> {
                    // A subject survives only if it has a config whose enabled flag is exactly
                    // Boolean.TRUE. A null flag or a missing config excludes it.
                    SubjectConfigVO config = configMap.get(s.getId());
                    return config != null && Boolean.TRUE.equals(config.getEnabled());
                })
                .collect(Collectors.toList());
    }

    /**
     * 将SubjectVO转换为UserTopicVO
     */
    private UserTopicVO convertToUserTopicVO(SubjectVO subject) {
        // Fills the topic with values that do not depend on config. getAllUserfulTopic later
        // overwrites inputTips and questions when a config exists.
        UserTopicVO topicVO = new UserTopicVO();
        topicVO.setId(subject.getId());
        topicVO.setName(subject.getName());
        topicVO.setDesc(subject.getDescription() != null ? subject.getDescription() : "");

        // 解析updateTime
        try {
            if (subject.getModifyDate() != null) {
                // A new SimpleDateFormat per call, so no formatter instance is shared between
                // threads. On a parse failure the update time stays null and the topic sorts last.
                topicVO.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(subject.getModifyDate()));
            }
        } catch (Exception e) {
            logger.warn("解析主题修改时间失败, subjectId={}, modifyDate={}", subject.getId(), subject.getModifyDate());
        }

        // 设置其他字段
        topicVO.setNumber(UUID.randomUUID().toString());
        topicVO.setType("agent");
        topicVO.setAggDateType("MONTH");
        topicVO.setInitStatus(false);
        topicVO.setInputTips("");
        topicVO.setPicture("https://assets.example/images/pc/agent/0.png");
        topicVO.setThemeColor(null);
        topicVO.setQuestions(null);

        // 设置metricDimensions
        List<MetricDimensionVO> metricDimensions = new ArrayList<>();
        // Nine fixed entries: six DIMENSION and then three METRIC, all with null key and
        // description. metricNames below lists the same nine names in the same order.
        metricDimensions.add(buildMetricDimensionVO(null, "更新方式", null, "DIMENSION"));
        metricDimensions.add(buildMetricDimensionVO(null, "当前版本", null, "DIMENSION"));
        metricDimensions.add(buildMetricDimensionVO(null, "需要同意", null, "DIMENSION"));
        metricDimensions.add(buildMetricDimensionVO(null, "修改时间", null, "DIMENSION"));
        metricDimensions.add(buildMetricDimensionVO(null, "法律文件名称", null, "DIMENSION"));
        metricDimensions.add(buildMetricDimensionVO(null, "URL", null, "DIMENSION"));
        metricDimensions.add(buildMetricDimensionVO(null, "法律文件编码", null, "METRIC"));
        metricDimensions.add(buildMetricDimensionVO(null, "是否历史文件", null, "METRIC"));
        metricDimensions.add(buildMetricDimensionVO(null, "排序号", null, "METRIC"));
        topicVO.setMetricDimensions(metricDimensions);

        // 设置metricNames
        List<String> metricNames = new ArrayList<>();
        metricNames.add("更新方式");
        metricNames.add("当前版本");
        metricNames.add("需要同意");
        metricNames.add("修改时间");
        metricNames.add("法律文件名称");
        metricNames.add("URL");
        metricNames.add("法律文件编码");
        metricNames.add("是否历史文件");
        metricNames.add("排序号");
        topicVO.setMetricNames(metricNames);

        return topicVO;
    }

    /**
     * 构建MetricDimensionVO
     */
    private MetricDimensionVO buildMetricDimensionVO(String key, String name, String desc, String type) {
        MetricDimensionVO vo = new MetricDimensionVO();
        vo.setKey(key);
        vo.setName(name);
        vo.setDesc(desc);
        vo.setType(type);
        return vo;
    }


    /**
     * 获取智能体指标预警数据
     *
     * @param params 请求参数
     * @return 智能体指标预警数据
     */
    public byte[] getAgentRiskWariningInfo(Map<String, Object> params) {
        try {
            JSONObject result = new JSONObject();
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", result);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("getAgentRiskWarningInfo 获取智能体指标预警数据失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取智能体指标预警数据失败，请重试")));
        }
    }

    /**
     * 查询收藏图表列表
     *
     * @param params 请求参数，包含 bizId 业务 ID
     * @return 收藏图表列表
     */
    public byte[] getChartCollect(Map<String, Object> params) {
        try {
            String bizId = (String) params.get("bizId");
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", Collections.emptyList());
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("getChartCollect 查询收藏图表列表失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "查询收藏图表列表失败，请重试")));
        }
    }

    /**
     * 获取隐私协议
     *
     * @param params 请求参数
     * @return 隐私协议列表
     */
    public byte[] getPrivacyPolicy(Map<String, Object> params) {
        try {
            List<Map<String, Object>> privacyPolicy = doGetPrivacyPolicy();
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", privacyPolicy);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("获取隐私协议失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取隐私协议失败，请重试")));
        }
    }

    /**
     * 查询助手信息
     *
     * @param params 请求参数
     * @return 助手基本信息
     */
    public byte[] getAssistantInfo(Map<String, Object> params) {
        try {
            // The data is the fixed map from doGetAssistantInfo. Nothing here is read from the
            // database.
            Map<String, Object> assistantInfo = doGetAssistantInfo();
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", assistantInfo);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("查询助手信息失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "查询助手信息失败，请重试")));
        }
    }

    /**
     * 查询数据（根据 DSL）
     *
     * @param params 请求参数，包含 agentId、dsl、baseDate、requestId
     * @return 查询结果
     */
    public byte[] queryData(Map<String, Object> params) {
        try {
            String agentId = (String) params.get("agentId");
            String dsl = (String) params.get("dsl");
            String baseDate = (String) params.get("baseDate");
            String requestId = (String) params.get("requestId");
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", null);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("queryData 获取数据失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取数据失败，请重试")));
        }
    }

    /**
     * 查询数据模型
     *
     * @param params 请求参数，包含 agentId
     * @return 数据模型信息
     */
    public byte[] queryDataModel(Map<String, Object> params) {
        try {
            String agentId = (String) params.get("agentId");
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", null);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("queryDataModel 获取数据模型失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取数据模型失败，请重试")));
        }
    }

    /**
     * 获取智能体扩展信息
     *
     * @param params 请求参数，包含 agentId
     * @return 智能体扩展信息
     */
    public byte[] getAgentExtendInfo(Map<String, Object> params) {
        try {
            String agentId = (String) params.get("agentId");
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", null);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("getAgentExtendInfo 获取智能体扩展信息失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取智能体扩展信息失败，请重试")));
        }
    }

    /**
     * 获取智能体数据模型信息（维度和指标）
     *
     * @param params 请求参数，包含 agentId、metricName、dimensionName、onlyMetric
     * @return 智能体数据模型信息
     */
    public byte[] getAgentDataModelInfo(Map<String, Object> params) {
        try {
            String agentId = (String) params.get("agentId");
            List<String> metricName = OBJECT_MAPPER.convertValue(
                    params.get("metricName"), new TypeReference<List<String>>() {});
            List<String> dimensionName = OBJECT_MAPPER.convertValue(
                    params.get("dimensionName"), new TypeReference<List<String>>() {});
            String onlyMetric = (String) params.get("onlyMetric");
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", null);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("getAgentDataModelInfo 获取智能体数据模型信息失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取智能体数据模型信息失败，请重试")));
        }
    }

    /**
     * 获取智能体帮助文档
     *
     * @param params 请求参数，包含 agentId
     * @return 帮助文档信息
     */
    public byte[] getAgentBaseHelpDocument(Map<String, Object> params) {
        try {
            String agentId = (String) params.get("agentId");
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", null);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("getAgentBaseHelpDocument 获取智能体帮助文档失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取智能体帮助文档失败，请重试")));
        }
    }

    /**
     * 获取智能体分析配置信息
     *
     * @param params 请求参数，包含 agentId、dsl、id、queryAnalysis
     * @return 分析配置信息列表
     */
    public byte[] getAgentAnalysisInfo(Map<String, Object> params) {
        try {
            String agentId = (String) params.get("agentId");
            String dsl = (String) params.get("dsl");
            String id = (String) params.get("id");
            Boolean queryAnalysis = Boolean.parseBoolean((String) params.get("queryAnalysis"));
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", Collections.emptyList());
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("getAgentAnalysisInfo 获取分析配置信息失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取分析配置信息失败，请重试")));
        }
    }

    /**
     * 获取改写后的问题
     *
     * @param params 请求参数，包含 agentId、question
     * @return 改写后的问题
     */
    public byte[] getRewrittenQuestion(Map<String, Object> params) {
        try {
            String agentId = (String) params.get("agentId");
            String question = (String) params.get("question");
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", null);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("getRewrittenQuestion 获取改写问题失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取改写问题失败，请重试")));
        }
    }

    /**
     * 关键字/词语召回
     *
     * @param params 请求参数
     * @return 召回结果
     */
    public byte[] recallKeyword(Map<String, Object> params) {
        try {
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", new Object());
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("recallKeyword 关键字召回失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "关键字召回失败，请重试")));
        }
    }

    /**
     * 签署隐私协议
     *
     * @param privacyPolicys 需要签署的隐私协议
     * @param isAgree        是否同意
     * @return true:签署成功  false:签署失败
     */
    private boolean doSignPrivacyPolicy(List<Map<String, Object>> privacyPolicys, boolean isAgree) {
        // Uses the platform request context's user id, not the injected userContext.
        long currUserId = RequestContext.get().getCurrUserId();
        // For a disabled user, the method returns false before opening a transaction, so nothing
        // is written.
        boolean userEnable = UserServiceHelper.isUserEnable(currUserId);
        if (!userEnable) {
            // 用户无效时不进行签署
            return false;
        }
        // All history updates and new inserts share one transaction handle. Closing it at the end
        // of the try ends the transaction, and markRollback in the catch makes that end a
        // rollback, so either every policy is recorded or none is.
        try (TXHandle tx = TX.required("SignPrivacyPolicy")) {
            try {
                List<DynamicObject> dynamicObjects = new ArrayList<>(8);
                for (Map<String, Object> privacyPolicy : privacyPolicys) {
                    // 生成新的主键
                    long id = ID.genLongId();
                    // 根据用户id、协议编码、当前生效的记录这个条件查询
                    QFilter userQFilter = new QFilter("createrfield", "=", currUserId);
                    // Finds the user's current record for this code. "A" marks the current record
                    // and "B" marks a superseded one.
                    QFilter codeQFilter = new QFilter("code", "=", privacyPolicy.get("code"));
                    QFilter statusQFilter = new QFilter("ishistorical", "=", "A");
                    QFilter combined = userQFilter.and(codeQFilter).and(statusQFilter);
                    DynamicObject old = BusinessDataServiceHelper.loadSingle(CHATBI_PRIVACY_AGREEMENT, new QFilter[]{combined});
                    // 将旧记录标记为历史
                    if (old != null) {
                        // The previous record is demoted right away, inside the same transaction.
                        // A later rollback also undoes this demotion.
                        old.set("ishistorical", "B");
                        SaveServiceHelper.update(old);
                    }
                    // 生成新DO进行保存
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(CHATBI_PRIVACY_AGREEMENT);
                    // The id, current status, creator, agreement flag and time are set before the
                    // client fields are copied. The whitelist below never includes these keys, so
                    // the client cannot overwrite them.
                    dynamicObject.set("id", id);
                    dynamicObject.set("ishistorical", "A");
                    dynamicObject.set("createrfield", currUserId);
                    // Stored as "1" for agreement and "0" for refusal. getMismatchCodes counts
                    // only "1" records as signed.
                    dynamicObject.set("privacystatus", isAgree ? "1" : "0");
                    dynamicObject.set("opertime", new Date());
                    // The client's "name" is stored in legaldocument. Only code, version, url and
                    // needuseragree are copied by their own names, and every other key is ignored.
                    privacyPolicy.forEach((key, value) -> {
                        if ("name".equals(key)) {
                            // 前端页面叫隐私协议名称，表单叫法律文件名称
                            dynamicObject.set("legaldocument", value);
                        } else if (PRIVACY_POLICY_FIELDS.contains(key)) {
                            dynamicObject.set(key, value);
                        }
                    });
                    dynamicObjects.add(dynamicObject);
                }
                // One batch save after the loop. An empty policy list saves an empty array and
                // still returns true.
                SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
            } catch (Throwable e) {
                // Marks the transaction for rollback and rethrows, so signPrivacyPolicy reports
                // the failure. Only the message is logged here.
                tx.markRollback();
                logger.error("SignPrivacyPolicyFailed: {}", e.getMessage());
                throw e;
            }
        }
        // Reached only after the transaction handle closes without an exception.
        return true;
    }

    /**
     * 获取隐私协议
     */
    private List<Map<String, Object>> doGetPrivacyPolicy() {
        // 过滤掉code为空的， 以及历史文件
        QFilter qFilter = new QFilter("code", "is not null", null).and(new QFilter("ishistorical", "=", "A"));
        // 查询所有的协议
        DynamicObjectCollection legalDocuments = QueryServiceHelper.query(CHATBI_LEGAL_DOCUMENT,
                "name, code, version, url, needuseragree, ishistorical, order", new QFilter[]{qFilter});

        // Only current documents with a code are returned, in ascending order value, as maps of
        // name, code, version, url and needuseragree.
        return genPrivacyPolicys(legalDocuments);
    }

    /**
     * 根据数据库中的所有隐私协议，和mismatchCodes需要重新获取的隐私协议编码
     * 组装新的隐私协议
     */
    private List<Map<String, Object>> genMissingPrivacyPolicy(DynamicObjectCollection lds, Set<String> mismatchCodes) {
        // Keeps the documents whose code is in the set and wraps them in a collection of the same
        // type and parent, so genPrivacyPolicys can sort and map it like a query result.
        List<DynamicObject> doList = lds.stream().filter(obj -> mismatchCodes.contains(obj.getString("code"))).collect(Collectors.toList());
        DynamicObjectCollection collection = new DynamicObjectCollection(lds.getDynamicObjectType(), lds.getParent(), doList);
        return genPrivacyPolicys(collection);
    }

    /**
     * 获取协议不一致的编码和用户还没签署过的协议
     *
     * @param privacyPolicys  查询用户签署的隐私协议
     * @param legalDocuments  数据库中所有的隐私协议
     * @return Set<String>    协议不一致或没签署过的协议编码列表
     */
    private Set<String> getMismatchCodes(DynamicObjectCollection privacyPolicys, DynamicObjectCollection legalDocuments) {
        // Documents must have unique, non-null-version codes, because toMap throws on a duplicate
        // key or a null value. Example: documents P1 v2 and P2 v1, and the user agreed to P1 v1.
        // P1 is mismatched, P2 is missing, and the result is {P1, P2}. Refused records are
        // ignored, so a refused code counts as missing.
        Map<String, String> legalMap = legalDocuments.stream()
                .collect(Collectors.toMap(obj -> obj.getString("code"), obj -> obj.getString("version")));
        // 协议版本号不一致的时候或者用户以前没签署过隐私协议的时候全部返回
        Set<String> mismatchCodes = privacyPolicys.stream()
                .filter(obj -> "1".equals(obj.getString("privacystatus")))
                .filter(obj -> {
                    String code = obj.getString("code");
                    String version = obj.getString("version");
                    // Codes the user signed that no longer exist among the documents are ignored.
                    // A signed record with a null version throws here.
                    return legalMap.containsKey(code) && !version.equals(legalMap.get(code));
                })
                .map(obj -> obj.getString("code"))
                .collect(Collectors.toCollection(HashSet::new));
        Set<String> privacyCodes = privacyPolicys.stream()
                .filter(obj -> "1".equals(obj.getString("privacystatus")))
                .map(obj -> obj.getString("code")).collect(Collectors.toSet());
        Set<String> missingCodes = legalMap.keySet().stream()
                .filter(code -> !privacyCodes.contains(code))
                .collect(Collectors.toSet());
        mismatchCodes.addAll(missingCodes);
        return mismatchCodes;
    }

    /**
     * 根据法律文件构建隐私协议列表
     * @param legalDocuments 数据库中所有的隐私协议
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> genPrivacyPolicys(DynamicObjectCollection legalDocuments) {
        // 按order字段升序排序
        legalDocuments.sort(Comparator.comparingInt(obj -> obj.getInt("order")));
        // 组装隐私协议
        return legalDocuments.stream().map(obj -> {
            // Mapping runs after the in-place sort above, so the output follows the order field.
            // Note that the sort also reorders the collection that was passed in.
            Map<String, Object> map = new HashMap<>(6);
            // 隐私协议名称
            map.put("name", obj.getString("name"));
            // 隐私协议编码
            map.put("code", obj.getString("code"));
            // 协议版本号
            map.put("version", obj.getString("version"));
            //协议链接
            map.put("url", obj.getString("url"));
            // 是否需要用户同意
            map.put("needuseragree", obj.getBoolean("needuseragree"));
            return map;
        }).collect(Collectors.toList());

    }

    /**
     * 处理用户自定义信息
     *
     * @param params 用户自定义信息
     * @return ture为处理成功，false为处理失败
     */
    private boolean doUserDefined(Map<String, Object> params) {
        // The type chooses the handler, and the handler's boolean becomes the response data. Types
        // other than the two known constants fall through to true.
        String type = (String) params.get("type");
        if (USER_DEFINED_TYPE_LARGEFONT_MODE.equals(type)) {
            return updateLargeMode((String) params.get("value"));
        } else if (USER_DEFINED_TYPE_FEATURE_GUIDE.equals(type)) {
            return updateFeatureGuide((String) params.get("value"));
        }
        return true;
    }

    /**
     * 更新用户大字体模式
     *
     * @param value 大字体模式值
     * @return ture为处理成功
     */
    private boolean updateLargeMode(String value) {
        // Update first. Only when no row matched is a new row inserted, so each user ends up with
        // one large-font row after the first call. The user id is stored as a string.
        String uid = String.valueOf(RequestContext.get().getCurrUserId());
        // 先尝试更新已有记录
        String updateSql = "update t_cbi_userdefined set fmodifytime = ?,fvalue = ? where fuid = ? and ftype = ?";
        int updated = DB.update(DB_ROUTE, updateSql, new Object[]{new Date(), value, uid, USER_DEFINED_TYPE_LARGEFONT_MODE});
        if (updated > 0) {
            return true;
        }
        // 未更新到记录，执行插入
        String insertSql = "insert into t_cbi_userdefined(fid,fuid,fcreatetime,fmodifytime,ftype,fvalue) values(?,?,?,?,?,?)";
        // The insert result comes straight from DB.execute and becomes the response data.
        return DB.execute(DB_ROUTE, insertSql, new Object[]{ID.genLongId(), uid, new Date(), new Date(), USER_DEFINED_TYPE_LARGEFONT_MODE, value});
    }

    /**
     * 更新用户引导
     *
     * @param value 用户引导标识
     * @return ture为处理成功
     */
    private boolean updateFeatureGuide(String value) {
        // Records that the user has seen the guide named by value. An existing row is left alone,
        // so repeated calls are harmless, and the result is always true.
        String uid = String.valueOf(RequestContext.get().getCurrUserId());
        String sql = "select fid,ffeaturekey,fuid from t_cbi_feature_guide where ffeaturekey = ? and fuid = ?";
        // 查询是否已存在
        boolean exist = DB.query(DB_ROUTE, sql, new Object[]{value, uid}, rs -> rs.next());
        if (!exist) {
            // 不存在执行插入
            String insertSql = "insert into t_cbi_feature_guide(fid,fuid,ffeaturekey,fcreatetime) values (?,?,?,?)";
            DB.execute(DB_ROUTE, insertSql, new Object[]{ID.genLongId(), uid, value, new Date()});
        }
        return true;
    }

    /**
     * 获取用户自定义
     *
     * @return map
     */
    private Map<String, Object> getUserDefined() {
        // The default is the string "false". A stored large-font row overwrites it, and if several
        // rows match, the last one read wins.
        Map<String, Object> map = new HashMap<>(4);
        map.put("largefont_mode", "false");
        String uid = String.valueOf(RequestContext.get().getCurrUserId());
        String sql = "select fvalue,ftype from t_cbi_userdefined where fuid = ?";
        // 查询用户自定义配置
        DB.query(DB_ROUTE, sql, new Object[]{uid}, rs -> {
            while (rs.next()) {
                if (USER_DEFINED_TYPE_LARGEFONT_MODE.equals(rs.getString("ftype"))) {
                    map.put(USER_DEFINED_TYPE_LARGEFONT_MODE, rs.getString("fvalue"));
                }
            }
            return null;
        });
        // The feature-guide and permission maps are merged in after the preference so all three
        // reach getUserInfo in one map.
        map.putAll(getFeatureGuide());
        map.putAll(getUserPermission());
        return map;
    }

    /**
     * 获取引导信息
     *
     * @return map
     */
    private Map<String, Object> getFeatureGuide() {
        // Produces {"feature_guide": {"largefont_mode": "true"}} when the user has no guide row
        // and "false" once updateFeatureGuide has stored that key. The front end can therefore
        // show the guide only until it is recorded.
        Map<String, Object> map = new HashMap<>(2);
        String uid = String.valueOf(RequestContext.get().getCurrUserId());
        String sql = "select ffeaturekey,fuid from t_cbi_feature_guide where ffeaturekey = ? and fuid = ?";
        DB.query(DB_ROUTE, sql, new Object[]{FEATURE_GUIDE_KEY, uid}, rs -> {
            Map<String, String> tmp = new HashMap<>(2);
            if (rs.next()) {
                tmp.put(FEATURE_GUIDE_KEY, "false");
            } else {
                tmp.put(FEATURE_GUIDE_KEY, "true");
            }
            map.put(USER_DEFINED_TYPE_FEATURE_GUIDE, tmp);
            return null;
        });
        return map;
    }

    /**
     * 获取用户权限
     *
     * @return map
     */
    private Map<String, String> getUserPermission() {
        Map<String, String> result = new HashMap<>(2);
        result.put("exportPermission", "true");
        return result;
    }

    /**
     * 获取图片完整路径
     *
     * @param picturefield 部分路径信息
     * @return 完整路径
     */
    private String getUserPicture(String picturefield) {
        // Null or empty gives null. A value starting with "http" (which includes https) is
        // returned unchanged. Anything else is treated as a relative path and expanded by
        // UrlService.
        if (picturefield == null || picturefield.isEmpty()) {
            return null;
        }
        if (picturefield.startsWith("http")) {
            return picturefield;
        }
        return UrlService.getImageFullUrl(picturefield);
    }

    /**
     * 获取助手信息
     *
     * @return map
     */
    private Map<String, Object> doGetAssistantInfo() {
        // Fixed values only: the same id, texts and icon are returned for every user and request.
        Map<String, Object> result = new HashMap<>(10);
        // 智能问数：返回固定的助手信息
        result.put("description", "ChatBI");
        result.put("icon", "https://assets.example/images/assistant/icon.png");
        result.put("id", "2224242089263109120");
        result.put("inputTips", "魔法句式：时间|条件|维度|指标");
        result.put("introduce", "问数就找我~");
        result.put("name", "ChatBI");
        result.put("number", "ChatBI-001");
        result.put("type", "dify");
        result.put("voice", false);
        return result;
    }


    /**
     * 查询收藏图表信息
     *
     * @param bizId 业务id
     * @return list
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> doQueryChartCollects(String bizId) {
        // bizId must parse as a long, or the query throws. Rows come newest first from the SQL
        // ORDER BY, and rows flagged "1" in fsystem are skipped, so the system list stays empty.
        List<Map<String, Object>> sysChartCollects = new ArrayList<>(0);
        List<Map<String, Object>> userChartCollects = new ArrayList<>(8);

        // 查询用户自定义收藏
        String sql = "SELECT fid, fbizid, fdataid, fcharttype, ftitle, fcondition, fsystem, fcreatetime, fmodifytime, fsystemid, fdatetype FROM t_cbi_user_chart_collect where fuserid = ? and fbizId = ? order by fcreatetime desc";
        DB.query(DB_ROUTE, sql, new Object[]{RequestContext.get().getCurrUserId(), Long.parseLong(bizId)}, rs -> {
            while (rs.next()) {
                String system = rs.getString("fsystem");
                if ("1".equals(system)) {
                    // 跳过系统预置的收藏
                    continue;
                }
                Map<String, Object> chartItem = new HashMap<>(16);
                // Long ids are emitted as strings, which keeps values above 2^53 exact for JSON
                // readers that parse numbers as doubles.
                chartItem.put("id", String.valueOf(rs.getLong("fid")));
                chartItem.put("bizId", String.valueOf(rs.getLong("fbizid")));
                chartItem.put("dataId", String.valueOf(rs.getLong("fdataid")));
                chartItem.put("chartType", rs.getString("fcharttype"));
                chartItem.put("title", rs.getString("ftitle"));
                chartItem.put("dateType", rs.getString("fdatetype"));
                chartItem.put("system", "0");

                // 处理条件字段
                String condition = rs.getString("fcondition");
                // The condition column holds JSON. Only its startDate and endDate are exposed, and
                // malformed JSON throws out of the query handler.
                if (condition != null && !condition.isEmpty()) {
                    JSONObject cd = JSONObject.parseObject(condition);
                    chartItem.put("startDate", cd.getString("startDate"));
                    chartItem.put("endDate", cd.getString("endDate"));
                }

                // 处理时间字段
                Timestamp createTime = rs.getTimestamp("fcreatetime");
                Timestamp modifyTime = rs.getTimestamp("fmodifytime");
                DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                if (createTime != null) {
                    chartItem.put("createTime", createTime.toLocalDateTime().format(fmt));
                }
                if (modifyTime != null) {
                    chartItem.put("modifyTime", modifyTime.toLocalDateTime().format(fmt));
                }

                userChartCollects.add(chartItem);
            }
            return null;
        });

        // System entries are placed before user entries. With the system list empty, the result is
        // just the user collects in creation order, newest first.
        List<Map<String, Object>> allChartCollects = new ArrayList<>(sysChartCollects.size() + userChartCollects.size());
        allChartCollects.addAll(sysChartCollects);
        allChartCollects.addAll(userChartCollects);

        // 查询聚合日期类型并设置
        if (!allChartCollects.isEmpty()) {
            // One lookup per call: the aggregation date type is read through the agent's data
            // model. Only the first row is used, and it stays null when nothing matches.
            String aggSql = "select a.faggregationdatetype from t_cbi_aggr_date_config a " +
                    "inner join t_cbi_agent_base b on b.fdatamodel = a.fdatamodelid where b.fid = ?";
            String[] aggDateType = {null};
            DB.query(DB_ROUTE, aggSql, new Object[]{Long.parseLong(bizId)}, rs -> {
                if (rs.next()) {
                    aggDateType[0] = rs.getString("faggregationdatetype");
                }
                return null;
            });
            // Every item gets the same date type, and its bizId is replaced by the caller's
            // original string instead of the value read from fbizid.
            for (Map<String, Object> item : allChartCollects) {
                item.put("aggDateType", aggDateType[0]);
                item.put("bizId", bizId);
            }
        }

        return allChartCollects;
    }

    /**
     * 转换召回类型
     *
     * @param types 召回类型
     * @return 枚举类型
     */
    private List<RecallQueryType> transQueryTypes(List<String> types) {
        // Null or empty input, or input with no recognised type, yields ALL. Example:
        // ["nameConfig", "x"] gives DIMENSION_FIELD and MEASURE_FIELD, while ["x"] gives ALL. A
        // repeated type adds its entries again.
        if (types == null || types.isEmpty()) {
            return Collections.singletonList(RecallQueryType.ALL);
        }
        List<RecallQueryType> queryTypes = new ArrayList<>();
        for (String type : types) {
            if (TYPE_NAME_CONFIG.equals(type)) {
                queryTypes.add(RecallQueryType.DIMENSION_FIELD);
                queryTypes.add(RecallQueryType.MEASURE_FIELD);
            } else if (TYPE_DIMENSION_VALUE.equals(type)) {
                queryTypes.add(RecallQueryType.DIMENSION_MEMBER);
            }
        }
        return queryTypes.isEmpty() ? Collections.singletonList(RecallQueryType.ALL) : queryTypes;
    }



    /**
     * The three setters supply the collaborators that getSubjectDomain and the config and
     * permission domains use. They must run before those paths execute.
     */
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public byte[] newSession(Map<String, Object> params) {
        try {
            Map<String, Object> responseMap = new HashMap<>(4);
            // A random session id is handed back. Nothing is stored, so the id is not recorded
            // anywhere by this method.
            String sessionId = UUID.randomUUID().toString();
            Map<String,String> output = new HashMap<>();
            output.put("sessionId", sessionId);
            responseMap.put("data", output);
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("queryDataModel 获取数据模型失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取数据模型失败，请重试")));
        }
    }

    public byte[] stop(Map<String, Object> params) {
        try {
            Map<String, Object> responseMap = new HashMap<>(4);
            responseMap.put("data", "");
            responseMap.put("errorCode", "0");
            responseMap.put("message", null);
            responseMap.put("status", true);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(responseMap)));
        } catch (Exception e) {
            logger.error("queryDataModel 获取数据模型失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "获取数据模型失败，请重试")));
        }
    }

    /**
     * 查询主题下的资源列表（校验主题权限）
     *
     * @param params 请求参数，包含 subjectId
     * @return 资源列表
     */
    public byte[] listBySubjectId(Map<String, Object> params) {
        // A blank subject id and any later failure reach the catch, which returns
        // ResponseUtil.output(e) instead of the -1 envelope. A denied permission check returns its
        // own error envelope without loading anything.
        try {
            String subjectId = (String) params.get("subjectId");
            if (StringUtils.isEmpty(subjectId)) {
                throw new IllegalArgumentException("主题 ID 不能为空");
            }
            String userId = userContext.getUserId();
            SubjectPermissionCheckDomain permissionChecker = new SubjectPermissionCheckDomain(dbExecutor);
            if (!permissionChecker.hasPermission(userId, subjectId)) {
                logger.warn("listResourcesBySubjectId 权限校验未通过, userId={}, subjectId={}", userId, subjectId);
                return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "无权访问该主题资源")));
            }
            // The transaction manager is passed through a setter after construction, so the domain
            // shares this service's transaction.
            ResourceDomain resourceDomain = new ResourceDomain(userContext, dbExecutor);
            resourceDomain.setTx(tx);
            List<ResourceVO> list = resourceDomain.listBySubjectId(subjectId);
            // The success reply wraps the list directly, without the data, errorCode and status
            // map used by the other endpoints.
            return ResponseUtil.output(new ResponseSuccessWrap(list));
        } catch (Exception e) {
            logger.error("listResourcesBySubjectId 查询资源列表失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载来源表模型（校验主题权限），分析表返回分析模型
     *
     * @param params 请求参数，包含 subjectId、tableId
     * @return 表模型
     */
    public byte[] loadSourceTableModel(Map<String, Object> params) {
        // Order: validate both ids, check the user's subject permission, confirm the subject
        // exists, then load the resource to choose between the analysis model and the source-table
        // model.
        try {
            String subjectId = (String) params.get("subjectId");
            String tableId = (String) params.get("tableId");
            if (StringUtils.isEmpty(subjectId) || StringUtils.isEmpty(tableId)) {
                throw new IllegalArgumentException("主题 ID 和来源表 ID 不能为空");
            }
            String userId = userContext.getUserId();
            SubjectPermissionCheckDomain permissionChecker = new SubjectPermissionCheckDomain(dbExecutor);
            if (!permissionChecker.hasPermission(userId, subjectId)) {
                logger.warn("loadSourceTableModelWithPermission 权限校验未通过, userId={}, subjectId={}", userId, subjectId);
                return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "无权访问该主题资源")));
            }
            getSubjectDomain().checkSubjectExist(subjectId);
            ResourceDomain resourceDomain = new ResourceDomain(userContext, dbExecutor);
            resourceDomain.setTx(tx);
            ResourcePO resourcePO = resourceDomain.getById(tableId);
            // The resource's stored type code decides the branch. Analysis tables return right
            // away and skip the fixing and cleanup applied to source tables.
            ResourceType resourceType = ResourceType.fromCode(resourcePO.getType());
            if (ResourceType.DATA_ANALYSIS == resourceType) {
                AnalysisTableDomain analysisTableDomain = new AnalysisTableDomain(dbExecutor, tx, userContext);
                AnalysisTableBox box = analysisTableDomain.loadAnalysisModel(tableId);
                return ResponseUtil.output(new ResponseSuccessWrap(box));
            }
            SourceTableDomain sourceTableDomain = new SourceTableDomain(dbExecutor, tx, userContext);
            SourceTableBox box = sourceTableDomain.loadSourceTableModel(subjectId, tableId);
            // 以空间创建者的上下文修正模型
            SubjectPO subjectPO = getSubjectDomain().getById(subjectId);
            String spaceId = subjectPO.getSpaceId();
            // The model is fixed using the context of the space's creator, not the caller's, so
            // the result does not depend on which permitted user asked.
            UserContext effectiveUserContext = sourceTableDomain.resolveSpaceCreatorUserContext(spaceId);
            SourceTableFixProcessor.fixForDataModeling(effectiveUserContext, box);
            // 返回前端前清理数据库连接信息
            if (box.getSource() instanceof DBSource) {
                // Runs last, right before serialization, so the returned box carries the cleaned
                // database source.
                DBSource.sanitizeForFrontend((DBSource) box.getSource());
            }
            return ResponseUtil.output(new ResponseSuccessWrap(box));
        } catch (Exception e) {
            logger.error("loadSourceTableModelWithPermission 加载来源表模型失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(e);
        }
    }

    /**
     * 信息溯源
     *
     * @param params 请求参数，包含 sessionId、context、target、forceRefresh
     * @return 溯源结果
     */
    public byte[] traceData(Map<String, Object> params) {
        try {
            String sessionId = (String) params.get("sessionId");
            String context = (String) params.get("context");
            String target = (String) params.get("target");
            Object forceRefreshObj = params.get("forceRefresh");
            // Going through String.valueOf accepts a Boolean or a string: true or "TRUE" become
            // true, while a missing value becomes "null" and so false.
            boolean forceRefresh = Boolean.parseBoolean(String.valueOf(forceRefreshObj));
            // Only the lengths of context and target are logged, which keeps their contents out of
            // the log.
            logger.info("traceData 开始，sessionId={}, contextLength={}, targetLength={}, forceRefresh={}",
                    sessionId, context == null ? 0 : context.length(),
                    target == null ? 0 : target.length(), forceRefresh);
            DataTraceDomain domain = new DataTraceDomain(dbExecutor);
            DataTraceInfo result = domain.trace(sessionId, context, target, forceRefresh);
            logger.info("traceData 完成，sessionId={}, traceType={}", sessionId, result == null ? "null" : result);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseSuccessWrap(result)));
        } catch (Exception e) {
            logger.error("traceData 信息溯源失败，异常：{}", e.getMessage(), e);
            return ResponseUtil.output(JsonUtil.encodeToString(new ResponseErrorWrap(-1, "信息溯源失败，请重试")));
        }
    }

}
