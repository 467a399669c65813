/*
 * Serves read-rate statistics for one named system of a facility, either as a series split by a
 * time unit or as one aggregated summary. Each endpoint looks up the system's configuration by
 * name, builds a start and end ZonedDateTime, and passes the system id and that window to the
 * statistics service. The relative window is anchored on the current instant, truncated to
 * milliseconds, and its start is derived from duration and timeunit by the web-service utilities.
 * A null service result is answered with 204 No Content and any other result with 200.
 */
package com.galrivio.ilcore.controller.external.data;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.enterprise.v1.StatisticReadRateDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.SystemAggregatedStatisticsDTO;
import com.galrivio.ilcore.controller.BaseStatisticsController;
import com.galrivio.ilcore.service.IStatisticsService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.StatisticTimeUnit;
import com.galrivio.ilcore.util.WebServiceUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every mapping sits under a facility path whose {facilityId:.*} pattern accepts any characters in
 * the id, dots included.
 */
@RestController
@RequestMapping("/fa/api/v1/facility/{facilityId:.*}/system/statistics/timeframe")
@Api(tags = { "Timeframe-Statistical" })
public class SystemStatisticsControllerV2 extends BaseStatisticsController {
	
    
    @Autowired
    private IStatisticsService statsService;
    
    // Maps a facility id and system name to the configuration whose system id the service queries
    // need.
    @Autowired
    private ISystemConfigurationCache systemConfigCache;
    
