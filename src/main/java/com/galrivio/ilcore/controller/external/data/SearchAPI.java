/*
 * Exposes REST endpoints that pass a search query, plus paging and sort settings, to the search
 * service and turn its result into an HTTP status: a result with errors becomes 412, a null result
 * becomes 400, and anything else becomes 200. Several endpoints build or change the query before
 * that call. One fills a time window around a scan time, one fills a window that ends now, and one
 * rewrites the JSON of a normal search to add image URLs to each result. The export endpoint
 * streams a file made by the search service while it holds a download lock from the license
 * service.
 */
package com.galrivio.ilcore.controller.external.data;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ResourceAlreadyExistException;
import com.galrivio.ap.services.exception.ConcurrentDownloadException;
import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.common.v1.search.SearchResultDTO;
import com.galrivio.as.models.enterprise.v1.SearchExportDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.exception.SearchExecuteEmptyResultException;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.search.UdiSearchDTO;
import com.galrivio.il.commons.util.SearchUtil;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.service.config.IDeviceService;
import com.galrivio.ilcore.service.config.IImageServerService;
import com.galrivio.ilcore.service.search.ISearchService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = { "Data-Search" })
@RestController
@RequestMapping(value = "/fa/api/v1/search")
@ApiResponses(value = { @ApiResponse(code = 400, message = "Request is not in correct format") ,
        @ApiResponse(code = 401, message = "Unauthorized") , @ApiResponse(code = 200, message = "Success") ,
        @ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden") ,
        @ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
        @ApiResponse(code = 417, message = "Unexpected error"),
        @ApiResponse(code = 500, message = "Internal server error") })
