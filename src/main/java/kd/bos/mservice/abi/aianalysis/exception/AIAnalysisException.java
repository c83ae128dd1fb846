/*
 * Exception for the AI analysis module that carries one of the ErrorCode integers, optionally with
 * a message or a wrapped cause.
 */
package kd.bos.mservice.abi.aianalysis.exception;

import com.kingdee.abi.common.exception.AbstractException;

/**
 * 咨询分析异常类
 */
public class AIAnalysisException extends AbstractException {
	
	public AIAnalysisException(int errorCode){
		super(errorCode);
	}
	
	public AIAnalysisException(String message,int errorCode){
		super(message,errorCode);
	}
	
	public AIAnalysisException(Throwable ex,int errorCode){
		super(ex,errorCode);
	}

}
