// Stand-in for the engine's e-mail sender interface.
package com.kingdee.abi.push.email.sender;

import com.kingdee.abi.push.email.exception.SendEmailsInvalidReceiversException;
import com.kingdee.abi.push.email.exception.SendEmailsOtherException;
import com.kingdee.abi.push.email.exception.SendEmailsSenderException;
import com.kingdee.abi.push.email.model.EmailSenderVO;
import com.kingdee.abi.push.email.model.SendEmailBO;

public interface IEmailSender {
	void connectTest(EmailSenderVO emailSender) throws SendEmailsSenderException;

	void sendEmails(SendEmailBO sendEmail, String from) throws SendEmailsOtherException, SendEmailsSenderException, SendEmailsInvalidReceiversException;
}