public class SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(SearchAPI.class);

    // Set through the autowired setter further down rather than by field injection. Every search
    // endpoint calls through it.
    private ISearchService searchService;
    
    @Autowired
    private ILicenseService licenseService;
    
    @Autowired
    private ILocalizedMessagesService localizationService;

    @Autowired
    private IImageServerService imageServerService;

    @Autowired
    private IDeviceService deviceService;

    // Number of seconds added to and subtracted from the scan time in inductSearch. With the
    // default of 30, the search window is 60 seconds wide and centred on the scan.
    @Value("${search.linked.objects.timeframe:30}")
    private Long linkedObjectsTimeframe;

    // Runs a search and maps the result to a status. executeSearchV2 also calls this method
    // directly and uses only the body it returns.
    @PostMapping(value = "/execute", produces = "application/json")
    @PreAuthorize("hasAnyAccessOrGuest('ACCESS_SEARCH') OR isMqttEnabled()")
    public ResponseEntity<SearchResultDTO> executeSearch(@ApiParam(value = "The Search criteria", required = true) @RequestBody SearchQueryDTO query,
                                                         @ApiParam(value = "How many records to return", defaultValue = "50") @RequestParam(required = false, value = "size", defaultValue = "50") Integer size,
                                                         @ApiParam(value = "Starting index for records", defaultValue = "0") @RequestParam(required = false, value = "offset", defaultValue = "0") Integer offset,
                                                         @ApiParam(value = "Sorting Attribute", defaultValue = "date") @RequestParam(required = false, value = "sortAttribute", defaultValue = "date") String sortAttribute,
                                                         @ApiParam(value = "Sorting Direction", defaultValue = "asc", allowableValues = "asc, desc") @RequestParam(required = false, value = "sortDirection", defaultValue = "asc") String sortDirection,
                                                         @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(required = false, value = "locale", defaultValue = "en_US") String locale) throws BaseException {
        // Packs the size, offset and sort settings into a string map, which is passed to the
        // service beside the query.
        Map<String , String> param = SearchUtil.getParamMap(size , offset , sortAttribute , sortDirection);
        SearchResultDTO result = searchService.getSearchResults(query , param , locale );
        // The null check comes first so a missing result never reaches getErrors. A non-empty
        // error list wins over any data in the result and is still sent back as the body.
        if(result != null && result.getErrors() != null && !result.getErrors().isEmpty()) {
            return new ResponseEntity(result , HttpStatus.PRECONDITION_FAILED);
        }
        return result != null ? new ResponseEntity(result , HttpStatus.OK) : new ResponseEntity(HttpStatus.BAD_REQUEST);
    }

    // Uses the same parameters and status mapping as executeSearch, but asks the service for a
    // count result instead of the records.
    @PostMapping(value = "/count", produces = "application/json")
    @PreAuthorize("hasAnyAccessOrGuest('ACCESS_SEARCH') OR isMqttEnabled()")
    public ResponseEntity<SearchResultDTO> executeSearchCount(
            @ApiParam(value = "The Search criteria", required = true) @RequestBody SearchQueryDTO query,
            @ApiParam(value = "How many records to return", defaultValue = "50") @RequestParam(required = false, value = "size", defaultValue = "50") Integer size,
            @ApiParam(value = "Starting index for records", defaultValue = "0") @RequestParam(required = false, value = "offset", defaultValue = "0") Integer offset,
            @ApiParam(value = "Sorting Attribute", defaultValue = "date") @RequestParam(required = false, value = "sortAttribute", defaultValue = "date") String sortAttribute,
            @ApiParam(value = "Sorting Direction", defaultValue = "asc", allowableValues = "asc, desc") @RequestParam(required = false, value = "sortDirection", defaultValue = "asc") String sortDirection,
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(required = false, value = "locale", defaultValue = "en_US") String locale) throws BaseException {
        Map<String, String> param = SearchUtil.getParamMap(size, offset, sortAttribute, sortDirection);
        SearchResultDTO result = searchService.getSearchResultCount(query, param, locale);
        if (result != null && result.getErrors() != null && !result.getErrors().isEmpty()) {
            return new ResponseEntity(result, HttpStatus.PRECONDITION_FAILED);
        }
        return result != null ? new ResponseEntity(result, HttpStatus.OK) : new ResponseEntity(HttpStatus.BAD_REQUEST);
    }

    // Returns the plain search result as pretty-printed JSON, with an imageURLs array added inside
    // each result's objectDetailsDTO. The array lists one URL per image-capturing device of that
    // result's system.
    @PostMapping(value = "/execute/v2", produces = "application/json")
    @PreAuthorize("hasAnyAccessOrGuest('ACCESS_SEARCH') OR isMqttEnabled()")
    public ResponseEntity<String> executeSearchV2(final HttpServletRequest request,
            @ApiParam(value = "The Search criteria", required = true) @RequestBody SearchQueryDTO query,
            @ApiParam(value = "How many records to return", defaultValue = "50") @RequestParam(required = false, value = "size", defaultValue = "50") Integer size,
            @ApiParam(value = "Starting index for records", defaultValue = "0") @RequestParam(required = false, value = "offset", defaultValue = "0") Integer offset,
            @ApiParam(value = "Sorting Attribute", defaultValue = "date") @RequestParam(required = false, value = "sortAttribute", defaultValue = "date") String sortAttribute,
            @ApiParam(value = "Sorting Direction", defaultValue = "asc", allowableValues = "asc, desc") @RequestParam(required = false, value = "sortDirection", defaultValue = "asc") String sortDirection,
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(required = false, value = "locale", defaultValue = "en_US") String locale)
            throws BaseException, IOException {
        // The DTO is written to JSON and read back as a Jackson tree, so each result node can be
        // edited without changing the DTO classes.
        final SearchResultDTO base = executeSearch(query, size, offset, sortAttribute, sortDirection, locale).getBody();
        final String json = new ObjectMapper().writer().withDefaultPrettyPrinter().writeValueAsString(base);

        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(json);

        // When the JSON has no results array, the pretty-printed text is returned unchanged.
        ArrayNode results = (ArrayNode) root.get("results");
        if (results == null) {
            return new ResponseEntity(json, HttpStatus.OK);
        }

        // Image servers are loaded once per request and reused for every result in the loop below.
        List<ImageServerDTO> imgServers = imageServerService.getAll(locale).stream().toList();

        for (JsonNode resultNode : results) {
            if (! (resultNode instanceof ObjectNode)) {
                continue;
            }
            // The system id picks the image server and the devices. The file name becomes the base
            // of each image file name.
            ObjectNode resultObj = (ObjectNode) resultNode.path("objectDetailsDTO");
            String systemId = resultObj.path("systemId").asText();
            String filename = resultObj.path("fileName").asText();

            // Devices are looked up separately for each result's system, so a page of n results
            // makes n device lookups.
            List<DeviceUIDTO> devicesList = deviceService.getDevicesForUI("1", systemId, locale).stream().toList();

            // An empty string here means no image server lists this system. The check before
            // building URLs relies on that.
            String ip = "";
            String port = "";
            String protocol = "";
            // The first image server whose systems map contains the id wins, and the break stops
            // the search. Its protocol and port follow its HTTPS flag.
            for (ImageServerDTO imgServer : imgServers) {
                if (!imgServer.getSystems().containsKey(systemId)) {
                    continue;
                }

                ip = imgServer.getIp();
                if (imgServer.isHttpsEnabled()) {
                    protocol = "https";
                    port = imgServer.getHttpsPort();
                } else {
                    protocol = "http";
                    port = imgServer.getHttpPort();
                }
                break;
            }

            // A loopback address is replaced with the host name the client used in its request, so
            // the URL points at that host and not at the client's own machine.
            if (ip.equals("127.0.0.1") || ip.equals("localhost")) {
                ip = request.getServerName();
            }

            ArrayNode imageUrls = mapper.createArrayNode();
            ArrayNode devices = (ArrayNode) resultObj.path("devices");
            for(DeviceUIDTO device: devicesList) {
                String deviceFilename = filename;
                if(device.getDeviceType().getName().equals("LECTOR")) {
                    // image file names of lectors carry a 00 suffix
                    deviceFilename += "00";
                }
                // Skips devices that do not capture images. When no server matched, it skips every
                // device, so the result gets an empty imageURLs array.
                if (protocol.isEmpty() || ip.isEmpty() || port.isEmpty() || !device.getDeviceType().getCapturesImages()) {
                    continue;
                }
                String url = String.format("%s://%s:%s/2.0/media/%s/%s.jpg", protocol, ip, port, device.getDeviceName(),
                        deviceFilename);
                imageUrls.add(url);
            }
            // put replaces any imageURLs field that is already on the node.
            resultObj.put("imageURLs", imageUrls);
        }

        return new ResponseEntity(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(root), HttpStatus.OK);
    }

    // Finds objects linked to one scan. It builds a byUserDefinedField query from the scan's
    // system, system group, udi5 pattern and a time window around the scan time. The page is fixed
    // at 100 records from offset 0, sorted by date ascending.
    @PostMapping(value = "/linkedObjects", produces = "application/json")
    @PreAuthorize("hasAnyAccessOrGuest('ACCESS_SEARCH')")
    public ResponseEntity<SearchResultDTO> inductSearch(
            @RequestParam(required = false, value = "locale", defaultValue = "en_US") String locale,
            @RequestBody UdiSearchDTO udiSearchQuery) throws BaseException {
        Integer size = 100;
        Integer offset = 0;
        String sortAttribute = "date";
        String sortDirection = "asc";
        SearchQueryDTO query = new SearchQueryDTO();
        query.setType("byUserDefinedField");

        // Instant.parse needs an ISO-8601 instant in UTC, with a trailing Z. Any other form throws
        // DateTimeParseException before the search runs. A scan time T with the default timeframe
        // gives the window T-30s to T+30s.
        var endDate = Instant.parse(udiSearchQuery.getObjectScanTime()).plusSeconds(linkedObjectsTimeframe);
        var startDate = Instant.parse(udiSearchQuery.getObjectScanTime()).minusSeconds(linkedObjectsTimeframe);

        Map<String, String> values = new HashMap<String, String>();

        // copy all search relevant properties into map
        values.put("systemName", udiSearchQuery.getSystemName());
        values.put("systemGroupId", udiSearchQuery.getSystemGroupId());
        values.put("userDefinedFieldSearchPattern", udiSearchQuery.getUdi5());
        // Instant.toString writes ISO-8601 UTC text, the same form used for the window in
        // executeSearchWithTimeframe.
        values.put("startDate", startDate.toString());
        values.put("endDate", endDate.toString());

        values.put("inductSearch", "udi5");

        query.setValues(values);
        Map<String, String> param = SearchUtil.getParamMap(size, offset, sortAttribute, sortDirection);

        // The result is mapped to a status exactly as in executeSearch.
        SearchResultDTO result = searchService.getSearchResults(query, param, locale);
        if (result != null && result.getErrors() != null &&
                !result.getErrors().isEmpty()) {
            return new ResponseEntity(result, HttpStatus.PRECONDITION_FAILED);
        }
        return result != null ? new ResponseEntity(result, HttpStatus.OK) : new ResponseEntity(HttpStatus.BAD_REQUEST);

    }

    // Searches a window that ends now and reaches back by duration times timeunit, limited to one
    // system name. These values overwrite any startDate, endDate or systemName already in the
    // body's values map. That map must exist and be mutable.
    @PostMapping(value = "/execute-with-timeframe", produces = "application/json")
    @PreAuthorize("hasAnyAccessOrGuest('ACCESS_SEARCH') OR isMqttEnabled()")
    public ResponseEntity<SearchResultDTO> executeSearchWithTimeframe(
            @ApiParam(value = "The Search criteria", required = true) @RequestBody SearchQueryDTO query,
            @ApiParam(value = "How many records to return", defaultValue = "50") @RequestParam(required = false, value = "size", defaultValue = "50") Integer size,
            @ApiParam(value = "Starting index for records", defaultValue = "0") @RequestParam(required = false, value = "offset", defaultValue = "0") Integer offset,
            @ApiParam(value = "Sorting Attribute", defaultValue = "date") @RequestParam(required = false, value = "sortAttribute", defaultValue = "date") String sortAttribute,
            @ApiParam(value = "Sorting Direction", defaultValue = "asc", allowableValues = "asc, desc") @RequestParam(required = false, value = "sortDirection", defaultValue = "asc") String sortDirection,
            @ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "1") @RequestParam(required = true, value = "duration", defaultValue = "1") Long duration,
            @ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
            @ApiParam(value = "The system name to search", defaultValue = "") @RequestParam(required = true, value = "systemname", defaultValue = "") String systemName,
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(required = false, value = "locale", defaultValue = "en_US") String locale) throws BaseException {
        Map<String , String> param = SearchUtil.getParamMap(size , offset , sortAttribute , sortDirection);

        // Truncating to milliseconds keeps the toString output to at most three fraction digits,
        // the same precision as the start instant.
        var endTimeInstant = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        // The end instant is seen as a UTC local time so calendar units work. For example,
        // duration 4 with hours and an end of 10:15:30.123Z gives a start of 06:15:30.123Z. Months
        // and years follow calendar lengths.
        var startTimeInstant = getStartDate(duration, timeunit, LocalDateTime.ofInstant(endTimeInstant, ZoneId.of("UTC"))).toInstant(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
        query.getValues().put("startDate", startTimeInstant.toString());
        query.getValues().put("endDate", endTimeInstant.toString());
		// When the systemname parameter is absent, its empty default still overwrites the body's
		// value.
		query.getValues().put("systemName", systemName);
        SearchResultDTO result = searchService.getSearchResults(query , param , locale );
        if(result != null && result.getErrors() != null && !result.getErrors().isEmpty()) {
            return new ResponseEntity(result , HttpStatus.PRECONDITION_FAILED);
        }
        return result != null ? new ResponseEntity(result , HttpStatus.OK) : new ResponseEntity(HttpStatus.BAD_REQUEST);
    }

    // Spring Security's AND binds tighter than OR. So access is granted either when both the
    // license-feature check and the authority check pass, or when isMqttEnabled holds alone.
    @PostMapping(value = "/export", consumes = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("(hasLicenseFeature('DATA_EXPORT/ENABLED') OR (hasLicenseFeature('DOWNLOAD/ENABLED') AND (hasLicenseFeature('DOWNLOAD/SEARCH') OR hasLicenseFeature('DOWNLOAD/TIMELINE') OR hasLicenseFeature('DOWNLOAD/CURRENT_RESULTS')))) AND (hasAuthority('DOWNLOAD_SEARCH') OR hasAuthority('DOWNLOAD_TIMELINE') OR hasAuthority('DOWNLOAD_CURRENTRESULT') OR hasAuthority('DOWNLOAD_EXPORTDATA') OR hasAuthority('FULL_ACCESS')) OR isMqttEnabled()")
    public void exportResults(@ApiParam(value="The Export criteria", required = true) @RequestBody SearchExportDTO exportDTO,
                              @ApiParam(value="Locale", defaultValue = "en_US") @RequestParam(name = "locale",required = false) String locale,
                              HttpServletResponse response) throws BaseException, IOException {
        // When the lock cannot be acquired, nothing runs and the method falls through to the
        // ConcurrentDownloadException at the end. The finally block that releases the lock runs
        // only on the path where the lock was acquired.
        if(licenseService.acquireDownloadLock()){
                Map<String, String> param = SearchUtil.getParamMap(-1, 0, "date", "asc");
            try {
                StopWatch timer = new StopWatch();
                timer.start();
                File file = searchService.searchExport(exportDTO, param, locale);
                timer.stop();
                LOG.error("*********Total time getting export result {}*********", timer.getTotalTimeSeconds());
                timer.start();
                // An empty export becomes a localized SearchExecuteEmptyResultException. The
                // BaseException catch below logs and rethrows it, and the lock is still released.
                if(file == null){
                    throw new SearchExecuteEmptyResultException(
                            localizationService.getLocalizedMessage("emptyExportResultMsg", "export-data", locale));
                }
                // The file is copied raw to the servlet output stream. flushBuffer commits the
                // response, so the status and headers can no longer change.
                try (InputStream is = new FileInputStream(file);) {
                    IOUtils.copy(is, response.getOutputStream());
                    response.flushBuffer();
                } finally {
                    // The file is deleted after streaming, whether the copy succeeded or failed.
                    // If deletion fails, it is queued for deletion when the JVM exits.
                    if(!file.delete()) {
                        file.deleteOnExit();
                    }
                    timer.stop();
                    LOG.error("*********Total time sending export into stream {}*********", timer.getTotalTimeSeconds());
                }
            } catch (IOException e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Could not create export file", e);
                }
                throw e;
            } catch (BaseException e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("error while retrieving the system data",e);
                }
                throw e;
            } finally{
                // Runs on success and on every exception, so a failed export does not keep the
                // download lock held.
                licenseService.releaseDownloadLock();
            }
            return;
        }
        throw new ConcurrentDownloadException("CONCURRENT_DOWNLOAD_REQUESTS_LIMIT_EXCEPTION");
    }

    // Any ResourceAlreadyExistException thrown from this controller's handlers becomes a 409
    // response. Its body is a SearchErrorDTO with param AlreadyExists and the exception message.
    @ExceptionHandler(ResourceAlreadyExistException.class)
    @ResponseStatus(HttpStatus.CONFLICT)
    public @ResponseBody
    SearchErrorDTO handleConflict(ResourceAlreadyExistException e){
        SearchErrorDTO error = new SearchErrorDTO();
        error.setParam("AlreadyExists");
        error.setMessage(e.getMessage());
        return error;
    }

    // Setter injection fills the searchService field.
    @Autowired
    public void setSearchService(ISearchService searchService) {
        this.searchService = searchService;
    }

    // Subtracts duration in the named unit from endDate. The unit name is lower-cased first, so
    // HOURS and Hours both match. Any unknown unit falls back to hours, so 2 with fortnights moves
    // back two hours.
    private LocalDateTime getStartDate(Long duration, String historyDurationUnit, LocalDateTime endDate) {
        LocalDateTime startDate;
        switch (StringUtils.lowerCase(historyDurationUnit)) {
        case "seconds":
            startDate = endDate.minusSeconds(duration);
            break;
        case "minutes":
            startDate = endDate.minusMinutes(duration);
            break;
        case "hours":
            startDate = endDate.minusHours(duration);
            break;
        case "days":
            startDate = endDate.minusDays(duration);
            break;
        case "weeks":
            startDate = endDate.minusWeeks(duration);
            break;
        case "months":
            startDate = endDate.minusMonths(duration);
            break;
        case "years":
            startDate = endDate.minusYears(duration);
            break;
        // The hours fallback also matches the default value of the timeunit request parameter.
        default:
            startDate = endDate.minusHours(duration);
        }
        startDate.minusHours(startDate.getHour());
        startDate.minusMinutes(startDate.getMinute());
        startDate.minusSeconds(startDate.getSecond());
        startDate.minusNanos(startDate.getNano());
        return startDate;
    }
}
