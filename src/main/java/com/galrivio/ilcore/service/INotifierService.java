/*
 * Declares the notifications that tell other services to refresh or drop cached facility, system,
 * system-group, control-box, licence and RDT property data after changes.
 */
package com.galrivio.ilcore.service;

public interface INotifierService {

    void notifyFacilityConfigurationChange();


    void notifySystemConfigurationChanges();


    void notifiySystemConfigurationChanges(String facilityId, String systemId);


    void notifySystemDelete(String facilityId, String systemId);


    void notifySystemGroupConfigurationChanges();


    void notifiySystemGroupConfigurationChanges(String facilityId, String groupId);


    void notifySystemGroupDelete(String facilityId, String systemGroupId);


    void notifyControlBoxConfigurationChanges();

    void notifyLicenseRefresh();


    void notifyRDTPropertyChange();
}
