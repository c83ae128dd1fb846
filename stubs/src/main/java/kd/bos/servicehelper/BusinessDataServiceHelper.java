// Stand-in for the platform's business data service: of the user entity only the current user is known; its name is
// the request's user name, and any other field is the setting abi.user.<field> (empty when not set).
package kd.bos.servicehelper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
	public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
		RequestContext requestContext = RequestContext.get();
		if (!"bos_user".equals(entityName) || !requestContext.getUserId().equals(String.valueOf(pk))) {
			return null;
		}
		DynamicObject user = new DynamicObject();
		for (String property : selectProperties.split(",")) {
			String name = property.trim();
			user.set(name, "name".equals(name) ? requestContext.getUserName() : System.getProperty("abi.user." + name, ""));
		}
		return user;
	}
}
