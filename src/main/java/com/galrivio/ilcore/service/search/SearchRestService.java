/*
 * Forwards search and export queries as JSON POSTs to a caller-supplied URL and returns the parsed
 * cross-module response. For search results, each item's three scan times get locale-formatted
 * labels and its barcode positions go through UnitConverter before the elapsed time is logged;
 * export results are only timed. Errors are logged and become a null return, except that search
 * reports an unreachable service as ServiceNotFoundException. The RestOperations behind both calls
 * arrives by setter injection.
 */
package com.galrivio.ilcore.service.search;

import com.galrivio.as.models.common.v1.ActivityTableDTO;
import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.common.v1.ObjectDetailsDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.ExportCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SearchCrossModuleDTO;
import com.galrivio.ilcore.util.DateParseUtil;
import com.galrivio.ilcore.util.convertor.UnitConverter;

import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import javax.management.ServiceNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class SearchRestService implements ISearchRestService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SearchRestService.class);

    @Autowired
    private DateParseUtil dateParser;

    private RestOperations rest;

    @Override
    public SearchCrossModuleDTO getSearchDataFromDACQ(String url, SearchQueryDTO query,String locale) throws ServiceNotFoundException {
        // Taken before the request, so the logged time covers the round trip plus the formatting
        // and barcode conversion.
        Instant start = Instant.now();

        try {
            // prepare parameters
            HttpHeaders header = new HttpHeaders();
            header.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<SearchQueryDTO> body =
                    new HttpEntity<>(query, header);
            // build(true) treats the URL as already encoded, so it is not encoded again; a URL
            // holding characters illegal in an encoded URI throws IllegalArgumentException, which
            // the generic catch turns into a null return.
            URI uri = UriComponentsBuilder.fromUriString(url).
                    build(true).
                    toUri();

            ResponseEntity<SearchCrossModuleDTO> incomingData = rest.
                    postForEntity(uri, body, SearchCrossModuleDTO.class);
            if (incomingData == null) {
                return null;
            }

            SearchCrossModuleDTO dataFromDacq = incomingData.getBody();
            // Post-processing and logging happen only with a non-null total count and at least one
            // result; an empty result list is returned as received.
            if (dataFromDacq != null && dataFromDacq.getTotalCount() != null
                    && !ObjectUtils.isEmpty(dataFromDacq.getResults())) {
                formatTimeInSearchResult(dataFromDacq,locale);
                // A result whose barcode list is null throws NullPointerException here, which the
                // catch below turns into a null return.
                convertBarcodePositions(dataFromDacq.getResults());
                logResults(start, dataFromDacq.getResults().size(), dataFromDacq.getTotalCount());
            }
            return dataFromDacq;
        } catch (ResourceAccessException rEx) {
            throw new ServiceNotFoundException();
        } catch (Exception e) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Failed to get Search results from DACQ. Reason: {}", e.getMessage());
                LOGGER.warn(e.getMessage(), e);
            }
            return null;
        }
    }

    private void formatTimeInSearchResult(SearchCrossModuleDTO dataFromDacq, String locale) {
        if(dataFromDacq != null) {
            List<ActivityTableDTO> results = dataFromDacq.getResults();
            // For each result with object details, every scan time is kept as the raw value in a
            // new DateDTO, and the date parser labels it for the caller's locale; results without
            // object details are left unchanged.
            results.forEach(activityTableDto -> {
                if(activityTableDto.getObjectDetailsDTO()!=null){
                    ObjectDetailsDTO objectDetails = activityTableDto.getObjectDetailsDTO();

                    DateDTO imageScanTimeObj = new DateDTO(objectDetails.getImageScanTime(),null);
                    imageScanTimeObj.setLabel(dateParser.parseDate(objectDetails.getImageScanTime(),false, true,locale));
                    objectDetails.setImageScanTimeObj(imageScanTimeObj);

                    DateDTO objectScanTimeObj = new DateDTO(objectDetails.getObjectScanTime(),null);
                    objectScanTimeObj.setLabel(dateParser.parseDate(objectDetails.getObjectScanTime(),false, true,locale));
                    objectDetails.setObjectScanTimeObj(objectScanTimeObj);

                    DateDTO mscScanTimeObj = new DateDTO(objectDetails.getMscScanTime(),null);
                    mscScanTimeObj.setLabel(dateParser.parseDate(objectDetails.getMscScanTime(),false, true,locale));
                    objectDetails.setMscScanTimeObj(mscScanTimeObj);
                }
            });
        }
    }

    @Override
    public ExportCrossModuleDTO getExportDataFromDACQ(String url, SearchQueryDTO query) {
        Instant start = Instant.now();

        try {
            // prepare parameters
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<SearchQueryDTO> request =
                    new HttpEntity<>(query, headers);
            URI uri = UriComponentsBuilder.fromUriString(url).
                    build(true).
                    toUri();

            // Unlike the search call, a connection failure here is not reported separately: every
            // exception, ResourceAccessException included, is logged and gives null.
            ResponseEntity<ExportCrossModuleDTO> incomingData = rest.
                    postForEntity(uri, request, ExportCrossModuleDTO.class);

            if (incomingData == null) {
                return null;
            }

            ExportCrossModuleDTO dataFromDacq = incomingData.getBody();
            if (dataFromDacq != null && dataFromDacq.getTotalCount() != null
                    && !ObjectUtils.isEmpty(dataFromDacq.getResults())) {
                logResults(start, dataFromDacq.getResults().size(), dataFromDacq.getTotalCount());
            }
            return dataFromDacq;
        } catch (Exception e) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Failed to get Export results from DACQ. Reason: {}", e.getMessage());
                LOGGER.warn(e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * The level depends on elapsed whole seconds, truncated: under 5 s logs at info, 5 to 14 s at
     * warn, and 15 s or more at error; for example, 4.9 s logs at info and 14.9 s at warn.
     */
    private static void logResults(Instant start, int resultCount, long totalCount) {
        Duration duration = Duration.between(start, Instant.now());
        String message = "It took {} ms to retrieve {} out of {} results from DACQ";
        // If INFO is disabled, a call under 5 s falls through to the second branch and is logged
        // at WARN.
        if (LOGGER.isInfoEnabled() && duration.toSeconds() < 5) {
            LOGGER.info(message, duration.toMillis(), resultCount, totalCount);
        } else if (LOGGER.isWarnEnabled() && duration.toSeconds() < 15) {
            LOGGER.warn(message, duration.toMillis(), resultCount, totalCount);
        } else if (LOGGER.isErrorEnabled() && duration.toSeconds() >= 15) {
            LOGGER.error(message, duration.toMillis(), resultCount, totalCount);
        }
    }

    private static void convertBarcodePositions(List<ActivityTableDTO> results) {
        // The return value of convertBarcodePosition is not kept.
        results.forEach(result -> result.getBarcodeDTOS()
                .forEach(barcodeDTO -> UnitConverter.convertBarcodePosition(barcodeDTO.getPosition())));
    }

    /**
     * Setter injection supplies the RestOperations used by both fetch methods.
     */
    @Autowired
    public void setRest(RestOperations rest) {
        this.rest = rest;
    }
}
