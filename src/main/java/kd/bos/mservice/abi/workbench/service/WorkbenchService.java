/*
 * Request handlers for workbenches. Each public method reads string parameters from a map, decodes
 * any JSON in them, and passes the work to one of two domain objects. WorkbenchDomain covers
 * listing, saving, copying, deleting, default status, pin tab bars, thumbnails, permission and
 * publish order, while WorkbenchDesignDomain covers models, widgets and schemas. Results are
 * wrapped in ResponseSuccessWrap and serialized by ResponseUtil.output, and exceptions caught
 * inside a try block are serialized through the same call. The user context, transaction and
 * executor setters must run before the first handler, because each domain is built from them once
 * and then cached.
 */
package kd.bos.mservice.abi.workbench.service;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.core.model.ModelJsonDecoder;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.IScheduleEngineable;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.workbench.model.AbstractMenuNode;
import com.kingdee.abi.workbench.model.GroupFolderNode;
import com.kingdee.abi.workbench.model.IListItem;
import com.kingdee.abi.workbench.model.PinTabBarItemVO;
import com.kingdee.abi.workbench.model.RefTypeEnum;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.VersionedModelBook;
import com.kingdee.abi.workbench.model.VersionedSchemaAttr;
import com.kingdee.abi.workbench.model.WorkbenchModel;
import com.kingdee.abi.workbench.model.WorkbenchModelJsonDecoder;
import com.kingdee.abi.workbench.model.WorkbenchPO;
import com.kingdee.abi.workbench.model.WorkbenchPublishOrder;
import com.kingdee.abi.workbench.model.WorkbenchVO;
import com.kingdee.abi.workbench.model.widget.AbstractWidget;

import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.workbench.domain.WorkbenchDesignDomain;
import kd.bos.mservice.abi.workbench.domain.WorkbenchDomain;
import kd.bos.mservice.abishared.gpt.embedding.EmbeddingGPTDomain;

