/*
 * Downloads the notifications file for this release from a configured base URL, converts it into
 * Notification entities and hands the list to the notification facade. execute only does this once
 * wakeUp has passed, then schedules the next attempt from the returned duration. That duration is
 * the check interval in every case except an IOException during download, which uses the retry
 * interval. Both intervals and the base URL are read from the global configuration on each use.
 */
package nl.raldarel.bics2.config.update;

import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import nl.raldarel.bics2.common.access.applic.ILogService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;
import nl.raldarel.bics2.common.access.comm.DownloadException;
import nl.raldarel.bics2.common.component.TaskBase;
import nl.raldarel.bics2.common.component.config.TaskConfig;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.common.type.VersionInfo;
import nl.raldarel.bics2.common.util.xml.XmlHelper;
import nl.raldarel.bics2.config.persistence.access.IConfigDataExtFacade;
import nl.raldarel.bics2.config.persistence.access.INotificationFacade;
import nl.raldarel.bics2.config.xml.ContentType;
import nl.raldarel.bics2.config.xml.NotificationType;
import nl.raldarel.bics2.config.xml.Notifications;
import nl.technolution.core.Log;

import org.hibernate.HibernateException;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;

public final class NotificationUpdateTask extends TaskBase {

    private static final Logger LOG = Log.getLogger();

    private static final int EXECUTE_INTERVAL_SECONDS = 5;

    private final IConfigDataExtFacade configDataExtFacade;

    private final INotificationFacade notificationFacade;

    private final ConfigCommService commService;

    private final ILogService commLog;

    private final VersionInfo versionInfo;

    /**
     * Starts at construction time, so the first execute call runs an update immediately.
     */
    private DateTime wakeUp = DateTime.now();

    public NotificationUpdateTask(
            final IConfigDataExtFacade configDataExtFacade,
            final INotificationFacade notificationFacade,
            final ConfigCommService notificationCommService,
            final ILoggerService loggerService,
            final VersionInfo versionInfo) {
        this.configDataExtFacade = configDataExtFacade;
        this.notificationFacade = notificationFacade;
        this.commService = notificationCommService;
        this.versionInfo = versionInfo;
        commLog = loggerService.getCommLogger(NotificationUpdateTask.class);
    }

    @Override
    public boolean execute() {
        if (!wakeUp.isAfterNow()) {
            // Every path through updateNotifications returns a duration, so wakeUp is recomputed
            // after each attempt, whether it succeeded or not.
            Duration sleepTime = updateNotifications();
            wakeUp = DateTime.now().plus(sleepTime);
            LOG.info("Sleep until {}", wakeUp);
        }
        // Always returns false, even after an update has run.
        return false;
    }

    @Override
    public TaskConfig getTaskConfig() {
        // Runs every five seconds; the retry interval is read from the global configuration when
        // this is called.
        return new TaskConfig(Duration.standardSeconds(EXECUTE_INTERVAL_SECONDS), getRetryInterval(), true);
    }

    private Duration updateNotifications() {
        String baseUrl = getNotificationsBaseUrl();
        if (Strings.isNullOrEmpty(baseUrl)) {
            LOG.warn("No URL configured for the notifications files");
            return getCheckInterval();
        } else if (versionInfo.getShortReleaseNr().contains("SNAPSHOT")) {
            LOG.warn("Skip notification update for snapshots");
            return getCheckInterval();
        } else {
            return updateNotifications(createNotificationsUrl(baseUrl));
        }
    }

    private Duration updateNotifications(String url) {
        LOG.info("Notifications url: {}", url);
        Notifications notifications;
        try {
            notifications = downloadNotifications(url);
        } catch (JAXBException e) {
            LOG.warn("Failed to parse notifications file: {}", url, e);
            return getCheckInterval();
        } catch (DownloadException e) {
            LOG.warn("Download notifications file failed: {}", url, e);
            return getCheckInterval();
        } catch (IOException e) {
            commLog.warn("Download notifications file failed: {}", url, e);
            return getRetryInterval();
        }

        processNotifications(notifications, url);
        return getCheckInterval();
    }

    private Notifications downloadNotifications(String url)
            throws JAXBException,
            IOException,
            DownloadException {
        LOG.info("Start downloading notifications file {}", url);

        final byte[] xml = commService.downloadFile(new URL(url));
        LOG.info("Notifications file downloaded");
        // The file is logged before parsing, so invalid content still appears in the comm log.
        commLog.info("Received file:\n" + new String(xml, ConfigXml.CHARSET));

        return NotificationXml.parseNotificationsXml(new ByteArrayInputStream(xml));
    }

    private void processNotifications(Notifications notifications, String url) {
        LOG.info("Start processing new notifications");
        try {
            List<Notification> notificationList = convertToEntities(notifications);
            notificationFacade.updateNotifications(notificationList);
            LOG.info("New notifications processed");
        } catch (HibernateException e) {
            LOG.error("Update failed: {}", url, e);
        }
    }

    /**
     * Builds one entity per content entry, so a notification with two content entries, for example
     * in two languages, gives two entities sharing validity and dismissable flag, and a
     * notification with none gives none. Each entity is stamped with the current time.
     */
    private static List<Notification> convertToEntities(Notifications notifications) {
        List<Notification> entities = new ArrayList<>();
        for (NotificationType notification : notifications.getNotification()) {
            for (ContentType content : notification.getContent()) {
                entities.add(new Notification(content.getMessage(), content.getLink(),
                        XmlHelper.fromXmlCalendar(notification.getValidFrom()),
                        XmlHelper.fromXmlCalendar(notification.getValidUntil()),
                        notification.isDismissable(),
                        ELanguage.fromValue(content.getLanguage().name()), new DateTime()));
            }
        }
        return entities;
    }

    private String createNotificationsUrl(String baseUrl) {
        String fileName = String.format("notifications-%s.xml", versionInfo.getShortReleaseNr());
        return baseUrl + "/" + fileName;
    }

    private Duration getRetryInterval() {
        return configDataExtFacade.getGlobalConfig(CMGlobalConfig.class).getRetryNotificationInterval();
    }

    private Duration getCheckInterval() {
        return configDataExtFacade.getGlobalConfig(CMGlobalConfig.class).getCheckNotificationInterval();
    }

    private String getNotificationsBaseUrl() {
        return configDataExtFacade.getGlobalConfig(CMGlobalConfig.class).getNotificationsBaseUrl();
    }

}
