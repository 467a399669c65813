/*
 * Keeps the set of PandA system names, read as a comma-separated value from the panda.system.name
 * property, and passes them to the system configuration cache. createPandaSystemPropertiesFile
 * makes sure the properties file exists, reads the property, and calls createPandaSystem only when
 * the value has text. createPandaSystem holds the names in a static set shared by all instances
 * and updates the cache only on the first load or when the names change.
 */
package com.galrivio.ilcore.service.panda;

import com.galrivio.il.commons.model.global.panda.constant.PandaConstant;
import com.galrivio.il.commons.service.IPropertiesService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class NotifyPandaService implements INotifyPandaService {

    public static final Logger LOG = LoggerFactory.getLogger(NotifyPandaService.class);

    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    /**
     * Stays null until the first non-null call to createPandaSystem. The same Set instance is
     * handed to the cache on every update and is refilled in place afterwards.
     */
    private static Set<String> pandaSystem;

    @Autowired
    private IPropertiesService propertiesService;

    public void createPandaSystem(String pandaSystemNames) {
        Set<String> pandaSet = null;
        // A null argument leaves the state unchanged. Names are not trimmed: "a, b" yields "a" and
        // " b", and "a,,b" includes an empty name.
        if (pandaSystemNames != null){
            pandaSet = Arrays.stream(pandaSystemNames.split(",")).collect(Collectors.toSet());
        }

        if (pandaSet != null){
            if (pandaSystem != null && !pandaSystem.isEmpty()) {
                // Set equality ignores order, so "b,a" after "a,b" does not trigger a cache
                // update.
                if (!pandaSystem.equals(pandaSet)) {
                    pandaSystem.clear();
                    pandaSystem.addAll(pandaSet);
                    systemConfigCache.updatePandaSystems(pandaSystem);
                }
            } else {
                // An existing but empty set also takes this path and is replaced with a new set.
                pandaSystem = new HashSet<>();
                pandaSystem.addAll(pandaSet);
                systemConfigCache.updatePandaSystems(pandaSystem);
            }
        }
    }

    @Override
    public void createPandaSystemPropertiesFile(){

        if (!Files.exists(Paths.get(PandaConstant.PANDA_SYSTEM_PROPERTIES))){
            // A missing file is created with an empty value. That value fails the hasText check
            // below, so no systems are loaded.
            propertiesService.createPropertiesFileIfNotExists(PandaConstant.PANDA_SYSTEM_PROPERTIES, "panda.system.name", "");
        }

        try {
            String existingPandaSystems = propertiesService.getPropertyInFile(PandaConstant.PANDA_SYSTEM_PROPERTIES, "panda.system.name");
            if(StringUtils.hasText(existingPandaSystems)){
                this.createPandaSystem(existingPandaSystems);
            }
        } catch (IllegalArgumentException | IOException e) {
            LOG.error("No existing PandA System Found, reason is {}", e.getMessage());
        }
    }
}
