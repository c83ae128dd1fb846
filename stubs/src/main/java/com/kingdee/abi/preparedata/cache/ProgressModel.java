// Stand-in for the engine's progress of a data preparation: the data tag it fills (and the tag of the preparation it
// shares), the entities and rows done, whether the meta changed, and its end (with the error, if any). A preparation
// that reports its progress to the client (on its channel) goes on in the background, and the request answers nothing.
// The progress of a shared preparation is kept in the sessions under its tag.
package com.kingdee.abi.preparedata.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;

public class ProgressModel {
	private String tag;

	private boolean asyncResult;

	private String channel;

	private String shareTag;

	private int totalEntity;

	private long dealRows;

	private boolean metaChanged;

	private boolean finished;

	private int errorCode;

	private String errorMsg;

	private AbstractException exception;

	// for the session's decoder
	private ProgressModel() {
	}

	public ProgressModel(String tag, boolean asyncResult, String channel) {
		this.tag = tag;
		this.asyncResult = asyncResult;
		this.channel = channel;
	}

	public static String getCacheKey(String tag) {
		return "progress." + tag;
	}

	/**
	 * The progress of the shared preparation: under the share tag, kept in the sessions rather than sent to a client.
	 */
	public ProgressModel createShareModel() {
		ProgressModel shareModel = new ProgressModel(shareTag, false, channel);
		shareModel.shareTag = shareTag;
		shareModel.totalEntity = totalEntity;
		shareModel.dealRows = dealRows;
		return shareModel;
	}

	/**
	 * Takes over the state of another progress (the shared one this follows), keeping its own tag.
	 */
	public void copyState(ProgressModel other) {
		totalEntity = other.totalEntity;
		dealRows = other.dealRows;
		metaChanged = other.metaChanged;
		finished = other.finished;
		errorCode = other.errorCode;
		errorMsg = other.errorMsg;
		exception = other.exception;
	}

	public void finish(AbstractException exception) {
		this.finished = true;
		this.exception = exception;
		if (exception != null) {
			errorCode = exception.getErrorCode();
			errorMsg = exception.getMessage();
		}
	}

	public String toJson() {
		return JSON.toJSONString(this);
	}

	public String getTag() {
		return tag;
	}

	public boolean isAsyncResult() {
		return asyncResult;
	}

	@JSONField(serialize = false)
	public boolean isNeedDealProgress() {
		return asyncResult;
	}

	@JSONField(serialize = false)
	public String getChannel() {
		return channel;
	}

	public String getShareTag() {
		return shareTag;
	}

	public void setShareTag(String shareTag) {
		this.shareTag = shareTag;
	}

	public int getTotalEntity() {
		return totalEntity;
	}

	public void setTotalEntity(int totalEntity) {
		this.totalEntity = totalEntity;
	}

	public long getDealRows() {
		return dealRows;
	}

	public void setDealRows(long dealRows) {
		this.dealRows = dealRows;
	}

	public boolean isMetaChanged() {
		return metaChanged;
	}

	public void setMetaChanged(boolean metaChanged) {
		this.metaChanged = metaChanged;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * The error the preparation ended with; one taken over from a shared progress read from the session has its code
	 * and message.
	 */
	@JSONField(serialize = false)
	public AbstractException getException() {
		return exception != null || errorCode == 0 ? exception : new PrepareDataException(errorMsg, errorCode);
	}
}
