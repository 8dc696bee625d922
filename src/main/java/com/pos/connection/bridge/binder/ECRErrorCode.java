package com.pos.connection.bridge.binder;

import com.pos.hardware.connection.library.R;

/**
 * Codes run from -1001 to -1020 and each must stay unique, because valueOf returns the first
 * match.
 */
public enum ECRErrorCode {

    /**
     * Parameter error
     */
    ERROR_PARAMETER(-1001, R.string.error_parameter),
    /**
     * Other terminals are working
     */
    ERROR_OTHER_CONNECT(-1002, R.string.error_other_connect),
    /**
     * Disconnect
     */
    ERROR_DISCONNECT(-1003, R.string.error_disconnect),
    /**
     * Permission denial
     */
    ERROR_PERMISSION_DENIAL(-1004, R.string.fail_to_permission),
    //bluetooth error code
    /**
     * Bluetooth error code is not supported parameters
     */
    ERROR_BLUETOOTH_PARAMETER_NOT_SUPPORT(-1005, R.string.bluetooth_error_parameter_not_support),
    /**
     * Bluetooth server is not initialized
     */
    ERROR_BLUETOOTH_SERVER_NOT_READY(-1006, R.string.bluetooth_error_server_not_ready),
    //USB error code
    /**
     * Cable disconnection
     */
    ERROR_CABLE_DISCONNECTION(-1007, R.string.cable_disconnection),
    /**
     * Devices not found
     */
    ERROR_NOT_FOUND_DEVICES(-1008, R.string.devices_not_found),
    /**
     * Driver not found
     */
    ERROR_NOT_DRIVER(-1009, R.string.not_driver),
    /**
     * Devices does not have port
     */
    ERROR_DEVICES_NOT_PORT(-1010, R.string.devices_not_port),
    /**
     * Request to permission
     */
    ERROR_REQUEST_PERMISSION(-1011, R.string.request_permission),
    /**
     * Accessory not found
     */
    ERROR_ACCESSORY_NOT_FOUND(-1012, R.string.accessory_not_found),
    /**
     * Failure to open devices
     */
    ERROR_OPEN_DEVICES(-1013, R.string.open_devices_fail),
    //VSP mode
    /**
     * Virtual Serial Port mode is not supported
     */
    ERROR_VSP_NOT_SUPPORT(-1014, R.string.vsp_not_support),
    //WiFi
    /**
     * Wifi already init
     */
    ERROR_WIFI_ALREADY_INIT(-1015, R.string.wifi_error_already_init),
    //Beacon
    /**
     * Beacon send data too large
     */
    ERROR_BEACON_SEND_DATA_TOO_LARGE(-1016, R.string.beacon_error_send_data_too_large),
    /**
     * Error send data
     */
    ERROR_SEND_DATA(-1017,R.string.error_send_data),
    /**
     * No route to host
     * Attempt to Connect Failed: No route to host
     */
    ERROR_NO_ROUTER_TO_HOST(-1018,R.string.no_router_to_host),

    /**
     * Not find ecr service
     */
    ERROR_NO_ECR_SERVICES(-1019,R.string.no_ecr_services),

    /**
     * Low version ecr service
     */
    ERROR_LOW_ECR_SERVICES_VERSION(-1020,R.string.low_ecr_services_version),
    /**
     * Unknown error
     */
    UNKNOWN(Integer.MIN_VALUE, R.string.error_unknown);

    public final int code;
    public final String message;

    /**
     * The message is resolved once at class load; it will not follow a later locale change.
     */
    ECRErrorCode(int code, int resId) {
        this.code = code;
        this.message = getString(resId);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Linear lookup; any code not listed, including positive ones, maps to UNKNOWN rather than
     * null.
     */
    public static ECRErrorCode valueOf(int code) {
        for (ECRErrorCode value : values()) {
            if ((value.code == code)) {
                return value;
            }
        }
        return UNKNOWN;
    }

    /**
     * Throws if AppContext has no context, which makes the whole enum fail to initialize;
     * ECRServiceKernel.bindService sets it first.
     */
    private String getString(int resId) {
        if ((AppContext.getInstance().getContext() != null)) {
            return AppContext.getInstance().getContext().getString(resId);
        }
        throw new RuntimeException("not init");
    }
}
