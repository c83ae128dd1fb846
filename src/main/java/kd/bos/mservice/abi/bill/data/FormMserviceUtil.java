/*
 * Static helpers that call the "FormService" business service of a given app through
 * DispatchServiceHelper and cast each result to the type the method returns. invokeFormService
 * wraps any exception in a FormAPICallException that names the method and the app.
 * getAppIdByPageId makes no remote call and reads the app id from the current session's view of
 * the page.
 */
package kd.bos.mservice.abi.bill.data;

import kd.bos.entity.qing.model.Template;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 调用单据所在应用的表单服务
 */
public class FormMserviceUtil {

	// 按单据查所在应用时调用平台应用的表单服务
	private static final String BOS_APP_ID = "bos";

	public static String getAppId(String bizTag) throws FormAPICallException {
		// The app that owns a bill is looked up through the platform app's own form service.
		return (String) invokeFormService(BOS_APP_ID, "getAppId", bizTag);
	}

	/**
	 * 列表页面当前的过滤条件
	 */
	public static String getFilterParameter(String appId, String pageId, String ctrlKey) throws FormAPICallException {
		return (String) invokeFormService(appId, "getFilterParameter", pageId, ctrlKey);
	}

	/**
	 * 按过滤条件打开单据所在应用的页面，返回页面ID
	 */
	public static String getPageId(String appId, String filterParameter) throws FormAPICallException {
		return (String) invokeFormService(appId, "getPageId", filterParameter);
	}

	/**
	 * 页面上轻分析视图的报表模板
	 */
	public static Template getTemplate(String appId, String pageId, String ctrlKey) throws FormAPICallException {
		return (Template) invokeFormService(appId, "getTemplate", pageId, ctrlKey);
	}

	public static String getAppIdByPageId(String pageId) {
		// Local lookup through the current session's view, without the view's plugins.
		return SessionManager.getCurrent().getViewNoPlugin(pageId).getFormShowParameter().getAppId();
	}

	public static Object invokeFormService(String appId, String methodName, Object... args) throws FormAPICallException {
		try {
			// The first argument is always "bos", while the target app varies with appId.
			return DispatchServiceHelper.invokeBizService("bos", appId, "FormService", methodName, args);
		} catch (Exception e) {
			// The message includes the cause's message, and the cause is kept for its stack trace.
			throw new FormAPICallException("call form service " + methodName + " of app " + appId + " error: " + e.getMessage(), e);
		}
	}
}
