/*
 * Maps integrated app servers between the stored entity and the DTO in both directions. Entity to
 * DTO copies every field and, when given a group id to name map, turns the comma-separated group
 * ids into an ordered id to name map. DTO to entity shares one copy step for the plain fields. The
 * new-entity path then takes the password as received, while the update path changes it only when
 * one is given and passes it through IntegratedAppServerUtil.encode.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.IntegratedAppServer;
import com.galrivio.ilcore.util.IntegratedAppServerUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts integrated app servers between entity and DTO. The password stays Base64 encoded on
 * both sides, the form in which the UI sends and receives it.
 */
@Component
public class IntegratedAppServerConverter {

    /**
     * App code given to servers added through the API: they are not built-in apps, so no trusted
     * licence is applied to them. A stored server keeps its code.
     */
    private static final String EXTERNAL_APP_CODE = "EXTERNAL";

    /**
     * Used only on the update path, to encode a non-empty password before it replaces the stored
     * one.
     */
    @Autowired
    private IntegratedAppServerUtil appServerUtil;

    /**
     * @param appServer the entity
     * @return the DTO, without group names
     */
    public IntegratedAppServerDTO convert(IntegratedAppServer appServer) {
        return convert(appServer, null);
    }

    /**
     * @param appServer the entity
     * @param groupsNameMap group id -> display name, may be null
     * @return the DTO with the names of its groups (group id -> name) when a map is given
     */
    public IntegratedAppServerDTO convert(IntegratedAppServer appServer, Map<String, String> groupsNameMap) {
        IntegratedAppServerDTO dto = new IntegratedAppServerDTO();
        dto.setId(appServer.getId());
        dto.setAppName(appServer.getAppName());
        dto.setUrl(appServer.getUrl());
        dto.setUserName(appServer.getUsername());
        dto.setPassword(appServer.getPassword());
        dto.setGuestEnabled(appServer.isGuestEnabled());
        dto.setGroupIds(appServer.getGroupIds());
        // Without a name map, or with blank group ids, the DTO's groups are never set and only the
        // raw group ids are carried.
        if (groupsNameMap != null && !StringUtils.isBlank(appServer.getGroupIds())) {
            Map<String, String> groups = new LinkedHashMap<>();
            // Ids may carry spaces or empty entries. "3, 7,,3" gives keys "3" and "7" in that
            // order, and the repeated "3" keeps its first position in the LinkedHashMap.
            for (String groupId : appServer.getGroupIds().split(",")) {
                String id = groupId.trim();
                if (!id.isEmpty()) {
                    // An id missing from the name map is still listed, with a null name.
                    groups.put(id, groupsNameMap.get(id));
                }
            }
            dto.setGroups(groups);
        }
        return dto;
    }

    /**
     * @param dto a new server as the UI sends it, with its password encoded
     * @return a new entity
     */
    public IntegratedAppServer convert(IntegratedAppServerDTO dto) {
        IntegratedAppServer appServer = new IntegratedAppServer();
        copy(dto, appServer);
        // The password is stored exactly as the DTO carries it, without calling encode.
        appServer.setPassword(dto.getPassword());
        return appServer;
    }

    /**
     * @param dto the changed server, its password already decoded by the service
     * @param appServer the stored entity, changed in place
     * @return the entity
     */
    public IntegratedAppServer convert(IntegratedAppServerDTO dto, IntegratedAppServer appServer) {
        copy(dto, appServer);
        // A null or empty password keeps the stored one, so an update may leave it blank.
        if (!StringUtils.isEmpty(dto.getPassword())) {
            appServer.setPassword(appServerUtil.encode(dto.getPassword()));
        }
        return appServer;
    }

    private void copy(IntegratedAppServerDTO dto, IntegratedAppServer appServer) {
        appServer.setAppName(dto.getAppName());
        // Only a blank code is replaced, so on update a stored entity keeps its app code. The id
        // is never copied here.
        if (StringUtils.isBlank(appServer.getAppCode())) {
            appServer.setAppCode(EXTERNAL_APP_CODE);
        }
        appServer.setUrl(dto.getUrl());
        appServer.setUsername(dto.getUserName());
        appServer.setGroupIds(dto.getGroupIds());
        // A null guest flag counts as false.
        appServer.setGuestEnabled(Boolean.TRUE.equals(dto.getGuestEnabled()));
    }
}
