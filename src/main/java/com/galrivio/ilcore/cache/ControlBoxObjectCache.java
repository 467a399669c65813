/*
 * Keeps, per system name, the most recently saved control box object and a bounded, sorted history
 * of them, both in concurrent maps. Objects arrive through saveControlBoxObject, either straight
 * from callers or from updateControlBoxObjectCache. That load queries the search service for every
 * barcode in the configuration cache over the configured number of days and converts each hit.
 * Each save also tells the configuration cache that the object's barcodes were scanned. The
 * no-argument history getter starts the load whenever it finds the history empty, so barcodes must
 * already be configured for anything to load.
 */
package com.galrivio.ilcore.cache;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.ActivityTableDTO;
import com.galrivio.as.models.common.v1.DisplayDeviceDTO;
import com.galrivio.as.models.common.v1.ObjectBarcodeDTO;
import com.galrivio.as.models.common.v1.ObjectDetailsDTO;
import com.galrivio.as.models.common.v1.search.SearchResultDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.ControlBoxObjectDTO;
import com.galrivio.ilcore.service.config.IControlBoxConfigurationCache;
import com.galrivio.ilcore.service.config.IControlBoxObjectCache;
import com.galrivio.ilcore.service.search.ISearchService;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * This class caches the objects scanned with control box barcodes, per system name.
 *
 */
