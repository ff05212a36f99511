/*
 * Small replacement for the Technolution Hibernate library, which can't be had here: only what this project calls.
 */
package nl.technolution.hibernate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The HQL query of a DAO method; the DAO runs it with getNamedQuery or getNamedUpdateQuery.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NamedQuery {

	String query();
}
