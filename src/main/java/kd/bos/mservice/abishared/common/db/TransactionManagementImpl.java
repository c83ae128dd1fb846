package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.ITransactionManagement;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * 引擎的事务管理，基于平台的TX；嵌套的beginRequired加入已有事务
 */
public class TransactionManagementImpl implements ITransactionManagement {
	private static final TransactionManagementImpl INSTANCE = new TransactionManagementImpl();

	private final ThreadLocal<TXHandle> handle = new ThreadLocal<>();

	private final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);

	public static ITransactionManagement getInstance() {
		return INSTANCE;
	}

	@Override
	public void beginRequired() {
		if (depth.get() == 0) {
			handle.set(TX.required("abi"));
		}
		depth.set(depth.get() + 1);
	}

	@Override
	public void markRollback() {
		if (handle.get() != null) {
			handle.get().markRollback();
		}
	}

	@Override
	public void end() {
		depth.set(depth.get() - 1);
		if (depth.get() == 0) {
			TXHandle txHandle = handle.get();
			handle.remove();
			txHandle.close();
		}
	}
}
