/*
 * Validates image server definitions before they are saved, either one at a time through validate
 * or as an imported batch through importMSValidator. A failed check throws a
 * MediaServerValidationException that carries a message key, the "image-servers" group and the
 * message arguments. Both entry points run the same chain: name, IP, ports, paths, a clash check
 * of address and port against stored servers, then the assigned systems and devices. The port
 * check writes default ports back into the DTO, so later steps and the caller see the filled
 * values. The batch path records each failure as text instead of stopping, then sets a status on
 * the import response from what it collected.
 */
package com.galrivio.ilcore.util.validators;

import com.galrivio.ap.components.mediaserver.exception.MediaServerValidationException;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.network.NetworkUtil;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.il.commons.dao.entity.ISystem;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.ImportResponseDTO;
import com.galrivio.ilcore.dao.service.IImageServerCommonService;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.ValidationConstants;
import com.galrivio.ilcore.util.ValidationUtil;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Spring bean whose collaborators are injected through the setters at the end of the class, except
 * decryptionService, which is field-injected. Per-call data lives only in locals and parameters,
 * so one instance can serve every call.
 */
@Component
public class ImageServerValidator {

    /**
     * Constant to manage the logs
     */
    private static final Logger LOG = LoggerFactory.getLogger(ImageServerValidator.class);

    /**
     * Attribute to hold the service
     */
    private IImageServerCommonService service;

    /**
     * Attribute to hold the systemConfigManager
     */
    private ISystemConfigurationCache systemConfigManager;

    /**
     * Attribute to hold the imageServerDeviceValidator
     */
    private ImageServerDeviceValidator imageServerDeviceValidator;

    /**
     * Attribute to hold the imageServersCache
     */
    private IImageServerConfigurationCache imageServersCache;

    /**
     * Attribute to hold the decryptionService
     */
    @Autowired
    private IDecryptionService decryptionService;

    /**
     * Validates the image server
     *
     * @param imageServer the image server to validate
     */
    public void validate(ImageServerDTO imageServer, boolean validateSystems, boolean addAllSystems) {
        // Checks run in a fixed order and the first failing one throws, so a server with both a
        // bad name and a bad IP reports only the name error.
        validateName(imageServer, false);
        validateIp(imageServer);

        // These values are read before validatePorts fills in default ports. An empty port
        // therefore stays empty here and compares unequal to a stored port, which only leads to
        // the extra clash check below.
        String ip = imageServer.getIp();
        String  httpPort = imageServer.getHttpPort(), httpsPort = imageServer.getHttpsPort();
        // Verify the ports name are correct
        validatePorts(imageServer);

        // Verify the image paths
        validatePaths(imageServer);
        // A DTO without an id is a new server and is always checked for an address and port clash.
        // An existing server is looked up first, and an unknown id is reported with the given IP
        // and HTTP port.
        if (imageServer.getId() == null) {
            checkIfImageServerExists(imageServer);
        } else {
            IImageServer imageServerFromDB = service.getById(imageServer.getId());

            if (imageServerFromDB == null) {
                Object[] args = { ip, httpPort };
                throw new MediaServerValidationException("errorIPandPortDoesntExists", "image-servers", args);
            }

            // The clash check is repeated only when the IP, HTTP port or HTTPS port differs from
            // the stored record, so saving an unchanged server does not collide with itself. A
            // stored value of null is treated as unchanged.
            if (((imageServerFromDB.getIp() != null) && !(imageServerFromDB.getIp().equals(ip)))
                    || ((imageServerFromDB.getHttpPort() != null) && !(imageServerFromDB.getHttpPort().equals(httpPort)))
                    || ((imageServerFromDB.getHttpsPort() != null) && !(imageServerFromDB.getHttpsPort().equals(httpsPort)))) {
                checkIfImageServerExists(imageServer);
            }
        }

        // System and device checks are optional here. With addAllSystems set, an empty system map
        // is allowed and is filled by validateAssignedDevices from every system that has devices
        // with FTP credentials.
        if (validateSystems) {
            validateSystems(imageServer, addAllSystems);
            validateAssignedDevices(imageServer, addAllSystems);
        }
    }

