package com.galrivio.ilcore.service.media;

/**
 * Polls the status of the configured media (image) servers in the background.
 */
public interface IMediaServerPoller {

    /**
     * Starts polling; calling it again while polling runs does nothing.
     */
    void startPollingImageServer();
}
