/*
 * Rebuilds the card-control integration node while a package's XML is parsed: a new CardCtrls
 * reads its own content from the element, with the section's type and version passed through.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.imexport.model.Integration;
import com.kingdee.abi.imexport.model.integration.IntegratedXmlHelper;

import kd.bos.mservice.abi.imexport.integration.cardctrl.model.CardCtrls;

public class CardCtrlXmlHelper implements IntegratedXmlHelper.IGetIntegrationFromXml {
    @Override
    public Integration.AbstractIntegratedSubNode fromXml(IXmlElement xml, String type, String version) {
        CardCtrls cardCtrls = new CardCtrls();
        cardCtrls.fromXml(xml, type, version);
        return cardCtrls;
    }
}
