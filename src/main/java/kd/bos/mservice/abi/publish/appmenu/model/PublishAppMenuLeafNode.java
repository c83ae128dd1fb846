/*
 * Leaf node of the app menu tree, adding only a type string to the shared node fields.
 */
package kd.bos.mservice.abi.publish.appmenu.model;

/**
 * 应用菜单树的叶子节点（二级菜单），type 固定为 "leaf"。
 */
public class PublishAppMenuLeafNode extends AbstractPublishAppMenuNode {

    // 节点类型
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
