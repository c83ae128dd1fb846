// Stand-in for the platform's description of an OpenAPI parameter or body field: its label, the message shown when it
// is missing, and whether it is required.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER, ElementType.FIELD })
public @interface ApiParam {
	String value();

	String message() default "";

	boolean required() default false;
}
