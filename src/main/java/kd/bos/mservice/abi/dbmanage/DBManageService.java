/*
 * Fills the database-management hooks: the permission check, an initial check of an OpenAPI data
 * source, and a license flag. The check decodes the JSON "source" parameter into a source model
 * and builds the OpenAPI domain object for it. It then runs that object's initial check for the
 * current user and returns the result, wrapped as a success response, as bytes.
 */
package kd.bos.mservice.abi.dbmanage;

import com.kingdee.abi.data.domain.source.api.AbstractOpenAPISourceDomain;
import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.exception.api.OpenAPIException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.ModelDecoder;
import com.kingdee.abi.dbmanage.AbstractDBManageService;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.IntegratedHelper;

import java.util.Map;

import kd.bos.mservice.abi.common.security.QingLicenseHelper;

public class DBManageService extends AbstractDBManageService {

	@Override
	protected boolean checkDBManagePermImpl(Map<String, String> params) {
		// Starts as false, so any exception from the permission check is reported as no
		// permission.
		boolean hasDBManagePerm = false;
		try {
			hasDBManagePerm = IntegratedHelper.checkDBManagePermission(userContext);
		} catch (Exception e) {
			
		}
		return hasDBManagePerm;
	}

	@Override
	protected byte[] openAPIInitialCheck(Map<String, String> params) throws OpenAPIException, UnSupportDataSourceException {
		String jsonSource = params.get("source");
        AbstractSource source = ModelDecoder.decode(jsonSource, AbstractSource.class);
		AbstractOpenAPISourceDomain openAPISourceDomain = AbstractOpenAPISourceDomain.newInstance(source);
		String result = openAPISourceDomain.openAPIInitialCheck(this.userContext, source);
        ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
        return ResponseUtil.output(wrap);
	}
	
	@Override
	protected boolean isCosmicK3CloudFormalProduct() {
		// Passes the license helper's answer straight through.
		return QingLicenseHelper.isCosmicK3CloudFormalProduct();
	}
}
