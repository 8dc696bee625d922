/*
 * Holds the reply to a latest-deploy query: a build code, a deploy package string, a probe URI and
 * a nested ShadCommandDTO, exposed through plain getters and setters. Values are stored as given,
 * so any of them may be null.
 */
package com.milelio.shad.integration.dto;

import com.milelio.shad.model.ShadCommandDTO;

import java.io.Serializable;

public class ModelLatestDeployInfoDTO implements Serializable {

    private String buildCode;
    private String deployPackage;
    /**
     * Held by reference, so changes made through the object returned by the getter are visible
     * here too.
     */
    private ShadCommandDTO shadCommand;
    private String probeUri;

    public String getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(String buildCode) {
        this.buildCode = buildCode;
    }

    public String getDeployPackage() {
        return deployPackage;
    }

    public void setDeployPackage(String deployPackage) {
        this.deployPackage = deployPackage;
    }

    public ShadCommandDTO getShadCommand() {
        return shadCommand;
    }

    public void setShadCommand(ShadCommandDTO shadCommand) {
        this.shadCommand = shadCommand;
    }

    public String getProbeUri() {
        return probeUri;
    }

    public void setProbeUri(String probeUri) {
        this.probeUri = probeUri;
    }
}
