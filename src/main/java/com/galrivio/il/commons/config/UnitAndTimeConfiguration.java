/*
 * Registers one UnitAndTimeConfig bean, which starts empty and is filled later by whichever
 * component loads the settings.
 */
package com.galrivio.il.commons.config;

import com.galrivio.il.commons.model.global.UnitAndTimeConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declares the one shared {@link UnitAndTimeConfig}: the software settings service fills it from
 * the user settings, and the date and unit converters read it.
 */
@Configuration
public class UnitAndTimeConfiguration {

    /**
     * @return the shared unit and time settings, empty until the settings are loaded
     */
    @Bean
    public UnitAndTimeConfig unitAndTimeConfig() {
        // Spring beans default to singleton scope, so every injector shares this one mutable
        // instance, and a change made by one is seen by all.
        return new UnitAndTimeConfig();
    }
}
