/*
 * Runs on export to add card-control data to a package. It takes the ids of the publish objects
 * being exported and loads the card-control references that point at them. For each reference
 * whose control is found in form metadata with a non-empty source, it stores the reference model
 * and, when the control has a custom schema, that schema's attributes, content file and outside
 * references. The results go into the package as one cardCtrl integration node. Any map id met on
 * a schema reference is also added to the package resources.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.namespace.NameSpace;
import com.kingdee.abi.common.ref.model.PathModel;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.imexport.exporter.pkg.domain.integration.IIntegrationCollect;
import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.imexport.model.SchemaInfo;
import com.kingdee.abi.imexport.model.SchemaObject;
import com.kingdee.abi.imexport.model.integration.IntegratedType;
import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;
import com.kingdee.abi.imexport.util.ImExportUtil;
import com.kingdee.abi.map.dao.MapManageDao;
import com.kingdee.abi.map.model.MapVO;
import com.kingdee.abi.schema.dao.SchemaManageDao;
import com.kingdee.abi.schema.model.SchemaBO;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.imexport.integration.cardctrl.model.CardCtrl;
import kd.bos.mservice.abi.imexport.integration.cardctrl.model.CardCtrls;
import kd.bos.mservice.abi.publish.card.cardctrl.CardCtrlBiztagHelper;
import kd.bos.mservice.abi.publish.card.cardctrl.CardCtrlDomain;
import kd.bos.mservice.abi.publish.card.cardctrl.FormMetaUtil;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlAP;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlRefPO;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardRefImExportModel;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class CardCtrlMetaCollector implements IIntegrationCollect {
    /**
     * Each call builds a new domain object on the shared database executor. The two nulls are
     * passed through unchanged.
     */
    private CardCtrlDomain getCardCtrlDomain() {
        return new CardCtrlDomain(null, null, DBExecutorImpl.getInstance());
    }

    private SchemaManageDao getSchemaDao() {
        return new SchemaManageDao(DBExecutorImpl.getInstance());
    }

    /**
     * The map DAO takes its executor through a setter rather than the constructor, so it is wired
     * here before being returned.
     */
    private MapManageDao getMapManageDao(){
        MapManageDao mapManageDao = new MapManageDao();
        mapManageDao.setDBExecutor(DBExecutorImpl.getInstance());
        return mapManageDao;
    }

    @Override
    public void collect(PackageMeta meta) {
        // The publish ids from the package are the keys used to find card-control references that
        // target these publish objects.
        List<AbstractPublishObject> publishObjs = meta.getPublishObjs();
        List<String> publishIds = new ArrayList<String>(publishObjs.size());
        for (AbstractPublishObject publishObj : publishObjs) {
            publishIds.add(publishObj.getPublishPO().getId());
        }
        try {
            List<CardCtrlRefPO> cardRefs = getCardCtrlDomain().loadRefByRefToIds(publishIds);
            List<CardCtrl> cardCtrlModels = new ArrayList<CardCtrl>(cardRefs.size());
            for (CardCtrlRefPO cardRef : cardRefs) {
                CardRefImExportModel refImExportModel = cardRef.toImExportModel();
                CardCtrlAP cardCtrlProp = FormMetaUtil.getCardCtrlPropFromMeta(refImExportModel.getFormId(), refImExportModel.getCtrlId());
                // References whose control is missing from the form metadata, or whose control has
                // an empty source, are dropped silently and never reach the package.
                if (cardCtrlProp != null&& StringUtils.isNotEmpty(cardCtrlProp.getQingSource())) {
                    CardCtrl cardCtrlModel = new CardCtrl();
                    cardCtrlModel.setCardCtrlRef(refImExportModel);
                    // The reference's modifier id is used as the schema creator when the custom
                    // schema is looked up.
                    SchemaObject schemaObj = getCustomSchema(cardCtrlProp, meta, refImExportModel, cardRef.getModifierId());
                    cardCtrlModel.setSchemaObj(schemaObj);
                    cardCtrlModels.add(cardCtrlModel);
                }
            }
            // The integration node is added only when at least one control survived the filter, so
            // a package with no usable card controls gets no cardCtrl node.
            if (!cardCtrlModels.isEmpty()) {
                CardCtrls cardCtrls = new CardCtrls();
                cardCtrls.setCardCtrls(cardCtrlModels);
                meta.addIntegration(IntegratedType.cardCtrl, cardCtrls);
            }
        } catch (Exception e) {
            LogUtil.error("collect card ctrl reference failed", e);
        }
    }

    /**
     * Returns null when the control has no custom schema or when no schema is stored for its
     * design-time biztag and the given creator. Otherwise it returns the first matching schema,
     * with its content written to an export temp file. Map references in that schema are rewritten
     * to carry a JSON path.
     */
    private SchemaObject getCustomSchema(CardCtrlAP cardCtrlProp, PackageMeta meta, CardRefImExportModel refImExportModel, String schemaCreatorId) throws AbstractIntegratedException, SQLException, IOException {
        if (cardCtrlProp.isCustomSchemaExist()) {
            String publishId = refImExportModel.getRefToId();
            String formId = refImExportModel.getFormId();
            String ctrlId = refImExportModel.getCtrlId();
            // The biztag is derived from the publish id, form id and control id. The importer
            // rebuilds it from the same three values, using the new publish id.
            String bizTag = CardCtrlBiztagHelper.getDesignTimeBiztag(publishId, formId, ctrlId);
            ArrayList<SchemaBO> schemaList = getSchemaDao().loadSchemaAttrs(bizTag, schemaCreatorId);
            if (schemaList.isEmpty())
                return null;
            // When several schemas match, only the first one in the DAO's order is exported.
            SchemaBO schemaBO = schemaList.get(0);
            SchemaObject schemaObj = new SchemaObject();
            SchemaInfo schemaInfo = new SchemaInfo();
            schemaInfo.setSchemaBO(schemaBO);
            byte[] schemaContent = getSchemaDao().loadSchemaContent(schemaBO.getfId());
            // Only the temp file name is kept in the package model. The importer later resolves
            // that name through its temp-file map.
            String schemaContentFileName = ImExportUtil.writeBytesToExportTempFile(schemaContent);
            schemaInfo.setSchemaContentFile(schemaContentFileName);
            schemaObj.setSchemaInfo(schemaInfo);
            List<OutsideReference> outSideRefList =
                    getSchemaDao().loadSchemaRef(schemaBO.getfId());
            // Outside references are attached only when the list is non-null and non-empty, so an
            // importer can see null here.
            if (outSideRefList != null && !outSideRefList.isEmpty()) {
                for(int j = 0; j < outSideRefList.size(); j++){
                    OutsideReference outsideReference = outSideRefList.get(j);
                    String mapId = outsideReference.getRefToId();
                    PathModel pathModel = new PathModel();
                    // For a reference with a map id, the namespace, group and name of the map are
                    // stored as a JSON path, which the importer can fall back on if the id cannot
                    // be remapped. The map id is recorded in resources even when the map itself is
                    // not found.
                    if(mapId != null){
                        MapVO mapVO = getMapManageDao().loadMapWithGroupName(mapId);
                        if(mapVO != null){
                            pathModel.setNameSpace(NameSpace.getNameSpace(mapVO.getNameSpace()).toPersistance());
                            pathModel.setGroupName(mapVO.getMapGroupName());
                            pathModel.setName(mapVO.getMapName());
                            outsideReference.setRefToFullPath(JsonUtil.encodeToString(pathModel));
                        }
                        meta.getResources().getMapIds().add(mapId);
                    }else{
                        // A reference with no map id keeps its full path untouched if that path
                        // already decodes as a JSON path model.
                        try {
                            JsonUtil.decodeFromString(outsideReference.getRefToFullPath(), PathModel.class);
                        }
                        catch (Exception e) {
                            // not JSON: treat as "namespace/group/name" and convert it to a JSON path
                            String[] path = StringUtils.split(outsideReference.getRefToFullPath(), '/');
                            // For example, "ns/grp/name" becomes namespace "ns", group "grp" and
                            // name "name". Parts after the third are ignored, and a path with
                            // fewer than three parts is left as it was.
                            if(path != null && path.length >= 3){
                                pathModel.setNameSpace(path[0]);
                                pathModel.setGroupName(path[1]);
                                pathModel.setName(path[2]);
                                outsideReference.setRefToFullPath(JsonUtil.encodeToString(pathModel));
                            }
                        }
                    }
                }
                schemaObj.setOutSideRefs(outSideRefList);
            }
            return schemaObj;
        }
        return null;
    }
}
