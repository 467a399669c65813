/*
 * Declares the handling of integrated app servers, addressed by name. It covers listing, saving,
 * reading, updating and deleting them, getting a remote app token by app name, and listing
 * subscribed or guest-visible servers.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.components.broker.entity.RemoteAppTokenEntity;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginInvalidRequestException;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;

import java.net.ConnectException;
import java.util.List;

public interface IIntegratedAppService {

    List<IntegratedAppServerDTO> getAll();

    void saveAppServer(IntegratedAppServerDTO appServer);
    IntegratedAppServerDTO getAppServer(String appServerName);
    /**
     * Unlike saveAppServer and deleteAppServer, this returns a boolean outcome and may throw
     * BaseException. The name argument picks the server to change.
     */
    boolean updateAppServer(IntegratedAppServerDTO appServer, String appServerName) throws BaseException;
    void deleteAppServer(String appServerName);
    RemoteAppTokenEntity getIntegratedAppServiceToken(String appName) throws ConnectException, ParameterValidationException;
    List<IntegratedAppServerDTO> getSubscribedIntegratedAppServerList(String locale) throws ApLoginInvalidRequestException;

    void applyTrustedLicenseToAllIntegratedAppServer();

    List<IntegratedAppServerDTO> getAllIntegratedAppServerForGuest();
}