    // Supplies the start of a relative window and turns a StatisticTimeUnit into the granularity
    // the service expects.
    @Autowired
    private WebServiceUtils serviceUtils;

     
    // Returns read-rate entries bucketed by granuleUnit, and both license features must be
    // present. The start is counted back from now by duration and timeunit through getStartDate.
    @ApiOperation(value = "Get system statistics data by timeframe")
    @PreAuthorize("hasLicenseFeature('CHARTS_LONGTERM/ENABLED') AND hasLicenseFeature('CHARTS_LONGTERM/STATISTIC')")
    @GetMapping(value = "/readrate", produces = "application/json")
    public ResponseEntity<Collection<StatisticReadRateDTO>> getReadRateForDashboard(
    		@ApiParam(value = "The id of Facility") @PathVariable("facilityId") String facilityId,
    		@ApiParam(value = "The name of System") @RequestParam(required = true, value = "systemName") String systemName,
             //granularity and granuleUnit are using for getting the data as a interval type
            @ApiParam(value = "Granularity value", defaultValue = "1") 	@RequestParam(required = false, value = "granularity", defaultValue = "1") Long granularity,
            @ApiParam(value = "Granule unit eg. hours, minutes, days", defaultValue = "days") @RequestParam(required = true, value = "granuleUnit", defaultValue = "days") StatisticTimeUnit granuleUnit ,
            //Below two field are using for getting the data as a  date range
            @ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "1") @RequestParam(required = true, value = "duration",defaultValue = "1")  Long duration,
            @ApiParam(value = "Search duration time unit eg. days, weeks, months etc", defaultValue = "days") @RequestParam(required = true, value = "timeunit", defaultValue = "days") StatisticTimeUnit timeUnit,
            @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale
    		) throws BaseException {

        // timezone set to UTC
        Instant endTimeInstant = Instant.now().truncatedTo(ChronoUnit.MILLIS);
   
 	   // The UTC wall-clock time goes into getStartDate, and the returned LocalDateTime is read
 	   // back as UTC, so no zone offset shifts the start.
 	   Instant startTimeInstant = serviceUtils.getStartDate(duration, timeUnit, LocalDateTime.ofInstant(endTimeInstant, ZoneId.of("UTC"))).toInstant(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
	   ZonedDateTime start = ZonedDateTime.ofInstant(startTimeInstant, ZoneId.of("UTC"));
	   // The end is not the current instant but the last nanosecond of today (LocalTime.MAX) in
	   // the JVM default zone, so the query reaches to the end of the local day. That date can
	   // differ from the UTC date used for the start.
	   LocalDate today = LocalDate.now();
	   LocalDateTime endOfDay = LocalDateTime.of(today, LocalTime.MAX);
	   ZonedDateTime end = endOfDay.atZone(ZoneId.systemDefault());
	   
	   ISystemConfig systemByName = systemConfigCache.getSystemByName(facilityId, systemName);
	   
	   
	   Collection<StatisticReadRateDTO> responseData = statsService.getSystemReadRateByGranularity(facilityId, systemByName.getSystemId(), start, end, serviceUtils.parseGranularity(granuleUnit), locale); 
    	// Only a null collection gives 204, so an empty collection is still returned with 200.
    	if (responseData != null)
            return new ResponseEntity<>(responseData, HttpStatus.OK);
        else
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);

    }
    
    
    // An explicit startTime and endTime take precedence. Otherwise the window runs from the
    // duration-based start to the current instant.
    @ApiOperation(value = "Get aggregated system statistics data by timeframe")
    @PreAuthorize("hasLicenseFeature('CHARTS_LONGTERM/ENABLED') AND hasLicenseFeature('CHARTS_LONGTERM/STATISTIC')")
    @GetMapping(value = "/aggregatedreadrate", produces = "application/json")
    public ResponseEntity<SystemAggregatedStatisticsDTO> getAggregatedReadRateForDashboard(
    		@ApiParam(value = "The id of Facility") @PathVariable("facilityId") String facilityId,
    		@ApiParam(value = "The name of System") @RequestParam(required = true, value = "systemName") String systemName,
            //Below two field are using for getting the data as a  date range
            @ApiParam(value = "Search duration eg. 1, 4, 8 etc",  defaultValue = "1") @RequestParam(required = false, value = "duration", defaultValue = "1")  Long duration,
            @ApiParam(value = "Search duration time unit eg. days, weeks, months etc", defaultValue = "days") @RequestParam(required = false, value = "timeunit", defaultValue = "days") StatisticTimeUnit timeUnit,
            @ApiParam(value = "StartDate") @RequestParam(value = "startTime",required = false) String startTime,
            @ApiParam(value = "EndDate") @RequestParam(value = "endTime",required = false) String endTime,
    		@RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale
    		) throws BaseException {
        
    	// This placeholder is replaced in both branches, so the null check below reflects what the
    	// service returned.
    	SystemAggregatedStatisticsDTO responseData = new SystemAggregatedStatisticsDTO();
    	ISystemConfig systemByName = systemConfigCache.getSystemByName(facilityId, systemName);
    	// The explicit window needs both bounds. If only one is sent, both are ignored and the
    	// relative window is used.
    	if (startTime !=null && endTime!=null) {
    		// startTime and endTime come in as ISO-8601 zoned date-time strings, e.g. 2021-02-01T12:12:12Z
    		ZonedDateTime start = ZonedDateTime.parse(startTime);
    		// A string that is not a valid zoned date-time makes parse throw
    		// DateTimeParseException, not ParameterValidationException.
    		ZonedDateTime end   = ZonedDateTime.parse(endTime); 
    		// Equal start and end pass, and only a start strictly later than the end is rejected.
    		if (start.isAfter(end)) { 
    			 throw new ParameterValidationException("Start date cannot be after end date!");
    		} 
    		responseData = statsService.getIntervalAggregatedReadRate(facilityId, systemByName.getSystemId(), start, end); 
    	} else {
    			// timezone set to UTC
    			Instant endTimeInstant = Instant.now().truncatedTo(ChronoUnit.MILLIS);
    			Instant startTimeInstant = serviceUtils.getStartDate(duration, timeUnit, LocalDateTime.ofInstant(endTimeInstant, ZoneId.of("UTC"))).toInstant(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
    		    ZonedDateTime start = ZonedDateTime.ofInstant(startTimeInstant, ZoneId.of("UTC"));
    		    // Unlike the read-rate endpoint, this relative window ends at the current instant
    		    // in UTC, not at the end of the day.
    		    ZonedDateTime end = ZonedDateTime.ofInstant(endTimeInstant, ZoneId.of("UTC"));  
    		    responseData = statsService.getIntervalAggregatedReadRate(facilityId, systemByName.getSystemId(), start, end);
    	}
   
    	if (responseData != null) {
            // total is the raw valid count; valid count excludes invalid objects when possible
            responseData.setTotalObjectCount(responseData.getValidObjectCount());
            // The subtraction runs only when both counts are present and cannot go negative. Valid
            // 100 and invalid 30 give total 100 and valid 70, while valid 20 with invalid 30, or a
            // null invalid count, leaves valid equal to total.
            if (responseData.getValidObjectCount() != null && responseData.getInValidObjectCount() != null 
                    && responseData.getValidObjectCount() >= responseData.getInValidObjectCount()){
            	responseData.setValidObjectCount(responseData.getValidObjectCount() - responseData.getInValidObjectCount());
            }
    		return new ResponseEntity<>(responseData, HttpStatus.OK);
         } else {
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
         }
    }
       
    

}
