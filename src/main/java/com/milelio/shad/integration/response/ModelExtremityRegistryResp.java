/*
 * Carries the two integer ids returned when a device registers, as a Lombok data class with
 * getters, setters, equals and hashCode.
 */
package com.milelio.shad.integration.response;

import lombok.Data;

/**
 * The ids the platform gives a registered device, used to make its row ids unique.
 */
@Data
public class ModelExtremityRegistryResp {
    private Integer workerId;
    private Integer extremityIdentifier;
}
