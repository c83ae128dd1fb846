/*
 * Gives dashboard code access to app-menu publishing through an AppMenuManageDomain that a
 * registered IAppMenuManageDomainStrategy builds from the user context, transaction manager and DB
 * executor passed to the constructor. The domain is created on first use and then reused for the
 * helper's lifetime. One call lists an app menu's publish records, each paired with the
 * publisher's user name. The other returns the permission-filtered app-menu tree for the fixed
 * "square" value.
 */
package kd.bos.mservice.abi.dashboard.util;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.util.IntegratedHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.dashboard.AppmenuPublishInfoWithPersonName;
import kd.bos.mservice.abi.integration.bizstrategy.IAppMenuManageDomainStrategy;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;
import kd.bos.mservice.abi.publish.appmenu.exception.AppMenuException;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuBO;

public class AppMenuHelper {

    private IDBExecutor dbExecutor;
    private UserContext userContext;
    private ITransactionManagement tx;
    private AppMenuManageDomain appMenuManageDomain;
    private static final String SQUARE = "square";

    public AppMenuHelper(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor){
        this.dbExecutor = dbExecutor;
        this.tx = tx;
        this.userContext = userContext;
    }

    /**
     * Builds the domain only on the first call and caches it in the field, so every later call
     * shares that domain and the constructor's context; the strategy receives null as its last
     * argument.
     */
    private AppMenuManageDomain getAppMenuManageDomain(){
        if(appMenuManageDomain == null){
            IAppMenuManageDomainStrategy appMenuServiceStrategy = (IAppMenuManageDomainStrategy) CustomStrategyRegistrar.getStrategy(IAppMenuManageDomainStrategy.class);
            appMenuManageDomain = appMenuServiceStrategy.getAppMenuManageDomain(userContext, tx, dbExecutor, null);
        }
        return appMenuManageDomain;
    }

    /**
     * Wraps each publish record in order, so the result has the same size and order as the
     * domain's list; that list is read with size(), so it must not be null.
     */
    public List<AppmenuPublishInfoWithPersonName> getAppMenuPublish (String cloudId, String appId, String appMenuId, String orgId) throws AppMenuException, AbstractIntegratedException {
        List<PublishAppMenuBO> appMenuPublishs = getAppMenuManageDomain().getAppMenuPublish(cloudId, appId, appMenuId, orgId);
        List<AppmenuPublishInfoWithPersonName> appMenuWidthPersonNames = new ArrayList<>(appMenuPublishs.size());
        for (int i = 0; i < appMenuPublishs.size(); i++) {
            AppmenuPublishInfoWithPersonName appMenuWidthPersonName = new AppmenuPublishInfoWithPersonName();
            PublishAppMenuBO appmenu = appMenuPublishs.get(i);
            // get user name
            String userId = (String) appmenu.getFormParams().get("userId");
            String publishPersonName = IntegratedHelper.getUserName(userId);
            appMenuWidthPersonName.setPublishPersonName(publishPersonName);
            appMenuWidthPersonName.setPublishAppMenuBO(appmenu);
            appMenuWidthPersonNames.add(appMenuWidthPersonName);
            // Runs only after the user id was read and its name resolved. The record object
            // already added to the result keeps the "userId" key, now with a null value, so
            // callers get the name but not the id.
            appmenu.getFormParams().put("userId", null);
        }
        return appMenuWidthPersonNames;
    }

    public Map<String, Object> getAppMenuTreeIncludePermission() throws AppMenuException, AbstractIntegratedException {
        return getAppMenuManageDomain().getAppMenuTreeIncludePermission(SQUARE);
    }
}
