/*
 * Gives Lapp groups no space at all and never touches the database; the single-id convert always
 * reports LAPP_GROUP as not existing, and the list convert always returns nothing.
 */
package kd.bos.mservice.abi.space.publish;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;

import java.util.Collections;
import java.util.List;

/**
 * Lapp分组的资源ID转换器
 *
 */
public class LappGroupIdConverter implements ISpaceIdConverter {

    //分组不做空间归属转换，始终视为不存在
    @Override
    public SpaceResourceEntry convert(String resourceId) {
        return SpaceResourceEntry.notExist(SpaceResourceEnum.LAPP_GROUP, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) {
        // The batch form returns an immutable empty list for any input, so unlike the single-id
        // form it yields no per-id entry.
        return Collections.emptyList();
    }

}
