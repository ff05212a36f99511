/*
 * Mapped superclass that gives each entity an ID column assigned by the database on insert.
 */
package nl.raldarel.bics2.common.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the entities: a generated ID.
 */
@MappedSuperclass
public abstract class BaseEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * null until the entity has been saved.
	 */
	public Integer getId() {
		return id;
	}
}
