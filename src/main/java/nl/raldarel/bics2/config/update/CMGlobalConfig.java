/*
 * Holds global settings in group "cm_update" for configuration update checks. These cover the
 * location of the version file, credentials for fetching it, the base URL of notification files,
 * and the normal and after-error intervals for both checks. The field initializers serve as the
 * defaults the convertor keeps when no item is stored, so none of them may be null. Username and
 * password have no getters and leave only through getAuthentication.
 */
package nl.raldarel.bics2.config.update;

import com.google.common.base.Strings;

import java.net.PasswordAuthentication;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.access.config.type.Password;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

import org.joda.time.Duration;

@GroupConfig("cm_update")
public class CMGlobalConfig implements IGlobalConfig {

	@ScomDoc("De URL die wijst naar het configuratie versie bestand. Dit bestand wordt gebruikt voor het controleren van configuratie updates.")
	private String configVersionUrl = "";

	@ScomDoc("De gebruikersnaam voor toegang tot de configVersionUrl.")
	private String username = "";

	@ScomDoc("Het wachtwoord voor toegang tot de configVersionUrl. Dit wachtwoord is met AES versleuteld en BASE64 encoded.")
	private Password password = Password.empty();

	@ScomDoc("De URL die wijst naar de locatie waar de notificatiebestanden staan.")
	private String notificationsBaseUrl = "";

	@ScomDoc("Het tijdsinterval in seconden tussen de versiechecks in de normale situatie.")
	private Duration checkInterval = Duration.standardHours(8);

	@ScomDoc("Het tijdsinterval in seconden tussen de checks voor nieuwe mededelingen in de normale situatie.")
	private Duration checkNotificationInterval = Duration.standardHours(2);

	@ScomDoc("De tijdsduur in seconden voor er een nieuwe pogingen wordt gedaan van de versiecheck nadat er een fout is opgetreden.")
	private Duration retryInterval = Duration.standardMinutes(1);

	@ScomDoc("De tijdsduur in seconden voor er een nieuwe pogingen wordt gedaan van de notificatiescheck nadat er een fout is opgetreden.")
	private Duration retryNotificationInterval = Duration.standardMinutes(1);

	public String getConfigVersionUrl() {
		return configVersionUrl;
	}

	public void setConfigVersionUrl(String configVersionUrl) {
		this.configVersionUrl = configVersionUrl;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Takes plain text and stores it wrapped in a Password, replacing the previous value.
	 */
	public void setPassword(String plainText) {
		this.password = Password.fromPlainText(plainText);
	}

	/**
	 * Returns null when the username is null or empty, so no credentials are used. Otherwise it
	 * pairs the username with the password converted back to plain text.
	 */
	public PasswordAuthentication getAuthentication() {
		if (Strings.isNullOrEmpty(username)) {
			return null;
		}
		return new PasswordAuthentication(username, password.getPlainText().toCharArray());
	}

	public Duration getCheckInterval() {
		return checkInterval;
	}

	public void setCheckInterval(Duration checkInterval) {
		this.checkInterval = checkInterval;
	}

	public Duration getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(Duration retryInterval) {
		this.retryInterval = retryInterval;
	}

	public Duration getCheckNotificationInterval() {
		return checkNotificationInterval;
	}

	public void setCheckNotificationInterval(Duration checkNotificationInterval) {
		this.checkNotificationInterval = checkNotificationInterval;
	}

	public String getNotificationsBaseUrl() {
		return notificationsBaseUrl;
	}

	public void setNotificationsBaseUrl(String notificationsBaseUrl) {
		this.notificationsBaseUrl = notificationsBaseUrl;
	}

	public Duration getRetryNotificationInterval() {
		return retryNotificationInterval;
	}

	public void setRetryNotificationInterval(Duration retryNotificationInterval) {
		this.retryNotificationInterval = retryNotificationInterval;
	}

}
