/*
 * Holds one card control reference with its optional schema and turns them into a CardCtrl XML
 * node. CardCtrls creates these when it reads XML and calls toXml on each one when it writes XML.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.imexport.model.SchemaObject;

import kd.bos.mservice.abi.publish.card.cardctrl.model.CardRefImExportModel;

/**
 * 卡片控件引用实体类
 *
 */
public class CardCtrl {
    private CardRefImExportModel cardCtrlRef;
    private SchemaObject schemaObj;

    /********************************
     * property getter/setter methods
     ********************************/
    public CardRefImExportModel getCardCtrlRef() {
        return cardCtrlRef;
    }

    public void setCardCtrlRef(CardRefImExportModel cardCtrlRef) {
        this.cardCtrlRef = cardCtrlRef;
    }

    public SchemaObject getSchemaObj() {
        return schemaObj;
    }

    public void setSchemaObj(SchemaObject schemaObj) {
        this.schemaObj = schemaObj;
    }


    /**
     * 转换到xml
     */
    public IXmlElement toXml() {
        IXmlElement ctrlElement = XmlUtil.createNode("CardCtrl");
        if (cardCtrlRef != null) {
            ctrlElement.addChild(cardCtrlRef.toXml());
        }
        if (schemaObj != null) {
            ctrlElement.addChild(schemaObj.toXml());
        }
        return ctrlElement;
    }
}
