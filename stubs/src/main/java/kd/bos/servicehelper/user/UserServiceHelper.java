// Stand-in for the platform's user service: of the users asked for, only the request context's current user is known,
// with the properties id, name and fuid (its unique id, the system property abi.user.uid, by default the user id), and
// an avatar under images/avatar/ by the user's id (a full URL under the domain context URL, or a path); he is the one
// enabled user, and his info is his record of the user entity (see BusinessDataServiceHelper).
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

public class UserServiceHelper {
	public static List<Map<String, Object>> get(List<Long> userIds, String[] properties, String[] otherProperties) {
		RequestContext requestContext = RequestContext.get();
		Map<String, Object> known = new HashMap<>();
		known.put("id", requestContext.getCurrUserId());
		known.put("name", requestContext.getUserName());
		known.put("fuid", System.getProperty("abi.user.uid", requestContext.getUserId()));
		List<Map<String, Object>> users = new ArrayList<>();
		if (userIds.contains(requestContext.getCurrUserId())) {
			Map<String, Object> user = new HashMap<>();
			for (String property : properties) {
				user.put(property, known.get(property));
			}
			users.add(user);
		}
		return users;
	}

	public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean fullUrl) {
		long userId = RequestContext.get().getCurrUserId();
		Map<Long, String> paths = new HashMap<>();
		if (userIds.contains(userId)) {
			paths.put(userId, (fullUrl ? UrlService.getDomainContextUrl() : "/") + "images/avatar/" + userId + ".png");
		}
		return paths;
	}

	public static boolean isUserEnable(long userId) {
		return RequestContext.get().getCurrUserId() == userId;
	}

	public static Map<String, Object> getUserInfoByID(long userId) {
		DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
		return user == null ? new HashMap<>() : new HashMap<>(user.getValues());
	}
}
