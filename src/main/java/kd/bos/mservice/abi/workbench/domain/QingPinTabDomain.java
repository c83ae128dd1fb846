/*
 * Turns pinned tab ids into tab objects using publication records. It loads the publications for
 * all ids in one call, then builds one tab per id in input order. A tab is named from its
 * publication, or marked deleted when no publication has that id.
 */
package kd.bos.mservice.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.workbench.domain.AbstractPinTabDomain;
import com.kingdee.abi.workbench.model.AbstractPinTab;
import com.kingdee.abi.workbench.model.PinTabStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QingPinTabDomain extends AbstractPinTabDomain {


    private CommonPublishDomain commonPublishDomain;


    public QingPinTabDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
        super(userContext, dbExecutor, tx);
    }


    /**
     * Created lazily from the user context, transaction manager and executor inherited from the
     * base domain.
     */
    private CommonPublishDomain getCommonPublishDomain() {
        if (this.commonPublishDomain == null) {
            this.commonPublishDomain = new CommonPublishDomain(this.userContext,
                    this.tx, this.dbExecutor);
        }
        return this.commonPublishDomain;
    }

    @Override
    public List<AbstractPinTab> loadPinTabs(List<String> ids) throws AbstractException, SQLException {
        // An empty id list returns an immutable empty list without querying.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        List<PublishPO> publishPOS = this.getCommonPublishDomain().loadPublishInfos(ids);

        List<AbstractPinTab> list = new ArrayList<>(ids.size());
        for (String id : ids) {
            // A linear search is run for each id, so duplicate ids each produce their own tab.
            PublishPO po = getPublishPO(publishPOS, id);
            AbstractPinTab tab = buildPinTab(id, po);
            list.add(tab);
        }
        return list;

    }


    private PublishPO getPublishPO(List<PublishPO> publishPOS, String id) {
        for (PublishPO po : publishPOS) {
            if (po.getId().equals(id)) {
                return po;
            }
        }
        return null;
    }


    private AbstractPinTab buildPinTab(String id, PublishPO po) {
        AbstractPinTab tab = new AbstractPinTab();
        tab.setId(id);
        if (po != null) {
            tab.setName(po.getName());

        } else {
            // When the publication is missing, the tab gets the deleted status and no name; found
            // publications leave the status untouched.
            tab.setStatus(PinTabStatus.deleted);
        }
        return tab;
    }

}
