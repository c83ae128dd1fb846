// Stand-in for the engine's e-mail sender DAO: senders are rows of T_ABI_EMAIL_SENDER.
package com.kingdee.abi.push.email.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.push.email.model.EmailSenderVO;
import com.kingdee.abi.util.SqlUtil;

public class EmailSenderDao {
	private final IDBExecutor dbExecutor;

	public EmailSenderDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public EmailSenderVO getEmailSenderById(String senderId) throws AbstractIntegratedException, SQLException {
		List<EmailSenderVO> senders = getEmailSenderByIds(Collections.singletonList(senderId));
		return senders.isEmpty() ? null : senders.get(0);
	}

	public List<EmailSenderVO> getEmailSenderByIds(List<String> senderIds) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query(SqlUtil.appendInCondition("SELECT FID, FSENDTYPE, FSMTPHOST, FPORT, FISSSL, FACCOUNT, FPWD, FSPACEID"
				+ " FROM T_ABI_EMAIL_SENDER WHERE FID IN ", senderIds.size()), senderIds.toArray(), rs -> {
					List<EmailSenderVO> senders = new ArrayList<>();
					while (rs.next()) {
						EmailSenderVO sender = new EmailSenderVO();
						sender.setId(rs.getString("FID"));
						sender.setSendType(rs.getInt("FSENDTYPE"));
						sender.setSmtpHost(rs.getString("FSMTPHOST"));
						sender.setPort(rs.getInt("FPORT"));
						sender.setSSL(rs.getBoolean("FISSSL"));
						sender.setAccount(rs.getString("FACCOUNT"));
						sender.setPwd(rs.getString("FPWD"));
						sender.setSpaceId(rs.getString("FSPACEID"));
						senders.add(sender);
					}
					return senders;
				});
	}
}
