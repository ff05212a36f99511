package nl.raldarel.bics2.common.util.xml;

import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.DateTime;

public final class XmlHelper {

	private XmlHelper() {
	}

	/**
	 * @return the time in the default time zone, or null for null
	 */
	public static DateTime fromXmlCalendar(XMLGregorianCalendar calendar) {
		return calendar == null ? null : new DateTime(calendar.toGregorianCalendar().getTimeInMillis());
	}
}
