// Stand-in for the engine's e-mail senders: there is no mail server, so the sender checks the account and the
// receivers as a server would and keeps each mail it would send (and logs it) instead of sending it.
package com.kingdee.abi.push.email.sender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import com.kingdee.abi.push.email.exception.SendEmailsInvalidReceiversException;
import com.kingdee.abi.push.email.exception.SendEmailsSenderException;
import com.kingdee.abi.push.email.model.EmailSenderVO;
import com.kingdee.abi.push.email.model.SendEmailBO;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

public class EmailSenderFactory {
	private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private static final List<SendEmailBO> SENT = new CopyOnWriteArrayList<>();

	private static final IEmailSender SENDER = new IEmailSender() {
		@Override
		public void connectTest(EmailSenderVO emailSender) throws SendEmailsSenderException {
			if (StringUtils.isBlank(emailSender.getSmtpHost()) || emailSender.getPort() <= 0 || !isAddress(emailSender.getAccount())) {
				throw new SendEmailsSenderException("cannot connect to " + emailSender.getSmtpHost() + ":" + emailSender.getPort() + " as "
						+ emailSender.getAccount());
			}
		}

		@Override
		public void sendEmails(SendEmailBO sendEmail, String from) throws SendEmailsInvalidReceiversException {
			for (String receiver : sendEmail.getReceivers().split("[;,]")) {
				if (!isAddress(receiver.trim())) {
					throw new SendEmailsInvalidReceiversException("invalid receiver: " + receiver);
				}
			}
			SENT.add(sendEmail);
			LogUtil.info("mail from " + sendEmail.getSenderAccount() + " to " + sendEmail.getReceivers() + ": " + sendEmail.getSubject() + " "
					+ sendEmail.getRuntimeUrl());
		}
	};

	public static IEmailSender getInstance(int sendType) {
		return SENDER;
	}

	/**
	 * The mails sent so far, oldest first.
	 */
	public static List<SendEmailBO> getSentEmails() {
		return SENT;
	}

	private static boolean isAddress(String text) {
		return text != null && ADDRESS.matcher(text).matches();
	}
}
