/*
 * Every run of a cron schedule builds a tree of facility status and publishes it as JSON over
 * MQTT. The scheduled method returns early when no client exists; otherwise it calls
 * getStatusInfo, stamps the time and publishes. getStatusInfo fills the top-level fields from a
 * context bean, property files and the license. It then builds one facility node, whose child
 * nodes are system group nodes (each holding its system nodes) followed by ungrouped system nodes.
 * Each system node in turn holds device group, device and media server child nodes. Each node
 * carries "Operational" and/or "Health" DataDTO entries made of CustomStatDTO rows, and every run
 * builds fresh objects, so the only state kept between runs is in the injected services.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.ap.services.mqttclient.configuration.BIPMqttClientConfiguration;
import com.galrivio.ap.services.mqttclient.configuration.MqttClientProperties;
import com.galrivio.ap.services.mqttclient.dto.CustomStatDTO;
import com.galrivio.ap.services.mqttclient.dto.DataDTO;
import com.galrivio.ap.services.mqttclient.dto.DataNode;
import com.galrivio.ap.services.mqttclient.dto.HeartBeatMessageData;
import com.galrivio.ap.services.mqttclient.dto.LocationDto;
import com.galrivio.ap.services.mqttclient.dto.ProductDataStatus;
import com.galrivio.ap.services.mqttclient.service.IHeartBeatPublishDataService;
import com.galrivio.ap.services.mqttclient.service.MqttClientBipService;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;
import com.galrivio.as.models.enterprise.v1.AggregatedSystemEventDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.bip.components.mqtt.client.exception.ClientNotFoundException;
import com.galrivio.bip.components.mqtt.client.exception.EmptyMessegeException;
import com.galrivio.bip.components.mqtt.client.exception.EmptyTopicException;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.AggregatedStatisticsReadRateDTO;
import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.ControlBoxObjectDTO;
import com.galrivio.il.commons.model.global.DeviceAggregatedDTO;
import com.galrivio.il.commons.model.global.DeviceAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.DeviceGroupAggregatedDTO;
import com.galrivio.il.commons.model.global.DeviceGroupAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.SystemDeviceAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.SystemDeviceGroupAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.v2.FacilityStatusDTOV2;
import com.galrivio.il.commons.model.global.config.v2.SystemGroupStatusDTO;
import com.galrivio.ilcore.service.config.IControlBoxObjectCache;
import com.galrivio.ilcore.service.config.IControlBoxService;
import com.galrivio.ilcore.service.config.IImageServerService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.ILicenseProductUtil;
import com.galrivio.ilcore.util.ProductStatusConstants;
import com.galrivio.ilcore.visualization.model.AboutPayloadDTO;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * This Class is responsible to collect different
 * facility level Status model data and convert to generic format <code> HeartBeatMessageData</code>
 * DTO model and publish to BIP server
 *
 */
@Service
public class HeartBeatStatusScheduler {


    /** Getting Application Logger */
    private static final Logger LOG = LoggerFactory.getLogger(HeartBeatStatusScheduler.class);

    /** Flag for Retain value for mqtt publishing. */
    @Value("${IS_RETAIN_FLAG:false}")
    private boolean isRetain;


    /**
     * Source of the facility status tree; subFacilityLevelStatusCreator reads it through
     * getCurrentStatusForV2.
     */
    @Autowired
    private IFacilityStatusService service;

    /**
     * Supplies the about rows that open the facility-level health statistics.
     */
    @Autowired
    IAboutService aboutService;

    @Autowired
    @Lazy
    private ILicenseProductUtil productUtil;

    /**
     * Gives the licensee name and product names used for the top-level and facility node name and
     * type; getStatusInfo still works if this is null.
     */
    @Autowired
    private ILicenseService licenseService;

    @Autowired
    IHeartBeatPublishDataService heartBeatPublishDataService;

    /**
     * Used only to look up the "heartBeatMessageData" bean, which supplies the deployment id, an
     * initial heartbeat time and the fallback HTTPS URL.
     */
    @Autowired
    private ApplicationContext ctx;

    /**
     * Holds the MQTT client; a null client makes the scheduled run a no-op.
     */
    @Autowired
    private BIPMqttClientConfiguration clientConfig;

    /**
     * Performs the actual publish with the QoS, topic, client, payload bytes and retain flag.
     */
    @Autowired
    MqttClientBipService mqttClientBipService;

    /**
     * Supplies the QoS level for publishing.
     */
    @Autowired
    private MqttClientProperties properties;

    /**
     * Lists control boxes and maps each box name, through a barcode, to the names of the systems
     * it affects.
     */
    @Autowired
    private IControlBoxService controlBoxService;

    /**
     * Gives the map of control box objects that getSystemNames resolves barcodes against; it is
     * fetched again for every control box.
     */
    @Autowired
    IControlBoxObjectCache cache;

    /**
     * Has two getAll overloads: the no-argument one returns IImageServer entries used for status,
     * version and system ids, and the locale one returns ImageServerDTO entries used to build
     * media server nodes.
     */
    @Autowired
    private IImageServerService imageService;

    /**
     * Gives the current shift bounds that limit device statistics and system event lookups.
     */
    @Autowired
    private ISystemShiftListService shiftService;

    /**
     * Resolves a system name to its configuration so that nodes can carry a system type.
     */
    @Autowired
    private ISystemConfigurationCache systemConfig;

    /**
     * Qualified bean that returns shift-level read rates per device group.
     */
    @Autowired
    @Qualifier("deviceGroupStatisticsService")
    private IDeviceGroupStatisticsService deviceGroupService;

    /**
     * Qualified bean that returns shift-level read rates per device.
     */
    @Autowired
    @Qualifier("deviceStatisticsService")
    private IDeviceStatisticsService deviceService;

    /**
     * Returns aggregated system events; only the first event's description is used as an error
     * message.
     */
    @Autowired
    private ISystemEventService systemEventService;

    /** Object mapper instance for parsing data to Json object. */
    private ObjectMapper mapperObj = new ObjectMapper();



    /**
     * This Method will create production environment heartbeat
     * and push data to MQTT BIP
     * @throws IOException
     * @throws EmptyMessegeException
     * @throws ClientNotFoundException
     * @throws EmptyTopicException
     * @throws MqttException
     */
    @Scheduled(cron= "${scheduler.newhearbeat.timer:*/10 * * * * *}")
    public void reportCurrentTime() throws IOException, EmptyMessegeException,
        ClientNotFoundException, EmptyTopicException, MqttException {

        // Returning here, before getStatusInfo, means no status services are called while the
        // client is missing.
        if(clientConfig.getBipMqttClient() == null) {
            LOG.debug("MqttClient is null. Cannot publish heartbeat.");
            return;
        }

        // Create the Heartbeat DTo model data.
        HeartBeatMessageData heartBeatMessageData = getStatusInfo();

        // Checking if the Object is not null.
        if(heartBeatMessageData != null) {

            // Replaces the time copied from the bean with the current local time in milliseconds.
            // The tree is then written to bytes by Jackson and published to the fixed topic with
            // the configured QoS and the IS_RETAIN_FLAG setting (false unless set). Exceptions
            // from serializing or publishing propagate out of the scheduled method.
            heartBeatMessageData.setHeartBeatTime(APDateTimeConvertor.convertToMillis(LocalDateTime.now()));

            // Call the Mqtt Client BIP service for publish the data to MQTT.
            mqttClientBipService.publishTopic(properties.getQos(), "MQTT/NEWHEARTBEAT", clientConfig.getBipMqttClient(),
                mapperObj.writeValueAsBytes(heartBeatMessageData), isRetain);
        }

    }

