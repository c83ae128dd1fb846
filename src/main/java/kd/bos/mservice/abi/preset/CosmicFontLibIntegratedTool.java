/*
 * Uses the domain context URL from UrlService as the font library tool's path prefix.
 */
package kd.bos.mservice.abi.preset;

import com.kingdee.abi.preset.domain.PresetManageDomain;

import kd.bos.url.UrlService;

public class CosmicFontLibIntegratedTool extends PresetManageDomain.AbstractFontLibIntegratedTool {
	
	@Override
	public String getPrefixPath() {
		return UrlService.getDomainContextUrl();
	}
}
