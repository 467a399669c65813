package com.galrivio.ap.services.mqttclient.service;

/**
 * The service that publishes heartbeat data to the BIP server. The heartbeat scheduler builds and
 * publishes its messages itself, so this type has no operation of its own yet.
 */
public interface IHeartBeatPublishDataService {
}
