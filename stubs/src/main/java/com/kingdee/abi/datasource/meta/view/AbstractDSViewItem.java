// Stand-in for an item of the engine's data-source view: a field or a group of fields.
package com.kingdee.abi.datasource.meta.view;

public abstract class AbstractDSViewItem {
}