    /**
     * This method will create the Heartbeat status model.
     * from the beans.
     * @return productDataStatus : New version of the Heartbeat status model,
     */
    public ProductDataStatus getStatusInfo() {

        // Create Object of HeartBeatMessageData.
        HeartBeatMessageData heartBeatMessageData = (HeartBeatMessageData)ctx.getBean("heartBeatMessageData");
        // A new ProductDataStatus is built on each call, and the context bean is only read. The
        // return value is assigned to a HeartBeatMessageData in reportCurrentTime, so
        // ProductDataStatus is a subtype of it.
        ProductDataStatus newHeartBeatData = new ProductDataStatus();
        // Providing deployment ID to the Heartbeat data.
        newHeartBeatData.setDeploymentId(heartBeatMessageData.getDeploymentId());
        // This value is only a placeholder until reportCurrentTime overwrites it with the publish
        // time.
        newHeartBeatData.setHeartBeatTime(heartBeatMessageData.getHeartBeatTime());

        // The REST_API_SERVER_URL property wins. The bean's HTTPS URL is used only when the
        // property read gives null, for example when the file cannot be read, while an empty
        // string is still taken as the URL.
        String callBackUrl = getCallBackUrl();
        if(callBackUrl != null) {
            newHeartBeatData.setCallBackUrl(callBackUrl);
        } else {
            newHeartBeatData.setCallBackUrl(heartBeatMessageData.getHttpsUrl());
        }
        // The license may be absent. In that case name and product type stay unset on the top
        // level, and the facility node falls back to the type "Facility".
        LicenseDTO licenseDTO = null != licenseService ? licenseService.getLicenseInstance() : null;

        if (licenseDTO != null) {
            if(licenseDTO.getLicenseeName() != null) {
                newHeartBeatData.setName(licenseDTO.getLicenseeName());
            }
            // Only the first product name is used as the product type; an empty array leaves it
            // unset.
            if(licenseDTO.getProductNames() != null && licenseDTO.getProductNames().length > 0) {
                newHeartBeatData.setProductType(licenseDTO.getProductNames()[0]);
            }
        }

        // Country, state and city each fall back to a fixed default when the property is missing
        // or empty.
        newHeartBeatData.setLocationInfo(getLocationInfo());

        // Set the facility groups.
        newHeartBeatData.setGroups(getFacilityGroupName());


        // Create data Node for the Facility level status
        DataNode facilityStatus = facilityLevelStatusCreator(licenseDTO);

        // The whole facility tree hangs from this single root data node.
        newHeartBeatData.setDataNode(facilityStatus);

        return newHeartBeatData;
    }

    /**
     * This method will Create facility level status information send to Mqtt BIP
     * @param licenseDTO
     * @return dataAndStatNode : Provide data and facility status data.
     */
    private DataNode facilityLevelStatusCreator(LicenseDTO licenseDTO) {

        // The facility node holds one health entry and the system group and system nodes as
        // children.
        DataNode dataAndStatNode = new DataNode();

        Set<DataDTO> dataSet = new HashSet<>();
        // The licensee name is copied only when the product names array is non-null, so a license
        // without product names leaves the facility node unnamed.
        if(licenseDTO != null && licenseDTO.getProductNames() != null) {
            dataAndStatNode.setName(licenseDTO.getLicenseeName());
        }
        // An empty or missing product list gives the generic "Facility" type, so the type is
        // always set.
        if(licenseDTO != null && licenseDTO.getProductNames() != null && licenseDTO.getProductNames().length > 0) {
            dataAndStatNode.setType(licenseDTO.getProductNames()[0]);
        } else {
            dataAndStatNode.setType("Facility");
        }

        // The set holds exactly one entry, the facility health data.
        dataSet.add(getFacilityHealthData());
        dataAndStatNode.setData(dataSet);

        // Child nodes come from the current facility status; if that lookup fails, the list is
        // empty.
        dataAndStatNode.setDataNode(subFacilityLevelStatusCreator());

        return dataAndStatNode;
    }

    /**
     * This Method will create facility Health information.
     * @return healhData : Data format for health.
     */
    private DataDTO getFacilityHealthData() {

        DataDTO healthData = new DataDTO();
        healthData.setDataType("Health");
        // getAboutInfo returns a new mutable list, so the control box row can be appended to it
        // here.
        List<CustomStatDTO> aboutInfoList = getAboutInfo();

        // Names of the systems affected by control boxes, without duplicates; an empty set means
        // no deviation.
        Set<String> controlBoxSystems = getControlBoxInfo();
        // Both branches add the same control box row, with the count as its value (for example "0"
        // when empty), and differ only in the status they set.
        if(!controlBoxSystems.isEmpty()) {
            CustomStatDTO statObj = new CustomStatDTO();
            statObj.setName("Non-compliant system(controlBox)");
            statObj.setValue(Integer.toString(controlBoxSystems.size()));
            statObj.setExpected("NOT AVAILABLE");
            aboutInfoList.add(statObj);

            healthData.setStatus("ERROR");
        } else {
            CustomStatDTO statObj = new CustomStatDTO();
            statObj.setName("Non-compliant system(controlBox)");
            statObj.setValue(Integer.toString(controlBoxSystems.size()));
            statObj.setExpected("NOT AVAILABLE");
            aboutInfoList.add(statObj);

            healthData.setStatus("OK");
        }

        healthData.setStatistics(aboutInfoList);

        // A control box deviation takes precedence: media server connectivity is checked only when
        // the status is still OK. For example, 3 affected systems give "3 Deviation System(s)
        // present." and skip the media server check.
        if(healthData.getStatus().equalsIgnoreCase("ERROR")) {
            healthData.setErrorMessage(controlBoxSystems.size()+" Deviation System(s) present.");
        } else if(isAnyMsDisconnected()) {
            healthData.setStatus("ERROR");
            healthData.setErrorMessage("MS is not connected");
        }
        return healthData;
    }

    /**
     * Check if any MSDisconnected State.
     * @return isMsDisconnected
     */
    private Boolean isAnyMsDisconnected() {
        boolean isMsDisconnected = false;
        // Uses the no-argument getAll, which returns IImageServer entries with a status string.
        Set<IImageServer> imageServers =  imageService.getAll();
            if (imageServers != null) {
                for (IImageServer imageServer : imageServers) {
                    // The status match ignores case, null entries are skipped and the loop stops
                    // at the first disconnected server; the result is never null.
                    if (imageServer != null && imageServer.getStatus().equalsIgnoreCase("DISCONNECTED")) {
                        isMsDisconnected = true;
                        break;
                    }
                }
            }
        return isMsDisconnected;
    }
    /**
     * This method will collect about information collection from
     * about service.
     * @return aboutinfoMap : About information list.
     */
    private List<CustomStatDTO> getAboutInfo() {
        // Any failure below still leaves a usable list, empty or partly filled, for the caller to
        // append to.
        List<CustomStatDTO> aboutInfoList = new ArrayList<>();
        try {
            // Each about entry becomes one statistic row with its info as the name, its value, and
            // no expected value.
            List<AboutPayloadDTO> aboutData = aboutService.getAboutInfo("en_US");
            if (aboutData != null && !aboutData.isEmpty()) {

                aboutData.forEach(about -> {
                    CustomStatDTO statObj = new CustomStatDTO();
                    statObj.setName(about.getInfo());
                    statObj.setValue(about.getValue());
                    statObj.setExpected("NOT AVAILABLE");
                    aboutInfoList.add(statObj);
                });
            }
        }catch (Exception e){
            // Every exception is caught and logged here, so an about service failure only removes
            // rows and never stops the heartbeat.
            LOG.error("Something wrong when try to fetch about Info : {}",e.getMessage());
        }
        return aboutInfoList;
    }

