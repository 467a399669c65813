/*
 * Builds the settings-view DTO for one stored setting. Its code and its value each get a label
 * looked up in the given translations, falling back to the raw code or value.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.il.commons.dao.entity.config.ISettingConfig;
import com.galrivio.il.commons.model.global.SettingDTO;
import com.galrivio.il.commons.model.global.SettingPayloadDTO;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Converts a stored software setting into the DTO of the settings view, with localized labels.
 */
@Component
public class SettingConvertor {

    /**
     * The setting is labelled with the translation of its code, and its value with the
     * translation of the value; without a translation the code or value itself is shown.
     *
     * @param categoryCode the code of the setting's category
     * @param setting the stored setting
     * @param localizedLabels the translations of the settings view
     * @return the DTO
     */
    public SettingDTO convert(String categoryCode, ISettingConfig setting, Map<String, String> localizedLabels) {
        SettingDTO dto = new SettingDTO();
        dto.setCode(setting.getCode());
        dto.setLabel(label(localizedLabels, setting.getCode()));
        SettingPayloadDTO value = new SettingPayloadDTO();
        value.setCode(setting.getValue());
        value.setLabel(label(localizedLabels, setting.getValue()));
        dto.setValue(value);
        return dto;
    }

    /**
     * A null key gives null, and a null translation map leaves every label equal to its key.
     * Example: with {"LANG": "Language"}, key "LANG" gives "Language", while "de", absent or
     * mapped to "", gives "de".
     */
    private static String label(Map<String, String> localizedLabels, String key) {
        if (key == null || localizedLabels == null) {
            return key;
        }
        String label = localizedLabels.get(key);
        return StringUtils.isEmpty(label) ? key : label;
    }
}
