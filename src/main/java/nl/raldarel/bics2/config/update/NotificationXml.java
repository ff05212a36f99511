/*
 * Parses a notifications XML stream into a Notifications object, validating it against the
 * notifications schema loaded from the classpath.
 */
package nl.raldarel.bics2.config.update;

import com.google.common.base.Charsets;

import java.io.InputStream;
import java.nio.charset.Charset;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import nl.raldarel.bics2.common.util.xml.JaxbUtil;
import nl.raldarel.bics2.config.xml.Notifications;

public final class NotificationXml {

    public static final Charset CHARSET = Charsets.UTF_8;

    private static final String NOTIFICATIONS_XSD = "/notifications_v1.0.xsd";

    private NotificationXml() {
    }

    public static Notifications parseNotificationsXml(final InputStream in) throws JAXBException {
        return unmarshal(in, Notifications.class, NOTIFICATIONS_XSD);
    }

    private static <T> T unmarshal(final InputStream in,
                                   final Class<T> jaxbClass,
                                   final String xsdResourceName)
            throws JAXBException {
        // A new JAXB context and unmarshaller are built on every call, and the schema is attached
        // so input is validated against it during unmarshalling.
        final Unmarshaller unmarshaller = JAXBContext.newInstance(jaxbClass).createUnmarshaller();
        unmarshaller.setSchema(JaxbUtil.createXsdSchema(NotificationXml.class.getResource(xsdResourceName)));
        return JaxbUtil.unmarshal(in, unmarshaller, jaxbClass);
    }

}
