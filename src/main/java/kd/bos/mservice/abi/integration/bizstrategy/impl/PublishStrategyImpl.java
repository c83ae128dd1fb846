/*
 * Publish strategy, keyed by its interface name, that never restricts publishing to old publish
 * permissions only.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.strategy.publish.IPublishStrategy;

/**
 * 功能描述：对外交付策略
 */
public class PublishStrategyImpl implements IPublishStrategy {

    private static final String           ID            = IPublishStrategy.class.getName();


    @Override
    public String getId() {
        return ID;
    }
    
    @Override
    public boolean isOnlyKeepOldPubPerm() {
        return false;
    }

}
