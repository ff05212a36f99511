package nl.raldarel.bics2.common.access.config.type;

/**
 * Marker of a local configuration: the configuration of this BICS client.
 */
public interface ILocalConfig extends IGroupConfig {
}
