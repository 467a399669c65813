/*
 * Pushes the trusted licence to every media server in the image server cache and records for each
 * one whether it must be retried. Licence validity is read once per call. When the licence is not
 * valid, no server is contacted and every retry flag is set. When it is valid, each server gets
 * its own applyLicense call, and its flag is cleared on success or set on failure. Servers are
 * addressed by a base URL built from their HTTPS or HTTP port.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.components.broker.license.trusted.services.ITrustedLicenseService;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.ilcore.dao.service.IImageServerCommonService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Applies the trusted licence to the configured media (image) servers. It sits behind the
 * licence: without a valid licence nothing is applied and every server keeps its licence refresh
 * flag set, so the licence is sent once one is installed.
 */
@Service
public class ProductMediaServerLicenseService implements IProductMediaServerLicenseService {

    private static final Logger LOG = LoggerFactory.getLogger(ProductMediaServerLicenseService.class);

    /** Licence feature the media servers are given. */
    private static final String MEDIA_SERVER_FEATURE = "MEDIA_SERVER";

    @Autowired
    private ILicenseService licenseService;

    @Autowired
    private ITrustedLicenseService trustedLicenseService;

    @Autowired
    private IImageServerConfigurationCache imageServersCache;

    @Autowired
    private IImageServerCommonService imageServerService;

    @Override
    public void applyTrustedLicenseToAllConfiguredServers(String facilityId) {
        Set<IImageServer> servers = imageServersCache.getAllImageServers();
        // With no servers there is nothing to flag, so the licence check is skipped as well.
        if (servers == null || servers.isEmpty()) {
            return;
        }
        boolean licenseValid = licenseService.isValid();
        if (!licenseValid) {
            LOG.warn("No valid licence: the trusted licence is not applied to the {} media servers of facility {}",
                    servers.size(), facilityId);
        }
        for (IImageServer server : servers) {
            // With no valid licence the && short-circuits, so applyLicense is never called and
            // applied is false.
            boolean applied = licenseValid && trustedLicenseService.applyLicense(getUrl(server), null, MEDIA_SERVER_FEATURE);
            // Only the id is set on this DTO; it names the server whose retry flag changes.
            ImageServerDTO flagged = new ImageServerDTO();
            flagged.setId(server.getImageServerId());
            imageServerService.setLicenseRetryFlag(flagged, !applied);
            LOG.info("Trusted licence {} on media server {}", applied ? "applied" : "not applied", server.getName());
        }
    }

    private static String getUrl(IImageServer server) {
        return server.isHttpsEnabled() ? "https://" + server.getIp() + ":" + server.getHttpsPort()
                : "http://" + server.getIp() + ":" + server.getHttpPort();
    }
}
