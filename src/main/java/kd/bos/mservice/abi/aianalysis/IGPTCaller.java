/*
 * Contract for work run through process, which fails with AIAnalysisException.
 */
package kd.bos.mservice.abi.aianalysis;

import kd.bos.mservice.abi.aianalysis.exception.AIAnalysisException;

public interface IGPTCaller {

	void process() throws AIAnalysisException;

}