    /**
     * This method will collect control Box information.
     * @return controlBoxSystemList : Names of the systems affected by control boxes.
     */
    private Set<String> getControlBoxInfo() {

        // A HashSet keeps each system name once, even when several control boxes affect the same
        // system.
        Set<String> controlBoxSystemList = new HashSet<>();
        // The call always returns a set, never null, because null or empty results are skipped.
        Collection<ControlBoxDTO> result = controlBoxService.getAllControlBoxes("en_US", false);
        if (result != null && !result.isEmpty()) {
            result.forEach(controlBox -> {
                // Boxes with a null or empty name are skipped; the check at the inner if also
                // rejects names that are only whitespace.
                if(controlBox.getName() != null && !controlBox.getName().isEmpty()) {

                    // The cache map is fetched once per named box, not once per call.
                    Map<String, TreeSet<ControlBoxObjectDTO>> allCbObjects = cache.getAllControlBoxObjects();
                    if(controlBox.getName() != null && !StringUtils.isEmpty(controlBox.getName().trim())) {
                        // The box name is turned into a barcode, and all system names that barcode
                        // resolves to in the cache map are added.
                        String barcode = controlBoxService.getSpecialBarcode(controlBox.getName());
                        controlBoxSystemList.addAll(controlBoxService.getSystemNames(barcode, allCbObjects));
                    }
                }
            });
        }
        return controlBoxSystemList;
    }

    private List<DataNode> subFacilityLevelStatusCreator() {

        // A null status is passed on when the lookup fails; both builders below return empty lists
        // for null.
        FacilityStatusDTOV2 facilityStatus = null;
        try {
             // On BaseException the failure is logged and the facility node simply gets no child
             // nodes.
             facilityStatus = service.getCurrentStatusForV2("1", "en_US");
        } catch (BaseException e) {
            LOG.error("Current Status Api is not responding, error: {}", e.getMessage());
        }

        List<DataNode> systemLevelStatus = new ArrayList<>();

        // The order is fixed: system group nodes come first, then the ungrouped system nodes.
        systemLevelStatus.addAll(systemGroupLevelStatusCreator(facilityStatus));
        systemLevelStatus.addAll(systemLevelStatusCreator(facilityStatus));


        return systemLevelStatus;

    }

    /**
     * Wraps createSystemGroupStatus so that the caller gets a new list, possibly empty.
     */
    private List<DataNode> systemGroupLevelStatusCreator(FacilityStatusDTOV2 facilityStatus) {

        List<DataNode> systemGroupLevelStatus = new ArrayList<>();
        createSystemGroupStatus(systemGroupLevelStatus, facilityStatus);

        return systemGroupLevelStatus;

    }

    private void createSystemGroupStatus(List<DataNode> systemGroupLevelStatus, FacilityStatusDTOV2 facilityStatus) {

        // Adds nothing when the facility status or its group list is null.
        if (facilityStatus != null && facilityStatus.getSystemGroupStatusDTO() != null) {

            facilityStatus.getSystemGroupStatusDTO().forEach(group -> {

                // Create system group level Status
                DataNode groupDataAndStat = new DataNode();
                // Group nodes are named after the group and typed with the group type from the
                // status data.
                groupDataAndStat.setName(group.getSystemGroupName());
                groupDataAndStat.setType(group.getGroupType());

                Set<DataDTO> dataObjSet = new HashSet<>();

                // Set Facility group data
                dataObjSet.add(createFacilityGroupData(group));

                // The health entry can be null when the group has no media server versions and no
                // control box deviations; it is then left out.
                DataDTO healthData = getSystemGroupHealthData(group);
                if(healthData != null) {
                    dataObjSet.add(healthData);
                }

                groupDataAndStat.setData(dataObjSet);

                // Each system listed in the group becomes a child node of the group.
                groupDataAndStat.setDataNode(groupSystemStatusCreator(group));

                systemGroupLevelStatus.add(groupDataAndStat);
            });
        }
    }

    private List<DataNode> groupSystemStatusCreator(SystemGroupStatusDTO group) {

        List<DataNode> groupSystemLevelStatus = new ArrayList<>();
        // A null group or a null system list gives an empty child list instead of failing.
        if (group != null && group.getSystemStatus() != null) {
            createGroupSystemsStatus(groupSystemLevelStatus, group);
        }

        return  groupSystemLevelStatus;
    }

    private void createGroupSystemsStatus(List<DataNode> groupSystemLevelStatus, SystemGroupStatusDTO group) {

        // Builds one node per system in the group, the same way createSystemStatus does for
        // ungrouped systems.
        group.getSystemStatus().forEach(system -> {

            DataNode systemDataAndStat = new DataNode();
            systemDataAndStat.setName(system.getSystemName());

            try {
                // The type is looked up twice by name and stays unset when the system is unknown
                // or the lookup throws BaseException.
                if (systemConfig.getSystemByName(system.getSystemName()) != null) {
                    systemDataAndStat.setType(systemConfig.getSystemByName(system.getSystemName()).getSystemType());
                }
            } catch (BaseException e) {
                LOG.error("Exception when we try to fetch System Type for: {}", system.getSystemName());
            }

            Set<DataDTO> dataObjSet = new HashSet<>();

            // Operational data is added only when the system has statistics.
            if (system.getStatistics() != null && !system.getStatistics().isEmpty()) {
                dataObjSet.add(getSystemOperationalData(system));
            }

            DataDTO healthData = getSystemHealthData(system);
            // getSystemHealthData never returns null; its entry is kept only when it has at least
            // one row.
            if (healthData.getStatistics() != null && !healthData.getStatistics().isEmpty()) {
                dataObjSet.add(healthData);
            }

            // When neither entry applies, the data field stays unset instead of being set to an
            // empty set.
            if (!dataObjSet.isEmpty()) {
                systemDataAndStat.setData(dataObjSet);
            }

            // Device groups, devices and the media server become the system's child nodes.
            systemDataAndStat.setDataNode(deviceRootcreator(system));

            groupSystemLevelStatus.add(systemDataAndStat);
        });

    }

