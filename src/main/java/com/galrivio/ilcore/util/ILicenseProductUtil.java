package com.galrivio.ilcore.util;

import com.galrivio.ap.components.license.exception.LicenseValidationException;

/**
 * What the product reads from its licence: features, the control box allowance, the product name
 * and version, and bringing the configuration in line with a (new) licence.
 */
public interface ILicenseProductUtil {

    /**
     * Brings the configuration in line with the current licence.
     *
     * @param newLicense true when a licence was just loaded: an invalid one is then an error, and
     *            the systems are reloaded and announced to the other modules
     * @throws LicenseValidationException if a newly loaded licence is not valid
     */
    void migrateLicense(boolean newLicense) throws LicenseValidationException;

    /**
     * @param feature a feature path such as "PANDA" or "CONTROL_BOX/ENABLED"
     * @return whether the licence grants it
     */
    boolean hasFeature(String feature);

    /**
     * @return how many control boxes the licence allows, 0 without the control box feature
     */
    int getMaxControlBoxesFromLicense();

    /**
     * @return the licensed product name, empty without a licence
     */
    String getProductName();

    /**
     * @return the installed product version, empty when unknown
     */
    String getProductVersion();
}
