// Stand-in for the engine's business-metadata source base.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.data.model.designtime.AbstractSource;

public abstract class AbstractBizMetaSource extends AbstractSource {
}
