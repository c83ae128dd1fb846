/*
 * Counts processed rows, reports progress to an optional listener every thousand rows and once
 * more at the end, and checks the count against an optional row limit.
 */
package kd.bos.mservice.abi.bill.preparedata;

public class BillMserviceProgressProcessor {

	private long dealRows = 0;
	/**
	 * A negative limit, which is the default, means no limit.
	 */
	private long dataLimite = -1;
	private IDataLimitlisenter dataLimitlisenter;
	private IDealtRowsChangedLisenter dealtRowsChangedLisenter;

	public BillMserviceProgressProcessor(long dataLimite) {
		this.dataLimite = dataLimite;
	}

	public void setDataLimitlisenter(IDataLimitlisenter dataLimitlisenter) {
		this.dataLimitlisenter = dataLimitlisenter;
	}

	public void setDealtRowsChangedLisenter(IDealtRowsChangedLisenter dealtRowsChangedLisenter) {
		this.dealtRowsChangedLisenter = dealtRowsChangedLisenter;
	}

	public long getDealRows() {
		return dealRows;
	}

	public void dealOneRow() {
		dealRows++;
		// With 2500 rows the listener hears 1000 and 2000 from here, and 2500 only when
		// dealtAllRows is called.
		if (dealtRowsChangedLisenter != null && dealRows % 1000 == 0) {
			// 如果存在进度接口
			dealtRowsChangedLisenter.fireDataChanged(dealRows);
		}
	}

	public void dealtAllRows() {
		if (dealtRowsChangedLisenter != null) {
			dealtRowsChangedLisenter.fireDataChanged(dealRows);
		}
	}

	public boolean isDataLimite() {
		if (dataLimite < 0) {
			return false;
		}
		// Once the count reaches the limit, every call notifies the limit listener again and
		// returns true; with a limit of 10, the check after the tenth row returns true.
		if (dealRows < dataLimite) {
			return false;
		}
		if (dataLimitlisenter != null) {
			dataLimitlisenter.fireDataLimit();
		}
		return true;
	}

	public interface IDealtRowsChangedLisenter {
		public void fireDataChanged(long dealRows);
	}

	public interface IDataLimitlisenter {
		public void fireDataLimit();
	}

}
