/*
 * Runs an object search and, for image-capturing systems, attaches full-size and thumbnail image
 * links to each result row. The POST endpoint packs the paging and sorting values into a map and
 * hands it, with the query, to the search service. When image servers exist and the result total
 * is positive, it builds a system-id to image-server lookup once and enriches each row. Each row's
 * enrichment asks the device service for the system's devices, picks protocol and port from the
 * server's HTTPS flag, and composes one URL per image-capturing device. The HTTP status is chosen
 * last, from whether a result came back and whether it carries errors.
 */
package com.galrivio.ilcore.controller.external.data;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.ActivityTableDTO;
import com.galrivio.as.models.common.v1.search.SearchResultDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.util.SearchUtil;
import com.galrivio.ilcore.service.config.IDeviceService;
import com.galrivio.ilcore.service.config.IImageServerService;
import com.galrivio.ilcore.service.search.ISearchService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller used for object search.
 *
 */
@ApiResponses({ @ApiResponse(code = 400, message = "Request is not in correct format"),
        @ApiResponse(code = 401, message = "Unauthorized"), @ApiResponse(code = 200, message = "Success"),
        @ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
        @ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
        @ApiResponse(code = 417, message = "Unexpected error"),
        @ApiResponse(code = 500, message = "Internal server error") })
@Api(tags = "Data-Search")
@RestController
@RequestMapping(value = "/fa/api/v2/search")
public class SearchAPIV2 {

    private static final Logger LOG = LoggerFactory.getLogger(SearchAPIV2.class);

    @Autowired
    private ISearchService searchService;

    @Autowired
    private IImageServerService imageServerService;

    @Autowired
    private IDeviceService deviceService;

