/*
 * Validates an integrated app server DTO for create and for update. Both paths first run the same
 * field checks in a fixed order, throwing the first failure. Only then do they ask the repository
 * whether the name is taken; for an update the lookup is skipped when the name is unchanged.
 */
package com.galrivio.ilcore.util.validators;

import com.galrivio.ap.global.exception.ValidationException;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.ilcore.dao.hibernate.config.repository.IIntegratedAppServerRepo;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks integrated app servers before they are stored: a name that no other server has, an http
 * or https URL, and a user name with a password to fetch the server's token.
 */
@Component
public class IntegratedAppServerValidators {

    /**
     * Used only to look up servers by name.
     */
    @Autowired
    private IIntegratedAppServerRepo integratedAppServerRepo;

    /**
     * Checks a new server.
     *
     * @param dto the server
     * @param appName the name it is stored under
     * @throws ValidationException if a value is missing or wrong, or the name is taken
     */
    public void validate(IntegratedAppServerDTO dto, String appName) {
        // The field checks run before the lookup, so a bad DTO never reaches the repository; any
        // non-null result for the name counts as taken.
        validateFields(dto, appName);
        if (integratedAppServerRepo.findByAppName(appName) != null) {
            throw new ValidationException("An integrated app server named " + appName + " already exists");
        }
    }

    /**
     * Checks a changed server.
     *
     * @param dto the server with its new values
     * @param appServerName the name the server is stored under now
     * @throws ValidationException if a value is missing or wrong, or the new name is taken
     */
    public void validateForUpdate(IntegratedAppServerDTO dto, String appServerName) {
        // The fields are checked against the DTO's own name; appServerName is the name the server
        // had before the change.
        validateFields(dto, dto.getAppName());
        // The lookup runs only on a rename. equals is case-sensitive, so changing only the case of
        // the name counts as a rename.
        if (!dto.getAppName().equals(appServerName) && integratedAppServerRepo.findByAppName(dto.getAppName()) != null) {
            throw new ValidationException("An integrated app server named " + dto.getAppName() + " already exists");
        }
    }

    private void validateFields(IntegratedAppServerDTO dto, String appName) {
        if (dto == null) {
            throw new ValidationException("The integrated app server is missing");
        }
        if (StringUtils.isBlank(appName)) {
            throw new ValidationException("The app name must not be empty");
        }
        if (StringUtils.isBlank(dto.getUrl())) {
            throw new ValidationException("The URL must not be empty");
        }
        try {
            URL url = new URL(dto.getUrl());
            if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol())
                    || StringUtils.isEmpty(url.getHost())) {
                throw new ValidationException("The URL " + dto.getUrl() + " is not an http or https URL");
            }
        } catch (MalformedURLException e) {
            throw new ValidationException("The URL " + dto.getUrl() + " is malformed", e);
        }
        // isBlank, so names and passwords of only spaces are refused too.
        if (StringUtils.isBlank(dto.getUserName())) {
            throw new ValidationException("The user name must not be empty");
        }
        if (StringUtils.isBlank(dto.getPassword())) {
            throw new ValidationException("The password must not be empty");
        }
    }
}
