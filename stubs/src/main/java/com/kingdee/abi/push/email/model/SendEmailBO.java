// Stand-in for the engine's e-mail to send: the sender's account and the mail.
package com.kingdee.abi.push.email.model;

public class SendEmailBO {
	private String senderSmtpHost;

	private int senderSendType;

	private String senderAccount;

	private String senderPwd;

	private boolean senderIsSSL;

	private int senderPort;

	private String receivers;

	private String runtimeUrl;

	private String content;

	private String subject;

	public void setSenderSmtpHost(String senderSmtpHost) {
		this.senderSmtpHost = senderSmtpHost;
	}

	public void setSenderSendType(int senderSendType) {
		this.senderSendType = senderSendType;
	}

	public String getSenderAccount() {
		return senderAccount;
	}

	public void setSenderAccount(String senderAccount) {
		this.senderAccount = senderAccount;
	}

	public void setSenderPwd(String senderPwd) {
		this.senderPwd = senderPwd;
	}

	public void setSenderIsSSL(boolean senderIsSSL) {
		this.senderIsSSL = senderIsSSL;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getRuntimeUrl() {
		return runtimeUrl;
	}

	public void setRuntimeUrl(String runtimeUrl) {
		this.runtimeUrl = runtimeUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
