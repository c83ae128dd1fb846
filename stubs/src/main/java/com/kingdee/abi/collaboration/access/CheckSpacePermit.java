// Stand-in for the engine's mark of a service method whose request parameter names a resource of a space.
package com.kingdee.abi.collaboration.access;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckSpacePermit {
	SpaceResourceEnum type();

	String pattern();
}
