// Stand-in for the engine's marker of service methods whose space permission the dispatcher checks.
package com.kingdee.abi.space;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollaborationSpacePermission {
}
