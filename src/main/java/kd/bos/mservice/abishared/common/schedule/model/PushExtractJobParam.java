package kd.bos.mservice.abishared.common.schedule.model;

import com.kingdee.abi.schedule.model.AbstractJobParam;

/**
 * 轻应用定时推送作业的参数
 */
public class PushExtractJobParam extends AbstractJobParam {
}
