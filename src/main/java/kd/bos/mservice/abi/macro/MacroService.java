/*
 * Decides macro permission for the current user context. Any exception thrown during the check is
 * caught and the result stays false, so a failed check denies permission.
 */
package kd.bos.mservice.abi.macro;

import com.kingdee.abi.macro.service.AbstractMacroService;
import com.kingdee.abi.util.IntegratedHelper;

import java.util.Map;

public class MacroService extends AbstractMacroService {
    protected boolean checkMacroPermImpl(Map<String, String> params) {
        boolean hasMacroPerm = false;
        try {
            hasMacroPerm = IntegratedHelper.checkMacroPermission(this.userContext);
        } catch (Exception e) {
        }
        return hasMacroPerm;
    }
}
