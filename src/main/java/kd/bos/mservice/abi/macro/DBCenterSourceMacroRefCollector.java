/*
 * Collects the macro identifiers used in the user-written SQL of a DB-center source. It can scan
 * one named SQL or every SQL the source holds. Each SQL text is scanned with the shared macro
 * matcher, and every match is returned in the order found, so repeats are kept. A source of any
 * other type yields an empty list.
 */
package kd.bos.mservice.abi.macro;

import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.macro.domain.ICollectBizMetaSourceRefMacro;
import com.kingdee.abi.macro.util.MacroFormatHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import kd.bos.mservice.abi.data.model.ERPCloudDBCenterSource;

/**
 * 用户自定义sql中用到的宏
 */
public class DBCenterSourceMacroRefCollector implements ICollectBizMetaSourceRefMacro {
    @Override
    public List<String> collectMacroUId(AbstractBizMetaSource bizMetaSource, String sourceName) {

        // Stays empty for a source of another type or when the source has no SQL list.
        List<String> macroIds = new ArrayList<>(4);

        if (bizMetaSource instanceof ERPCloudDBCenterSource) {
            List<DBSource.UserSQL> userSQLs = ((ERPCloudDBCenterSource) bizMetaSource).getUserSqls();
            if (userSQLs == null) {
                return macroIds;
            }
            // 只取第一个同名的用户自定义sql
            for (DBSource.UserSQL userSQL : userSQLs) {
                if (userSQL.getName().equals(sourceName)) {
                    String sql = userSQL.getContent();
                    macroIds.addAll(getMacroIds(sql));
                    break;
                }
            }
        }

        return macroIds;
    }

    // 收集所有用户自定义sql中的宏
    @Override
    public List<String> collectMacroUId(AbstractBizMetaSource bizMetaSource) {
        List<String> macroIds = new ArrayList<>();
        if (bizMetaSource instanceof ERPCloudDBCenterSource) {
            List<DBSource.UserSQL> userSQLs = ((ERPCloudDBCenterSource) bizMetaSource).getUserSqls();
            if (userSQLs == null) {
                return macroIds;
            }
            // Macros from all SQLs are appended in list order, so a macro used in two SQLs appears
            // twice in the result.
            for (DBSource.UserSQL userSQL : userSQLs) {
                String sql = userSQL.getContent();
                macroIds.addAll(getMacroIds(sql));
            }
        }
        return macroIds;
    }

    // 从字符串中提取宏
    private List<String> getMacroIds(String sql) {
        Matcher matcher = MacroFormatHelper.matcher(sql);
        List<String> list = new ArrayList<>();
        // Each find() resumes after the previous match, so matches never overlap. group() returns
        // the whole matched text, not a captured part.
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }
}