@Component
public class ControlBoxObjectCache implements IControlBoxObjectCache {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ControlBoxObjectCache.class);
    
    @Autowired
    private IControlBoxConfigurationCache controlBoxConfig;
    
    @Autowired
    private ISearchService searchService;
    
    /**
     * Holds the last object saved per system. This can differ from the last element of that
     * system's history, because the history is ordered by the DTO's own comparison.
     */
    private Map<String, ControlBoxObjectDTO> recentControlBoxObj = new ConcurrentHashMap<>();
    /**
     * Each value is replaced rather than modified by saveControlBoxObject, so a set obtained
     * earlier does not change under its holder.
     */
    private Map<String, TreeSet<ControlBoxObjectDTO>> allControlBoxObjects = new ConcurrentHashMap<>();
    
    /**
     * One entry is removed before the add only when the set holds more than 90. A full history
     * therefore settles at 91: at 91, one is removed and one is added.
     */
    private static final int MAX_COUNT  = 90;
    
    /**
     * With the default of 30, the load covers the 30 days before the moment it runs.
     */
    @Value("${controlbox.objects.data.fetch.days:30}")
    private int controlboxObjDataFetchDays;
    
    /**
     * Only one page of this size, from offset 0, is requested; hits beyond it are not loaded.
     */
    @Value("${controlbox.objects.data.fetch.size:10000}")
    private int controlboxObjDataFetchSize;
    
        
    /**
     * This method returns the latest controlbox object from the map based on the system name.
     */
    public ControlBoxObjectDTO getLatestControlBoxObject(final String systemName) {
        ControlBoxObjectDTO result = null;
        if (!StringUtils.isEmpty(systemName)) {
            result = recentControlBoxObj.get(systemName);
            // Falls back to the history when no recent entry exists. Sets built by
            // saveControlBoxObject always hold at least one element, so last() does not fail on
            // them.
            if(result == null && allControlBoxObjects.get(systemName) != null) {
                result = allControlBoxObjects.get(systemName).last();
            }
        }
        return result;
    }
    
    
    /**
     * Returns the current set, or null for an unknown system. A later save replaces it with a
     * copy. Unlike the no-argument overload, this never triggers a load.
     */
    public SortedSet<ControlBoxObjectDTO> getAllControlBoxObjects(final String systemName) {
        return allControlBoxObjects.get(systemName);
    }
    
    
    
    /**
     * This method stores the object details (size, weight, dimension) related
     * to the control boxes, keeping a bounded history per system name, and
     * updates the last scan time of the object's barcodes.
     */
    @Override
    public void saveControlBoxObject(final ControlBoxObjectDTO controlBoxObj) {
        String systemName = controlBoxObj.getSystemName();
        
        recentControlBoxObj.put(systemName, controlBoxObj);
        
        // The history set is replaced by a changed copy in one atomic step, so concurrent saves
        // lose no entry and readers iterating the previous set are not disturbed.
        allControlBoxObjects.compute(systemName, (name, objects) -> {
            TreeSet<ControlBoxObjectDTO> systemControlBoxObjects = objects == null ? new TreeSet<>() : new TreeSet<>(objects);
            if (systemControlBoxObjects.size() > MAX_COUNT) {
                // pollFirst drops the smallest element by the DTO's ordering. If the new object
                // then compares equal to one already present, the TreeSet keeps the old one and
                // the set ends up one shorter.
                systemControlBoxObjects.pollFirst();
            }
            systemControlBoxObjects.add(controlBoxObj);
            return systemControlBoxObjects;
        });
        
        if (controlBoxObj.getBarcodeDevices() != null && controlBoxObj.getBarcodeDevices().size() > 0) {
            // ControlBoxConfigurationCache sets the current time on boxes with a matching barcode.
            // During a bulk load, every box found therefore gets the load time as its last scan
            // time, not its historic scan time.
            controlBoxObj.getBarcodeDevices().keySet().forEach(controlBoxConfig::updateLastScanTime);
        }
    }
    

    /**
     * Returns the live map, so callers see later saves, and any change they make alters the cache.
     */
    public Map<String, ControlBoxObjectDTO> getLatestControlBoxObject() {
        return recentControlBoxObj;
    }
    
    /**
     * Returns the control box object history, loading it when the cache is empty.
     */
    @Override
    public Map<String, TreeSet<ControlBoxObjectDTO>> getAllControlBoxObjects() {
        if (allControlBoxObjects.isEmpty()) {
            // If no barcodes are configured or the search finds nothing, the history stays empty
            // and every later call repeats the search.
            updateControlBoxObjectCache();
        }
        return allControlBoxObjects;
    }
    
    
    /*
     * This method is used to load ControlBox History Data Cache
     */
    @Override
    public void updateControlBoxObjectCache() {
        // Only barcodes already in the configuration cache are searched; if that cache is empty,
        // nothing is loaded.
        Set<String> controlBoxBarcodes = controlBoxConfig.getSpecialBarcodes(); //get all barcodes configured in cache
        if (!ObjectUtils.isEmpty(controlBoxBarcodes)) {
            // Search data for specified barcode
            SearchQueryDTO queryDto = new SearchQueryDTO();
            Map<String, String> values = new HashMap<>();
            
            Instant startDate = null;
            Instant endDate = Instant.now();
            
            // Set start Date as no of days configured in property file.
            startDate = endDate.minus(controlboxObjDataFetchDays, ChronoUnit.DAYS);
            
            values.put("startDate", startDate.toString());
            values.put("endDate", endDate.toString());
            // The same facility id, 01, is also passed as the search service's facility argument
            // below.
            values.put("facilityId", "01"); // Facility ID is fixed to 01
            
            queryDto.setType("byBarcode");
            
            // Comma separated Control Box Barcodes should be set as value.
            if (controlBoxBarcodes.size() > 1) {
                // The joined order follows the set's iteration order; for example, barcodes A and
                // B may become "A,B" or "B,A".
                values.put("barcodeSearchPattern", String.join(",", controlBoxBarcodes)); 
            } else {
                values.put("barcodeSearchPattern", controlBoxBarcodes.iterator().next()); 
            }
            
            queryDto.setSearchSource("controlbox");
            queryDto.setValues(values);
            
            Map<String, String> params = new HashMap<>();
            params.put("size", Integer.toString(controlboxObjDataFetchSize));
            params.put("offset", Integer.toString(0));
            params.put("sortAttribute", "date");
            // Results come oldest first, so saves run in date order and recentControlBoxObj ends
            // up holding the newest hit per system.
            params.put("sortDirection", "asc");
            
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Query Object = {}", queryDto);
            }
            
            try {
                SearchResultDTO searchResults = searchService.getSearchResults(queryDto, params, "01");
                ObjectDetailsDTO objDetails = null;
                HashMap<String, Set<Integer>> barcodeDeviceNumbers = null;
                ControlBoxObjectDTO controlBoxObj = null;
                if (searchResults != null && searchResults.getTotal() > 0 && !CollectionUtils.isEmpty(searchResults.getResults())) {
                    
                    for (ActivityTableDTO objData : searchResults.getResults()) {
                        objDetails = objData.getObjectDetailsDTO();
                        // A fresh map for each activity, so device numbers never carry over from
                        // one result to the next.
                        barcodeDeviceNumbers = new HashMap<>();
                        Set<Integer> barcodeDevices = null;
                        
                        for (ObjectBarcodeDTO barcode : objData.getBarcodeDTOS()) {
                            barcodeDevices = new HashSet<>();
                            if (barcode != null && !StringUtils.isEmpty(barcode.getValue())) {
                                if (!CollectionUtils.isEmpty(barcode.getDevices())) {
                                    for (DisplayDeviceDTO device : barcode.getDevices()) {
                                        if(device != null && device.getDeviceNumber() != null && !barcodeDevices.contains(device.getDeviceNumber())) {
                                            barcodeDevices.add(device.getDeviceNumber());
                                        }
                                    }
                                }
                                
                                // A barcode value that appears twice in one activity merges its
                                // device numbers into the set of its first occurrence.
                                if (barcodeDeviceNumbers.containsKey(barcode.getValue())) {
                                    barcodeDeviceNumbers.get(barcode.getValue()).addAll(barcodeDevices);
                                } else {
                                    barcodeDeviceNumbers.put(barcode.getValue(), barcodeDevices);
                                }
                            }
                        }
                        
                        // Missing length, width, height or weight values become 0F. Units come
                        // only from length and weight and stay null when absent.
                        controlBoxObj = new ControlBoxObjectDTO(objDetails.getSystemName(), 
                                objDetails.getObjectScanTime(), 
                                objDetails.getMscScanTime(), 
                                (objDetails.getLength() != null && objDetails.getLength().getValue() != null) ? objDetails.getLength().getValue().floatValue() : 0F, 
                                (objDetails.getWidth() != null && objDetails.getWidth().getValue() != null) ? objDetails.getWidth().getValue().floatValue() : 0F,
                                (objDetails.getHeight() != null && objDetails.getHeight().getValue() != null) ? objDetails.getHeight().getValue().floatValue() : 0F,
                                (objDetails.getWeight() != null && objDetails.getWeight().getValue() != null) ? objDetails.getWeight().getValue().floatValue() : 0F, 
                                (objDetails.getLength() != null && objDetails.getLength().getUnitLabel() != null) ? objDetails.getLength().getUnitLabel() : null, 
                                (objDetails.getWeight() != null && objDetails.getWeight().getUnitLabel() != null) ? objDetails.getWeight().getUnitLabel() : null,
                                barcodeDeviceNumbers);
                        
                        saveControlBoxObject(controlBoxObj); //store control box object history data in All ControlBox History Data Cache
                        
                    }
                    
                }
            } catch (BaseException e) {
                // The failure is logged and not rethrown, so callers get no signal that the load
                // failed.
                LOGGER.error("Exception occurred, when trying to fetch controlbox object data: " + e.getMessage(), e);
            }
        }
        
    }
        
}
