/*
 * Hands licence questions to the licence service and reads the installed version from the
 * about-info file. migrateLicense checks validity first, then compares the configured systems with
 * the allowance, and reloads the system configuration cache only for a newly loaded licence. The
 * control box allowance needs both the control box feature and a "max" value in the control-box
 * licence type. Read failures end in 0 or an empty string; the only exception is the one thrown
 * for an invalid new licence.
 */
package com.galrivio.ilcore.util;

import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.exception.LicenseValidationException;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.services.settings.service.AboutInfoService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Answers licence questions of the product by asking the licence component.
 */
@Component
public class LicenseProductUtil implements ILicenseProductUtil {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseProductUtil.class);

    private static final String CONTROL_BOX_FEATURE = "CONTROL_BOX/ENABLED";
    /** Licence type that holds the control box allowance. */
    private static final String CONTROL_BOX_TYPE = "control-box";
    private static final String MAX_CONTROL_BOXES = "max";
    /** Key of the product version in the installation info file. */
    private static final String PRODUCT_VERSION_KEY = "Product.version";

    @Autowired
    @Lazy
    private ILicenseService licenseService;

    @Autowired
    @Lazy
    private ISystemConfigurationCache systemConfigCache;

    @Autowired
    @Lazy
    private AboutInfoService aboutInfoService;

    @Override
    public void migrateLicense(boolean newLicense) throws LicenseValidationException {
        // An invalid licence fails the call only when it was just loaded; otherwise the current
        // configuration is kept and a warning is logged.
        if (!licenseService.isValid()) {
            if (newLicense) {
                throw new LicenseValidationException("The loaded licence is not valid");
            }
            LOG.warn("No valid licence: the configuration is left as it is");
            return;
        }
        int allowed = systemConfigCache.getAllLicenseAllowedSystemCount();
        int configured = systemConfigCache.getConfiguredSystemCount();
        // Extra configured systems are reported but not removed: for example, 5 configured with 3
        // allowed logs the warning and the method goes on.
        if (configured > allowed) {
            LOG.warn("{} systems are configured but the licence allows {}: only the first {} can be changed",
                    configured, allowed, allowed);
        }
        if (newLicense) {
            // reload the systems under the new licence and tell AAP and DACQ
            systemConfigCache.refreshCache(false);
        }
    }

    @Override
    public boolean hasFeature(String feature) {
        return licenseService.hasFeature(feature);
    }

    @Override
    public int getMaxControlBoxesFromLicense() {
        // Without the feature the allowance is 0, even if the licence type carries a max value.
        if (!hasFeature(CONTROL_BOX_FEATURE)) {
            return 0;
        }
        JSONObject controlBoxType = licenseService.getTypeJsonByTypeName(CONTROL_BOX_TYPE);
        // A missing type, a missing key or a non-numeric value gives 0, and a negative max is
        // raised to 0. For example, {"max": -2} gives 0 and {"max": 4} gives 4.
        return controlBoxType == null ? 0 : Math.max(0, controlBoxType.optInt(MAX_CONTROL_BOXES, 0));
    }

    @Override
    public String getProductName() {
        LicenseDTO license = licenseService.getLicenseInstance();
        // Only the first of the licensed product names is used.
        if (license == null || license.getProductNames() == null || license.getProductNames().length == 0) {
            return "";
        }
        return license.getProductNames()[0];
    }

    @Override
    public String getProductVersion() {
        try {
            // Any failure, including a missing or invalid config file path, is logged and turned
            // into an empty string; a null result also becomes "".
            String version = APFileUtils.readPropertyFromFile(aboutInfoService.getValidatedConfigFilePath().toString(),
                    PRODUCT_VERSION_KEY);
            return version == null ? "" : version;
        } catch (Exception e) {
            LOG.warn("Cannot read the product version: {}", e.getMessage());
            return "";
        }
    }
}
