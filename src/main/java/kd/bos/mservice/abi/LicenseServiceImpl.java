/*
 * Exposes licence checks that each get a checker from LicenseCheckerUtil and delegate to it,
 * returning its result unchanged. Loading the class triggers the shared initialization. The
 * publish and push checks set the current user context first, and the general check first
 * refreshes the licence size for the account.
 */
package kd.bos.mservice.abi;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.common.security.QingLicenseHelper;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

/**
 * 许可服务类的接口实现，主要的接口实现
 */
public class LicenseServiceImpl {
    
	static {
		// Runs once, when the class is loaded, so initialization is done before any check method
		// can run.
		InitializeHelper.initializeOnStart();
	}
	
    /**
     * Returns a new context on each call; subclasses can override it to supply a different
     * context.
     */
    protected UserContext getUserContext() {
        return new IntegratedUserContext();
    }

    public int checkLicence() {
        // The stored licence size is refreshed for the current account before the checker runs.
        QingLicenseHelper.updateLicenseSize(getUserContext().getAccountId());
        ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
        return licenceCheckStrategy.checkLicence();
    }

    public   int checkEmbeddedLicence(String billFormId, String pageId, String ctrlKey) {
        ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
        return licenceCheckStrategy.checkEmbeddedLicence(billFormId, pageId, ctrlKey);
    }
    
	public LicenseCheckResult checkLicenseForPublish(String publishId) {
        // Makes a fresh context current before delegating, so code that reads
        // UserContext.getCurrent during the check sees it.
        UserContext.setCurrent(getUserContext());

		ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
		return licenceCheckStrategy.checkLicenseForPublish(publishId);
	}
	
	public LicenseCheckResult checkLicenseForPush(String pushTarget, String configId) {
        UserContext.setCurrent(getUserContext());

		ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
		return licenceCheckStrategy.checkLicenseForPush(pushTarget, configId);
	}

    public int checkEmbeddedLicence(String billFormId, String ctrlPlugin) {
        ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
        return licenceCheckStrategy.checkEmbeddedLicence(billFormId, ctrlPlugin);
    }

    public int checkQingGPTLicence() {
        ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
        return licenceCheckStrategy.checkQingGPTLicense();
    }

}
