/*
 * Carries the state that all handlers share during one view build: the target sub-view, the map
 * from original to pure field names, and three lists collecting date, string and number items. The
 * getters return the live lists, not copies, so handlers append to them directly.
 */
package kd.bos.mservice.abi.bill.metainfo.viewitem;

import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewItemBuilderContext {
	private Map<String, String> orginalAndPureNameMap;
	private DSMetaEntitySubView subView;
	/**
	 * The lists start empty and belong to each context instance, so separate builds never share
	 * items.
	 */
	private List<AbstractDSViewItem> dateSubViewItems = new ArrayList<AbstractDSViewItem>();
	private List<AbstractDSViewItem> stringSubViewItems = new ArrayList<AbstractDSViewItem>();
	private List<AbstractDSViewItem> numberSubViewItems = new ArrayList<AbstractDSViewItem>();
	public ViewItemBuilderContext(DSMetaEntitySubView subView,Map<String, String> orginalAndPureNameMap) {
		this.subView = subView;
		this.orginalAndPureNameMap = orginalAndPureNameMap;
	}
	public Map<String, String> getOrginalAndPureNameMap() {
		return orginalAndPureNameMap;
	}
	public DSMetaEntitySubView getSubView() {
		return subView;
	}
	public List<AbstractDSViewItem> getDateSubViewItems() {
		return dateSubViewItems;
	}
	public List<AbstractDSViewItem> getStringSubViewItems() {
		return stringSubViewItems;
	}
	public List<AbstractDSViewItem> getNumberSubViewItems() {
		return numberSubViewItems;
	}

}
