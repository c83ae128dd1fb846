/*
 * Maps theme ids to THEME space-resource entries through one IThemeDao implemented by
 * ThemeDaoImpl. The single-id convert yields not-exist when no theme loads, and otherwise an
 * existing entry in the theme's space. The batch convert maps just the themes the DAO returns, so
 * unknown ids are dropped instead of reported, and the result order is the DAO's.
 */
package kd.bos.mservice.abi.space.theme;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.dao.IThemeDao;
import com.kingdee.abi.manage.dao.impl.ThemeDaoImpl;
import com.kingdee.abi.manage.model.ThemeVO;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 主题的资源ID转换器
 *
 */
public class ThemeIdConverter implements ISpaceIdConverter {

    /**
     * Built once as ThemeDaoImpl over the shared executor; both methods use this instance.
     */
    private IThemeDao themeDao = new ThemeDaoImpl(DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        ThemeVO themeVO = themeDao.loadThemeById(resourceId);
        if (themeVO == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.THEME, resourceId);
        }
        // The entry carries the caller's resourceId, with the space id read from the loaded theme.
        return SpaceResourceEntry.exist(themeVO.getSpaceId(), SpaceResourceEnum.THEME, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Result ids come from themeVO.getThemeID(); for example, asking for three ids where one
        // is missing yields two entries.
        return themeDao.loadThemeByIds(resourceIds).stream()
                .map(
                        themeVO ->
                                SpaceResourceEntry.exist(themeVO.getSpaceId(),
                                        SpaceResourceEnum.THEME, themeVO.getThemeID()))
                .collect(Collectors.toList());
    }
}