    /**
     * Validates the imported image servers and fills the response with the collected errors
     */
    public void importMSValidator(List<ImageServerDTO> imageServers, List<ImageServerDTO> validatedImageServers, List<String> mediaserverError, ImportResponseDTO importResDTO) {

        // Name conflicts are collected apart from the other errors so that a batch failing only on
        // names can be reported with a CONFLICT status instead of PRECONDITION_FAILED.
        List<String> mediaserverUniqueNameError = new ArrayList<>();
        // Shared across the whole batch. It holds "ip,httpPort,httpsPort" keys of loopback servers
        // already accepted, so two entries in the same file cannot both claim the local machine on
        // the same ports.
        Set<String> ipAddress = new HashSet<>();

        // Each server is validated on its own, one after the other, as the lists and the address
        // set are not thread safe: a failure is recorded and does not stop the rest of the batch.
        imageServers.stream().forEach(imageServerDTO -> {
            try {
                // The reserved-name check comes first. A server with a taken name is skipped
                // without further checks, and its error goes to the name list rather than to
                // mediaserverError.
                if (!checkForDuplicateNames(imageServerDTO, mediaserverUniqueNameError)) {
                    return;
                }
                // The variant without the reservation lookup, since checkForDuplicateNames has
                // already done that for this entry.
                validateNameV2(imageServerDTO);
                validateIp(imageServerDTO);
                validatePorts(imageServerDTO);
                validatePaths(imageServerDTO);
                checkIfImageServerExists(imageServerDTO);
                // addAllSystems is false for imports, so every imported server must list at least
                // one system.
                validateSystems(imageServerDTO, false);
                validateAssignedDevices(imageServerDTO, false);
                // Runs last, so only a server that passed every other check adds its address keys
                // to the shared set. A server rejected earlier never blocks a later one.
                validateLoopBackAddress(imageServerDTO, ipAddress);
                // Added only when no step threw. The caller's list then holds exactly the servers
                // that passed.
                validatedImageServers.add(imageServerDTO);
            } catch (Exception e) {
                // Each error becomes the exception message with " : name" appended when the server
                // has a name, e.g. "some message : Server A".
                StringBuilder msErrorMsg = new StringBuilder(e.getMessage());
                if (StringUtils.isNotEmpty(imageServerDTO.getName())) {
                    LOG.error("Import MS Validation Exception for {}", imageServerDTO.getName());
                    msErrorMsg.append(" : ").append(imageServerDTO.getName());
                }
                mediaserverError.add(msErrorMsg.toString());
            }
        });

        // The status is set in three steps, and each later step overrides the earlier one. Name
        // errors alone give CONFLICT. Any other error gives PRECONDITION_FAILED, with the name
        // errors appended after the others. At least one accepted server gives PARTIAL_CONTENT,
        // even when there were no errors. Example: one duplicate name, one bad IP and one valid
        // server give 206 with messages [ip error, name error].
        if (!mediaserverUniqueNameError.isEmpty()) {
            importResDTO.setCode(HttpStatus.CONFLICT.value());
            importResDTO.setErrorMessages(mediaserverUniqueNameError);
            importResDTO.setMessageKey("MS_IMPORT_FAILED");
            importResDTO.setStatus(HttpStatus.CONFLICT.toString());
        }
        if (!mediaserverError.isEmpty()) {
            mediaserverError.addAll(mediaserverUniqueNameError);
            importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
            importResDTO.setErrorMessages(mediaserverError);
            importResDTO.setMessageKey("MS_IMPORT_FAILED");
            importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
        } else {
            // With no other errors the name errors still end up in mediaserverError, so the
            // caller's list always holds every failure in the batch.
            mediaserverError.addAll(mediaserverUniqueNameError);
        }
        if (!validatedImageServers.isEmpty()) {
            importResDTO.setCode(HttpStatus.PARTIAL_CONTENT.value());
            importResDTO.setErrorMessages(mediaserverError);
            importResDTO.setMessageKey("partialSuccessMessage");
            importResDTO.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
        }

    }

    /**
     * Validates the image Server name
     *
     * @param imageServer the image server whose name is validated
     */
    private void validateName(ImageServerDTO imageServer, boolean isRestoreMSValidation) {
        // Verify that the name contains at least one character
        if (StringUtils.isEmpty(imageServer.getName())) {
            // Format checks go from the most basic to the most specific: empty, leading or
            // trailing spaces, length, then characters. The reservation lookup below runs only
            // when all of them pass.
            throw new MediaServerValidationException("errorEmptyName", "image-servers", new Object[0]);
        }
        // Verify that the name is not blank.
        else if (!ValidationUtil.isValidWithNoLeadingOrTrailingSpaces(imageServer.getName())) {
            throw new MediaServerValidationException("errorSpaceInName", "image-servers", new Object[0]);
        }
        // Verify that the name does not exceed the maximum length.
        else if (!ValidationUtil.isNameLengthValid(imageServer.getName())) {
            throw new MediaServerValidationException("errorMaxLength", "image-servers",
                    new Object[] { ValidationConstants.MAX_NAME_LENGTH });
        }
        // Verify that the name has valid characters.
        else if (!ValidationUtil.isNameHasValidCharsAndLength(imageServer.getName())) {
            throw new MediaServerValidationException("errorInvalidLetters", "image-servers", new Object[0]);
        } else {
            String id = imageServer.getId();

            // The stored server with this name is fetched up front, because in the normal path a
            // reserved name is accepted when it belongs to the server being edited.
            IImageServer server = service.getByName(imageServer.getName());
            // In restore mode any reserved name is rejected, even when it belongs to a server with
            // the same id. In the normal path a reserved name passes only if the DTO has an id
            // equal to the id of the stored server with that name, so renaming onto another
            // server's name fails.
            if (isRestoreMSValidation) {
                if (service.isNameReserved(imageServer.getName())) {
                    throw new MediaServerValidationException("errorUniqueName", "image-servers", new Object[] { imageServer.getName() });
                }
            } else {
                // Verify that the name is not reserved.
                if (service.isNameReserved(imageServer.getName())) {
                    // is not the same image server?
                    if (id == null || !server.getImageServerId().equals(id)) {
                        throw new MediaServerValidationException("errorUniqueName", "image-servers", new Object[] { imageServer.getName() });
                    }
                }
            }
        }
    }