public class WorkbenchService
        implements IUserContextable, IDBAccessable, IScheduleEngineable {

    /**
     * 参数名定义
     */
    private static final String WORKBENCH_ID = "workbenchID";
    /**
     * Same key as the literal "model" used by saveWorkbenchModel, saveSchema and
     * saveOriginalSchema.
     */
    private static final String PARAM_MODEL = "model";
    private static final String PUBLISH_ID = "publishId";
    private static final String REFERENCE = "ref";

    /**
     * 当前用户
     */
    private UserContext userContext;
    /**
     * 事务管理
     */
    private ITransactionManagement tx;
    /**
     * 数据库访问
     */
    private IDBExecutor dbExecuter;
    /**
     * 看板域
     */
    private WorkbenchDomain workbenchDomain;
    /**
     * 看板设计领域层
     */
    private WorkbenchDesignDomain workbenchDesignDomain;

    /**
     * 设置用户上下文
     *
     * @param userContext 用户上下文
     */
    public final void setUserContext(UserContext userContext) {
        // Read once when a domain is first built and again directly by saveOrUpdateWorkbench and
        // deleteWorkbench.
        this.userContext = userContext;
    }

    /**
     * 设置事务
     *
     * @param tx 事务
     */
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    /**
     * 设置数据库访问
     *
     * @param dbExecutor 数据库访问
     */
    public void setDBExecutor(IDBExecutor dbExecutor) {
        // Assigning a new executor after a domain exists does not change that domain, which keeps
        // the reference it was built with.
        this.dbExecuter = dbExecutor;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
    }

    /**
     * 获得看板领域
     *
     * @return 看板领域
     */
    private WorkbenchDomain getWorkbenchDomain() {
        // Lazily built and cached; its constructor takes executor, transaction, user context in
        // that order, unlike WorkbenchDesignDomain below.
        if (this.workbenchDomain == null) {
            this.workbenchDomain = new WorkbenchDomain(dbExecuter, tx, userContext);
        }
        return this.workbenchDomain;
    }

    /**
     * 获得 看板设计领域模型
     *
     * @return 看板设计领域模型
     */
    private WorkbenchDesignDomain getWorkbenchDesignDomain() {
        // Constructor order here is user context, executor, transaction.
        if (this.workbenchDesignDomain == null) {
            this.workbenchDesignDomain = new WorkbenchDesignDomain(userContext, dbExecuter, tx);
        }
        return this.workbenchDesignDomain;
    }

    /**
     * 加载看板，这里是已经发布过的
     */
    public byte[] loadWorkbenchGroupPublished(Map<String, String> params) {
        try {
            // A missing or non-numeric value makes parseInt throw NumberFormatException, which the
            // catch below turns into an error response.
            String targetType = params.get("publishTargetType");
            int publishTargetType = Integer.parseInt(targetType);
            // 加载数据
            GroupFolderNode<AbstractMenuNode> publishedGroup = getWorkbenchDomain().loadWorkbenchGroupPublished(publishTargetType, params);
            return ResponseUtil.output(new ResponseSuccessWrap(publishedGroup));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载指标体系
     *
     * @param params 参数
     * @return 指标体系
     */
    public byte[] loadMetricSystems(Map<String, String> params) {
        try {
            // 加载数据
            List<IListItem> publishedGroup = getWorkbenchDomain().loadMetricSystems();
            return ResponseUtil.output(new ResponseSuccessWrap(publishedGroup));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载看板列表
     *
     * @param params 参数
     */
    public byte[] loadWorkbenches(Map<String, String> params) {
        try {
            // 加载数据
            Map<String, List<WorkbenchVO>> workbenches = getWorkbenchDomain().loadWorkbenches();
            return ResponseUtil.output(new ResponseSuccessWrap(workbenches));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存或者更新 看板
     *
     * @param params 参数
     */
    public byte[] saveOrUpdateWorkbench(Map<String, String> params) {
        // Expects the "workbench" parameter to hold a WorkbenchVO as JSON.
        WorkbenchVO vo = JsonUtil.decodeFromString(params.get("workbench"), WorkbenchVO.class);
        // Only the ID and name come from the request; the owner is always the current user,
        // whatever the JSON contains.
        WorkbenchPO po = new WorkbenchPO();
        po.setWorkbenchId(vo.getWorkbenchId());
        po.setWorkbenchName(vo.getWorkbenchName());
        po.setUserId(userContext.getUserId());

        try {
            String id = getWorkbenchDomain().saveOrUpdateWorkbench(po);
            // Default status is applied here only when the request had no ID and isDefault is
            // true, using the ID the save returned; for an update with an ID, setDefaultWorkbench
            // changes the default flag.
            if (vo.getWorkbenchId() == null && vo.isDefault()) {
                // 设置默认
                getWorkbenchDomain().updateDefaultWorkbenchStatus(id, true);
            }
            return ResponseUtil.output(new ResponseSuccessWrap(id));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 复制工作簿
     *
     * @param params 参数
     * @return 复制的工作簿ID
     */
    public byte[] copyWorkbench(Map<String, String> params) {
        // Decoding and copying are not inside a try block, so any exception here goes to the
        // caller instead of becoming an error response.
        WorkbenchVO vo = JsonUtil.decodeFromString(params.get(PARAM_MODEL), WorkbenchVO.class);
        String id = getWorkbenchDomain().copyWorkbench(vo);
        return ResponseUtil.output(new ResponseSuccessWrap(id));
    }

    /**
     * 删除看板
     *
     * @param params 参数
     */
    public byte[] deleteWorkbench(Map<String, String> params) {
        try {
            String workbenchId = params.get(WORKBENCH_ID);
            String userID = this.userContext.getUserId();
            // The current user's ID is passed along with the workbench ID, so the domain receives
            // both to decide what to remove.
            getWorkbenchDomain().deleteWorkbench(userID, workbenchId);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存看板模型
     *
     * @param params 参数
     */
    public byte[] saveWorkbenchModel(Map<String, String> params) {
        try {
            String workbenchId = params.get(WORKBENCH_ID);
            // The "model" JSON is decoded with WorkbenchModelJsonDecoder, not the ModelJsonDecoder
            // used for schema model books.
            WorkbenchModel model = WorkbenchModelJsonDecoder.decode(params.get("model"));
            // 保存
            getWorkbenchDesignDomain().saveOrUpdateWorkbenchModel(workbenchId, model);
            // 重新生成看板的嵌入数据
            new EmbeddingGPTDomain(tx, dbExecuter, userContext).embedding(workbenchId);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载模型
     *
     * @param params 参数
     * @return byte[] 模型
     */
    public byte[] loadWorkbenchModel(Map<String, String> params) {
        String workbenchId = params.get(WORKBENCH_ID);
        try {
            WorkbenchModel model = getWorkbenchDesignDomain().loadModelForDesign(workbenchId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(model);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载卡片
     *
     * @param params 参数
     * @return byte[]
     */
    public byte[] loadWorkbenchCard(Map<String, String> params) {
        String workbenchId = params.get(WORKBENCH_ID);
        String jsonRef = params.get(REFERENCE);
        // The "ref" parameter is JSON for a ReferenceMap that tells the design domain which widget
        // of the workbench to load.
        ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
        try {
            // 加载
            AbstractWidget widget = getWorkbenchDesignDomain().loadWidgetForDesign(workbenchId, referenceMap);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(widget);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] getReferenceMap(Map<String, String> params) {
        String refTypeTxt = params.get("refType");
        // The "refType" text is converted through RefTypeEnum.fromPersistence before the try
        // block, and the resulting enum goes with "refToId" to the design domain.
        RefTypeEnum refTypeEnum = RefTypeEnum.fromPersistence(refTypeTxt);
        try {
            String refToId = params.get("refToId");
            Map<String, Object> ref = getWorkbenchDesignDomain().getReferenceMapWithSchema(refToId, refTypeEnum);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(ref);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载发布Schema 数据，存在版本的概念，会返回多个版本的Schema
     *
     * @param params 包含workbenchID 和 publishID
     */
    @SuppressWarnings("Duplicates")
    public final byte[] getPublishSchema(Map<String, String> params) {
        try {
            String workbenchId = params.get(WORKBENCH_ID);
            String publishId = params.get(PUBLISH_ID);
            // Both workbenchID and publishId select the schema, and the response is a list because
            // each version of it is returned.
            List<VersionedSchemaAttr> schemaAttrVOS = getWorkbenchDesignDomain().loadSchemaAttrsWithVersion(workbenchId, publishId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(schemaAttrVOS);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载Schema
     *
     * @param params 参数
     * @return byte[]
     */
    public byte[] loadSchema(Map<String, String> params) {
        String workbenchId = params.get(WORKBENCH_ID);
        String jsonRef = params.get(REFERENCE);
        ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
        try {
            // Returns a plain map rather than a typed object; it is wrapped and serialized
            // unchanged.
            Map<String, Object> ret = getWorkbenchDesignDomain().loadSchemaWithOperation(workbenchId, referenceMap);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(ret);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存Schema
     *
     * @param params 参数
     * @return byte[]
     */
    public byte[] saveSchema(Map<String, String> params) {
        String workbenchId = params.get(WORKBENCH_ID);
        String jsonRef = params.get(REFERENCE);
        String jsonModelBook = params.get("model");
        ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
        // The same "model" key holds a ModelBook here, decoded with ModelJsonDecoder, not a
        // WorkbenchModel.
        ModelBook modelBook = ModelJsonDecoder.decode(jsonModelBook);
        try {
            getWorkbenchDesignDomain().saveSchema(workbenchId, referenceMap, modelBook);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(Boolean.TRUE);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存gpt生成的原始的Schema
     *
     * @param params 参数
     * @return byte[]
     */
    public byte[] saveOriginalSchema(Map<String, String> params) {
        String workbenchId = params.get(WORKBENCH_ID);
        String jsonRef = params.get(REFERENCE);
        String jsonModelBook = params.get("model");
        ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
        ModelBook modelBook = ModelJsonDecoder.decode(jsonModelBook);
        try {
            // Takes the same inputs as saveSchema but stores them through saveGPTGenerateSchema.
            getWorkbenchDesignDomain().saveGPTGenerateSchema(workbenchId, referenceMap, modelBook);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(Boolean.TRUE);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 重置Schema ，并且返回最新的Schema
     *
     * @param params 参数
     * @return 最新的Schema
     */
    public byte[] resetSchema(Map<String, String> params) {
        String workbenchId = params.get(WORKBENCH_ID);
        String jsonRef = params.get(REFERENCE);
        ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
        try {
            VersionedModelBook schema = getWorkbenchDesignDomain().resetSchemaAndReload(workbenchId, referenceMap);
            // When the reset yields no schema, the response is still a success with a null
            // payload, not an error.
            ModelBook modelBook = null;
            if (schema != null) {
                modelBook = schema.getModelBook();
            }
            // Only the ModelBook is returned; the version data in VersionedModelBook is dropped.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(modelBook);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存或者更新标签集合
     *
     * @param params 参数
     */
    public byte[] pinTabBarList(Map<String, String> params) {
        try {
            // The "pinTabBarList" parameter is a JSON array, each element decoded as a
            // PinTabBarItemVO.
            List<PinTabBarItemVO> list = JsonUtil.decodeFromStringToList(params.get("pinTabBarList"), PinTabBarItemVO.class);
            getWorkbenchDomain().pinTabBarList(list);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载标签集合
     *
     * @param params 参数
     */
    public byte[] loadPinTabBarList(Map<String, String> params) {
        try {
            List<PinTabBarItemVO> list = getWorkbenchDomain().loadPinTabBarList();
            return ResponseUtil.output(new ResponseSuccessWrap(list));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 设置默认
     *
     * @param params 参数
     */
    public byte[] setDefaultWorkbench(Map<String, String> params) {
        try {
            WorkbenchVO vo = JsonUtil.decodeFromString(params.get("workbench"), WorkbenchVO.class);
            // Passes isDefault through as given, so the same call can both set and clear a
            // workbench's default status.
            getWorkbenchDomain().updateDefaultWorkbenchStatus(vo.getWorkbenchId(), vo.isDefault());
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 删除工作簿缩略图
     *
     * @param params 参数
     * @return 删除结果 true/false
     */
    public byte[] deleteWorkbenchThumbnail(Map<String, String> params) {
        try {
            String workbenchId = params.get(WORKBENCH_ID);
            // Only the workbench ID is sent; the success flag is true whenever the domain call
            // returns without throwing.
            getWorkbenchDomain().deleteWorkbenchThumbnail(workbenchId);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 更新工作簿缩略图
     *
     * @param params 参数
     * @return 更新结果 true/false
     */
    public byte[] updateWorkbenchThumbnail(Map<String, String> params) {
        try {
            String workbenchId = params.get(WORKBENCH_ID);
            String thumbnailFileName = params.get("thumbnailFileName");
            // thumbnailFileName is sent as given, with no check here for null or empty.
            getWorkbenchDomain().updateWorkbenchThumbnail(workbenchId, thumbnailFileName);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载特定的schema
     *
     * @param params 参数
     * @return byte[]
     */
    public byte[] loadSchemaByRefMapUid(Map<String, String> params) {
        // Reads the key "workbenchId", which differs in case from the WORKBENCH_ID constant
        // "workbenchID"; map lookups are case-sensitive, so callers of this handler must send that
        // exact key.
        String workbenchId = params.get("workbenchId");
        String refMapUid = params.get("refMapUid");
        try {
            VersionedModelBook schema = getWorkbenchDesignDomain().loadSchemaByRefMapUid(workbenchId, refMapUid);
            // As in resetSchema, a missing schema gives a success response with a null payload.
            ModelBook modelBook = null;
            if (schema != null) {
                modelBook = schema.getModelBook();
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(modelBook);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * check permission
     *
     * @param params 参数
     */
    public byte[] checkPermission(Map<String, String> params) {
        String bizId = params.get("bizId");
        try {
            // The answer is true whenever checkPermission returns normally; any exception it
            // throws is returned as an error response instead.
            getWorkbenchDomain().checkPermission(bizId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(Boolean.TRUE);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存或更新发布顺序
     *
     * @param params 参数
     * @return byte[]
     */
    public byte[] saveWorkbenchPublishOrder(Map<String, String> params) {
        try {
            // The "workbenchPublishOrders" parameter is a JSON array of WorkbenchPublishOrder,
            // saved as one list.
            List<WorkbenchPublishOrder> list = JsonUtil.decodeFromStringToList(params.get("workbenchPublishOrders"), WorkbenchPublishOrder.class);
            getWorkbenchDomain().saveWorkbenchPublishOrder(list);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(Boolean.TRUE);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

}
