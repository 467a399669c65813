package com.galrivio.ilcore.service.config;

import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.ControlBoxObjectDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Control boxes, read through the control box cache. A control box is a reference box: every
 * measurement of it by a system should give the same dimensions and weight, so a system whose
 * latest measurement of the box differs from its first one deviates.
 */
@Service
public class ControlBoxService implements IControlBoxService {

    private static final Logger LOG = LoggerFactory.getLogger(ControlBoxService.class);

    @Autowired
    private IControlBoxConfigurationCache controlBoxCache;

    /**
     * Allowed difference, in percent of the first measurement, before a measurement deviates.
     */
    @Value("${controlbox.deviation.tolerance.percent:1}")
    private float tolerancePercent;

    @Override
    public List<ControlBoxDTO> getAllControlBoxes(String locale, boolean isStartup) {
        return new ArrayList<>(controlBoxCache.getAllControlBoxes(locale, isStartup));
    }

    @Override
    public String getSpecialBarcode(String name) {
        return controlBoxCache.getSpecialBarcode(name);
    }

    /**
     * For each system, the measurements read with the barcode (trimmed, ignoring case) are taken in
     * the history's order; the system deviates when the latest one differs from the first one in
     * length, width, height or weight by more than the tolerance.
     */
    @Override
    public Set<String> getSystemNames(String barcode, Map<String, TreeSet<ControlBoxObjectDTO>> controlBoxObjects) {
        Set<String> systemNames = new HashSet<>();
        if (StringUtils.isBlank(barcode) || controlBoxObjects == null) {
            return systemNames;
        }
        controlBoxObjects.forEach((systemName, objects) -> {
            ControlBoxObjectDTO first = null;
            ControlBoxObjectDTO latest = null;
            if (objects != null) {
                for (ControlBoxObjectDTO object : objects) {
                    if (hasBarcode(object, barcode)) {
                        if (first == null) {
                            first = object;
                        }
                        latest = object;
                    }
                }
            }
            if (first != null && latest != first && deviates(first, latest)) {
                LOG.debug("System {} deviates in its measurement of the control box {}", systemName, barcode);
                systemNames.add(systemName);
            }
        });
        return systemNames;
    }

    private static boolean hasBarcode(ControlBoxObjectDTO object, String barcode) {
        return object.getBarcodeDevices() != null && object.getBarcodeDevices().keySet().stream()
                .anyMatch(code -> code != null && code.trim().equalsIgnoreCase(barcode.trim()));
    }

    private boolean deviates(ControlBoxObjectDTO first, ControlBoxObjectDTO latest) {
        return deviates(first.getLength(), latest.getLength()) || deviates(first.getWidth(), latest.getWidth())
                || deviates(first.getHeight(), latest.getHeight()) || deviates(first.getWeight(), latest.getWeight());
    }

    private boolean deviates(float reference, float measured) {
        return Math.abs(measured - reference) > Math.abs(reference) * tolerancePercent / 100F;
    }
}
