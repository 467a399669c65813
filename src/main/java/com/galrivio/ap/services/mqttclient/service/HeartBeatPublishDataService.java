package com.galrivio.ap.services.mqttclient.service;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link IHeartBeatPublishDataService}.
 */
@Service
public class HeartBeatPublishDataService implements IHeartBeatPublishDataService {
}
