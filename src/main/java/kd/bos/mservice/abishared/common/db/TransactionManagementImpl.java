/*
 * Implements engine transactions with platform TX handles, kept on a per-thread stack. Each
 * beginRequired pushes a handle and each end pops and closes the top one, so calls must pair in
 * the same thread.
 */
package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.ITransactionManagement;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * 引擎的事务管理，基于平台的TX；嵌套的beginRequired加入已有事务，最外层的end提交或回滚
 */
public class TransactionManagementImpl implements ITransactionManagement {
	private static final TransactionManagementImpl INSTANCE = new TransactionManagementImpl();

	/**
	 * Per thread, so transactions on different threads never see each other's handles.
	 */
	private final ThreadLocal<Deque<TXHandle>> handles = ThreadLocal.withInitial(ArrayDeque::new);

	public static ITransactionManagement getInstance() {
		return INSTANCE;
	}

	@Override
	public void beginRequired() {
		// Every begin pushes even inside an outer transaction; TX.required joins the existing one.
		handles.get().push(TX.required("abi"));
	}

	@Override
	public boolean isInTX() {
		return !handles.get().isEmpty();
	}

	@Override
	public void markRollback() {
		// Marks only the innermost handle; with no transaction it does nothing.
		TXHandle handle = handles.get().peek();
		if (handle != null) {
			handle.markRollback();
		}
	}

	@Override
	public void end() {
		// Calling end with no open handle throws NoSuchElementException from pop.
		handles.get().pop().close();
	}
}
