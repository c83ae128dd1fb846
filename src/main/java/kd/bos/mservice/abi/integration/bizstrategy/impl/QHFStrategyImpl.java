/*
 * Fills an import/export Environment with product, client, server, user-context and account
 * details. The version comes from BehaviorService, the serial number from the licence "productNo",
 * and browser and client OS from the user agent. Server OS comes from system properties, system
 * variables from the context, and the account name from a lookup by account and tenant.
 * assignProductValue repeats only the product part.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.systemvar.SystemVarType;
import com.kingdee.abi.imexport.model.Environment;
import com.kingdee.abi.imexport.strategy.IQHFStrategy;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.util.UserAgentUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.mservice.abi.common.behavior.BehaviorService;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 功能描述：QHF策略
 */
public class QHFStrategyImpl implements IQHFStrategy {

    private static final String           ID            = IQHFStrategy.class.getName();

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void assignEnvironmentValue(Environment environment, UserContext ctx) {
        environment.getProduct().setVersion(BehaviorService.getQingVersion());
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        String serialNo = productInfo.get("productNo");
        environment.getProduct().setSerialNo(serialNo);
        environment.getProduct().setName(BehaviorService.BEHAVIOR_PRODUCT_NAME);
        String userAgent = ctx.getUserAgent();
        String browserInfo = UserAgentUtil.getBrowser(userAgent);
        // The browser string is read as "name-version". For example, "Chrome-120" gives Chrome and
        // 120, and any later dash-separated parts are ignored. With fewer than two parts, both
        // fields hold the raw user agent.
        String[] browserParams = browserInfo.split("-");
        if (browserParams.length >= 2) {
            environment.getClient().setBrowser(browserParams[0]);
            environment.getClient().setBrowserVersion(browserParams[1]);
        } else {
            environment.getClient().setBrowser("UnKnown, More-Info: " + userAgent);
            environment.getClient().setBrowserVersion("UnKnown, More-Info: " + userAgent);
        }
        environment.getClient().setClientOS(UserAgentUtil.getOperatingSystem(userAgent));
        environment.getServer().setServerOS(SystemPropertyUtil.getString("os.name"));
        environment.getServer().setServerOSVersion(SystemPropertyUtil.getString("os.version"));
        
        Map<String, String> systemVars = new HashMap<String, String>(16);
        Set<SystemVarType> systemVarTypes = ctx.getSupportedSystemVarTypes();
        // One entry per supported type, keyed by its enum constant name.
        for(SystemVarType systemVarType : systemVarTypes) {
            systemVars.put(systemVarType.name(), ctx.getSystemVarStringValue(systemVarType));
        }
        environment.getUserContext().setSystemVars(systemVars);
        
        environment.getAccount().setId(ctx.getAccountId());
        // The account name lookup needs both the account id and the tenant id from the context.
        Account account = AccountUtils.getCorrectAccount(ctx.getAccountId(), ctx.getTenantId());
        environment.getAccount().setName(account.getAccountName());
    }

    @Override
    public void assignProductValue(Environment environment) {
        Environment.Product product = environment.getProduct();
        product.setVersion(BehaviorService.getQingVersion());
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        String serialNo = productInfo.get("productNo");
        product.setSerialNo(serialNo);
        product.setName(BehaviorService.BEHAVIOR_PRODUCT_NAME);
    }

    @Override
    public String getProductName(String productName) {
        // The argument is ignored, and the same constant is always returned.
        return BehaviorService.BEHAVIOR_PRODUCT_NAME;
    }
}
