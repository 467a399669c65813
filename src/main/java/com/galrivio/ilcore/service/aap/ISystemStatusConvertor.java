/*
 * Declares how raw status records become system status DTOs, how a belt speed is normalised in
 * place, and how per-condition statistics are pulled out.
 */
package com.galrivio.ilcore.service.aap;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.SpeedDTO;
import com.galrivio.as.models.enterprise.v1.StatisticStatusDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusWithHealthPerfDTO;

import java.util.Set;

public interface ISystemStatusConvertor {
    SystemStatusDTO convert(AAPStatusDTO aapSystemStatus) throws BaseException;

    /**
     * Changes the given speed object itself rather than returning a new one.
     */
    void convertBeltSpeed(SpeedDTO beltSpeed);

    Set<StatisticStatusDTO> processConditionData(AAPStatusDTO.AAPConditionDataDTO conditionData);

    SystemStatusWithHealthPerfDTO convertSystemStatus(AAPHealthPerfDTO aapSystemStatus) throws BaseException;
}
