// Stand-in for the engine's request context, one per thread: the client of a request is the platform's current user,
// and each request has its own order id; a task run for several requests (a shared extraction) has its own context
// that names the clients waiting on it and is watched by the health check until stopped; a thread whose context was
// cleared gets a new one for its next request. A checkpoint stops a request whose thread was interrupted.
package com.kingdee.abi.common.framework.server.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.context.RequestContext;

public class ServerRequestInvokeContext {
	private static final ThreadLocal<ServerRequestInvokeContext> CURRENT = new ThreadLocal<>();

	private final String clientID;

	private final String orderID;

	private final List<String> relativeClientIDs = new ArrayList<>();

	private boolean needCalcCosts = true;

	public enum CheckerName {
		MService
	}

	private ServerRequestInvokeContext() {
		this(staticGetClientID(), UUID.randomUUID().toString());
	}

	private ServerRequestInvokeContext(String clientID, String orderID) {
		this.clientID = clientID;
		this.orderID = orderID;
	}

	public ServerRequestInvokeContext(CheckerName checkerName, String taskId, String clientID, String orderID) {
		this(clientID, orderID);
	}

	public static String staticGetClientID() {
		return "client-" + RequestContext.get().getUserId();
	}

	public static ServerRequestInvokeContext get() {
		if (CURRENT.get() == null) {
			CURRENT.set(new ServerRequestInvokeContext());
		}
		return CURRENT.get();
	}

	public static void setThreadLocal(ServerRequestInvokeContext context) {
		CURRENT.set(context);
	}

	public static void staticCheckInterrupt(ServerRequestInvokeContext context) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException("request interrupted");
		}
	}

	public String getClientID() {
		return clientID;
	}

	public String getOrderID() {
		return orderID;
	}

	public List<String> getRelativeClientIDs() {
		return relativeClientIDs;
	}

	public void setNeedCalcCosts(boolean needCalcCosts) {
		this.needCalcCosts = needCalcCosts;
	}

	public void stopHealthCheck() {
		InvokeHealthCheckTask.removeInvokeContext(this);
	}
}
