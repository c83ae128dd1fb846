/*
 * A font library service that uses the domain context URL as its path prefix and checks the
 * current user's font library management permission.
 */
package kd.bos.mservice.abi.fontlibrary.service;

import com.kingdee.abi.fontlibrary.service.AbstractFontLibService;
import com.kingdee.abi.util.IntegratedHelper;

import kd.bos.url.UrlService;

public class FontLibService extends AbstractFontLibService {
	@Override
	public String getPrefixPath() {
		return UrlService.getDomainContextUrl();
	}

	@Override
	protected boolean checkFontLibManagePermissionImpl() {
		return IntegratedHelper.checkFontLibPermission(this.userContext);
	}
}
