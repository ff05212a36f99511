/*
 * Polls a remote configuration versions file and picks the entry whose label matches this
 * application's release number. When that entry's label differs from the locally recorded current
 * version, it downloads the configuration and stores it through the config facade. execute drives
 * a four-state machine held in currentState: CHECK_SLEEP waits until wakeUp, CHECK_CONFIG fetches
 * and checks the versions file, UPDATE_CONFIG downloads and processes the chosen file, and
 * RETRY_SLEEP waits before trying that download again. The chosen version is carried in
 * newConfigVersion from the check step to the update step, so UPDATE_CONFIG is only reached after
 * checkConfig has set it.
 */
package nl.raldarel.bics2.config.update;

import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.xml.bind.JAXBException;

import nl.raldarel.bics2.common.access.applic.IBics2PropertiesService;
import nl.raldarel.bics2.common.access.comm.DownloadException;
import nl.raldarel.bics2.common.access.config.ECMUpdateState;
import nl.raldarel.bics2.common.access.config.IConfigUpdateListener;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.raldarel.bics2.common.type.VersionInfo;
import nl.raldarel.bics2.config.persistence.access.CMUpdateException;
import nl.raldarel.bics2.config.persistence.access.IConfigDataExtFacade;
import nl.raldarel.bics2.config.xml.ApplicationVersionType;
import nl.raldarel.bics2.config.xml.Configuration;
import nl.raldarel.bics2.config.xml.ConfigurationVersionType;
import nl.raldarel.bics2.config.xml.ConfigurationVersions;

import org.hibernate.HibernateException;
import org.joda.time.DateTime;
import org.joda.time.Duration;

@Singleton
public final class ConfigUpdateTask extends TaskBase {

    private final IConfigDataExtFacade configDataExtFacade;

    private final ConfigCommService configCommService;

    private final ConfigUpdateLog updateLog;

    private final VersionInfo versionInfo;

    private final IConfigUpdateListener updateListener;

    private final IBics2PropertiesService propertiesService;

    /**
     * Starts in CHECK_SLEEP with wakeUp at construction time, so the first execute call moves
     * straight to CHECK_CONFIG.
     */
    private final AtomicReference<EUpdateState> currentState = new AtomicReference<>(EUpdateState.CHECK_SLEEP);

    private DateTime wakeUp = DateTime.now();

    /**
     * Set only when checkConfig finds a usable new version, cleared on a permanent failure, and
     * read across execute calls by the download, processing and getNewConfigVersion.
     */
    private volatile ConfigurationVersionType newConfigVersion;

    @Inject
    public ConfigUpdateTask(final IConfigDataExtFacade configDataExtFacade,
                            final ConfigCommService configCommService,
                            final ConfigUpdateLog updateLog,
                            final VersionInfo versionInfo,
                            final IConfigUpdateListener updateListener,
                            final IBics2PropertiesService propertiesService) {
        this.configDataExtFacade = configDataExtFacade;
        this.configCommService = configCommService;
        this.updateLog = updateLog;
        this.versionInfo = versionInfo;
        this.updateListener = updateListener;
        this.propertiesService = propertiesService;
    }

    @Override
    public boolean execute() {
        // Each call makes at most one transition; the two sleep states only compare wakeUp with
        // the current time and advance once it is no longer in the future.
        final EUpdateState state = getCurrentState();
        switch (state) {
            case CHECK_CONFIG:
                setCurrentState(checkConfig());
                break;
            case UPDATE_CONFIG:
                setCurrentState(updateConfig());
                break;
            case RETRY_SLEEP:
                if (!wakeUp.isAfterNow()) {
                    // Passing null leaves wakeUp as it is, since the next state does its work
                    // without waiting.
                    setCurrentState(EUpdateState.UPDATE_CONFIG, null);
                }
                break;
            case CHECK_SLEEP:
                if (!wakeUp.isAfterNow()) {
                    setCurrentState(EUpdateState.CHECK_CONFIG, null);
                }
                break;
            default:
                throw new AssertionError("Unexpected state " + state);
        }
        // Return true if the state changed
        return !state.equals(getCurrentState());
    }

