package nl.raldarel.bics2.config.update;

import com.google.common.base.Charsets;

import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import nl.raldarel.bics2.common.util.xml.JaxbUtil;
import nl.raldarel.bics2.config.entity.ConfigItem;
import nl.raldarel.bics2.config.xml.Configuration;
import nl.raldarel.bics2.config.xml.ConfigurationVersions;
import nl.raldarel.bics2.config.xml.ItemType;

/**
 * Methods to parse and generate the configuration XML files.
 */
public final class ConfigXml {

    /**
     * The charset of the file, it should always be UTF-8.
     */
    public static final Charset CHARSET = Charsets.UTF_8;

    /**
     * Classpath-root XSDs. Parsing and generation validate against the same schema, so generated
     * files must also satisfy it.
     */
    private static final String CONFIG_XSD = "/config_v1.1.xsd";

    private static final String CONFIG_VERSION_XSD = "/config_versie_v1.1.xsd";

    private ConfigXml() {
    }

    /**
     * Parse configuration XML.
     * @param in The configuration XML
     * @return The parsed content of the XML.
     * @throws JAXBException if something went wrong when parsing the XML
     */
    public static Configuration parseConfigXml(final InputStream in) throws JAXBException {
        return unmarshal(in, Configuration.class, CONFIG_XSD);
    }

    /**
     * Parse the configuration versions XML.
     * @param in The configuration versions XML
     * @return The parsed content of the XML
     * @throws JAXBException if something went wrong when parsing the XML
     */
    public static ConfigurationVersions parseConfigVersionsXml(final InputStream in)
            throws JAXBException {
        return unmarshal(in, ConfigurationVersions.class, CONFIG_VERSION_XSD);
    }

    /**
     * The marshaller has the schema set, so an object that breaks the XSD fails here instead of
     * producing an invalid file. Output is indented.
     */
    public static String generateXml(final Configuration config) throws JAXBException {
        return marshal(config, CONFIG_XSD);
    }

    public static String generateXml(final ConfigurationVersions versions)
            throws JAXBException {
        return marshal(versions, CONFIG_VERSION_XSD);
    }

    /**
     * Convert configuration table entries to a configuration XML.
     *
     * @param configItems The table rows
     * @return A configuration object
     */
    public static <S extends ConfigItem> Configuration toConfig(final List<S> configItems) {
        final Configuration config = new Configuration();
        for (final ConfigItem configItem : configItems) {
            final ItemType item = new ItemType();
            item.setTag(configItem.getTag());
            item.setValue(configItem.getValue());
            item.setType(configItem.getValueType().name());
            config.getItem().add(item);
        }
        return config;
    }

    private static <T> T unmarshal(final InputStream in,
                                   final Class<T> jaxbClass,
                                   final String xsdResourceName)
            throws JAXBException {
        final Unmarshaller unmarshaller = JAXBContext.newInstance(jaxbClass).createUnmarshaller();
        unmarshaller.setSchema(JaxbUtil.createXsdSchema(ConfigXml.class.getResource(xsdResourceName)));
        return JaxbUtil.unmarshal(in, unmarshaller, jaxbClass);
    }

    private static String marshal(final Object object, final String xsdResourceName) throws JAXBException {
        final StringWriter writer = new StringWriter();

        // The context is built from the runtime class of the object, so both overloads share this
        // code.
        final JAXBContext jaxbContext = JAXBContext.newInstance(object.getClass());

        final Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setSchema(JaxbUtil.createXsdSchema(ConfigXml.class.getResource(xsdResourceName)));
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        marshaller.marshal(object, writer);

        return writer.toString();
    }

}
