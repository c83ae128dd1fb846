/*
 * Walks a data source's usable-entity tree depth-first, asks the domain for each leaf's
 * design-time object, and writes one tab-separated line per leaf into a file. A leaf that loads
 * gives its name, OK and its entity count. A leaf that fails gives its name, ERROR and a text from
 * getErrorText, which subclasses override. Lines are gathered in memory and written in one call
 * after the whole walk.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.filesystem.manager.api.IFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描数据源的全部可用实体，每个实体一行写入文件：名称、OK及实体数，或ERROR及错误
 */
public class EntityScanDomain {
    private final AbstractDataSourceDomain domain;

    private final UserContext userContext;

    private final AbstractSource source;

    public EntityScanDomain(AbstractDataSourceDomain domain, UserContext userContext, AbstractSource source) {
        this.domain = domain;
        this.userContext = userContext;
        this.source = source;
    }

    public void scanEntities(IFile exportFile) throws SubjectDataModelingException {
        List<String> lines = new ArrayList<>();
        try {
            // If listing entities fails, the scan aborts before anything is written.
            scanNode(domain.getUsableEntities(userContext, source), lines);
            // Lines are joined with newlines, with no trailing newline, and encoded as UTF-8; an
            // empty tree writes zero bytes.
            exportFile.write(out -> out.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)), true);
        } catch (AbstractSourceException | IOException e) {
            // Both failure kinds are rewrapped keeping only the message, so the original exception
            // is not attached.
            throw new SubjectDataModelingException(e.getMessage());
        }
    }

    private void scanNode(AbstractNode node, List<String> lines) {
        // Folders add no line of their own; only their leaves do.
        if (node instanceof FolderNode) {
            for (AbstractNode child : ((FolderNode) node).getChildren()) {
                scanNode(child, lines);
            }
            return;
        }
        try {
            DesigntimeDataObject designtimeDataObject = domain.getDesigntimeDataObject(userContext, source, node.getName());
            lines.add(node.getName() + "\tOK\t" + designtimeDataObject.getEntities().size());
        } catch (AbstractSourceException e) {
            lines.add(node.getName() + "\tERROR\t" + getErrorText(e));
        }
    }

    protected String getErrorText(AbstractSourceException e) {
        return e.getMessage();
    }
}