    public EUpdateState getCurrentState() {
        return currentState.get();
    }

    public ECMUpdateState getExternalState() {
        return currentState.get().getExternalState();
    }

    @Override
    public TaskConfig getTaskConfig() {
        // The retry interval is read from the global configuration each time this is called.
        return new TaskConfig(Duration.standardSeconds(1), getRetryInterval(), true);
    }

    public ConfigurationVersionType getNewConfigVersion() {
        return newConfigVersion;
    }

    private void setCurrentState(final StateChange stateChange) {
        setCurrentState(stateChange.nextState, stateChange.sleepTime);
    }

    private void setCurrentState(final EUpdateState newState, final Duration sleepTime) {
        // getAndSet swaps atomically and hands back the previous state for the change check below.
        final EUpdateState oldState = currentState.getAndSet(newState);
        // wakeUp moves only when the state really changes and a sleep time is given, so a null
        // sleep keeps the earlier wake-up time.
        if (!newState.equals(oldState)) {
            updateLog.logInfo("Change state to " + newState);
            if (sleepTime != null) {
                setWakeUp(sleepTime);
            }
        }
    }

    private void setWakeUp(final Duration sleepTime) {
        wakeUp = DateTime.now().plus(sleepTime);
        updateLog.logInfo("Wake up time set to " + wakeUp);
    }

    /**
     * Parse errors and DownloadException count as permanent: the listener is told, the pending
     * version is dropped and the next check waits the check interval. An IOException keeps
     * newConfigVersion and waits the retry interval, so RETRY_SLEEP can try the same file again.
     */
    private StateChange updateConfig() {
        Configuration config;
        try {
            config = downloadConfiguration();
        } catch (JAXBException e) {
            updateLog.logWarn("Failed to parse configuration file: " + e);
            handlePermanentError();
            return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
        } catch (DownloadException e) {
            updateLog.logWarn("Download configuration file failed: " + e);
            handlePermanentError();
            return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
        } catch (IOException e) {
            updateLog.logDownloadFailed("Download configuration file failed: " + e);
            return new StateChange(EUpdateState.RETRY_SLEEP, getRetryInterval());
        }
        // Storage failures are handled inside processConfiguration, so success and failure both
        // continue with the normal check interval.
        processConfiguration(config);
        return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
    }

    private void handlePermanentError() {
        updateListener.configUpdateFailed();
        // After this, getNewConfigVersion reports no pending version.
        newConfigVersion = null;
    }

    private void processConfiguration(final Configuration config) {
        updateLog.logInfo("Start processing new configuration");
        try {
            // Stores the configuration under the label taken from the versions file;
            // newConfigVersion must have been set by checkConfig.
            configDataExtFacade.updateGlobalConfig(newConfigVersion.getLabel(), config);
            updateLog.logInfo("New configuration processed");
            updateListener.configUpdated();
        } catch (CMUpdateException | HibernateException e) {
            updateLog.logWarn("Update failed: " + e);
            handlePermanentError();
        }
    }

    private Duration getRetryInterval() {
        return configDataExtFacade.getGlobalConfig(CMGlobalConfig.class).getRetryInterval();
    }

    private Duration getCheckInterval() {
        return configDataExtFacade.getGlobalConfig(CMGlobalConfig.class).getCheckInterval();
    }

    private StateChange checkConfig() {
        final CMGlobalConfig cmConfig = configDataExtFacade.getGlobalConfig(CMGlobalConfig.class);
        // A null or empty URL skips the download entirely and waits the check interval.
        if (Strings.isNullOrEmpty(cmConfig.getConfigVersionUrl())) {
            updateLog.logWarn("No URL configured for the configuration version file");
            return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
        }
        return downloadConfigurationVersionFile(cmConfig.getConfigVersionUrl());
    }

