/*
 * Groups three DynamicConfigDTO sets, named original primary, primary and dr, in one mutable bean.
 * Only primary and dr take part in equals, hashCode and toString.
 */
package com.milelio.platform.dynamic.dto;

import java.util.Objects;

public class DynamicDTO {

    /**
     * Left out of equals and hashCode, so two instances that differ only here compare equal, and
     * changing it does not move the object's hash, for example as a map key.
     */
    private DynamicConfigDTO originalPrimary;
    private DynamicConfigDTO primary;
    private DynamicConfigDTO dr;

    public DynamicConfigDTO getOriginalPrimary() {
        return originalPrimary;
    }

    public void setOriginalPrimary(DynamicConfigDTO originalPrimary) {
        this.originalPrimary = originalPrimary;
    }

    public DynamicConfigDTO getPrimary() {
        return primary;
    }

    public void setPrimary(DynamicConfigDTO primary) {
        this.primary = primary;
    }

    public DynamicConfigDTO getDr() {
        return dr;
    }

    public void setDr(DynamicConfigDTO dr) {
        this.dr = dr;
    }

    @Override
    public String toString() {
        // Prints primary and dr through their own toString; originalPrimary does not appear.
        return "DateCenterDTO{" +
                "primary=" + primary +
                ", dr=" + dr +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DynamicDTO that = (DynamicDTO) o;

        if (!Objects.equals(primary, that.primary)) return false;
        return Objects.equals(dr, that.dr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(primary, dr);
    }
}
