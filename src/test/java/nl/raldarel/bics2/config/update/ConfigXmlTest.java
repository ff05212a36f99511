/*
 * Checks reading and writing of the configuration XML files. It parses a configuration file and a
 * versions file into JAXB objects and refuses documents that break the schema. It also exports
 * converted config items and parses them back to the same items. Both directions throw
 * JAXBException when the content does not fit the schema.
 */
package nl.raldarel.bics2.config.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import nl.raldarel.bics2.config.support.GlobalConfigConvertor;
import nl.raldarel.bics2.config.xml.Configuration;
import nl.raldarel.bics2.config.xml.ConfigurationVersions;
import nl.raldarel.bics2.config.xml.ItemType;

import org.junit.jupiter.api.Test;

class ConfigXmlTest {

	private static ByteArrayInputStream xml(String text) {
		// Encodes with the parser's own charset so the bytes read back as the text written.
		return new ByteArrayInputStream(text.getBytes(ConfigXml.CHARSET));
	}

	private static List<String> items(Configuration config) {
		// Flattens each item to tag=value:type so two item lists compare in order with one equals.
		return config.getItem().stream().map(item -> item.getTag() + "=" + item.getValue() + ":" + item.getType())
				.collect(Collectors.toList());
	}

	@Test
	void parsesValidFilesAndRefusesWhatBreaksTheSchema() throws JAXBException {
		Configuration config = ConfigXml.parseConfigXml(
				xml("<configuration><item tag='cm_update.checkInterval' value='60' type='DURATION'/></configuration>"));
		assertEquals(List.of("cm_update.checkInterval=60:DURATION"), items(config));

		ConfigurationVersions versions = ConfigXml.parseConfigVersionsXml(xml("<configurationVersions>"
				+ "<applicationVersion label='2.3.1'><configurationVersion label='5' file='http://server/config-5.xml'/></applicationVersion>"
				+ "</configurationVersions>"));
		assertEquals("2.3.1", versions.getApplicationVersion().get(0).getLabel());
		assertEquals("5", versions.getApplicationVersion().get(0).getConfigurationVersion().getLabel());
		assertEquals("http://server/config-5.xml", versions.getApplicationVersion().get(0).getConfigurationVersion().getFile());

		// An item without its tag and type attributes is refused.
		assertThrows(JAXBException.class, () -> ConfigXml.parseConfigXml(xml("<configuration><item value='60'/></configuration>")));
		// An unknown child element is refused.
		assertThrows(JAXBException.class, () -> ConfigXml.parseConfigVersionsXml(xml("<configurationVersions><other/></configurationVersions>")));
	}

	@Test
	void exportedConfigurationParsesBackToTheSameItems() throws JAXBException {
		CMGlobalConfig global = new CMGlobalConfig();
		global.setPassword("geheim");
		Configuration config = ConfigXml.toConfig(GlobalConfigConvertor.createStrict().toItems(global));
		String exported = ConfigXml.generateXml(config);

		// Only the password was set, yet the convertor writes an item for each of the eight
		// fields.
		assertEquals(8, config.getItem().size());
		assertEquals(items(config), items(ConfigXml.parseConfigXml(xml(exported))));

		Configuration invalid = new Configuration();
		invalid.getItem().add(new ItemType());
		// Generation checks the schema too, so an item with no attributes set fails on export.
		assertThrows(JAXBException.class, () -> ConfigXml.generateXml(invalid));
	}
}
