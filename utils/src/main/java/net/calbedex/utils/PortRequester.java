/*
 * Identifies a port holder; NetUtils quotes getIdentifier in its "already allocated" error.
 */
package net.calbedex.utils;

/**
 * Whoever asks {@link NetUtils} for a port.
 */
public interface PortRequester {

    String getGroup();

    String getIdentifier();

    String getDescription();
}