    /**
     * Validates the image Server name
     *
     * @param imageServer the image server whose name is validated
     */
    private void validateNameV2(ImageServerDTO imageServer) {
        // Verify that the name contains at least one character
        if (StringUtils.isEmpty(imageServer.getName())) {
            // Same format checks as validateName but with no reservation lookup. The import path
            // checks reservation separately in checkForDuplicateNames.
            throw new MediaServerValidationException("errorEmptyName", "image-servers", new Object[0]);
        }
        // Verify that the name is not blank.
        else if (!ValidationUtil.isValidWithNoLeadingOrTrailingSpaces(imageServer.getName())) {
            throw new MediaServerValidationException("errorSpaceInName", "image-servers", new Object[0]);
        }
        // Verify that the name does not exceed the maximum length.
        else if (!ValidationUtil.isNameLengthValid(imageServer.getName())) {
            throw new MediaServerValidationException("errorMaxLength", "image-servers",
                    new Object[] { ValidationConstants.MAX_NAME_LENGTH });
        }
        // Verify that the name has valid characters.
        else if (!ValidationUtil.isNameHasValidCharsAndLength(imageServer.getName())) {
            throw new MediaServerValidationException("errorInvalidLetters", "image-servers", new Object[0]);
        }
    }

    /**
     * Returns true when the name is free. Otherwise the error is recorded in the name list and
     * false is returned. The exception is thrown and caught here so the message takes the same
     * "message : name" form as the other batch errors. Any exception from the reservation lookup
     * is recorded the same way.
     */
    private boolean checkForDuplicateNames(ImageServerDTO imageServerDTO, List<String> mediaserverUniqueNameError) {
        try {
            // Verify that the name is not reserved.
            if (service.isNameReserved(imageServerDTO.getName())) {
                throw new MediaServerValidationException("errorUniqueName", "image-servers",
                        new Object[] { imageServerDTO.getName() });
            }
            return true;

        } catch (Exception e) {
            StringBuilder msErrorMsg = new StringBuilder(e.getMessage());
            if (StringUtils.isNotEmpty(imageServerDTO.getName())) {
                LOG.error("Import MS Validation Exception for {}", imageServerDTO.getName());
                msErrorMsg.append(" : ").append(imageServerDTO.getName());
            }
            mediaserverUniqueNameError.add(msErrorMsg.toString());
            return false;
        }
    }

    /**
     * Port values are trimmed only when they have content. A value of only whitespace is kept as
     * is, is not treated as empty, and so fails the length or digit checks instead of taking a
     * default.
     */
    private void validatePorts(ImageServerDTO imageServer) {

        String httpPort, httpsPort;

        if (imageServer.getHttpPort() != null && !StringUtils.isEmpty(imageServer.getHttpPort().trim()))
            httpPort = imageServer.getHttpPort().trim();
        else
            httpPort = imageServer.getHttpPort();

        if (imageServer.getHttpsPort() != null && !StringUtils.isEmpty(imageServer.getHttpsPort().trim()))
            httpsPort = imageServer.getHttpsPort().trim();
        else
            httpsPort = imageServer.getHttpsPort();

        // At least one of the two web ports must be given. The scheme selected by the HTTPS flag
        // must have its port, and a null flag counts as HTTP.
        if (StringUtils.isEmpty(httpPort) && StringUtils.isEmpty(httpsPort)) {
            throw new MediaServerValidationException("HTTP_HTTPS_PORT_NULL_EMPTY_ERROR", "image-servers", new Object[0]);
        }

        boolean isHttpsEnabled = false;
        if (imageServer.isHttpsEnabled() != null)
            isHttpsEnabled = imageServer.isHttpsEnabled();

        if (isHttpsEnabled && StringUtils.isEmpty(httpsPort)) {
            throw new MediaServerValidationException("HTTPS_PORT_NULL_EMPTY_ERROR", "image-servers", new Object[0]);
        }

        if (!isHttpsEnabled && StringUtils.isEmpty(httpPort)) {
            throw new MediaServerValidationException("HTTP_PORT_NULL_EMPTY_ERROR", "image-servers", new Object[0]);
        }

        // The port of the other scheme may be left empty and is then filled with 8084 for HTTP or
        // 443 for HTTPS. The value is written back to the DTO. Example: HTTPS enabled, httpsPort
        // "8443" and httpPort empty results in httpPort "8084".
        if (StringUtils.isEmpty(httpPort)) {
            httpPort = "8084";
            imageServer.setHttpPort(httpPort);
        } else {
            // Each given port is checked for length, then for digits only, then for the allowed
            // value range, and the first failure throws.
            if (!ValidationUtil.isPortFieldLengthValid(httpPort)) {
                Object[] args = { httpPort, ValidationConstants.PORT_FIELD_MIN_LENGTH,
                        ValidationConstants.PORT_FIELD_MAX_LENGTH };
                throw new MediaServerValidationException("errorInvalidHttpPortLength", "image-servers", args);
            } else if (!ValidationUtil.onlyNumbers(httpPort)) {
                throw new MediaServerValidationException("errorInvalidHttpPortNumber", "image-servers",
                        new Object[] { httpPort });
            } else if (!ValidationUtil.isHttpPortValid(httpPort)) {
                Object[] args = { httpPort, ValidationConstants.PORT_MIN_VALUE, ValidationConstants.PORT_MAX_VALUE,
                        ValidationConstants.HTTP_PORTS_AVAILABLE_VALUES };
                throw new MediaServerValidationException("errorInvalidHttpPortValue", "image-servers", args);
            }
        }

        if (StringUtils.isEmpty(httpsPort)) {
            httpsPort = "443";
            imageServer.setHttpsPort(httpsPort);
        } else {
            if (!ValidationUtil.isPortFieldLengthValid(httpsPort)) {
                Object[] args = { httpsPort, ValidationConstants.PORT_FIELD_MIN_LENGTH,
                        ValidationConstants.PORT_FIELD_MAX_LENGTH };
                throw new MediaServerValidationException("errorInvalidHttpsPortLength", "image-servers", args);
            } else if (!ValidationUtil.onlyNumbers(httpsPort)) {
                throw new MediaServerValidationException("errorInvalidHttpsPortNumber", "image-servers",
                        new Object[] { httpsPort });
            } else if (!ValidationUtil.isHttpsPortValid(httpsPort)) {
                Object[] args = { httpsPort, ValidationConstants.PORT_MIN_VALUE, ValidationConstants.PORT_MAX_VALUE,
                        ValidationConstants.HTTP_PORTS_AVAILABLE_VALUES };
                throw new MediaServerValidationException("errorInvalidHttpsPortValue", "image-servers", args);
            }
        }

        // Runs after defaults are filled in. For example, HTTPS disabled, httpPort "443" and no
        // httpsPort gives httpsPort the default 443, and this check then rejects the pair.
        if (!StringUtils.isEmpty(httpPort) && !StringUtils.isEmpty(httpsPort)
                && httpPort.trim().equals(httpsPort.trim()))
            throw new MediaServerValidationException("HTTP_HTTPS_PORT_SAME_ERROR", "image-servers", new Object[0]);

        // Each file transfer port must be valid and must not equal either web port or a port in
        // another protocol's set. The checks are mirrored in each validator, so a collision
        // between two sets is reported by whichever set is checked first, FTP before FTPS before
        // SFTP before UDS.
        if (!CollectionUtils.isEmpty(imageServer.getFtpPorts())) {

            for (String ftpPort : imageServer.getFtpPorts()) {
                validateFtpPort(ftpPort, httpPort, httpsPort, imageServer.getFtpsPorts(), imageServer.getSftpPorts(),
                        imageServer.getUdsPorts());
            }
        }

        if (!CollectionUtils.isEmpty(imageServer.getFtpsPorts())) {

            for (String ftpsPort : imageServer.getFtpsPorts()) {
                validateFtpsPort(ftpsPort, httpPort, httpsPort, imageServer.getFtpPorts(), imageServer.getSftpPorts(),
                        imageServer.getUdsPorts());
            }

        }

        if (!CollectionUtils.isEmpty(imageServer.getSftpPorts())) {

            for (String sftpPort : imageServer.getSftpPorts()) {
                validateSftpPort(sftpPort, httpPort, httpsPort, imageServer.getFtpPorts(), imageServer.getFtpsPorts(),
                        imageServer.getUdsPorts());
            }

        }

        // At most one UDS port is accepted. The single value is taken from the set and checked
        // like the others.
        if (!CollectionUtils.isEmpty(imageServer.getUdsPorts())) {
            if (imageServer.getUdsPorts().size() > 1) {
                throw new MediaServerValidationException("errorUdsPortMultipleValues", "image-servers", new Object[0]);
            }

            validateUdsPort(imageServer.getUdsPorts().iterator().next(), httpPort, httpsPort, imageServer.getFtpPorts(),
                    imageServer.getFtpsPorts(), imageServer.getSftpPorts());
        }
    }

