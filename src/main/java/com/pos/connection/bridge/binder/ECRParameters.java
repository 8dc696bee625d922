package com.pos.connection.bridge.binder;

/**
 * ECR bundle key
 */
public class ECRParameters {
    /**
     * These keys are copied verbatim into the connect JSON by PackageCmd.packConnect, so renaming
     * one changes the wire format.
     */
    private static final String TAG = "ECRBundleKey";

    /**
     * The role of the terminal
     *
     * @see ECRConstant.Type
     */
    public static final String TYPE = "type";

    /**
     * Communication mode
     *
     * @see ECRConstant.Mode
     */
    public static final String MODE = "mode";

    /**
     * Bluetooth mac address
     */
    public static final String BLUETOOTH_MAC_ADDRESS = "bluetoothMacAddress";

    /**
     * wifi ip address
     */
    public static final String WIFI_ADDRESS = "WIFIAddress";

    /**
     * wifi port
     */
    public static final String WIFI_PORT = "WIFIPort";

    /**
     * baudrate
     */
    public static final String BAUD_RATE = "baudRate";

    /**
     * data bits
     */
    public static final String DATA_BITS = "DataBits";

    /**
     * parity
     */
    public static final String PARITY = "Parity";

    /**
     * stop bits
     */
    public static final String STOP_BITS = "StopBits";
}
