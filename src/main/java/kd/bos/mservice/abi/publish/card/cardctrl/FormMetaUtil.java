/*
 * Reads a form's design metadata and extracts one card control's properties from its XML.
 * getCardCtrlPropFromMeta loads the design meta by form id and parses its data XML as UTF-8. It
 * collects every QingAnalysisCardAp element below Items, at any depth, and returns the properties
 * of the first one whose Id text equals ctrlId. It returns null when no control matches or when a
 * KDException is raised; XML and IO errors propagate to the caller.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.exception.KDException;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlAP;

public class FormMetaUtil {

	public static CardCtrlAP getCardCtrlPropFromMeta(String formId, String ctrlId)
			throws XmlParsingException, IOException {
		ByteArrayInputStream in = null;
		try {
			// The form id is read as a DesignFormMeta entity; the third argument is passed as
			// false.
			DesignMeta designMeta = (DesignMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignFormMeta.class), false);
			String xmlStr = designMeta.getDataXml();
			in = new ByteArrayInputStream(xmlStr.getBytes(Charset.forName("UTF-8")));
			IXmlElement root = XmlUtil.loadRootElement(in);

			IXmlElement items = root.getChild("Items");
			List<IXmlElement> cardCtrls =  searchAllChildrenElementByName(items, "QingAnalysisCardAp");

			for(IXmlElement cardCtrl: cardCtrls) {
				// Each matched card element is expected to carry an Id child, and ctrlId must be
				// non-null for the comparison below.
				IXmlElement idElement = cardCtrl.getChild("Id");
				String id = idElement.getText();
				if(ctrlId.equals(id)) {
					CardCtrlAP cardCtrlAP = new CardCtrlAP();
					IXmlElement qingSourceElement = cardCtrl.getChild("QingCardSource");
					if(qingSourceElement != null) {
						// A missing element leaves the property at the default CardCtrlAP gives
						// it.
						cardCtrlAP.setQingSource(qingSourceElement.getText());
					}
					IXmlElement customSchemaExistElement =  cardCtrl.getChild("QingCustomSchema");
					if(customSchemaExistElement != null) {
						// parseBoolean yields true only for "true" in any letter case; any other
						// text, such as "1", yields false.
						cardCtrlAP.setCustomSchemaExist(Boolean.parseBoolean(customSchemaExistElement.getText()));
					}

					return cardCtrlAP;
				}
			}
		} catch (KDException e){
			LogUtil.error("get card ctrl in meta failed", e);
		} finally {
			// The stream is closed on every path: match, no match or exception.
			CloseUtil.close(in);
		}

		return null;
	}

	/**
	 * A breadth-first search over root's descendants that never tests root itself. Matches come
	 * level by level, so a match two levels down precedes one three levels down. Example: Items >
	 * Group > QingAnalysisCardAp is found at depth two.
	 */
	private static List<IXmlElement> searchAllChildrenElementByName(IXmlElement root, final  String name) {
		List<IXmlElement> result = new ArrayList<>(8);
		if(!root.hasChildren()) {
			return result;
		}

		Queue<IXmlElement> queue = new ArrayDeque<>(root.getChildren());

		while (!queue.isEmpty()) {
			IXmlElement element = queue.poll();
			if(element.getName().equals(name)) {
				result.add(element);
			}

			if(element.hasChildren()) {
				queue.addAll(element.getChildren());
			}
		}

		return result;
	}
}
