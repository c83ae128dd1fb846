// Stand-in for the engine's mark of a service method that its dispatcher runs on the pool of input/output tasks.
package com.kingdee.abi.common.framework.server.annotation.iotask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IOTaskServiceMethodAnnotation {
}
