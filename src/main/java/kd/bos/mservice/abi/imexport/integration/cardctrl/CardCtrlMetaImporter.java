/*
 * Runs on import to recreate card-control references and their custom schemas from a package. It
 * reads the cardCtrl integration node and rewrites each reference's publish id through the import
 * id map. It then hands only the references whose publish object was imported to the card-control
 * domain. For each reference the domain reports as imported, it imports the matching control's
 * schema. This import resolves the schema's code and map outside references, fixes them inside the
 * model book and saves the schema under a biztag built from the new publish id. All work uses the
 * caller's executor and opens no transaction of its own.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.namespace.NameSpace;
import com.kingdee.abi.common.ref.model.PathModel;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.imexport.importer.pkg.integration.IIntegrationImport;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;
import com.kingdee.abi.imexport.importer.pkg.source.CodeImporter;
import com.kingdee.abi.imexport.importer.pkg.source.MapImporter;
import com.kingdee.abi.imexport.model.Integration;
import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.imexport.model.SchemaInfo;
import com.kingdee.abi.imexport.model.SchemaObject;
import com.kingdee.abi.imexport.model.integration.IntegratedType;
import com.kingdee.abi.map.domain.MapManageDomain;
import com.kingdee.abi.map.exception.MapException;
import com.kingdee.abi.map.imexport.model.ExportMapModel;
import com.kingdee.abi.schema.domain.SchemaDomain;
import com.kingdee.abi.schema.model.SchemaAttrVO;
import com.kingdee.abi.schema.model.SchemaBO;
import com.kingdee.abi.schema.model.SchemaVO;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.ModelBookUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.imexport.integration.cardctrl.model.CardCtrl;
import kd.bos.mservice.abi.imexport.integration.cardctrl.model.CardCtrls;
import kd.bos.mservice.abi.publish.card.cardctrl.CardCtrlBiztagHelper;
import kd.bos.mservice.abi.publish.card.cardctrl.CardCtrlDomain;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardRefImExportModel;

public class CardCtrlMetaImporter implements IIntegrationImport {
    @Override
    public void importIntegrationWithoutTx(UserContext userContext, IDBExecutor dbExecutor, ImportParamModel importParamModel) {
        PackageMeta meta = importParamModel.getPackageMeta();
        Map<String, String> importedIds = importParamModel.getImportIds();
        // A package exported without any usable card controls has no such node, so nothing is
        // done.
        Integration.AbstractIntegratedSubNode subNode = meta.getIntegration(IntegratedType.cardCtrl);
        if (subNode == null) {
            return;
        }
        CardCtrls cardCtrls = (CardCtrls) subNode;
        List<CardCtrl> cardCtrlModels = cardCtrls.getCardCtrls();
        List<CardRefImExportModel> modelsWithNewPubId = new ArrayList<CardRefImExportModel>();
        for (CardCtrl cardCtrlModel : cardCtrlModels) {
            CardRefImExportModel imExportModel = cardCtrlModel.getCardCtrlRef();
            String oldPubId = imExportModel.getRefToId();
            // The import id map goes from ids in the package to ids in this system. A missing or
            // empty entry means the publish object was not imported, and that reference is
            // skipped.
            String newPubId = importedIds.get(oldPubId);
            if (StringUtils.isNotEmpty(newPubId)) {
                // This changes the same model object that the CardCtrl entry holds, so
                // generateBizTag later sees the new publish id.
                imExportModel.setRefToId(newPubId);
                modelsWithNewPubId.add(imExportModel);
            }
        }
        try {
            List<CardRefImExportModel> successImportModels = CardCtrlDomain.importCardCtrlRef(userContext, dbExecutor, modelsWithNewPubId);
            // Schemas are imported only after the references, and only for the references the
            // domain call returned.
            importCardCtrlCustomSchemaWithoutTx(cardCtrlModels, successImportModels, importParamModel, userContext, dbExecutor);
        } catch (Exception e) {
            LogUtil.error("import card ctrl ref failed", e);
        }
    }

    /**
     * Matching is by control id alone. For each imported reference, the first card-control model
     * in package order with the same control id has its schema imported, and the break stops a
     * second schema from being saved for that reference.
     */
    private void importCardCtrlCustomSchemaWithoutTx(List<CardCtrl> cardCtrlModels, List<CardRefImExportModel> successImportModels, ImportParamModel importParamModel, UserContext userContext, IDBExecutor dbExecutor) throws AbstractException, SQLException, XmlParsingException, IOException {
        for (CardRefImExportModel successImExportModel : successImportModels) {
            for (CardCtrl cardCtrlModel : cardCtrlModels) {
                if (successImExportModel.getCtrlId().equals(cardCtrlModel.getCardCtrlRef().getCtrlId())) {
                    cardCtrlModel.getCardCtrlRef().getCtrlId();
                    importSchemaWithoutTx(importParamModel, cardCtrlModel, userContext, dbExecutor);
                    break;
                }
            }
        }
    }

    /**
     * Does nothing when the control was exported without a custom schema.
     */
    private void importSchemaWithoutTx(ImportParamModel importParamModel, CardCtrl cardCtrlModel, UserContext userContext, IDBExecutor dbExecutor) throws AbstractException, SQLException, XmlParsingException, IOException {
        SchemaObject schemaObj =  cardCtrlModel.getSchemaObj();
        if(schemaObj == null){
            return;
        }
        Map<String, String> tempFile = importParamModel.getTempFile();
        Map<String, String> importIds = importParamModel.getImportIds();
        SchemaInfo schemaInfo = schemaObj.getSchemaInfo();
        SchemaBO schemaBO = schemaInfo.getSchemaBO();
        // The exported content file name is looked up in the temp-file map to find the uploaded
        // copy, which is then parsed into a model book.
        ModelBook modelBook = ModelBookUtil.fromFile(TempFileType.UPLOAD, tempFile.get(schemaInfo.getSchemaContentFile()));
        List<OutsideReference> outSideRefs = schemaObj.getOutSideRefs();
        String spaceId = importParamModel.getSpaceId();
        if (outSideRefs != null && !outSideRefs.isEmpty()) {
            CodeImporter codeImporter = new CodeImporter(userContext, dbExecutor, null);
            MapImporter mapImporter = createMapImporter(userContext, dbExecutor);
            MapManageDomain mapManageDomain = createMapManageDomain(userContext, dbExecutor);
            for (OutsideReference outsideReference : outSideRefs) {
                // Only references typed exactly "Code" go to the code importer. Every other type
                // is handled as a map reference.
                if ("Code".equals(outsideReference.getRefType())) {
                    codeImporter.importOutSideReference(importIds, importParamModel, outsideReference);
                } else {
                    importMapOutsideReference(importIds, importParamModel, outsideReference, mapImporter, mapManageDomain);
                }
            }
            // The model book is fixed only after every reference has been resolved, so it sees the
            // final ids, or null ids for unresolved maps.
            modelBook.fixReferences(outSideRefs);
        }
        // Only the default flag, name, type, source and sequence are copied. Owner, space and
        // biztag come from the importing context instead of the package.
        SchemaAttrVO schemaAttr = new SchemaAttrVO();
        schemaAttr.setIsDefault(schemaBO.IsDefault());
        schemaAttr.setSchemaName(schemaBO.getSchemaName());
        schemaAttr.setSchemaType(schemaBO.getSchemaType());
        schemaAttr.setSource(schemaBO.getSource());
        schemaAttr.setSeq(schemaBO.getSeq());
        SchemaVO vo = new SchemaVO();
        vo.setSchemaContent(modelBook);
        vo.setSchemaAttr(schemaAttr);
        SchemaDomain schemaDomain = createSchemaDomain(dbExecutor);
        schemaDomain.saveSchemaWithoutTx(generateBizTag(cardCtrlModel.getCardCtrlRef()), spaceId, userContext.getUserId(), vo);
    }

    /**
     * Resolves a map reference in order. First it uses a map already imported in this run, then it
     * imports the map from the package by its old id, and last it finds an existing map by the
     * stored namespace, group and name. When all of these fail, the id is set to null.
     */
    private void importMapOutsideReference(Map<String, String> importIds, ImportParamModel importParamModel, OutsideReference outsideReference, MapImporter mapImporter, MapManageDomain mapManageDomain) throws AbstractIntegratedException, SQLException, MapException {
        // The type is forced to "Map", so any reference that was not "Code" ends up as a map
        // reference.
        outsideReference.setRefType("Map");
        String oldMapId = outsideReference.getRefToId();
        String newMapId = null;
        if (importIds.get(oldMapId) != null) {
            newMapId = importIds.get(oldMapId);
        } else if (oldMapId != null) {
            // If the package holds no such map, the import returns null and the path fallback
            // below is tried.
            newMapId = mapImporter.doImportWithoutTx(importParamModel, oldMapId);
        }
        if (newMapId != null) {
            outsideReference.setRefToFullPath(null);
            outsideReference.setRefToId(newMapId);
            // The new id is recorded so that later references to the same old map id in this
            // import reuse it instead of importing the map again.
            importIds.put(oldMapId, newMapId);
        } else {
            String mapFullPath = outsideReference.getRefToFullPath();
            if (StringUtils.isNotEmpty(mapFullPath)) {
                PathModel pathModel = (PathModel) JsonUtil.decodeFromString(mapFullPath, PathModel.class);
                if (pathModel != null) {
                    // The stored namespace string, written on export from toPersistance(), has to
                    // be accepted by NameSpace.valueOf here before it is turned into the code used
                    // for the lookup.
                    String nameSpace = NameSpace.valueOf(pathModel.getNameSpace()).getCode();
                    ExportMapModel exportMapModel = mapManageDomain.loadMapByNameAndGroupName(pathModel.getGroupName(), pathModel.getName(), nameSpace);
                    if (exportMapModel != null) {
                        outsideReference.setRefToFullPath(null);
                        outsideReference.setRefToId(exportMapModel.getMapId());
                    } else {
                        // An unresolved map keeps its full path but loses its id.
                        outsideReference.setRefToId(null);
                    }
                } else {
                    outsideReference.setRefToId(null);
                }
            } else {
                outsideReference.setRefToId(null);
            }
        }
    }

    /**
     * Builds a new importer for each schema, bound to the caller's executor and user, so maps are
     * written through the same connection as the schema.
     */
    private MapImporter createMapImporter(UserContext userContext, IDBExecutor dbExecutor) {
        MapImporter mapImporter = new MapImporter();
        mapImporter.setDBExecutor(dbExecutor);
        mapImporter.setUserContext(userContext);
        return mapImporter;
    }

    private MapManageDomain createMapManageDomain(UserContext userContext, IDBExecutor dbExecutor) {
        MapManageDomain mapManageDomain = new MapManageDomain();
        mapManageDomain.setDBExecutor(dbExecutor);
        mapManageDomain.setUserContext(userContext);
        return mapManageDomain;
    }

    /**
     * The schema domain needs only the executor. The user id is passed to it directly when the
     * schema is saved.
     */
    private SchemaDomain createSchemaDomain(IDBExecutor dbExecutor) {
        SchemaDomain schemaDomain = new SchemaDomain();
        schemaDomain.setDBExecutor(dbExecutor);
        return schemaDomain;
    }

    /**
     * The reference's publish id has already been replaced with the imported id, so the schema is
     * saved under the new publish object's biztag.
     */
    private String generateBizTag(CardRefImExportModel cardRefImExportModel) {
        return CardCtrlBiztagHelper.getDesignTimeBiztag(cardRefImExportModel.getRefToId(), cardRefImExportModel.getFormId(), cardRefImExportModel.getCtrlId());
    }
}
