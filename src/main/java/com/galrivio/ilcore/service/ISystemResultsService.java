package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.ilcore.visualization.model.config.EventTypeInfoDTO;
import com.galrivio.ilcore.visualization.model.config.SystemInfoListDTO;
import com.galrivio.ilcore.visualization.model.config.SystemListDTO;

import java.util.List;

/**
 * ISystemResultsService - Interface class for System results.
 */
public interface ISystemResultsService {
    /**
     * This method fetches the list of supported System and it's version with the string type enumeration value.
     * @return The list of supported Systems.
     */
    List<SystemListDTO> getSystemList();

    /**
     * This method fetches the current status of the System based on the input System id
     * @param facilityId
     *          The id of the facility which is used to identify the facility
     * @param systemId
     *          The id of the System whose status is to be fetched
     * @return The System status with system details.
     *
     * @throws BaseException
     */
    SystemStatusDTO getSystemCurrentStatus(String facilityId, String systemId) throws BaseException;

    /**
     * This method fetches the list of event type information based on the System Name
     * @param systemName
     *          The name of the System whose event type information is to be fetched
     * @return The list of event type info happened in respective System.
     *
     * @throws BaseException
     */
    List<EventTypeInfoDTO> getEventTypeInfoList(String systemName) throws BaseException;

    /**
     * This method fetches the list of system information supported in each iL versions.
     * @return The list of System information.
     */
    List<SystemInfoListDTO> getSystemInfoList();

    /**
     * This method fetches current system status by system name.
     * @param facilityId
     *          The id of the facility which is used to identify the facility
     * @param systemName
     *          The name of the system whose current status id to be fetched
     * @return The System status with system details.
     *
     * @throws BaseException
     */
    SystemStatusDTO getSystemCurrentStatusBySystemName(String facilityId, String systemName) throws BaseException;
}
