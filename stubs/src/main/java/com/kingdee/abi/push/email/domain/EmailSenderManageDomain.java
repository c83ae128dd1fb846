// Stand-in for the engine's e-mail sender domain: reads T_ABI_EMAIL_SENDER.
package com.kingdee.abi.push.email.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.push.email.dao.EmailSenderDao;
import com.kingdee.abi.push.email.model.EmailSenderVO;

public class EmailSenderManageDomain {
	private final IDBExecutor dbExecutor;

	public EmailSenderManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public EmailSenderVO getEmailSenderById(String senderId) throws AbstractIntegratedException, SQLException {
		return new EmailSenderDao(dbExecutor).getEmailSenderById(senderId);
	}
}
