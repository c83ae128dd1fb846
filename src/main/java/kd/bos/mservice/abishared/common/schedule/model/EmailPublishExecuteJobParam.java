package kd.bos.mservice.abishared.common.schedule.model;

import com.kingdee.abi.schedule.model.AbstractJobParam;

/**
 * 邮件定时推送作业的参数
 */
public class EmailPublishExecuteJobParam extends AbstractJobParam {
}