    private StateChange downloadConfigurationVersionFile(final String configVersionUrl) {
        try {
            final ConfigurationVersions versions = downloadConfigVersions(configVersionUrl);
            // Checks in order: no entry for this release, missing label or file, label equal to
            // the local current version, and a file value that is not an http URL. Each of these
            // returns to CHECK_SLEEP with the check interval.
            final ConfigurationVersionType configVersion = getConfigVersion(versions);

            if (configVersion == null) {
                updateLog.logInfo("No configuration version available for application version "
                            + versionInfo.getReleaseNr());
                return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
            } else if (Strings.isNullOrEmpty(configVersion.getLabel())
                    || Strings.isNullOrEmpty(configVersion.getFile())) {
                updateLog.logWarn("Configuration version file is missing required information");
                return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
            } else if (getCurrentConfigVersion().equals(configVersion.getLabel())) {
                updateLog.logInfo("No new configuration version available");
                return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
            } else if (!isValidUrl(configVersion.getFile())) {
                updateLog.logWarn("Invalid URL: " + configVersion.getFile());
                return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
            }
            updateLog.logInfo("New configuration version available ({}): continue to update",
                    configVersion.getLabel());

            // The listener is told before newConfigVersion is set. The null sleep lets the next
            // execute call start the download without waiting.
            updateListener.newConfigAvailable(configVersion.getLabel());

            newConfigVersion = configVersion;
            return new StateChange(EUpdateState.UPDATE_CONFIG, null);

        } catch (JAXBException e) {
            updateLog.logWarn("Parsing configuration versions file failed: " + e);
            return new StateChange(EUpdateState.CHECK_SLEEP, getCheckInterval());
        } catch (IOException | DownloadException e) {
            updateLog.logDownloadFailed("Download configuration versions file failed: " + e);
            return new StateChange(EUpdateState.CHECK_SLEEP, getRetryInterval());
        }
    }

    private static boolean isValidUrl(final String file) {
        try {
            final URL url = new URL(file);
            return url.getProtocol().startsWith("http");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private String getCurrentConfigVersion() {
        return configDataExtFacade.getLocalConfig(CMLocalConfig.class).getCurrentConfigVersion();
    }

    private ConfigurationVersionType getConfigVersion(final ConfigurationVersions versions) {
        // The first application version whose label equals the release number wins; null means
        // this release has no entry.
        for (final ApplicationVersionType appVersion : versions.getApplicationVersion()) {
            if (versionInfo.getReleaseNr().equals(appVersion.getLabel())) {
                return appVersion.getConfigurationVersion();
            }
        }
        return null;
    }

    private ConfigurationVersions downloadConfigVersions(final String configVersionUrl)
            throws IOException,
                   JAXBException,
                   DownloadException {
        updateLog.logInfo("Start downloading configuration versions file: " + configVersionUrl);
        final URL url = new URL(configVersionUrl + "?" + propertiesService.getPropertiesAsQueryString());
        final byte[] xml = configCommService.downloadFile(url);
        updateLog.logInfo("Configuration versions file downloaded");
        // The raw file is logged as UTF-8 before parsing, so content that fails validation still
        // shows up in the log.
        updateLog.logFileReceived(new String(xml, ConfigXml.CHARSET));
        return ConfigXml.parseConfigVersionsXml(new ByteArrayInputStream(xml));
    }

    private Configuration downloadConfiguration()
            throws JAXBException,
                   IOException,
                   DownloadException {
        updateLog.logInfo("Start downloading configuration file " + newConfigVersion.getFile());
        // This file value already passed isValidUrl in checkConfig.
        final byte[] xml = configCommService.downloadFile(new URL(newConfigVersion.getFile()));
        updateLog.logInfo("Configuration file downloaded");
        return ConfigXml.parseConfigXml(new ByteArrayInputStream(xml));
    }

    /**
     * Pairs the next state with an optional sleep; a null sleepTime keeps the current wakeUp.
     */
    private static final class StateChange {

        private final EUpdateState nextState;

        private final Duration sleepTime;

        private StateChange(final EUpdateState nextState, final Duration sleepTime) {
            this.nextState = nextState;
            this.sleepTime = sleepTime;
        }

    }

}
