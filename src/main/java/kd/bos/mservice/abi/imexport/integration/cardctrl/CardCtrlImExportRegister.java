/*
 * Registers the card-control integration with the import/export framework: a single static call
 * puts the export collector, the importer and the XML reader under the same cardCtrl type key, so
 * each stage finds its handler by that key.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl;

import com.kingdee.abi.imexport.exporter.pkg.domain.integration.IntegrationCollectHelper;
import com.kingdee.abi.imexport.importer.pkg.integration.IntegrationImportHelper;
import com.kingdee.abi.imexport.model.integration.IntegratedType;
import com.kingdee.abi.imexport.model.integration.IntegratedXmlHelper;

public class CardCtrlImExportRegister {
    private CardCtrlImExportRegister() { }

    public static void regist() {
        IntegrationCollectHelper.regist(IntegratedType.cardCtrl, new CardCtrlMetaCollector());
        IntegrationImportHelper.regist(IntegratedType.cardCtrl, new CardCtrlMetaImporter());
        IntegratedXmlHelper.regist(IntegratedType.cardCtrl, new CardCtrlXmlHelper());
    }
}
