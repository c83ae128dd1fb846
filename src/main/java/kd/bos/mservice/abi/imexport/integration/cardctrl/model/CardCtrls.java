/*
 * Groups card control entries for import and export. fromXml rebuilds CardCtrl objects from a
 * CardCtrls element, toXml writes them back, and exportFile streams each entry's schema into a
 * zip. The list field is the only shared state. It stays null until setCardCtrls is called or
 * fromXml finds a CardCtrls child, and until then getCardCtrls returns an empty list.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.imexport.model.Integration;
import com.kingdee.abi.imexport.model.SchemaObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlRefType;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardRefImExportModel;

/**
 * 卡片控件集成节点信息
 *
 */
public class CardCtrls extends Integration.AbstractIntegratedSubNode {

    private List<CardCtrl> cardCtrlModels;

    /********************************
     * property getter/setter methods
     ********************************/
    public List<CardCtrl> getCardCtrls() {
        // A null field is returned as Collections.emptyList(), which rejects add, so new entries
        // must be stored through setCardCtrls.
        if (cardCtrlModels == null) {
            return Collections.emptyList();
        }
        return cardCtrlModels;
    }

    public void setCardCtrls(List<CardCtrl> cardCtrls) {
        this.cardCtrlModels = cardCtrls;
    }

    /**
     * 转化到xml方法
     */
    public IXmlElement toXml() {
        // With no entries the result is null rather than an empty CardCtrls node, so a null result
        // means there is nothing to write.
        if (cardCtrlModels == null || cardCtrlModels.isEmpty()) {
            return null;
        }

        IXmlElement root = XmlUtil.createNode("CardCtrls");
        for (CardCtrl cardCtrl : cardCtrlModels) {
            root.addChild(cardCtrl.toXml());
        }
        return root;
    }

    /**
     * Entries without a schema are skipped, and the same zip stream is handed to each schema's own
     * exportFile in list order.
     */
    public void exportFile(ZipOutputStream zos) throws IOException {
        if (cardCtrlModels == null || cardCtrlModels.isEmpty()) {
            return;
        }
        for (CardCtrl cardctrl : cardCtrlModels) {
            SchemaObject schemaObj = cardctrl.getSchemaObj();
            if (schemaObj != null) {
                schemaObj.exportFile(zos);
            }
        }
    }

    /**
     * Expects the parent of the CardCtrls element; if that child is missing, the current list is
     * kept. Otherwise the list is replaced, not appended to, and type and version are used only
     * for schema parsing.
     */
    public void fromXml(IXmlElement xml, String type, String version) {
        IXmlElement root = xml.getChild("CardCtrls");
        if (root == null) return;

        cardCtrlModels = new ArrayList<>(10);
        List<IXmlElement> children = root.searchChildren("CardCtrl");
        for (IXmlElement child : children) {
            CardCtrl cardCtrl = new CardCtrl();
            CardRefImExportModel refModel = getRefFromXml(child);
            cardCtrl.setCardCtrlRef(refModel);
            cardCtrl.setSchemaObj(getSchemaObjFromXml(child, type, version));
            cardCtrlModels.add(cardCtrl);
        }
    }

    /**
     * 从cardCtrlElement中获取到CardCtrlRef
     */
    public CardRefImExportModel getRefFromXml(IXmlElement cardCtrlElement) {
        // Every CardCtrl element must contain a CardCtrlRef child, or refElement is null and the
        // next line throws. refType must be an integer string, or Integer.parseInt throws
        // NumberFormatException; for example "2" is mapped through fromPersistent(2).
        CardRefImExportModel imExportModel = new CardRefImExportModel();

        IXmlElement refElement = cardCtrlElement.getChild("CardCtrlRef");
        imExportModel.setId(refElement.getAttribute("id"));
        imExportModel.setFormId(refElement.getAttribute("formId"));
        imExportModel.setRefToId(refElement.getAttribute("refToId"));
        imExportModel.setCtrlId(refElement.getAttribute("ctrlId"));
        imExportModel.setRefType(CardCtrlRefType.fromPersistent(Integer.parseInt(refElement.getAttribute("refType"))));

        return imExportModel;
    }

    /**
     * 从cardCtrlElement中读取到SchemaObject
     */
    public SchemaObject getSchemaObjFromXml(IXmlElement cardCtrlElement, String type, String version) {
        // Schema is optional: a missing child gives null, which both toXml and exportFile skip.
        IXmlElement schemaElement = cardCtrlElement.getChild("Schema");
        if (schemaElement != null) {
            SchemaObject schemaObj = new SchemaObject();
            schemaObj.fromXml(schemaElement, type, version);
            return schemaObj;
        }
        return null;
    }
}
