/*
 * Deletes stored card-control refs whose control can no longer be found in its form's design
 * metadata. start lets one clean run at a time within the class loader, using a static flag with
 * double-checked locking. It skips the run when the last clean that deleted something was less
 * than three days ago. Otherwise it loads every ref inside a transaction, checks each against the
 * metadata, deletes those without a matching control, and rolls back if loading or deleting fails.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlAP;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlRefPO;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

public class InvalidRefCleaner {
	/**
	 * Static, so both flags are shared by every instance.
	 */
	private static volatile boolean started = false;
	/**
	 * Starts at 0, so the first start always runs. It is set only after a deletion succeeds.
	 */
	private static volatile long lastCleanTime;
	/**
	 * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which still fits in an int before widening to
	 * long.
	 */
	private static final long INTERVAL = 3 * 24 * 60 * 60 * 1000;

	private UserContext userContext;
	private ITransactionManagement tx;
	private IDBExecutor dbExecutor;
	private CardCtrlDomain devCtrlCardDomain;

	private CardCtrlDomain getDevCtrlCardDomain() {
		if (devCtrlCardDomain == null) {
			devCtrlCardDomain = new CardCtrlDomain(userContext, tx, dbExecutor);
		}

		return devCtrlCardDomain;
	}

	public InvalidRefCleaner(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
	}

	/**
	 * 启动钩子：以平台当前用户和模块的数据库执行器、事务管理清理一次
	 */
	public static void startOnAppStart() {
		new InvalidRefCleaner(new IntegratedUserContext(), TransactionManagementImpl.getInstance(), DBExecutorImpl.getInstance()).start();
	}

	public void start() {
		if (!started) {
			synchronized (InvalidRefCleaner.class) {
				if (!started) {
					if (isCleanLately()) {
						return;
					}

					started = true;

					try {
						tx.beginRequired();

						List<CardCtrlRefPO> refs = getDevCtrlCardDomain().loadAllRefs();
						List<String> invalidRefIds = new ArrayList<>(10);
						// A ref whose metadata read throws is logged and kept. Only a null result,
						// meaning no matching control or a KDException inside the reader, marks it
						// invalid.
						for (CardCtrlRefPO ref : refs) {
							try {
								CardCtrlAP cardCtrlAP = FormMetaUtil.getCardCtrlPropFromMeta(ref.getFormId(), ref.getCtrlId());
								if (cardCtrlAP == null) {
									invalidRefIds.add(ref.getId());
								}
							} catch (Exception e) {
								LogUtil.error(String.format("get card ctrl property from meta error, refId=%s,refFormId=%s,ctrlId=%s",
										ref.getId(), ref.getFormId(), ref.getCtrlId()), e);
							}
						}

						// lastCleanTime stays unchanged on this path, so the next start checks all
						// refs again.
						if (invalidRefIds.isEmpty()) {
							return;
						}

						getDevCtrlCardDomain().batchDeleteRefs(invalidRefIds);

						lastCleanTime = System.currentTimeMillis();
					} catch (Exception e) {
						LogUtil.error("clean invalid card ref failed", e);
						tx.markRollback();
					} finally {
						// Runs on the early return as well, ending the transaction and clearing
						// the flag so a later start can proceed.
						tx.end();
						started = false;
					}
				}
			}
		}
	}

	private static boolean isCleanLately() {
		return System.currentTimeMillis() - lastCleanTime < INTERVAL;
	}
}