    /**
     * Child nodes are added in a fixed order: device groups, then devices, then at most one media
     * server node.
     */
    private List<DataNode> deviceRootcreator(SystemStatusDTO system){

        List<DataNode> systemLevelStatus = new ArrayList<>();

        List<DataNode> deviceGroupList = deviceGroupLevelStatusCreator(system);

        if(!deviceGroupList.isEmpty()) {
            systemLevelStatus.addAll(deviceGroupList);
        }

        List<DataNode> deviceLevelStatList = deviceLevelStatusCreator(system);
        if(!deviceLevelStatList.isEmpty()) {
            systemLevelStatus.addAll(deviceLevelStatList);
        }

        // msStatusCreator always returns a node; it is added only when a media server serving this
        // system was found, which is the only case in which data is set.
        DataNode msNode = msStatusCreator(system);
        if(msNode.getData() != null && !msNode.getData().isEmpty()) {
            systemLevelStatus.add(msNode);
        }

        return systemLevelStatus;
    }

    /**
     * Each device group with shift-level read rates becomes a leaf node with one operational
     * entry.
     */
    private List<DataNode> deviceGroupLevelStatusCreator(SystemStatusDTO system) {
        List<DataNode> deviceList = new ArrayList<>();
        // Without a current shift that has both start and end dates, no device group nodes are
        // built.
        ShiftHistoryDTO result = getCurrentShift(system.getSystemId());
        if(result != null && result.getStartTime() != null && result.getStartTime().getDate() != null &&
            result.getEndTime()  != null && result.getEndTime().getDate() != null) {

            // The shift bounds are epoch milliseconds and are placed in UTC before the statistics
            // query.
            Instant instant = Instant.ofEpochMilli(result.getStartTime().getDate());
            ZonedDateTime shiftStartTime = instant.atZone(ZoneId.of("UTC"));

            instant = Instant.ofEpochMilli(result.getEndTime().getDate());
            ZonedDateTime shiftEndTime = instant.atZone(ZoneId.of("UTC"));

            SystemDeviceGroupAggregatedStatisticsDTO responseData;
            try {
                // The query covers the current shift of this system only.
                responseData = deviceGroupService.getAggregatedShiftLevelReadRateData("1", system.getSystemId(),
                    shiftStartTime, shiftEndTime);
                if (responseData != null) {
                    if (responseData.getDeviceGroupStatistics() != null) {
                        for (DeviceGroupAggregatedStatisticsDTO deviceGroupStat : responseData.getDeviceGroupStatistics()) {

                            // Each statistics element is cast to DeviceGroupAggregatedDTO to reach
                            // its name and statistics. A different runtime type would throw
                            // ClassCastException, which the BaseException catch does not handle.
                            DeviceGroupAggregatedDTO deviceGroup = (DeviceGroupAggregatedDTO)deviceGroupStat;
                            DataNode systemDataAndStat = new DataNode();
                            systemDataAndStat.setName(deviceGroup.getDeviceGroupName());
                            systemDataAndStat.setType("DeviceGroup");
                            systemDataAndStat.setData(getDeviceGroupOperationalData(deviceGroup.getStatistics()));
                            // Device group nodes are leaves, with an empty child list rather than
                            // null.
                            systemDataAndStat.setDataNode(Collections.emptyList());

                            deviceList.add(systemDataAndStat);
                        }
                    }
                }

            } catch (BaseException e) {
                // On BaseException from the statistics query no device group nodes are added and
                // the system node is still built.
                LOG.error("Exception When try to fetch device group AggregatedShiftLevelReadRate");
            }
        }
        return deviceList;
    }

    private Set<DataDTO> getDeviceGroupOperationalData(List<AggregatedStatisticsReadRateDTO> deviceGroupStat) {

        // The returned set always holds exactly one DataDTO.
        Set<DataDTO> optionalDataSet = new HashSet<>();
        DataDTO operationalData = new DataDTO();

        // A null statistics list leaves the DataDTO with no type, status or statistics.
        if(deviceGroupStat != null) {
            List<CustomStatDTO> systemStatList = new ArrayList<>();
            operationalData.setDataType("Operational");
            operationalData.setStatus("OK");
            operationalData.setErrorMessage("");

            deviceGroupStat.forEach(deviceStat -> {

                CustomStatDTO statObj = new CustomStatDTO();
                statObj.setName(deviceStat.getConditionName());
                // The read rate is appended with a percent sign by string concatenation, so 98.5
                // becomes "98.5%". The expected rate gets the same format, or "NOT AVAILABLE" when
                // null.
                statObj.setValue(deviceStat.getReadRate() + "%");

                if (deviceStat.getExpectedReadRate() != null) {
                    statObj.setExpected(deviceStat.getExpectedReadRate() + "%");
                } else {
                    statObj.setExpected("NOT AVAILABLE");
                }
                systemStatList.add(statObj);
            });

            operationalData.setStatistics(systemStatList);
        }

        optionalDataSet.add(operationalData);

        return optionalDataSet;
    }

    /**
     * Works like deviceGroupLevelStatusCreator but uses per-device read rates and produces nodes
     * of type "Device".
     */
    private List<DataNode> deviceLevelStatusCreator(SystemStatusDTO system) {
        List<DataNode> deviceList = new ArrayList<>();
        // The current shift is fetched again here, separately from the device group lookup.
        ShiftHistoryDTO result = getCurrentShift(system.getSystemId());
        if(result != null && result.getStartTime() != null && result.getStartTime().getDate() != null &&
            result.getEndTime()  != null && result.getEndTime().getDate() != null) {

            Instant instant = Instant.ofEpochMilli(result.getStartTime().getDate());
            ZonedDateTime shiftStartTime = instant.atZone(ZoneId.of("UTC"));

            instant = Instant.ofEpochMilli(result.getEndTime().getDate());
            ZonedDateTime shiftEndTime = instant.atZone(ZoneId.of("UTC"));


            SystemDeviceAggregatedStatisticsDTO responseData;
            try {
                responseData = deviceService.getAggregatedShiftLevelReadRateData("1", system.getSystemId(),
                    shiftStartTime, shiftEndTime);
                if (responseData != null) {
                    if (responseData.getDeviceStatistics() != null) {
                        for (DeviceAggregatedStatisticsDTO deviceStat : responseData.getDeviceStatistics()) {

                            // Each element must be a DeviceAggregatedDTO at runtime for the cast
                            // to succeed.
                            DeviceAggregatedDTO deviceAggregated = (DeviceAggregatedDTO)deviceStat;
                            DataNode systemDataAndStat = new DataNode();
                            systemDataAndStat.setName(deviceAggregated.getDeviceName());
                            systemDataAndStat.setType("Device");
                            systemDataAndStat.setData(getDeviceOperationalData(deviceAggregated.getStatistics()));
                            // Device nodes are leaves with an empty child list.
                            systemDataAndStat.setDataNode(Collections.emptyList());

                            deviceList.add(systemDataAndStat);
                        }
                    }
                }

            } catch (BaseException e) {
                // A failed query leaves this system without device nodes, but its other child
                // nodes are still built.
                LOG.error("Exception When try to fetch device AggregatedShiftLevelReadRate");
            }
        }

        return deviceList;
    }

