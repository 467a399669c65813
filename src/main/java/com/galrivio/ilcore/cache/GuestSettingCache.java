/*
 * Serves the guest user settings as a map whose single key "GuestSettings" holds a list with the
 * isGuestEnabled setting, read through ApLoginUtility. The map is built on the first request. It
 * is rebuilt after editGustUserSettings has checked the JSON changes and passed them to the login
 * settings service, so readers see the stored values.
 */
package com.galrivio.ilcore.cache;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.loginmodule.model.ApLoginSettings;
import com.galrivio.ap.components.loginmodule.service.IApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.util.ApLoginUtility;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.GuestSettingDTO;
import com.galrivio.ilcore.service.config.IGuestSettingCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.InvalidAttributeValueException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Caches the settings of the guest (not signed in) user, which the sign-in service keeps. The
 * guest setting is "isGuestEnabled": whether read paths are open to requests without a token.
 */
@Component
public class GuestSettingCache implements IGuestSettingCache {

    private static final Logger LOG = LoggerFactory.getLogger(GuestSettingCache.class);

    private static final String GUEST_SETTINGS = "GuestSettings";

    /** Guest setting code and its default value; every guest setting is a boolean. */
    private static final String IS_GUEST_ENABLED = "isGuestEnabled";
    private static final String IS_GUEST_ENABLED_DEFAULT = "false";

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Volatile, so a map built by one thread is seen by the others; null means the settings have
     * not been read yet.
     */
    private volatile Map<String, List<GuestSettingDTO>> guestSettings;

    @Autowired
    private IApLoginSettingsService settingsService;

    /**
     * Read from the sign-in settings on first use and after every change.
     */
    @Override
    public Map<String, List<GuestSettingDTO>> getAllGuestSettings() {
        // Reading the field once into a local keeps the null check and the return on the same map;
        // two first callers may both build it and get equal maps.
        Map<String, List<GuestSettingDTO>> settings = guestSettings;
        if (settings == null) {
            settings = load();
            guestSettings = settings;
        }
        return settings;
    }

    /**
     * All settings are checked before any is changed.
     */
    @Override
    public void editGustUserSettings(String guestSettingsData) throws InvalidAttributeValueException, BaseException {
        GuestSettingDTO[] changes;
        try {
            // Blank text is treated like an empty array and ends as GUEST_SETTINGS_EMPTY.
            changes = StringUtils.isBlank(guestSettingsData) ? null : mapper.readValue(guestSettingsData, GuestSettingDTO[].class);
        } catch (JsonProcessingException e) {
            LOG.debug(e.getMessage(), e);
            throw new InvalidAttributeValueException("INVALID_JSON");
        }
        if (changes == null || changes.length == 0) {
            throw new InvalidAttributeValueException("GUEST_SETTINGS_EMPTY");
        }
        List<ApLoginSettings> loginSettings = new ArrayList<>();
        for (GuestSettingDTO change : changes) {
            // A null element, from JSON such as [null], is reported as unknown with code null.
            if (change == null || !IS_GUEST_ENABLED.equals(change.getCode())) {
                throw new InvalidAttributeValueException("GUEST_SETTING_UNKNOWN: " + (change == null ? null : change.getCode()));
            }
            // Case does not matter here: "TRUE" passes and is stored as "true" below.
            if (!"true".equalsIgnoreCase(change.getValue()) && !"false".equalsIgnoreCase(change.getValue())) {
                throw new InvalidAttributeValueException("GUEST_SETTING_VALUE_INVALID: " + change.getValue());
            }
            ApLoginSettings setting = new ApLoginSettings();
            setting.setKey(change.getCode());
            setting.setValue(change.getValue().toLowerCase());
            loginSettings.add(setting);
        }
        settingsService.updateSettings(loginSettings);
        // The map is rebuilt from the login settings rather than from the changes, so the cache
        // shows what the service stored.
        guestSettings = load();
        LOG.info("Guest settings changed: {}", guestSettingsData);
    }

    private static Map<String, List<GuestSettingDTO>> load() {
        GuestSettingDTO guestEnabled = new GuestSettingDTO();
        guestEnabled.setCode(IS_GUEST_ENABLED);
        guestEnabled.setValue(ApLoginUtility.getSettingValueByKey(IS_GUEST_ENABLED, IS_GUEST_ENABLED_DEFAULT));
        // Both singleton collections are immutable, so callers cannot change the cached map.
        return Collections.singletonMap(GUEST_SETTINGS, Collections.singletonList(guestEnabled));
    }
}
