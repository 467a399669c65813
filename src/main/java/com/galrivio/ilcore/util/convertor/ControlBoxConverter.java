/*
 * Copies a stored control box into a ControlBoxDTO, with the id as text and the date added wrapped
 * in a locale-formatted date DTO.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.il.commons.dao.entity.config.IControlBoxConfig;
import com.galrivio.il.commons.model.global.ControlBoxDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts stored control boxes to the DTOs the control box cache holds.
 */
@Component
public class ControlBoxConverter {

    @Autowired
    private IConvertorUtility convertorUtility;

    /**
     * @param controlBox the stored control box
     * @param locale the locale of the date labels
     * @return the DTO, or null for null
     */
    public ControlBoxDTO convert(IControlBoxConfig controlBox, String locale) {
        if (controlBox == null) {
            return null;
        }
        ControlBoxDTO dto = new ControlBoxDTO();
        // The id becomes its decimal string, and a null id stays null instead of becoming "null".
        dto.setId(controlBox.getId() == null ? null : String.valueOf(controlBox.getId()));
        dto.setName(controlBox.getName());
        dto.setBarcode(controlBox.getBarcode());
        // The date-added label uses today-labelling and no seconds; the last scan time is passed
        // on unformatted.
        dto.setDateAdded(convertorUtility.createDateDTO(controlBox.getDateAdded(), true, false, locale));
        dto.setLastScanTime(controlBox.getLastScanTime());
        return dto;
    }
}