    /**
     * Builds the same single-entry operational set as getDeviceGroupOperationalData, with one row
     * per condition.
     */
    private Set<DataDTO> getDeviceOperationalData(List<AggregatedStatisticsReadRateDTO> deviceStat) {
        Set<DataDTO> optionalDataSet = new HashSet<>();
        DataDTO operationalData = new DataDTO();

        // When the statistics are null, the single DataDTO is left with no type, status or
        // statistics.
        if(deviceStat != null) {
            List<CustomStatDTO> systemStatList = new ArrayList<>();
            operationalData.setDataType("Operational");
            operationalData.setStatus("OK");
            operationalData.setErrorMessage("");

            deviceStat.forEach(deviceStatistics -> {

                CustomStatDTO statObj = new CustomStatDTO();
                statObj.setName(deviceStatistics.getConditionName());
                // For example, a read rate of 100.0 becomes "100.0%".
                statObj.setValue(deviceStatistics.getReadRate() + "%");

                if (deviceStatistics.getExpectedReadRate() != null) {
                    statObj.setExpected(deviceStatistics.getExpectedReadRate() + "%");
                } else {
                    statObj.setExpected("NOT AVAILABLE");
                }
                systemStatList.add(statObj);
            });

            operationalData.setStatistics(systemStatList);
        }

        optionalDataSet.add(operationalData);

        return optionalDataSet;
    }

    /**
     * Finds the media server whose system map contains this system's id; the returned node has no
     * data when none matches.
     */
    private DataNode msStatusCreator(SystemStatusDTO system) {

        DataNode msNode = new DataNode();

        // Uses the locale overload of getAll, which returns ImageServerDTO entries with ports,
        // paths, storage and version.
        Set<ImageServerDTO> imageServerList = imageService.getAll("en_US");
        if(imageServerList != null && !imageServerList.isEmpty()) {

            for(ImageServerDTO imageserver : imageServerList) {
                // The keys of the systems map are system ids matched without regard to case. When
                // several servers match, each later match overwrites the node, so the last server
                // in iteration order wins.
                imageserver.getSystems().forEach((systemId, deviceIdSet) -> {
                    if(systemId.equalsIgnoreCase(system.getSystemId())) {
                        msNode.setName(imageserver.getName());
                        msNode.setType("Media Server");
                        msNode.setData(getMsStatData(imageserver));
                        // Media server nodes are leaves.
                        msNode.setDataNode(Collections.emptyList());
                    }
                });
            }
        }
        return msNode;
    }

