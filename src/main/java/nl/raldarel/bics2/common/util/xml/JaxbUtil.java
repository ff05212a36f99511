/*
 * Helpers for reading XML with JAXB. One builds a W3C XML Schema from an XSD URL and turns an
 * invalid schema into an IllegalStateException. The other unmarshals a stream to a given type
 * through an unmarshaller that the caller supplies and configures.
 */
package nl.raldarel.bics2.common.util.xml;

import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public final class JaxbUtil {

	private JaxbUtil() {
	}

	public static Schema createXsdSchema(URL xsd) {
		try {
			return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
		} catch (SAXException e) {
			throw new IllegalStateException("Invalid schema " + xsd, e);
		}
	}

	/**
	 * @throws JAXBException if the XML can't be read or breaks the unmarshaller's schema
	 */
	public static <T> T unmarshal(InputStream in, Unmarshaller unmarshaller, Class<T> type) throws JAXBException {
		// Unmarshalling by declared type accepts any root element name, and getValue strips the
		// JAXBElement wrapper. Validation happens only if the caller has set a schema on the
		// unmarshaller.
		return unmarshaller.unmarshal(new StreamSource(in), type).getValue();
	}
}
