/*
 * Maps theme group ids to THEME_GROUP space-resource entries, reading groups through one
 * IThemeGroupDao backed by ThemeGroupDaoImpl. A single id returns not-exist when no group loads,
 * and otherwise an existing entry in the group's space. The list form maps only the groups the
 * batch load returns, so ids without a group are left out and the result can be shorter than the
 * request.
 */
package kd.bos.mservice.abi.space.theme;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.dao.IThemeGroupDao;
import com.kingdee.abi.manage.dao.impl.ThemeGroupDaoImpl;
import com.kingdee.abi.manage.model.ThemeGroupVO;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 主题分组的资源ID转换器
 *
 */
public class ThemeGroupIdConverter implements ISpaceIdConverter {

    /**
     * Typed as the interface but built once as ThemeGroupDaoImpl on the shared executor, and
     * shared by both methods.
     */
    private IThemeGroupDao themeGroupDao = new ThemeGroupDaoImpl(DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        ThemeGroupVO themeGroupVO = themeGroupDao.loadThemeGroupByGroupId(resourceId);
        if (themeGroupVO == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.THEME_GROUP, resourceId);
        }
        // The requested resourceId is returned as the id, and the space id comes from the loaded
        // group.
        return SpaceResourceEntry.exist(themeGroupVO.getSpaceId(), SpaceResourceEnum.THEME_GROUP, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Each id is groupVO.getThemeGroupID(), and order follows the DAO; for example, two ids
        // with one unknown yield one entry.
        return themeGroupDao.loadThemeGroupByGroupIds(resourceIds)
                .stream()
                .map(
                        groupVO -> SpaceResourceEntry.exist(groupVO.getSpaceId(),
                                SpaceResourceEnum.THEME_GROUP, groupVO.getThemeGroupID())
                )
                .collect(Collectors.toList());
    }
}
