/*
 * Pairs a raw query filter with the Qing property it applies to; both are set once in the
 * constructor and have no setters.
 */
package kd.bos.mservice.abi.bill.model;

import com.kingdee.abi.data.model.designtime.Property;

import kd.bos.orm.query.QFilter;

/**
 * 
 * 原始QFilter及其对应的轻分析属性。
 */
public class QingQFilterWrapper {
	private QFilter rawQFilter;
	private Property qingProp;

	public QingQFilterWrapper(QFilter rawQFilter, Property qingProp) {
		super();
		this.rawQFilter = rawQFilter;
		this.qingProp = qingProp;
	}

	public QFilter getRawQFilter() {
		return rawQFilter;
	}

	public Property getQingProp() {
		return qingProp;
	}

}
