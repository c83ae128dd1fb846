/*
 * Supplies the map library loader with the shared DB executor and with a service prefix URL taken
 * from the domain context URL.
 */
package kd.bos.mservice.abi.map;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.map.mapload.AbstractMapLibraryLoader;
import com.kingdee.abi.publish.target.lapp.exception.GetServicePrefixUrlException;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.url.UrlService;

public class MapLibraryLoaderImpl extends AbstractMapLibraryLoader {
    protected IDBExecutor getDBExecutor() {
        return DBExecutorImpl.getInstance();
    }

    protected String getServicePrefixUrl() {
        String sParamPathPrefix = UrlService.getDomainContextUrl();
        if (sParamPathPrefix == null) {
            new GetServicePrefixUrlException("fail to get service prefix url");
        } else if (sParamPathPrefix.endsWith("/")) {
            sParamPathPrefix = sParamPathPrefix.substring(0, sParamPathPrefix.lastIndexOf('/'));
        }
        return sParamPathPrefix;
    }
}
