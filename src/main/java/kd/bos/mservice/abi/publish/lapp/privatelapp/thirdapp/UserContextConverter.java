/*
 * Maps an incoming user id to an external one. Ids that start with the CONVERTERVERSION2_ prefix
 * have it removed and the rest Base64-decoded; any other id is returned unchanged. decrypt passes
 * its content through as is.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp.thirdapp;

import com.kingdee.abi.lightapp.exception.LappIllegalArgumentException;
import com.kingdee.abi.lightapp.exception.TimeExpireException;
import com.kingdee.abi.lightapp.model.user.UserType;
import com.kingdee.abi.lightapp.thirdapp.IUserContextConverter;
import com.kingdee.abi.util.StringUtils;

public class UserContextConverter implements IUserContextConverter {

    public static final String CONVERTER_VERSION_2_ = "CONVERTERVERSION2_";

    @Override
    public String convertToExternalUserId(String content, UserType userType)
            throws TimeExpireException, LappIllegalArgumentException {
        // 转换userId
        if (!content.startsWith(CONVERTER_VERSION_2_)) {
            return content;
        }
        // replace removes every occurrence of the prefix, not just the leading one;
        // CONVERTERVERSION2_ followed by X becomes X before decoding.
        content = content.replace(CONVERTER_VERSION_2_, "");
        return StringUtils.decodeBase64ToString(content);

    }

    @Override
    public String decrypt(String content) throws LappIllegalArgumentException {
        return content;
    }

}
