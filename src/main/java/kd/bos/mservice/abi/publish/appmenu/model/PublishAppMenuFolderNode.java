/*
 * Folder node of the app menu tree. Its children start as an empty mutable list.
 */
package kd.bos.mservice.abi.publish.appmenu.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用菜单树的目录节点（根、云、应用、一级菜单）。子节点列表由调用方原地排序，因此须是可变列表。
 */
public class PublishAppMenuFolderNode extends AbstractPublishAppMenuNode {

    // 子节点
    private List<AbstractPublishAppMenuNode> children = new ArrayList<AbstractPublishAppMenuNode>();

    public List<AbstractPublishAppMenuNode> getChildren() {
        return children;
    }

    /**
     * The list given here replaces the default and is later sorted in place, so it must be
     * mutable.
     */
    public void setChildren(List<AbstractPublishAppMenuNode> children) {
        this.children = children;
    }
}
