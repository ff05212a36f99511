/*
 * Small replacement for the Technolution Hibernate library, which can't be had here: only what this project calls.
 */
package nl.technolution.hibernate;

import org.hibernate.Session;

/**
 * The open Hibernate unit of work that a facade works in.
 */
@FunctionalInterface
public interface IDataTx {

	Session getSession();
}
