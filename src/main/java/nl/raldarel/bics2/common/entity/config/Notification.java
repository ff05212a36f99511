/*
 * JPA entity for a user notification in one language. It holds a required message stored as a
 * large object, an optional link and a validity window whose end may be null. It also holds a
 * dismissable flag and a required update time. The joda DateTime fields are stored as SQL
 * timestamps through the nested converter, which maps null to null in both directions.
 */
package nl.raldarel.bics2.common.entity.config;

import java.sql.Timestamp;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;

import nl.raldarel.bics2.common.entity.BaseEntity;
import nl.raldarel.bics2.common.entity.ELanguage;

import org.joda.time.DateTime;

/**
 * A notification for the users, in one language.
 */
@Entity
public class Notification extends BaseEntity {

	@Lob
	@Column(nullable = false)
	private String message;

	@Column(length = 1024)
	private String link;

	@Convert(converter = DateTimeConverter.class)
	@Column(nullable = false)
	private DateTime validFrom;

	/**
	 * Without nullable=false this column may be null.
	 */
	@Convert(converter = DateTimeConverter.class)
	private DateTime validUntil;

	private boolean dismissable;

	/**
	 * Stored by name, so renaming an ELanguage constant breaks existing rows, while reordering the
	 * constants does not.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private ELanguage language;

	@Convert(converter = DateTimeConverter.class)
	@Column(nullable = false)
	private DateTime updateTime;

	/**
	 * Hibernate needs this no-argument constructor to instantiate rows.
	 */
	protected Notification() {
		// for Hibernate
	}

	public Notification(String message, String link, DateTime validFrom, DateTime validUntil, boolean dismissable,
			ELanguage language, DateTime updateTime) {
		this.message = message;
		this.link = link;
		this.validFrom = validFrom;
		this.validUntil = validUntil;
		this.dismissable = dismissable;
		this.language = language;
		this.updateTime = updateTime;
	}

	public String getMessage() {
		return message;
	}

	public String getLink() {
		return link;
	}

	public DateTime getValidFrom() {
		return validFrom;
	}

	public DateTime getValidUntil() {
		return validUntil;
	}

	public boolean isDismissable() {
		return dismissable;
	}

	public ELanguage getLanguage() {
		return language;
	}

	public DateTime getUpdateTime() {
		return updateTime;
	}

	/**
	 * Stores a joda DateTime as a timestamp.
	 */
	@Converter
	public static final class DateTimeConverter implements AttributeConverter<DateTime, Timestamp> {

		@Override
		public Timestamp convertToDatabaseColumn(DateTime value) {
			// Only the instant in milliseconds is stored, and the zone of the DateTime is lost. On
			// reading, new DateTime(long) uses the default zone. So 12:00+02:00 comes back as the
			// same instant in the JVM's zone.
			return value == null ? null : new Timestamp(value.getMillis());
		}

		@Override
		public DateTime convertToEntityAttribute(Timestamp value) {
			return value == null ? null : new DateTime(value.getTime());
		}
	}
}
