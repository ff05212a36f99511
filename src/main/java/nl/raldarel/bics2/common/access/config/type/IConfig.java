package nl.raldarel.bics2.common.access.config.type;

/**
 * Marker of a configuration class: its instance fields are the configuration items.
 */
public interface IConfig {
}
