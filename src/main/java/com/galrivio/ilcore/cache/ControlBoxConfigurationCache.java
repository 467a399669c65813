package com.galrivio.ilcore.cache;

import com.galrivio.il.commons.dao.entity.config.IControlBoxConfig;
import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.ControlBoxObjectDTO;
import com.galrivio.ilcore.dao.IControlBoxDAO;
import com.galrivio.ilcore.service.config.IControlBoxConfigurationCache;
import com.galrivio.ilcore.service.config.IControlBoxService;
import com.galrivio.ilcore.util.ILicenseProductUtil;
import com.galrivio.ilcore.util.convertor.ControlBoxConverter;

import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Caches control box DTOs keyed by name, so two boxes with the same name overwrite each other.
 */
@Component
public class ControlBoxConfigurationCache implements IControlBoxConfigurationCache, IControlBoxService {

    private static final Logger LOG = LoggerFactory.getLogger(ControlBoxConfigurationCache.class);
    
    /**
     * ConcurrentHashMap rejects null keys and values, so every cached box needs a name and a
     * non-null converted DTO.
     */
    Map<String, ControlBoxDTO> controlBoxCache = new ConcurrentHashMap<>();
    
    @Autowired
    private IControlBoxDAO dao;
    
    @Autowired
    private ControlBoxConverter converter;
    
    @Autowired
    private ILicenseProductUtil licenseUtil;

    /**
     * Allowed difference, in percent of the first measurement, before a measurement deviates.
     */
    @Value("${controlbox.deviation.tolerance.percent:1}")
    private float tolerancePercent;
    
    /**
     * Only adds or overwrites entries. Boxes that dao.getAll() no longer returns stay cached until
     * deleteControlBox removes them.
     */
    public void refreshCache(final String locale) {
        List<IControlBoxConfig> controlBoxes = dao.getAll();
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("Number of controlBoxes {}", controlBoxes == null ? 0 : controlBoxes.size());
        }
        
        if (!CollectionUtils.isEmpty(controlBoxes)) {
            controlBoxes.forEach(cb -> controlBoxCache.put(cb.getName(), converter.convert(cb, locale)));
        }
    }
    

    /**
     * Returns all the control boxes data
     */
    public Collection<ControlBoxDTO> getAllControlBoxes(final String locale, final boolean isStartup) {
        // Outside startup, the DAO is read only when the cache is empty.
        if (isStartup || controlBoxCache.size() == 0) { // refresh cache on startup or when it is empty
            refreshCache(locale);
        }
        
        // if the last scanned time is null, set lastScannedTime to date added
        if(!CollectionUtils.isEmpty(controlBoxCache.values())) {
            // This changes the cached DTOs in place. getDateAdded().getDate() is read as epoch
            // milliseconds. The returned collection is the live map view, not a copy.
            controlBoxCache.values().forEach(cb -> {
                if(cb.getLastScanTime() == null) {
                    cb.setLastScanTime(Instant.ofEpochMilli(cb.getDateAdded().getDate()));
                }
            });
        }
        
        return controlBoxCache.values();
    }

    /**
     * This method is used when the new controlBox is added.
     */
    public void addNewControlBox(final ControlBoxDTO controlBox) {
        // DTOs without an id are ignored.
        if (controlBox.getId() != null) {
            controlBoxCache.put(controlBox.getName(), controlBox);
        }
    }

    /**
     * This method is used when the controlBox info is updated.
     * @return true if the key exists or false if not exists and the control box
     *         is added.
     */
    public boolean updateControlBox(final ControlBoxDTO controlBox) {
        if (controlBoxCache.containsKey(controlBox.getName())) {
            controlBoxCache.put(controlBox.getName(), controlBox);
            return true;
        } 
        
        // Returns false even when addNewControlBox skipped the box for lack of an id.
        addNewControlBox(controlBox);
        return false;
        
    }
    
    
    /**
     * This method will delete the control box cache, based on the system name.
     */
    public boolean deleteControlBox(final String name) {
        if (controlBoxCache.containsKey(name)) {
            controlBoxCache.remove(name);
            return true;
        } 
        return false;
    }
    
    
    /**
     *  This method will return all the control box barcodes associated to 
     *  various system names.
     */
    public Set<String> getSpecialBarcodes() {
        // Boxes that share a barcode contribute a single entry.
        Set<String> uniqueBarcodes = new HashSet<>();
        if(!CollectionUtils.isEmpty(controlBoxCache.values())) {
            controlBoxCache.values().forEach(cb -> uniqueBarcodes.add(cb.getBarcode()));
        }
        return uniqueBarcodes;
    }
    
    /**
     * This method updates the last scan time for a barcode.
     */
    public void updateLastScanTime(final String barcode) {
        if(! StringUtils.isEmpty(barcode)) {
            for(ControlBoxDTO cb : controlBoxCache.values()) {
                // Both sides are trimmed and compared ignoring case, so " ab " matches "AB". Every
                // box with that barcode gets the new time.
                if(cb.getBarcode().trim().equalsIgnoreCase(barcode.trim())) {
                    cb.setLastScanTime(Instant.now());
                }
            }
        }
    }


    @Override
    public String getSpecialBarcode(String name) {
        ControlBoxDTO cb = controlBoxCache.get(name);
        // An unknown name yields an empty string, not null.
        return cb != null ? cb.getBarcode() : "";
    }

    /**
     * A control box should measure the same every time, so a system deviates when its latest
     * measurement of the box (barcode trimmed, ignoring case) differs from its first one in length,
     * width, height or weight by more than the tolerance.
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
            for (ControlBoxObjectDTO object : objects) {
                if (object.getBarcodeDevices() != null && object.getBarcodeDevices().keySet().stream()
                        .anyMatch(code -> code != null && code.trim().equalsIgnoreCase(barcode.trim()))) {
                    first = first == null ? object : first;
                    latest = object;
                }
            }
            if (first != null && (deviates(first.getLength(), latest.getLength()) || deviates(first.getWidth(), latest.getWidth())
                    || deviates(first.getHeight(), latest.getHeight()) || deviates(first.getWeight(), latest.getWeight()))) {
                systemNames.add(systemName);
            }
        });
        return systemNames;
    }

    private boolean deviates(float reference, float measured) {
        return Math.abs(measured - reference) > Math.abs(reference) * tolerancePercent / 100F;
    }
    
    
    
    /**
     * This will check whether the total number of ControlBoxes already exist is < max no of controlBoxes
     */
    public boolean checkLicenseForAddNewControlBox() {
        // The comparison is strictly greater: with a licensed maximum of 5 and 5 cached boxes,
        // adding is refused.
        return isControlBoxEnabled() && getMaxControlBoxes() > getCacheSize();
    }


    /**
     * This will check whether control boxes are enabled and at least one is allowed
     */
    public boolean checkLicenseForControlBox() {
        return isControlBoxEnabled() && getMaxControlBoxes() > 0;
    }


    /**
     * Returns the current cache size.
     */
    public int getCacheSize() {
        return controlBoxCache.size();
    }
    
    
    
    /**
     * This method returns the max number of control boxes allowed by the license.
     */
    public int getMaxControlBoxes() {
        return licenseUtil.getMaxControlBoxesFromLicense();
    }


    /**
     * This method checks if product has controlbox enabled.
     */
    public boolean isControlBoxEnabled() {
        return licenseUtil.hasFeature("CONTROL_BOX/ENABLED");
    }
    
    
}
