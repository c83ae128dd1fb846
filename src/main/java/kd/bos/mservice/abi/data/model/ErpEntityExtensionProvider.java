/*
 * Wraps one ErpCloudEntityExtension and hands it out only when the caller asks for a type it is an
 * instance of.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.designtime.extension.IEntityExtensionProvider;

/**
 * 提供业务实体的扩展信息
 */
public class ErpEntityExtensionProvider implements IEntityExtensionProvider {
    private final ErpCloudEntityExtension extension;

    public ErpEntityExtensionProvider(ErpCloudEntityExtension extension) {
        this.extension = extension;
    }

    @Override
    public Object getExtension(Class<?> extensionType) {
        // A type that does not match gives null, and so does a null extension, because
        // isInstance(null) is false.
        return extensionType.isInstance(extension) ? extension : null;
    }
}
