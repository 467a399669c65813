package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ilcore.visualization.model.AboutPayloadDTO;

import java.util.List;

@FunctionalInterface
public interface IAboutService {
    /**
     * Provide about information about the software components
     * @param locale
     *          The locale of the response
     * @return
     *          The list of about payloads, one per software component
     * @throws BaseException
     */
    List<AboutPayloadDTO> getAboutInfo(String locale) throws BaseException;

}
