/*
 * Handles runtime requests for a dashboard: a data refresh and the watermark for a page. Both
 * methods return serialised response bytes, and refreshData turns a caught exception into an error
 * payload.
 */
package kd.bos.mservice.abi.dashboard;

import com.kingdee.abi.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.kingdee.abi.dashboard.AbstractRuntimeDashboardService;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.Map;

import kd.bos.mservice.abi.dashboard.util.RefreshDataUtil;
import kd.bos.mservice.abi.dashboard.util.WatermarkUtil;

public class RuntimeDashboardService extends AbstractRuntimeDashboardService {

    /**
     * 刷新数据
     *
     * @param params 请求参数
     * @return 仪表板刷新数据结果
     */
    @IOTaskServiceMethodAnnotation
    public byte[] refreshData(Map<String, String> params) {
        try {
            // Uses the runtime refresh, which, unlike the design-time calls, takes no boolean. An
            // asynchronous result returns null, so only a synchronous progress model is
            // serialised.
            ProgressModel progressModel = RefreshDataUtil.refreshRuntimeData(params, userContext, tx, dbExecutor);
            if (progressModel.isAsyncResult()) {
                return null;
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(progressModel);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取水印信息
     *
     * @param params 请求参数
     * @return 水印信息
     */
    public byte[] getWaterMark(Map<String, String> params) {
        String pageId = params.get("pageId");
        // A missing pageId falls back to a fixed page ID, so WatermarkUtil never receives null
        // from this method.
        if (pageId == null) {
            pageId = "qing_iframe_page";
        }
        return ResponseUtil.output(new ResponseSuccessWrap(WatermarkUtil.getWaterMark(pageId)));
    }
}
