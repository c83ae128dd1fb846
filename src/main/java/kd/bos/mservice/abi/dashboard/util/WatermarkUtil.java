/*
 * Asks the BOS IAttachmentService, through DispatchServiceHelper, for two watermark settings and
 * returns them in a fixed order: first for the form behind the given page, then always for
 * pc_main_console. When the page has no view or its form id is empty, the first entry is fetched
 * for qing_iframe_page instead.
 */
package kd.bos.mservice.abi.dashboard.util;

import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;

public class WatermarkUtil {

    private static final String APP_ID = "bos";
    private static final String SERVICE_NAME = "IAttachmentService";
    private static final String METHOD_NAME = "getAttachmentWaterMark";
    private static final String QING_IFRAME_PAGE = "qing_iframe_page";
    private static final String PC_MAIN_CONSOLE = "pc_main_console";

    public static List<Object> getWaterMark(String pageId) {
        // A page id unknown to the current session gives a null view, which leaves formId null and
        // selects the default pair.
        IFormView view = SessionManager.getCurrent().getView(pageId);
        String formId = null;
        if (view != null) {
            formId = view.getFormShowParameter().getFormId();
        }
        List<Object> waterMarks = new ArrayList<>(2);
        if (StringUtils.isNotEmpty(formId)) {
            waterMarks.add(DispatchServiceHelper.invokeBOSService(APP_ID, SERVICE_NAME, METHOD_NAME, new Object[]{formId}));
            waterMarks.add(DispatchServiceHelper.invokeBOSService(APP_ID, SERVICE_NAME, METHOD_NAME, new Object[]{PC_MAIN_CONSOLE}));
            return waterMarks;
        } else {
            return getDefaultWaterMark();
        }
    }

    private static List<Object> getDefaultWaterMark() {
        List<Object> waterMarks = new ArrayList<>(2);
        waterMarks.add(DispatchServiceHelper.invokeBOSService(APP_ID, SERVICE_NAME, METHOD_NAME, new Object[]{QING_IFRAME_PAGE}));
        waterMarks.add(DispatchServiceHelper.invokeBOSService(APP_ID, SERVICE_NAME, METHOD_NAME, new Object[]{PC_MAIN_CONSOLE}));
        return waterMarks;
    }

}