    // Size, offset, sortAttribute and sortDirection default to 50, 0, date and asc when omitted.
    // The locale is passed unchanged to each service call.
    @PostMapping(value = "/execute", produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAccessOrGuest('ACCESS_SEARCH') OR isMqttEnabled()")
    public ResponseEntity<SearchResultDTO> executeSearchV2(HttpServletRequest request, @ApiParam(value = "The Search criteria", required = true) @RequestBody SearchQueryDTO query,
        @ApiParam(value = "How many records to return", defaultValue = "50") @RequestParam(required = false, value = "size", defaultValue = "50") Integer size,
        @ApiParam(value = "Starting index for records", defaultValue = "0") @RequestParam(required = false, value = "offset", defaultValue = "0") Integer offset,
        @ApiParam(value = "Sorting Attribute", defaultValue = "date") @RequestParam(required = false, value = "sortAttribute", defaultValue = "date") String sortAttribute,
        @ApiParam(value = "Sorting Direction", defaultValue = "asc", allowableValues = "asc, desc") @RequestParam(required = false, value = "sortDirection", defaultValue = "asc") String sortDirection,
        @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(required = false, value = "locale", defaultValue = "en_US") String locale)
                throws BaseException, IOException {
        Map<String, String> param = SearchUtil.getParamMap(size, offset, sortAttribute, sortDirection);

        SearchResultDTO searchResult = searchService.getSearchResults(query, param, locale);
        // A null result is answered with 400 and no body. A non-null result always gets a body,
        // even when enrichment is skipped.
        if (searchResult != null) {
            List<ImageServerDTO> imgServersList = imageServerService.getAll(locale).stream().toList();
            // Enrichment is skipped when no image server is configured or the search found
            // nothing, so rows then carry no image URL maps.
            if (!ObjectUtils.isEmpty(imgServersList) && searchResult.getTotal() > 0) {
                // The lookup is built once per request rather than once per row, since every row
                // finds its server by system id.
                Map<String, ImageServerDTO> systemToServerMap = buildSystemToServerMap(locale);

                for (ActivityTableDTO resultObj : searchResult.getResults()) {
                    enrichActivityTableWithImages(resultObj, systemToServerMap, request, query.getType(), locale);
                }
            }

            // A non-empty error list turns the status into 412, but the rows and the errors are
            // still sent in the body.
            if (searchResult.getErrors() != null && !searchResult.getErrors().isEmpty()) {
                return new ResponseEntity<SearchResultDTO>(searchResult, HttpStatus.PRECONDITION_FAILED);
            } else {
                return new ResponseEntity<SearchResultDTO>(searchResult, HttpStatus.OK);
            }
        } else {
            return new ResponseEntity<SearchResultDTO>(HttpStatus.BAD_REQUEST);
        }
    }

    // Maps each system id listed in a server's systems map to that server. If two servers list the
    // same id, the later one in the list wins because put overwrites.
    private Map<String, ImageServerDTO> buildSystemToServerMap(String locale) {
        List<ImageServerDTO> imgServersList = imageServerService.getAll(locale).stream().toList();
        Map<String, ImageServerDTO> map = new HashMap<>();

        for (ImageServerDTO server : imgServersList) {
            for (String systemId : server.getSystems().keySet()) {
                map.put(systemId, server);
            }
        }
        return map;
    }

    // Fills the row's full and thumbnail URL maps, keyed by device name, only when the row's
    // system has an image server and at least one device; otherwise the row is left untouched. If
    // a device name repeats in the list, only the last URL for it is kept.
    private void enrichActivityTableWithImages(ActivityTableDTO resultObj, Map<String, ImageServerDTO> systemToServerMap,
            HttpServletRequest request, String searchType, String locale)
            throws BaseException, UnsupportedEncodingException {
        String systemId = resultObj.getObjectDetailsDTO().getSystemId();
        String originalFilename = resultObj.getObjectDetailsDTO().getFileName();

        // if not an image producer skip
        List<DeviceUIDTO> devicesList = deviceService.getDevicesForUI("1", systemId, locale).stream().toList();

        ImageServerDTO imgServer = systemToServerMap.get(systemId);
        if (imgServer != null && !ObjectUtils.isEmpty(devicesList)) {

            String protocol;
            String port;
            String ip = imgServer.getIp();

            // When HTTPS is enabled its port is used and the HTTP port is ignored.
            if (imgServer.isHttpsEnabled()) {
                protocol = "https";
                port = imgServer.getHttpsPort();
            } else {
                protocol = "http";
                port = imgServer.getHttpPort();
            }

            // When fetching the IP of ImageServer it may return 127.0.0.1.
            // So to get the SERVER URL.
            if ("127.0.0.1".equals(ip) || "localhost".equals(ip)) {
                ip = searchService.getServerHostFromConfig();
            }

            Map<String, String> fullImageUrls = new HashMap<>();
            Map<String, String> thumbImageUrls = new HashMap<>();

            for (DeviceUIDTO device : devicesList) {
                // Devices whose type does not capture images are left out of both maps. A system
                // with only such devices therefore ends up with two empty maps rather than none.
                if (!device.getDeviceType().getCapturesImages()) {
                    continue;
                }

                String effectiveFilename = buildEffectiveFilename(originalFilename, device);
                String fullImageUrl = buildImageUrl(protocol, ip, port, device.getFtpUserId(), effectiveFilename);

                fullImageUrls.put(device.getDeviceName(), fullImageUrl.concat(".jpg"));
                thumbImageUrls.put(device.getDeviceName(), fullImageUrl.concat("_3.jpg"));
            }

            resultObj.setFullImageUrls(fullImageUrls);
            resultObj.setThumbImageUrls(thumbImageUrls);
        }
    }

    // Devices of type LECTOR, matched case-insensitively, use the object's file name with "00"
    // appended, so A100 becomes A10000. Other devices use the name unchanged.
    private String buildEffectiveFilename(String originalFilename, DeviceUIDTO device) {
        if ("LECTOR".equalsIgnoreCase(device.getDeviceType().getName())) {
            return originalFilename + "00";
        }
        return originalFilename;
    }

    // Returns an empty string if protocol, host or port is blank, so the caller then stores just
    // ".jpg" and "_3.jpg". The FTP user id and file name are inserted as given, with no URL
    // encoding.
    private String buildImageUrl(String protocol, String ip, String port, String ftpUserId, String filename) {
        if (StringUtils.isBlank(protocol) || StringUtils.isBlank(ip) || StringUtils.isBlank(port)) {
            return "";
        }
        return String.format("%s://%s:%s/2.0/media/%s/%s", protocol, ip, port, ftpUserId, filename);
    }
}
