/*
 * Value-style bean whose equals and hashCode cover all three fields, so devices are compared by
 * content rather than identity. Unknown JSON properties are ignored when it is read.
 */
package com.galrivio.as.models.common.v1;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Device that read a barcode, as shown with an object. Equal when number, name and id match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayDeviceDTO {
    private Integer deviceNumber;
    private String deviceName;
    private String deviceId;

    public Integer getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(Integer deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals a
        // DisplayDeviceDTO, even with the same field values.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DisplayDeviceDTO other = (DisplayDeviceDTO) obj;
        // Objects.equals treats two nulls as equal, so two devices with all three fields unset are
        // equal.
        return Objects.equals(deviceNumber, other.deviceNumber)
                && Objects.equals(deviceName, other.deviceName)
                && Objects.equals(deviceId, other.deviceId);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. The fields are
        // mutable: changing one after the object is in a HashSet or used as a HashMap key leaves
        // it in the wrong bucket.
        return Objects.hash(deviceNumber, deviceName, deviceId);
    }
}