    /**
     * Builds one health entry for a media server: its status and message plus one row for each
     * piece of configuration that is present.
     */
    private Set<DataDTO> getMsStatData(ImageServerDTO imageserver) {
        Set<DataDTO> healthDataSet = new HashSet<>();
        DataDTO healthData = new DataDTO();

        healthData.setDataType("Health");
        // The server's status string is copied into the health entry unchanged.
        healthData.setStatus(imageserver.getStatus());

        // Only OK and DISCONNECTED (in any case) have their own messages; every other status gets
        // the warning message.
        if(imageserver.getStatus().equalsIgnoreCase("OK")) {
            healthData.setErrorMessage("");
        } else if(imageserver.getStatus().equalsIgnoreCase("DISCONNECTED")) {
            healthData.setErrorMessage("Media Server Not Connected");
        } else {
            healthData.setErrorMessage("Media Server is in warning state");
        }

        // Rows are added in a fixed order, and each one only when its value is present.
        List<CustomStatDTO> msHealthStatList = new ArrayList<>();
        CustomStatDTO statObj = null;
        if (imageserver.getIp() != null) {
            statObj = new CustomStatDTO();
            statObj.setName("IP Config");
            statObj.setValue(imageserver.getIp());
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if (imageserver.getHttpPort() != null) {
            statObj = new CustomStatDTO();
            statObj.setName("HTTP");
            statObj.setValue(imageserver.getHttpPort());
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if (imageserver.getHttpsPort() != null) {
            statObj = new CustomStatDTO();
            statObj.setName("HTTPS");
            statObj.setValue(imageserver.getHttpsPort());
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }
        if (imageserver.getFtpPorts() != null && !imageserver.getFtpPorts().isEmpty()) {
            // The port collection is copied into a list so that its first element can be taken;
            // only that one port is reported. The same holds for FTPS, SFTP and UDS.
            List<String> ftpPortList = new ArrayList<>(imageserver.getFtpPorts());

            statObj = new CustomStatDTO();
            statObj.setName("FTP");
            statObj.setValue(ftpPortList.get(0));
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if (imageserver.getFtpsPorts() != null && !imageserver.getFtpsPorts().isEmpty()) {
            List<String> ftpsPortList = new ArrayList<>(imageserver.getFtpsPorts());

            statObj = new CustomStatDTO();
            statObj.setName("FTPS");
            statObj.setValue(ftpsPortList.get(0));
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if (imageserver.getSftpPorts() != null && !imageserver.getSftpPorts().isEmpty()) {
            List<String> sftpPortList = new ArrayList<>(imageserver.getSftpPorts());

            statObj = new CustomStatDTO();
            statObj.setName("SFTP");
            statObj.setValue(sftpPortList.get(0));
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if (imageserver.getUdsPorts() != null && !imageserver.getUdsPorts().isEmpty()) {
            List<String> udsPortList = new ArrayList<>(imageserver.getUdsPorts());

            statObj = new CustomStatDTO();
            statObj.setName("UDS");
            statObj.setValue(udsPortList.get(0));
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if (imageserver.getPathFullsize() != null) {
            statObj = new CustomStatDTO();
            statObj.setName("Full-Size Image Path");
            statObj.setValue(imageserver.getPathFullsize());
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if (imageserver.getPathThumbnail() != null) {
            statObj = new CustomStatDTO();
            statObj.setName("Thumbnail Image Path");
            statObj.setValue(imageserver.getPathThumbnail());
            statObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(statObj);
        }

        if(imageserver.getStorage() != null) {
            // Each storage entry adds its own "Free Storage" row, so a server with two storage
            // entries yields two rows with the same name.
            imageserver.getStorage().forEach(storageInfo -> {
                CustomStatDTO localStatObj = new CustomStatDTO();

                localStatObj.setName("Free Storage");
                localStatObj.setValue(storageInfo.getFree());
                localStatObj.setExpected("NOT AVAILABLE");

                msHealthStatList.add(localStatObj);
            });
        }

        if(imageserver.getVersion() != null) {
            CustomStatDTO localStatObj = new CustomStatDTO();

            localStatObj.setName("MS Version");
            localStatObj.setValue(imageserver.getVersion());
            localStatObj.setExpected("NOT AVAILABLE");
            msHealthStatList.add(localStatObj);
        }

        healthData.setStatistics(msHealthStatList);
        healthDataSet.add(healthData);

        return healthDataSet;
    }

    /**
     * Returns null when the shift service throws BaseException, and callers treat null as having
     * no current shift.
     */
    private ShiftHistoryDTO getCurrentShift(String systemId) {
        ShiftHistoryDTO result = null;
        try {
            // The device group, device and error message builders each call this separately, so
            // one system can trigger several shift lookups in a single run.
            result = shiftService.getCurrentShift("1", systemId, "en_US");
        } catch (BaseException e) {
            LOG.error("Getting Exception When try to fetch current shift information.");
        }
        return result;
    }

    /**
     * Builds a group's operational entry with one row for each group statistic and a status taken
     * from its systems.
     */
    private DataDTO createFacilityGroupData(SystemGroupStatusDTO group) {

        DataDTO facilityGroupData = new DataDTO();
        // The status and error message stay unset when no system in the group has a current
        // status.
        facilityGroupData.setDataType("Operational");
        List<CustomStatDTO> systemGroupList = new ArrayList<>();
        if (group.getStatistics() != null && !group.getStatistics().isEmpty()) {
            group.getStatistics().forEach(stat -> {
                CustomStatDTO statObj = new CustomStatDTO();
                statObj.setName(stat.getStatisticName());
                // String.valueOf followed by "%" turns a read rate of 97.2 into "97.2%".
                statObj.setValue(String.valueOf(stat.getReadRate()) + "%");

                if (stat.getExpectedReadRate() != null) {
                    statObj.setExpected(stat.getExpectedReadRate() + "%");
                } else {
                    statObj.setExpected("NOT AVAILABLE");
                }
                systemGroupList.add(statObj);
            });
        }
        facilityGroupData.setStatistics(systemGroupList);

        // A null system list, and systems without a current status, are skipped as in the
        // child-node and operational-data builders.
        for (SystemStatusDTO system : group.getSystemStatus() != null ? group.getSystemStatus() : Collections.<SystemStatusDTO>emptySet()) {
            // Systems without a current status are skipped, because getSystemStatus reads that
            // status without a null check.
            if (system.getSystemCurrentStatus() == null) {
                continue;
            }
            // The returned map always has exactly one entry, so the forEach below sets the status
            // and message once per system.
            Map<String, String> statusMap = getSystemStatus(system);

            statusMap.forEach((statusKey, statusValue) -> {
                if (statusKey.equalsIgnoreCase("ERROR") || statusKey.equalsIgnoreCase("WARNING")) {
                    facilityGroupData.setStatus(statusKey);
                    facilityGroupData.setErrorMessage(statusValue);
                } else {
                    // For a status other than ERROR or WARNING, the group's own current status is
                    // reported, with no message.
                    facilityGroupData.setStatus(group.getCurrentStatus().toString());
                    facilityGroupData.setErrorMessage("");
                }
            });

            // The loop stops at the first system with ERROR or WARNING; otherwise each later
            // system overwrites the result. For example, with systems in the order OK, WARNING,
            // ERROR, the loop stops at the second system and reports WARNING.
            if (facilityGroupData.getStatus().equalsIgnoreCase("ERROR") ||
                facilityGroupData.getStatus().equalsIgnoreCase("WARNING")) {
                break;
            }
        }
        return facilityGroupData;
    }

    /**
     * Returns null when there is nothing to report; the caller then leaves the health entry out of
     * the group node.
     */
    private DataDTO getSystemGroupHealthData(SystemGroupStatusDTO group) {
        List<CustomStatDTO> healthStatList = new ArrayList<>();
        DataDTO facilityGroupHealthData = new DataDTO();
        facilityGroupHealthData.setDataType("Health");


        // A comma-separated list of media server versions for the group's systems, with "UNKNOWN"
        // for a server without a version; it is empty when no server serves them.
        String msVersions = getMsVersions(group);
        CustomStatDTO statObj = null;
        if (!msVersions.isEmpty()) {
                statObj = new CustomStatDTO();
                statObj.setName("Connected Media Server/s Version");
                statObj.setValue(msVersions);
                statObj.setExpected("NOT AVAILABLE");
                healthStatList.add(statObj);
        }

        // Counts the group's systems that appear among the systems affected by control boxes.
        int controlBoxCount = getControlBexData(group);
        if (controlBoxCount > 0) {
            statObj = new CustomStatDTO();
            statObj.setName("Non-compliant system(controlBox)");
            statObj.setValue(String.valueOf(controlBoxCount));
            statObj.setExpected("NOT AVAILABLE");
            healthStatList.add(statObj);

            // Set error Message and status for control box deviation
            facilityGroupHealthData.setStatus("ERROR");
            // For example, a count of 2 gives "2 Deviation(s) System present", and the version
            // check below is skipped.
            facilityGroupHealthData.setErrorMessage(controlBoxCount+" Deviation(s) System present");
        } else {
            // Set error Message and status for MS VERSION status
            facilityGroupHealthData.setStatus("OK");

            // Any "UNKNOWN" entry, meaning a serving media server without a version, turns the
            // status to ERROR.
            if(!msVersions.isEmpty()) {
                String[] msVersionList = msVersions.split(",");
                for(String version : msVersionList) {
                    if(version.equalsIgnoreCase("UNKNOWN")) {
                        facilityGroupHealthData.setStatus("ERROR");
                        facilityGroupHealthData.setErrorMessage("MS is not connected");
                        break;
                    }
                }
            }
        }

        // The status set above is discarded when no rows were added, because the entry is returned
        // as null.
        if(!healthStatList.isEmpty()) {
            facilityGroupHealthData.setStatistics(healthStatList);
        } else {
            facilityGroupHealthData = null;
        }

        return  facilityGroupHealthData;
    }

    /**
     * Get control box data for facilty Group status.
     * @param group
     * @return
     */
    private int getControlBexData(SystemGroupStatusDTO group) {
        // Precondition: a non-null group must have a non-null systems list, since it is iterated
        // directly.
        int controlBoxCount = 0;
        if(group != null) {
            for(SystemConfigSimplifiedDTO system : group.getSystems()) {
                // The control box set is rebuilt for every system in the group. For example,
                // systems A, B and C, with A and C affected, give a count of 2.
                Set<String> ctrlBoxSystemNames =  getControlBoxInfo();
                if(system.getSystemName() != null && !ctrlBoxSystemNames.isEmpty() &&
                    ctrlBoxSystemNames.contains(system.getSystemName())) {
                    controlBoxCount++;
                }
            }
        }
        return controlBoxCount;
    }

    private String getMsVersions(SystemGroupStatusDTO group) {

        // Versions are built by string concatenation with a comma before every entry except the
        // first.
        String msVersions = "";
        Set<IImageServer> imageServers = imageService.getAll();
        if(imageServers !=  null) {
            for(IImageServer imageServer: imageServers) {
                // One entry is added for each pair of server and group system that matches. For
                // example, a server with version 2.1 serving two of the group's systems and a
                // server without a version serving a third give "2.1,2.1,UNKNOWN".
                for(SystemConfigSimplifiedDTO system : group.getSystems()) {
                    if(imageServer != null) {
                        for(String systemId : imageServer.getSystemIds()) {
                            // System ids are compared without regard to case, and null systems are
                            // skipped.
                            if(system != null && systemId.equalsIgnoreCase(system.getSystemId())) {
                                if(!msVersions.isEmpty()) {
                                    msVersions = msVersions+",";
                                }
                                if(imageServer.getVersion() != null) {
                                    msVersions = msVersions + imageServer.getVersion();
                                } else {
                                    msVersions = msVersions + "UNKNOWN";
                                }
                            }
                        }
                    }
                }
            }
        }
        return msVersions;

    }

    /**
     * Wraps createSystemStatus so that the caller gets a new list, possibly empty.
     */
    private List<DataNode> systemLevelStatusCreator(FacilityStatusDTOV2 facilityStatus) {
        List<DataNode> systemLevelStatus = new ArrayList<>();

        createSystemStatus(systemLevelStatus, facilityStatus);

        return systemLevelStatus;
    }

    private void createSystemStatus(List<DataNode> systemLevelStatus, FacilityStatusDTOV2 facilityStatus) {

        // Populate the system details
        if (facilityStatus != null && facilityStatus.getSystemStatus() != null) {
            // Builds one node per ungrouped system, with the same data and child nodes as the
            // systems inside a group.
            facilityStatus.getSystemStatus().forEach(system -> {
                DataNode dataAndStat = new DataNode();
                dataAndStat.setName(system.getSystemName());

                try {
                    // The type stays unset when the system is unknown or the lookup throws.
                    if (systemConfig.getSystemByName(system.getSystemName()) != null) {
                        dataAndStat.setType(systemConfig.getSystemByName(system.getSystemName()).getSystemType());
                    }
                } catch (BaseException e) {
                    LOG.error("Exception when we try to fetch System Type for: {}", system.getSystemName());
                }

                Set<DataDTO> data = new HashSet<>();
                if (system.getStatistics() != null && !system.getStatistics().isEmpty()) {
                    //Operational Data
                    data.add(getSystemOperationalData(system));
                }

                // Health data is always returned, but it is added only when it has rows.
                DataDTO healthData = getSystemHealthData(system);
                //Health Data
                if (healthData.getStatistics() != null && !healthData.getStatistics().isEmpty()) {
                    data.add(healthData);
                }

                // The data field stays unset when there is no operational or health entry.
                if (!data.isEmpty()) {
                    dataAndStat.setData(data);
                }

                // Device groups, devices and the media server become child nodes, as for grouped
                // systems.
                dataAndStat.setDataNode(deviceRootcreator(system));

                systemLevelStatus.add(dataAndStat);
            });
        }
    }

    /**
     * This method will build system level health information
     * @param system
     * @return
     */
    private DataDTO getSystemHealthData(SystemStatusDTO system) {
        // When the system or its name is null, an empty DataDTO comes back with null statistics,
        // and callers then skip it.
        DataDTO heathData = new DataDTO();
        List<CustomStatDTO> systemHealthStatList = new ArrayList<>();
        CustomStatDTO statObj = null;
        boolean diviationSystemFlag = false;
        if(system != null && system.getSystemName() != null) {
            heathData.setDataType("Health");
            // The control box set is rebuilt for each system node.
            Set<String> deviationControlBoxSet = getControlBoxInfo();
            heathData.setStatus("OK");
            // The control box row appears only when some system is affected at all, with "Yes" or
            // "No" for this one.
            if (!deviationControlBoxSet.isEmpty()) {
                if (deviationControlBoxSet.contains(system.getSystemName())) {
                    statObj = new CustomStatDTO();
                    statObj.setName("Deviation system(controlBox)");
                    statObj.setValue("Yes");
                    statObj.setExpected("NOT AVAILABLE");
                    systemHealthStatList.add(statObj);
                    heathData.setStatus("ERROR");
                    diviationSystemFlag = true;
                    heathData.setErrorMessage("This is Deviation system(controlBox)");
                } else {
                    statObj = new CustomStatDTO();
                    statObj.setName("Deviation system(controlBox)");
                    statObj.setValue("No");
                    statObj.setExpected("NOT AVAILABLE");
                    systemHealthStatList.add(statObj);
                }
            }

            // Finds the last media server in iteration order that lists this system's id.
            IImageServer msInfo = getConnectedMS(system);



            if (msInfo != null) {
                statObj = new CustomStatDTO();
                // A server without a version is still reported, with the value "UNKNOWN".
                if(msInfo.getVersion() != null) {
                    statObj.setName("MS Version");
                    statObj.setValue(msInfo.getVersion());
                    statObj.setExpected("NOT AVAILABLE");
                } else {
                    statObj.setName("MS Version");
                    statObj.setValue("UNKNOWN");
                    statObj.setExpected("NOT AVAILABLE");
                }

                // A control box deviation keeps its ERROR message; the disconnected message is
                // used only for systems without one.
                if(!diviationSystemFlag && msInfo.getStatus().equalsIgnoreCase("DISCONNECTED")) {
                    heathData.setStatus("ERROR");
                    heathData.setErrorMessage("MS is not connected");
                }
                systemHealthStatList.add(statObj);
            }


            // Statistics stay null when there are no rows, so callers leave this entry out.
            if (!systemHealthStatList.isEmpty()) {
                heathData.setStatistics(systemHealthStatList);
            }
        }

        return heathData;
    }

    /**
     * Get connected Media server from System information.
     * @param system
     * @return imageServerInfo
     */
    private IImageServer getConnectedMS(SystemStatusDTO system) {
        // Stays null when no server lists the system.
        IImageServer imageServerInfo = null;

        Set<IImageServer> imageServers = imageService.getAll();
        if(imageServers !=  null) {
            for(IImageServer imageServer: imageServers) {
                if(imageServer != null) {
                    for(String systemId : imageServer.getSystemIds()) {
                        // The loop does not break, so a later matching server replaces an earlier
                        // one.
                        if(system != null && systemId.equalsIgnoreCase(system.getSystemId())) {
                            imageServerInfo = imageServer;
                        }
                    }
                }
            }
        }

        return imageServerInfo;
    }

    /**
     * This method will build system level  information like operational data. Operational data
     * has State and and statistics metric. Status is derived from severity Count.
     * @param system
     * @return
     */
    private DataDTO getSystemOperationalData(SystemStatusDTO system) {
        // An empty DataDTO is returned when the system, its current status or its statistics are
        // missing.
        DataDTO operationalData = new DataDTO();

        if (system != null && system.getSystemCurrentStatus() != null && system.getStatistics() != null) {

            List<CustomStatDTO> systemStatList = new ArrayList<>();
            operationalData.setDataType("Operational");
            // The map from getSystemStatus has a single entry, which gives this entry its status
            // and error message.
            Map<String, String> statusMap = getSystemStatus(system);

            statusMap.forEach((statusKey, statusValue) -> {
                operationalData.setStatus(statusKey);
                operationalData.setErrorMessage(statusValue);
            });

            system.getStatistics().forEach(stat -> {
                CustomStatDTO statObj = new CustomStatDTO();
                statObj.setName(stat.getStatisticName());
                // Each statistic becomes a row such as "99.0%", with the expected rate formatted
                // the same way or "NOT AVAILABLE".
                statObj.setValue(String.valueOf(stat.getReadRate()) + "%");

                if (stat.getExpectedReadRate() != null) {
                    statObj.setExpected(stat.getExpectedReadRate() + "%");
                } else {
                    statObj.setExpected("NOT AVAILABLE");
                }
                systemStatList.add(statObj);
            });

            operationalData.setStatistics(systemStatList);
        }

        return  operationalData;
    }

    /**
     * get System Status based on Severity count
     * @param system
     * @return statusMap : If the current status or any severity count is ERROR, the status will be
     * ERROR. Otherwise, if it is WARNING, the status will be WARNING. If above conditions are not
     * meeting then the system's current status is used.
     */
    private Map<String, String> getSystemStatus(SystemStatusDTO system) {

        // The map always gets exactly one entry, the chosen status and its message. Precondition:
        // the current status is non-null.
        Map<String, String> statusMap = new HashMap<>();

        // A current status of ERROR or WARNING wins outright, and its message is the first system
        // event of the current shift.
        if (system.getSystemCurrentStatus().name() != null && (system.getSystemCurrentStatus().name().
            equalsIgnoreCase("ERROR") || system.getSystemCurrentStatus().name().equalsIgnoreCase("WARNING"))) {
            statusMap.put(system.getSystemCurrentStatus().name(), getErrorMessage(system));

        } else if (system.getSeverityCounts() != null && !system.getSeverityCounts().isEmpty() &&
            !system.getSystemCurrentStatus().name().equalsIgnoreCase("DISCONNECTED")) {

            // Counts are keyed by severity label, so ERROR beats WARNING whatever their order. For
            // example, ERROR 1 and WARNING 5 give ERROR, while ERROR 0 and WARNING 3 give WARNING.
            Map<String, Long> errorCounterMap = new HashMap<>();

            system.getSeverityCounts().forEach(severity -> {
                if (severity.getSeverity() != null && severity.getSeverity().getLabel() != null &&
                    severity.getSeverity().getLabel().equalsIgnoreCase("ERROR") &&
                    severity.getCount() > 0L) {
                    errorCounterMap.put("ERROR", severity.getCount());
                } else if (severity.getSeverity() != null && severity.getSeverity().getLabel() != null &&
                    severity.getSeverity().getLabel().equalsIgnoreCase("WARNING") &&
                    severity.getCount() > 0L) {
                    errorCounterMap.put("WARNING", severity.getCount());
                }
            });
            if (!errorCounterMap.isEmpty()) {
                if (errorCounterMap.get("ERROR") != null) {
                    statusMap.put("ERROR", getErrorMessage(system));
                } else {
                    statusMap.put("WARNING", getErrorMessage(system));
                }
            } else {
                // With severity counts present but none positive, the current status is kept with
                // an empty message.
                statusMap.put(system.getSystemCurrentStatus().name(), "");
            }
        } else {
            // Reached when there are no severity counts or the system is DISCONNECTED; the current
            // status, for example DISCONNECTED, is reported with an empty message.
            statusMap.put(system.getSystemCurrentStatus().name(), "");
        }

        return statusMap;
    }

    /**
     * Collect the system error message for the current shift.
     * @param system
     * @return errorMsg : system error message
     */
    private String getErrorMessage(SystemStatusDTO system) {
        // Stays empty when there is no shift, no event, or the event lookup throws.
        String errorMsg = "";

        ShiftHistoryDTO result = getCurrentShift(system.getSystemId());
        List<AggregatedSystemEventDTO> systemEventDTO = null;
        if(result != null && result.getStartTime() != null && result.getStartTime().getDate() != null &&
            result.getEndTime()  != null && result.getEndTime().getDate() != null) {

            Instant instant = Instant.ofEpochMilli(result.getStartTime().getDate());
            ZonedDateTime shiftStartTime = instant.atZone(ZoneId.of("UTC"));
            // Formatting to minutes and parsing back cuts seconds and milliseconds off both
            // bounds. For example, 08:15:42.500 UTC becomes 08:15 UTC before the event query.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmX");
            String formattedDateTime = shiftStartTime.format(formatter);

            shiftStartTime  = ZonedDateTime.parse(formattedDateTime, formatter);

            instant = Instant.ofEpochMilli(result.getEndTime().getDate());
            ZonedDateTime shiftEndTime = instant.atZone(ZoneId.of("UTC"));
            formattedDateTime = shiftEndTime.format(formatter);

            shiftEndTime  = ZonedDateTime.parse(formattedDateTime, formatter);

            try {
                // Events are requested for this system over the truncated bounds of the current
                // shift.
                systemEventDTO = systemEventService.getSystemEvents("1", system.getSystemId(),
                    shiftStartTime, shiftEndTime,"en_US");
            }catch (BaseException e) {
                LOG.error("Exception when try tofetch system error messge for {},Error: {}", system.getSystemId(),
                    e.getMessage());
            }
        }

        // Only the description of the first event is used.
        if (systemEventDTO != null && !systemEventDTO.isEmpty() && systemEventDTO.get(0) != null) {
            errorMsg = systemEventDTO.get(0).getErrorDescription();
        }

        return errorMsg;
    }

    /**
     * Get the location information from the product property file.
     * @return locationInfo
     */
    private LocationDto getLocationInfo() {

        LocationDto locationInfo = new LocationDto();

        // An empty value counts as missing, so the fixed default country is used in that case too;
        // the same holds for state and city.
        String countryName = getPropertyInFile(ProductStatusConstants.PRODUCT_PROPERTIES,
            "COUNTRY_NAME");
        if(countryName != null && !countryName.isEmpty()) {
            locationInfo.setCountryName(countryName);
        } else {
            locationInfo.setCountryName("USA");
        }

        String stateName = getPropertyInFile(ProductStatusConstants.PRODUCT_PROPERTIES,
            "STATE_NAME");
        if(stateName != null && !stateName.isEmpty()) {
            locationInfo.setStateName(stateName);
        } else {
            locationInfo.setStateName("Georgia");
        }

        String cityName = getPropertyInFile(ProductStatusConstants.PRODUCT_PROPERTIES,
            "CITY_NAME");
        if(cityName != null && !cityName.isEmpty()) {
            locationInfo.setCityName(cityName);
        } else {
            locationInfo.setCityName("Atlanta");
        }
        return locationInfo;
    }

    /**
     * This method will collect Callback Url(Rest endpoint) from Configuration file.
     * @return callBackUrl Server URL info
     */
    private String getCallBackUrl() {
        // Returns null when the property file cannot be read; getStatusInfo then falls back to the
        // bean's HTTPS URL.
        return getPropertyInFile(ProductStatusConstants.MQTTCLIENT_CONFIG_PROPERTIES,
            "REST_API_SERVER_URL");
    }

    /**
     * This method will collect Facility Group name from the product property file. If
     * facility name is not available then we will send a default value.
     * @return facilityGroupList
     */
    private List<String> getFacilityGroupName() {
        List<String> facilityGroupList = null;
        // The value is split on commas without trimming. For example, "North, South" gives "North"
        // and " South", and an empty value gives a list with one empty name.
        String facilityGroupName = getPropertyInFile(ProductStatusConstants.PRODUCT_PROPERTIES, "FACILITY_GROUP_NAME");

        if(facilityGroupName != null) {
            facilityGroupList = Arrays.asList(facilityGroupName.split(","));
        } else {
            String defaultGroup = "Example Facility";
            // Without the property, the list holds the single default group name. Arrays.asList
            // returns a fixed-size list in both cases.
            facilityGroupList = Arrays.asList(defaultGroup.split(","));
        }
        return  facilityGroupList;
    }

    /**
     * Read Property from property file.
     * @param fileName
     * @param Key
     * @return value
     */
    private String getPropertyInFile(String fileName, String Key) {
        // Returns null when reading throws IOException or IllegalArgumentException; every caller
        // has a fallback for null.
        String value = null;

        try {
            value = APFileUtils.readPropertyFromFile(fileName, Key);
        } catch (IOException | IllegalArgumentException ex) {
            // The guard avoids building the log message when error logging is disabled.
            if(LOG.isErrorEnabled()) {
                LOG.error("Cannot read the property file due to exception: {} ", ex.getMessage());
            }
        }
        return  value;
    }
}
