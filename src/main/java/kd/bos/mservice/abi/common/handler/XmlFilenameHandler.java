/*
 * Parses an XML source definition into an AbstractSource and returns its file URL when the source
 * type is file-savable. Each failure path ends in an empty string: a parse or load error (which is
 * logged), a source that is not file-savable, or a blank URL.
 */
package kd.bos.mservice.abi.common.handler;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.source.IFileSavable;
import com.kingdee.abi.data.util.SourceFactory;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.ByteArrayInputStream;

public class XmlFilenameHandler extends FilenameHandler{

    @Override
    public String handle(String param) {
        try {
            IXmlElement model = XmlUtil.loadRootElement(new ByteArrayInputStream(param.getBytes()));
            AbstractSource source = SourceFactory.instanceFromXml(model);
            // The factory picks the concrete source class from the root element, and fromXml then
            // loads its fields from the same element before the URL is read.
            source.fromXml(model);
            if (!(source instanceof IFileSavable)) {
                return "";
            }
            String fileUrl = ((IFileSavable) source).getFileUrl();
            // A URL that is null, empty or whitespace-only is reported as "" rather than passed
            // through.
            if (StringUtils.isNotBlank(fileUrl)) {
                return fileUrl;
            }
            return "";
        } catch (Exception e) {
            LogUtil.error("parse xml has error ", e);
            return "";
        }
    }
}
