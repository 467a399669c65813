package com.galrivio.ilcore.service.panda;

/**
 * Both operations return nothing and declare no checked exception, so a failure can only surface
 * as an unchecked exception.
 */
public interface INotifyPandaService {
    /** create the PandaSystem properties file **/
    void createPandaSystemPropertiesFile();

    /**
     * create the PandaSystem for the given comma-separated system names
     * **/
    void createPandaSystem(String pandaSystemNames);
}
