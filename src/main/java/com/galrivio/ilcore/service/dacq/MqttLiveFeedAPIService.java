/*
 * Exposes MQTT live-feed configuration endpoints and forwards each request to the data-acquisition
 * service, whose base address comes from configuration.getDacqUrl() with a fixed mqtt-feed path
 * appended. Add, update and delete are checked against the MQTT_DATA_FEED/ENABLED license feature
 * first. They then send the caller's body on unchanged, parse the JSON reply, or build a
 * not-configured reply when the call fails, and pass it to createResponse, which sets the status
 * and localizes "Message". Versions and feed listing return the downstream text as is and rethrow
 * client errors.
 */
package com.galrivio.ilcore.service.dacq;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.util.ILicenseProductUtil;

import java.net.URI;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@RestController
@RequestMapping("/fa/api/v1/config/mqtt")
public class MqttLiveFeedAPIService {

    private static final Logger LOG = LoggerFactory.getLogger(MqttLiveFeedAPIService.class);

    @Autowired
    private IServicesProperties configuration;

    @Autowired
    RestOperations rest;

    @Autowired
    private ILocalizedMessagesService localizationService;

    @Autowired
    private ILicenseProductUtil licenseUtil;

    /**
     * Picks the status from the "Configured" flag: true gives 200, false gives 412. The localized
     * text is looked up in the "mqtt" group; locale may be null, since every caller's locale
     * parameter is optional.
     */
    public ResponseEntity<String> createResponse(String locale, String messageKey, JSONObject responseBody) {
        try {
            if (responseBody.getBoolean("Configured")) {

                // On success the downstream "Message" is replaced by the text for messageKey, and
                // all other downstream fields are returned unchanged.
                responseBody.put("Message", localizationService.getLocalizedMessage(messageKey, "mqtt", locale, null));
                return ResponseEntity.status(HttpStatus.OK).body(responseBody.toString());
            }

            // On failure the localized "mqttError" text is prefixed to the downstream message. For
            // example, a fallback reply with Message ": Connection refused" becomes the mqttError
            // text followed by ": Connection refused", sent with status 412.
            responseBody.put("Message", localizationService.getLocalizedMessage("mqttError", "mqtt", locale, null) + responseBody.getString("Message"));
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(responseBody.toString());

        } catch (RestClientException | BaseException e) {
            // The stack trace is written only when both error and trace logging are enabled,
            // because the trace call sits inside the error-level check.
            if (LOG.isErrorEnabled()) {
                LOG.error("Exception while configuring MQTT feeds. Error: {}", e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
            try {
                JSONObject response = new JSONObject();
                // This reply is built from scratch, so fields from the downstream reply are not
                // kept.
                response.put("Message", localizationService.getLocalizedMessage("mqttError", "mqtt", locale, null) + ": " + e.getLocalizedMessage());
                response.put("Configured", false);
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(response.toString());
            } catch (BaseException e1) {
                // If the localized error text can't be built either, the reply is 412 without a
                // body.
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
            }
        }
    }

    @GetMapping("/versions")
    public @ResponseBody String getVersions() {

        try {

            // Any RestClientException is logged and passed on, so the client gets an error
            // status.
            URI uri = UriComponentsBuilder.fromUriString(configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/versions").build().toUri();
            return rest.getForObject(uri, String.class);

        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Exception while configuring MQTT feeds. Error: {}", e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
            throw e;
        }
    }

    /**
     * The body is posted unchanged as the new feed definition; "mqttCreate" selects the success
     * text.
     */
    @PostMapping("/add-feed") public @ResponseBody ResponseEntity<String> setMqttConfig(@RequestParam(value = "locale", required = false) String locale, final @RequestBody String body) {
        // Without the license feature no downstream call is made, and the reply is 412 with
        // Configured false.
        if (licenseUtil.hasFeature("MQTT_DATA_FEED/ENABLED")) {
            URI uri = UriComponentsBuilder.fromUriString(configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/add").build().toUri();
            // The downstream reply must be a JSON object, because createResponse reads its
            // "Configured" flag. A failed call is answered as not configured, with its message.
            JSONObject response;
            try {
                response = new JSONObject(rest.postForObject(uri, body, String.class));
            } catch (RestClientException e) {
                // The leading ": " acts as the separator once createResponse prefixes the
                // mqttError text.
                response = new JSONObject().put("Configured", false).put("Message", ": " + e.getLocalizedMessage());
            }
            return createResponse(locale, "mqttCreate", response);
        } else {
            JSONObject response = new JSONObject();
            // Unlike every other reply, this message is fixed English text and is not localized.
            response.put("Message", "License does not allow MQTT configuration");
            response.put("Configured", false);
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(response.toString());
        }
    } 

    /**
     * Works the same way as setMqttConfig, except that it posts to the update path and uses the
     * "mqttUpdate" success text.
     */
    @PostMapping("/update-feed") public @ResponseBody ResponseEntity<String> updateConfig(@RequestParam(value = "locale", required = false) String locale, @RequestBody String body) {
        if (licenseUtil.hasFeature("MQTT_DATA_FEED/ENABLED")) {
            URI uri = UriComponentsBuilder.fromUriString(configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/update").build().toUri();
            JSONObject response;
            try {
                response = new JSONObject(rest.postForObject(uri, body, String.class));
            } catch (RestClientException e) {
                response = new JSONObject().put("Configured", false).put("Message", ": " + e.getLocalizedMessage());
            }
            return createResponse(locale, "mqttUpdate", response);
        } else {
            JSONObject response = new JSONObject();
            response.put("Message", "License does not allow MQTT configuration");
            response.put("Configured", false);
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(response.toString());
        }
    }

    @DeleteMapping("/delete-feed") public @ResponseBody ResponseEntity<String> deleteConfig(@RequestParam(value = "locale", required = false) String locale, final @RequestBody String body) {
        if (licenseUtil.hasFeature("MQTT_DATA_FEED/ENABLED")) {
            URI uri = UriComponentsBuilder.fromUriString(configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/delete").build().toUri();
            // RestOperations.delete cannot carry a request body, so the body is wrapped in an
            // entity and sent through exchange with HTTP DELETE.
            HttpEntity<String> request = new HttpEntity<String>(body);
            JSONObject newResponse;
            try {
                ResponseEntity<String> response = rest.exchange(uri, HttpMethod.DELETE, request, String.class);
                // Only the reply body is kept. The downstream status code is dropped, and the
                // status is derived again from the "Configured" flag.
                newResponse = new JSONObject(response.getBody());
            } catch (RestClientException e) {
                newResponse = new JSONObject().put("Configured", false).put("Message", ": " + e.getLocalizedMessage());
            }
            return createResponse(locale, "mqttDelete", newResponse);
        } else {
            JSONObject response = new JSONObject();
            response.put("Message", "License does not allow MQTT configuration");
            response.put("Configured", false);
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(response.toString());
        }
    }

    /**
     * Returns the downstream feed list as raw text without parsing it. No license check applies
     * here, unlike the add, update and delete endpoints.
     */
    @GetMapping("/get-feeds")
    public @ResponseBody String getFeeds() {
        try {
            URI uri = UriComponentsBuilder.fromUriString(configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/get-all-feeds").build().toUri();
            return rest.getForObject(uri, String.class);

        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Exception while configuring MQTT feeds. Error: {}", e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
            throw e;
        }
    }
}
