package nl.raldarel.bics2.common.access.config.type;

/**
 * Marker of a configuration that is stored under the group ID of its {@link GroupConfig} annotation.
 */
public interface IGroupConfig extends IConfig {
}
