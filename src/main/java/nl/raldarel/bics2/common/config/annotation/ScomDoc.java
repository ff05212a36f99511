/*
 * Field annotation, kept at runtime, that carries documentation text for a configuration item so
 * reflection can read it.
 */
package nl.raldarel.bics2.common.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documentation of a configuration item.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ScomDoc {

	String value();
}
