package kd.bos.mservice.abishared.common.schedule.model;

import com.kingdee.abi.schedule.model.AbstractJobParam;

/**
 * 主题定时抽数作业的参数
 */
public class ThemeExtractJobParam extends AbstractJobParam {
}
