/*
 * Sends the collected map of old to new publish ids to the main page card service, so home page
 * cards point at the newly published ids.
 */
package kd.bos.mservice.abi.preset;

import com.kingdee.abi.preset.domain.PresetManageDomain;
import com.kingdee.abi.util.LogUtil;

import kd.bos.servicehelper.portal.MainPageCardServiceHelper;

public class CosmicHomePageCardUpdater extends PresetManageDomain.CardIdCollectAndUpdater {
    @Override
    public void update(  ) {
        try {
            // A null or empty map means there is nothing to remap, so the card service is not
            // called at all.
            if (oldAndNewPublishIdMap == null || oldAndNewPublishIdMap.isEmpty()) {
                return;
            }
            MainPageCardServiceHelper.updateQingCardId(oldAndNewPublishIdMap);
        } catch (Exception e) {
            // Exceptions are logged here rather than rethrown, so a card update failure does not
            // stop the caller.
            LogUtil.error("update homepage card failed when preset card", e);
        }
    }
}
