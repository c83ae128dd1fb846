package kd.bos.mservice.abi.data.domain.fixprocessor;

import com.kingdee.abi.data.model.runtime.process.ITreePropertyProcessor;

/**
 * 业务实体树形属性的运行时处理器
 */
public class FixTreePropertyRuntimeProcess implements ITreePropertyProcessor {
}