    /**
     * The checks run in order: length, digits, FTP value range, then collisions with the HTTP
     * port, the HTTPS port, and the FTPS, SFTP and UDS sets. The web ports arrive already trimmed,
     * while the set lookups use the port exactly as given.
     */
    private void validateFtpPort(String port, String httpPort, String httpsPort, Set<String> ftpsPorts,
            Set<String> sftpPorts, Set<String> udsPorts) {
        if (!ValidationUtil.isPortFieldLengthValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_FIELD_MIN_LENGTH,
                    ValidationConstants.PORT_FIELD_MAX_LENGTH };
            throw new MediaServerValidationException("errorInvalidFtpPortLength", "image-servers", args);
        } else if (!ValidationUtil.onlyNumbers(port)) {
            throw new MediaServerValidationException("errorInvalidFtpPortNumber", "image-servers",
                    new Object[] { port });
        } else if (!ValidationUtil.isFtpPortValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_MIN_VALUE, ValidationConstants.PORT_MAX_VALUE,
                    ValidationConstants.FTP_PORTS_AVAILABLE_VALUES };
            throw new MediaServerValidationException("errorInvalidFtpPortValue", "image-servers", args);
        } else if (!StringUtils.isEmpty(httpPort) && port.trim().equals(httpPort)) {
            throw new MediaServerValidationException("HTTP_FTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!StringUtils.isEmpty(httpsPort) && port.trim().equals(httpsPort)) {
            throw new MediaServerValidationException("HTTPS_FTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(ftpsPorts) && ftpsPorts.contains(port)) {
            throw new MediaServerValidationException("FTP_FTPS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(sftpPorts) && sftpPorts.contains(port)) {
            throw new MediaServerValidationException("FTP_SFTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(udsPorts) && udsPorts.contains(port)) {
            throw new MediaServerValidationException("FTP_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        }
    }

    /**
     * Same sequence as validateFtpPort, with the FTPS value range and collisions against the FTP,
     * SFTP and UDS sets.
     */
    private void validateFtpsPort(String port, String httpPort, String httpsPort, Set<String> ftpPorts,
            Set<String> sftpPorts, Set<String> udsPorts) {
        if (!ValidationUtil.isPortFieldLengthValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_FIELD_MIN_LENGTH,
                    ValidationConstants.PORT_FIELD_MAX_LENGTH };
            throw new MediaServerValidationException("errorInvalidFtpsPortLength", "image-servers", args);
        } else if (!ValidationUtil.onlyNumbers(port)) {
            throw new MediaServerValidationException("errorInvalidFtpsPortNumber", "image-servers",
                    new Object[] { port });
        } else if (!ValidationUtil.isFtpsPortValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_MIN_VALUE, ValidationConstants.PORT_MAX_VALUE,
                    ValidationConstants.FTPS_PORTS_AVAILABLE_VALUES };
            throw new MediaServerValidationException("errorInvalidFtpsPortValue", "image-servers", args);
        } else if (!StringUtils.isEmpty(httpPort) && port.trim().equals(httpPort)) {
            throw new MediaServerValidationException("HTTP_FTPS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!StringUtils.isEmpty(httpsPort) && port.trim().equals(httpsPort)) {
            throw new MediaServerValidationException("HTTPS_FTPS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(ftpPorts) && ftpPorts.contains(port)) {
            throw new MediaServerValidationException("FTP_FTPS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(sftpPorts) && sftpPorts.contains(port)) {
            throw new MediaServerValidationException("FTPS_SFTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(udsPorts) && udsPorts.contains(port)) {
            throw new MediaServerValidationException("FTPS_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        }
    }

    /**
     * Same sequence as validateFtpPort, with the SFTP value range and collisions against the FTP,
     * FTPS and UDS sets.
     */
    private void validateSftpPort(String port, String httpPort, String httpsPort, Set<String> ftpPorts,
            Set<String> ftpsPorts, Set<String> udsPorts) {
        if (!ValidationUtil.isPortFieldLengthValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_FIELD_MIN_LENGTH,
                    ValidationConstants.PORT_FIELD_MAX_LENGTH };
            throw new MediaServerValidationException("errorInvalidSftpPortLength", "image-servers", args);
        } else if (!ValidationUtil.onlyNumbers(port)) {
            throw new MediaServerValidationException("errorInvalidSftpPortNumber", "image-servers",
                    new Object[] { port });
        } else if (!ValidationUtil.isSftpPortValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_MIN_VALUE, ValidationConstants.PORT_MAX_VALUE,
                    ValidationConstants.SFTP_PORTS_AVAILABLE_VALUES };
            throw new MediaServerValidationException("errorInvalidSftpPortValue", "image-servers", args);
        } else if (!StringUtils.isEmpty(httpPort) && port.trim().equals(httpPort)) {
            throw new MediaServerValidationException("HTTP_SFTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!StringUtils.isEmpty(httpsPort) && port.trim().equals(httpsPort)) {
            throw new MediaServerValidationException("HTTPS_SFTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(ftpPorts) && ftpPorts.contains(port)) {
            throw new MediaServerValidationException("FTP_SFTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(ftpsPorts) && ftpsPorts.contains(port)) {
            throw new MediaServerValidationException("FTPS_SFTP_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(udsPorts) && udsPorts.contains(port)) {
            throw new MediaServerValidationException("SFTP_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        }
    }

    /**
     * Same sequence as the other file transfer ports. The value range goes through the same helper
     * used for FTP ports, and the error arguments carry only the minimum and maximum, with no list
     * of allowed values.
     */
    private void validateUdsPort(String port, String httpPort, String httpsPort, Set<String> ftpPorts,
            Set<String> ftpsPorts, Set<String> sftpPorts) {
        if (!ValidationUtil.isPortFieldLengthValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_FIELD_MIN_LENGTH,
                    ValidationConstants.PORT_FIELD_MAX_LENGTH };
            throw new MediaServerValidationException("errorInvalidUdsPortLength", "image-servers", args);
        } else if (!ValidationUtil.onlyNumbers(port)) {
            throw new MediaServerValidationException("errorInvalidUdsPortNumber", "image-servers",
                    new Object[] { port });
        } else if (!ValidationUtil.isFtpPortValid(port)) {
            Object[] args = { port, ValidationConstants.PORT_MIN_VALUE, ValidationConstants.PORT_MAX_VALUE };
            throw new MediaServerValidationException("errorInvalidUdsPortValue", "image-servers", args);
        } else if (!StringUtils.isEmpty(httpPort) && port.trim().equals(httpPort)) {
            throw new MediaServerValidationException("HTTP_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!StringUtils.isEmpty(httpsPort) && port.trim().equals(httpsPort)) {
            throw new MediaServerValidationException("HTTPS_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(ftpPorts) && ftpPorts.contains(port)) {
            throw new MediaServerValidationException("FTP_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(ftpsPorts) && ftpsPorts.contains(port)) {
            throw new MediaServerValidationException("FTPS_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        } else if (!CollectionUtils.isEmpty(sftpPorts) && sftpPorts.contains(port)) {
            throw new MediaServerValidationException("SFTP_UDS_PORT_SAME_ERROR", "image-servers", new Object[0]);
        }
    }

    private void validateIp(ImageServerDTO imageServer) {
        // Verify that the Ip is in the right type format
        if (!ValidationUtil.isIpAddressValid(imageServer.getIp())) {
            throw new MediaServerValidationException("errorInvalidIp", "image-servers",
                    new Object[] { imageServer.getIp() });
        }
    }

    /**
     * Rejects the server when a stored server with a matching address uses the same scheme on the
     * same port. If local addresses cannot be read, the list stays empty and only servers with an
     * exactly matching IP are compared.
     */
    private void checkIfImageServerExists(ImageServerDTO imageServer) {
        List<String> currentServerIps = new ArrayList<>();
        try {
            currentServerIps = NetworkUtil.getAllLocalIpAddresses();
        } catch (SocketException e) {
            LOG.error("Error fetch server ipaddresses: " + e.getMessage());
        }

        String ip = imageServer.getIp(), id = imageServer.getId(), port = null;

        // The port that counts is the one of the scheme in use, taken as stored in the DTO:
        // httpsPort when HTTPS is enabled, otherwise httpPort.
        if ((imageServer.isHttpsEnabled() != null) && (imageServer.isHttpsEnabled())) {
            port = imageServer.getHttpsPort();
        } else {
            port = imageServer.getHttpPort();
        }

        List<IImageServer> imageServers = service.getAll();
        for (IImageServer is : imageServers) {
            // A stored server with a different IP is skipped unless local addresses are known and
            // both addresses point to this machine. The stored IP must be "localhost" or a local
            // address, and so must the new one. Example: a stored "localhost" and a new IP found
            // among the local addresses are compared. A stored remote IP is never compared against
            // a different new IP.
            if ((!is.getIp().equalsIgnoreCase(ip)) && (ObjectUtils.isEmpty(currentServerIps)
                    || !currentServerIps.contains(is.getIp()) && !is.getIp().equalsIgnoreCase("localhost")
                            || (!ip.equalsIgnoreCase("localhost") && !currentServerIps.contains(ip)))) {
                continue;
            }

            // When editing, the server's own stored record is skipped by id, so a server never
            // clashes with itself.
            if ((!StringUtils.isEmpty(id)) && (is.getImageServerId().equals(id))) {
                continue;
            }

            // A clash needs the same scheme on both servers and the same port for that scheme. An
            // HTTP server and an HTTPS server never clash on port. No HTTPS flag means HTTP.
            if ((Boolean.TRUE.equals(imageServer.isHttpsEnabled()) && is.isHttpsEnabled() && is.getHttpsPort().equals(port))
                    || (!Boolean.TRUE.equals(imageServer.isHttpsEnabled()) && !(is.isHttpsEnabled()) && is.getHttpPort().equals(port))) {
                Object[] args = {ip, port};
                throw new MediaServerValidationException("errorIpAndHttpPortExist", "image-servers", args);
            }
        }
    }

    /**
     * Each key of the systems map must name a known system. The lookup also tries the image server
     * cache for that system and falls back to the service when the cache has nothing.
     */
    private void validateSystems(ImageServerDTO imageServerDTO, boolean addAllSystems) {

        if (imageServerDTO.getSystems() != null && imageServerDTO.getSystems().size() >= 1) {

            imageServerDTO.getSystems().keySet().forEach(system -> {

                IImageServer server = null;
                ISystemConfig systemConfig = null;
                try {
                    systemConfig = systemConfigManager.getSystemById("1", system, true);

                    if (systemConfig == null) {
                        throw new MediaServerValidationException("errorSystemNotExists", "image-servers",
                                new Object[] { system });
                    }

                    server = imageServersCache.getImageServerBySystemId(systemConfig.getFacilityId(),
                            systemConfig.getSystemId());

                    if (server == null)
                        server = service.getBySystemId(systemConfig.getSystemId());

                } catch (BaseException e) {
                    if (LOG.isWarnEnabled())
                        LOG.warn("ImageServerValidator::validateSystems() : Error in getting image server for the system {}",
                                system, e);

                    if (systemConfig == null)
                        throw new MediaServerValidationException("errorSystemNotExists", "image-servers",
                                new Object[] { system });

                    server = service.getBySystemId(systemConfig.getSystemId());
                }
            });

        } else if (!addAllSystems) {
            throw new MediaServerValidationException("errorEmptySystem", "image-servers", new Object[0]);
        }

    }

    private void validateAssignedDevices(ImageServerDTO imageServer, boolean addAllSystems) {

        // All systems are fetched once and used both to build the full assignment and to resolve
        // the systems named in the DTO.
        List<ISystemConfig> allSystems = systemConfigManager.getAllSystems();

        // Builds the assignment from every system, taking only devices that have both an FTP user
        // id and a password, and leaving out systems with no such device. The map is then checked
        // with addAllSystems false, so a result with no systems at all raises errorEmptySystem.
        if (addAllSystems && CollectionUtils.isEmpty(imageServer.getSystems())) {

            Map<String, Set<String>> imageServerSystems = new HashMap<>();
            Set<String> deviceIds = null;

            for (ISystemConfig systemConfig : allSystems) {

                deviceIds = new HashSet<>();

                for (IDeviceConfig device : systemConfig.getDevices().values()) {
                    if (!StringUtils.isEmpty(device.getFtpUserId()) && !StringUtils.isEmpty(device.getFtpPassword()))
                        deviceIds.add(device.getDeviceId());
                }

                if (!CollectionUtils.isEmpty(deviceIds)) {
                    imageServerSystems.put(systemConfig.getSystemId(), deviceIds);
                }
            }
            imageServer.setSystems(imageServerSystems);
            validateSystems(imageServer, false);
        }

        // Keeps only the systems named in the DTO, keyed by system id. Collectors.toMap throws
        // IllegalStateException if two systems share an id.
        Map<String, ISystemConfig> systemConfigs = allSystems.stream().filter(systemConfig -> imageServer.getSystems().keySet().contains(systemConfig.getSystemId())).collect(Collectors.toMap(ISystem::getSystemId, s -> s));

        Set<String> imageServerDevices = new HashSet<>();

        for (Set<String> deviceIds : imageServer.getSystems().values()) {
            imageServerDevices.addAll(deviceIds);
        }
        // Devices assigned here that share an FTP user id must share its password. The first
        // device met for a user sets the reference password, and later ones are compared with it.
        // Example: two devices for user "u" whose passwords decrypt to "x" and "y" fail on the
        // second device. A password that cannot be decrypted is compared in its stored form, and a
        // null on either side skips the comparison.
        HashMap<String, String> ftpUsers = new HashMap<>();
        String ftpPwd = null;
        for (ISystemConfig system : systemConfigs.values()) {

            if (!CollectionUtils.isEmpty(system.getDevices())) {

                for (IDeviceConfig device : system.getDevices().values()) {

                    if (imageServerDevices.contains(device.getDeviceId()) && !StringUtils.isEmpty(device.getFtpUserId())) {

                        if (ftpUsers.containsKey(device.getFtpUserId())) {
                            ftpPwd = ftpUsers.get(device.getFtpUserId());

                            String pwd = device.getFtpPassword();

                            try {
                                pwd = decryptionService.decryptTextUsingPlatformKeys(pwd);
                            } catch(Exception ex) {
                                pwd = device.getFtpPassword();
                            }
                            if (pwd != null && ftpPwd != null && !pwd.equals(ftpPwd)) {
                                Object[] args = {device.getFtpUserId(), device.getDeviceName()};
                                throw new MediaServerValidationException(
                                        "errorUserNotSynced", "image-servers", args);
                            }
                        } else {
                            String pwd = device.getFtpPassword();
                            try {
                                pwd = decryptionService.decryptTextUsingPlatformKeys(pwd);
                            } catch(Exception ex) {
                                pwd = device.getFtpPassword();
                            }
                            ftpUsers.put(device.getFtpUserId(), pwd);
                        }
                    }
                }
            }
        }

        // Walks every system and device pair in the map. An empty device set, an empty device id,
        // or a device id not found in that system throws at once. Devices that pass are sent to
        // imageServerDeviceValidator, and the names of those it rejects are joined with commas,
        // e.g. "Cam1,Cam2". The stream is sequential, so an earlier error stops the walk before
        // any names are collected.
        String invalidDevices = imageServer.getSystems().entrySet().stream().flatMap(entries -> {
            String system = entries.getKey();
            Set<String> devices = entries.getValue();
            if (devices == null || devices.isEmpty()) {
                throw new MediaServerValidationException("errorEmptyDevice", "image-servers",
                        new Object[] { systemConfigs.get(system).getSystemName() });
            }

            return devices.stream().map(device -> {

                if (StringUtils.isEmpty(device)) {
                    throw new MediaServerValidationException("errorDeviceEmptyInSystem", "image-servers",
                            new Object[] { systemConfigs.get(system).getSystemName() });
                }
                Optional<IDeviceConfig> deviceConfig = systemConfigs.get(system).getDevices().values().stream()
                        .filter(e -> e.getDeviceId().equals(device)).findFirst();

                if (!deviceConfig.isPresent()) {
                    Object[] args = { systemConfigs.get(system).getSystemName(), device };
                    throw new MediaServerValidationException("errorSystemNotAssignedToDevice", "image-servers", args);
                }

                return deviceConfig.get();
            });

        }).filter(d -> !imageServerDeviceValidator.isDeviceValid(d)).map(IDeviceConfig::getDeviceName).collect(Collectors.joining(","));

        if (!invalidDevices.isEmpty()) {
            throw new MediaServerValidationException("errorDeviceNotConfigured", "image-servers",
                    new Object[] { invalidDevices });
        }
    }

    /**
     * The stripped forms are compared only after both raw paths have passed the format check. An
     * empty path skips its format check and the comparison.
     */
    private void validatePaths(ImageServerDTO imageServer) {

        String fullImgsPath = removeSpecialChars(imageServer.getPathFullsize());
        String thumbnailImgsPath = removeSpecialChars(imageServer.getPathThumbnail());

        if (!(StringUtils.isEmpty(imageServer.getPathFullsize())) && !isValidPath(imageServer.getPathFullsize())) {
            throw new MediaServerValidationException("errorFullPathInvalid", "image-servers", new Object[0]);
        }
        if (!(StringUtils.isEmpty(imageServer.getPathThumbnail()))
                && !isValidPath(imageServer.getPathThumbnail())) {
            throw new MediaServerValidationException("errorThumbnailPathInvalid", "image-servers", new Object[0]);
        }
        // Removing colons and slashes before comparing catches the same folder written in
        // different styles. For example "C:\images\" and "C:/images" both reduce to "Cimages" and
        // are rejected as the same location.
        if (!(StringUtils.isEmpty(fullImgsPath)) && !(StringUtils.isEmpty(thumbnailImgsPath))
                && ((fullImgsPath != null) && (fullImgsPath.equals(thumbnailImgsPath)))) {
            throw new MediaServerValidationException("errorSameLocation", "image-servers", new Object[0]);
        }
    }

    /**
     * The first pattern accepts any path starting with "/" and Windows drive paths such as
     * "D:\media\full". The second is tried only if the first fails and accepts network paths such
     * as "\\host\share", which need a leading backslash and at least two segments made of word
     * characters, dots, underscores or hyphens.
     */
    private boolean isValidPath(String imagesPath) {

        String regEx = "(\\/.*|[a-zA-Z]:\\\\{1,2}(?:([^<>:\"\\/\\\\|?*]*[^<>:\"\\/\\\\|?*.]\\\\|..\\\\)*([^<>:\"\\/\\\\|?*]*[^<>:\"\\/\\\\|?*.]\\\\?|..\\\\))?)";
        Pattern pattern = Pattern.compile(regEx);

        if (!pattern.matcher(imagesPath).matches()) {
            regEx = "^(\\\\)(\\\\[\\w\\._-]+){2,}(\\\\?)$";
            pattern = Pattern.compile(regEx);
            return pattern.matcher(imagesPath).matches();
        }

        return true;
    }

    /**
     * Returns null for a null or empty path. Otherwise it removes every ":", "\" and "/" and then
     * trims the result.
     */
    private String removeSpecialChars(String path) {

        String result = null;
        if (!StringUtils.isEmpty(path)) {
            result = path.replace(":", "");
            result = result.replace("\\", "");
            result = result.replace("/", "").trim();
        }
        return result;
    }

    private void validateLoopBackAddress(ImageServerDTO imageServer, Set<String> ipAddress) {
        String ip = imageServer.getIp();
        if (ip.equalsIgnoreCase("localhost") || ip.equalsIgnoreCase("127.0.0.1") || isLocalIP(ip)) {
            if (ipAddress.isEmpty()) {
                setIpAddress(ip, imageServer, ipAddress);
            } else if (ipAddress.contains(buildImageServerUrlString(ip, imageServer))) {
                throw new MediaServerValidationException("errorInvalidIp", "image-servers",
                        new Object[] { imageServer.getIp() });
            } else {
                setIpAddress(ip, imageServer, ipAddress);
            }
        }

    }

    private void setIpAddress(String ip, ImageServerDTO imageServer, Set<String> ipAddress) {
        ipAddress.add(buildImageServerUrlString(ip, imageServer));
        ipAddress.add(buildImageServerUrlString("127.0.0.1", imageServer));
        ipAddress.add(buildImageServerUrlString("localhost", imageServer));
    }

    /**
     * Produces a key such as "localhost,8084,443" from the address and the trimmed web ports.
     */
    private String buildImageServerUrlString(String ip, ImageServerDTO imageServer) {
        StringBuffer ipHttpHttpsMsg = new StringBuffer();
        ipHttpHttpsMsg.append(ip);
        ipHttpHttpsMsg.append(",");
        ipHttpHttpsMsg.append(getHttpPort(imageServer));
        ipHttpHttpsMsg.append(",");
        ipHttpHttpsMsg.append(getHttpsPort(imageServer));
        return ipHttpHttpsMsg.toString();
    }

    /**
     * Same trimming rule as validatePorts: trimmed when the value has content, otherwise returned
     * as is, which may be null, empty or whitespace.
     */
    private String getHttpPort(ImageServerDTO imageServer) {
        String httpPort;
        if (imageServer.getHttpPort() != null && !StringUtils.isEmpty(imageServer.getHttpPort().trim()))
            httpPort = imageServer.getHttpPort().trim();
        else
            httpPort = imageServer.getHttpPort();
        return httpPort;
    }

    private String getHttpsPort(ImageServerDTO imageServer) {
        String httpsPort;
        if (imageServer.getHttpsPort() != null && !StringUtils.isEmpty(imageServer.getHttpsPort().trim()))
            httpsPort = imageServer.getHttpsPort().trim();
        else
            httpsPort = imageServer.getHttpsPort();
        return httpsPort;
    }

    /**
     * False when the host's address cannot be found, so only the literal loopback names count as
     * local in that case.
     */
    private boolean isLocalIP(String ip) {
        String localIp = getHostAddres();
        return localIp != null && localIp.equalsIgnoreCase(ip);
    }

    /**
     * Returns the address of InetAddress.getLocalHost(), or null after logging an
     * UnknownHostException.
     */
    private String getHostAddres() {
        String hostAddress = null;
        try {
            InetAddress localhost = InetAddress.getLocalHost();
            return localhost.getHostAddress();
        } catch (UnknownHostException e) {
            LOG.error("Exception Occur when try to fetch local IP");
        }
        return hostAddress;

    }

    /**
     * The setters below are Spring setter injection points for the collaborators used by the
     * checks above.
     */
    @Autowired
    public void setService(IImageServerCommonService service) {
        this.service = service;
    }

    @Autowired
    public void setSystemConfigManager(ISystemConfigurationCache systemConfigManager) {
        this.systemConfigManager = systemConfigManager;
    }

    @Autowired
    public void setImageServerDeviceValidator(ImageServerDeviceValidator imageServerDeviceValidator) {
        this.imageServerDeviceValidator = imageServerDeviceValidator;
    }

    @Autowired()
    public void setImageServersCache(IImageServerConfigurationCache imageServersCache) {
        this.imageServersCache = imageServersCache;
    }

}
