/*
 * Picks a local-file mock data source creator for debugging. The requested name has the form
 * name[.type]. With no name given, the type comes from the helper's default config and the helper
 * keeps its own file name. A csv type builds a CSV creator over the name's meta and data files, a
 * qs type points the helper at the name with a ".qs" suffix, and any other type throws.
 */
package kd.bos.mservice.abi.mock;

import com.kingdee.abi.domain.AbstractDomain;

import kd.bos.mservice.abi.mock.datasource.CsvDsCreator;
import kd.bos.mservice.abi.mock.datasource.LocalFileAccessHelper;
import kd.bos.mservice.abi.mock.datasource.QsDsCreator;

public class DebugHelper {
    public static LocalFileAccessHelper createFileAccessHelper() {
        LocalFileAccessHelper localFileAccessHelper = new LocalFileAccessHelper();
        return localFileAccessHelper;
    }

    public static AbstractDomain.IDataSourceCreator getDataSourceCreator(String appointedDsName) {
        AbstractDomain.IDataSourceCreator res;

        LocalFileAccessHelper localFileAccessHelper = createFileAccessHelper();

        // 格式: 数据源名[.类型]，未指定类型时按csv处理
        String dsName = null, type;
        if (appointedDsName == null || "".equals(appointedDsName)) {
            type = localFileAccessHelper.loadDefaultConfig();
        } else {
            // Splits on a literal dot. "sales" gives type csv and "sales.qs" gives qs. For "a.b.c"
            // only the first two parts are used.
            String[] twoPart = appointedDsName.split("\\.");
            dsName = twoPart[0];
            type = (twoPart.length > 1) ? twoPart[1] : "csv";
        }

        if ("csv".equals(type)) {
            if (dsName != null) {
                localFileAccessHelper.setFileName(dsName);
            }
            res = new CsvDsCreator(localFileAccessHelper);
        } else if ("qs".equals(type)) {
            if (dsName != null) {
                localFileAccessHelper.setFileName(dsName + ".qs");
            } else {
                localFileAccessHelper.setFileName(localFileAccessHelper.getFileName() + ".qs");
            }

            res = new QsDsCreator(localFileAccessHelper.newDataAccesser());
        } else {
            throw new RuntimeException("Unknown type: " + type);
        }

        return res;
    }
}
