/*
 * Serves the program properties given at construction and renders them as one URL query string.
 */
package nl.raldarel.bics2.common.access.applic;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The properties of the program, from the bics2.properties resource.
 */
public final class Bics2PropertiesService implements IBics2PropertiesService {

	private final Properties properties;

	public Bics2PropertiesService(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String getPropertiesAsQueryString() {
		// Sorting the keys through the TreeSet makes the output independent of hash order. Each
		// key and value is URL-encoded as UTF-8, and the pairs are joined with "&". For example
		// {b="x y", a="1"} becomes "a=1&b=x+y".
		return new TreeSet<>(properties.stringPropertyNames()).stream()
				.map(key -> encode(key) + "=" + encode(properties.getProperty(key))).collect(Collectors.joining("&"));
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
