// Stand-in for the engine's service annotation: the method's request is associated with the client's data.
package com.kingdee.abi.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Associate {
	boolean data() default false;
}
