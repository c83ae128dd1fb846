/*
 * Business-entity source whose biz meta type is set to ERPCloudEntity on construction.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;

/**
 * 业务实体数据源
 */
public class ERPCloudEntitySource extends AbstractBizMetaSource {
    public static final String BIZ_META_TYPE = "ERPCloudEntity";

    public ERPCloudEntitySource() {
        setBizMetaType(BIZ_META_TYPE);
    }
}
