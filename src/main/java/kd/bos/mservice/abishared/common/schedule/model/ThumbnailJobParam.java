package kd.bos.mservice.abishared.common.schedule.model;

import com.kingdee.abi.schedule.model.AbstractJobParam;

/**
 * 轻应用缩略图更新作业的参数
 */
public class ThumbnailJobParam extends AbstractJobParam {
}
