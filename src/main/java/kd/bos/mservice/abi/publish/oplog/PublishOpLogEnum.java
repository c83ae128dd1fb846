/*
 * Lists the operation-log messages for editing, adding and deleting app-menu publish records. Each
 * is a MultiLangEnumBridge that pairs a resource key with a default Chinese format string under
 * the MSERVICE_ABI project. The positional placeholders such as %1$s and %2$s are filled in order
 * when the text is formatted, so callers must supply as many arguments as each pattern holds.
 */
package kd.bos.mservice.abi.publish.oplog;

import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.i18n.model.MultiLangEnumBridge;

public enum PublishOpLogEnum {
    /**
     * 编辑（应用菜单）发布记录“%1$s”的发布路径“%2$s”为“%3$s”
     */
    EditAppmenuDirPublishLogPublishMoveParam(new MultiLangEnumBridge("editAppmenuDirPublishLogPublishMoveParam",
            "编辑（应用菜单）发布记录“%1$s”的发布路径“%2$s”为“%3$s”",
            Messages.ProjectName.MSERVICE_ABI)),
    /**
     * 编辑（应用菜单）发布记录“%1$s”的名称为“%2$s”，发布路径“%3$s”为“%4$s”
     */
    EditAppmenuDirPublishLogPublishMoveRenameParam(new MultiLangEnumBridge("editAppmenuDirPublishLogPublishMoveRenameParam",
            "编辑（应用菜单）发布记录“%1$s”的名称为“%2$s”，发布路径“%3$s”为“%4$s”",
            Messages.ProjectName.MSERVICE_ABI)),

    /**
     * 编辑（应用菜单）发布记录“%s”
     */
    EditAppmenuDirPublishLogSingleParam(new MultiLangEnumBridge("editAppmenuDirPublishLogSingleParam",
            "编辑（应用菜单）发布记录“%s”",
            Messages.ProjectName.MSERVICE_ABI)),
    //编辑（应用菜单：%1$s）发布记录"%2$s"的名称为“%3$s”
    EditAppmenuPublishDir(new MultiLangEnumBridge("editAppmenuPublishDir",
            "编辑（应用菜单：%1$s）发布记录“%2$s”的名称为“%3$s”",
            Messages.ProjectName.MSERVICE_ABI)),

    //新增（应用菜单：%1$s）发布记录"%2$s"
    NewAppmenuPublishDir(new MultiLangEnumBridge("newAppmenuPublishDir",
            "新增（应用菜单：%1$s）发布记录“%2$s”",
            Messages.ProjectName.MSERVICE_ABI)),

    //删除（应用菜单：%1$s）发布记录"%2$s"
    DeleteAppmenuPublishDir(new MultiLangEnumBridge("deleteAppmenuPublishDir",
            "删除（应用菜单：%1$s）发布记录“%2$s”",
            Messages.ProjectName.MSERVICE_ABI));

    /**
     * Exposes the bridge so callers can resolve the localized text and format it with the record's
     * arguments.
     */
    public MultiLangEnumBridge getOpDesc() {
        return opDesc;
    }

    /**
     * Set only by the constructor, once per constant.
     */
    private MultiLangEnumBridge opDesc;

    private PublishOpLogEnum(MultiLangEnumBridge opDesc) {
        this.opDesc = opDesc;
    }

}
