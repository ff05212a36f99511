package nl.raldarel.bics2.common.access.config.type;

/**
 * Marker of a global configuration: the same for all BICS clients, updated from the configuration server.
 */
public interface IGlobalConfig extends IGroupConfig {
}
