// Stand-in for the engine's OpenAPI source domain: the initial check validates the source's URL, without calling it.
package com.kingdee.abi.data.domain.source.api;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.exception.api.OpenAPIException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.source.OpenAPISource;

public abstract class AbstractOpenAPISourceDomain {
	public static AbstractOpenAPISourceDomain newInstance(AbstractSource source) throws UnSupportDataSourceException {
		if (!(source instanceof OpenAPISource)) {
			throw new UnSupportDataSourceException("unsupported OpenAPI source type: " + source.getType());
		}
		return new AbstractOpenAPISourceDomain() {
		};
	}

	public String openAPIInitialCheck(UserContext userContext, AbstractSource source) throws OpenAPIException {
		String url = ((OpenAPISource) source).getUrl();
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			throw new OpenAPIException("invalid OpenAPI url: " + url);
		}
		JSONObject result = new JSONObject(true);
		result.put("name", source.getName());
		result.put("url", url);
		return result.toJSONString();
	}
}
