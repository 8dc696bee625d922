/*
 * Groups the constant values a caller puts into the connection Bundle: communication mode names,
 * serial-line settings and the terminal role. Each group is an annotation type kept only in
 * source, so its fields act as plain static constants and leave no annotation at runtime. When
 * such values are placed in the Bundle passed to ECRService.connect, PackageCmd.packConnect copies
 * them unchanged into the JSON request, so the spelling and case of each string matter.
 */
package com.pos.connection.bridge.binder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ECRConstant {

    /**
     * The values are sent as exact strings, so mixed case such as Bluetooth and iBeacon must be
     * kept as written.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        /**
         * wifi mode
         */
        String WIFI = "WIFI";

        /**
         * VSP mode
         */
        String VSP = "VSP";

        /**
         * USB mode
         */
        String USB = "USB";

        /**
         * RS232 serial port devices
         */
        String RS232 = "RS232";

        /**
         * Bluetooth
         */
        String Bluetooth = "Bluetooth";

        /**
         * NFC
         */
        String NFC = "NFC";

        /**
         * iBeacon
         */
        String iBeacon = "iBeacon";
    }

    /**
     * Serial port
     */
    public interface SerialPort {
        /**
         * Baud rate
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Baudrate {
            /**
             * Each value equals the number in its name, so B9600 is 9600 and B0 is zero.
             */
            int B0 = 0;
            int B50 = 50;
            int B75 = 75;
            int B110 = 110;
            int B134 = 134;
            int B150 = 150;
            int B200 = 200;
            int B300 = 300;
            int B600 = 600;
            int B1200 = 1200;
            int B1800 = 1800;
            int B2400 = 2400;
            int B4800 = 4800;
            int B9600 = 9600;
            int B19200 = 19200;
            int B38400 = 38400;
            int B57600 = 57600;
            int B115200 = 115200;
            int B230400 = 230400;
            int B460800 = 460800;
            int B500000 = 500000;
            int B576000 = 576000;
            int B921600 = 921600;
            int B1000000 = 1000000;
            int B1152000 = 1152000;
            int B1500000 = 1500000;
            int B2000000 = 2000000;
            int B2500000 = 2500000;
            int B3000000 = 3000000;
            int B3500000 = 3500000;
            int B4000000 = 4000000;
        }

        /**
         * Data bits
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface DataBits {
            /**
             * These are literal bit counts from 5 to 8.
             */
            int DATABITS_5 = 5;
            int DATABITS_6 = 6;
            int DATABITS_7 = 7;
            int DATABITS_8 = 8;
        }

        /**
         * Parity
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Parity {
            /**
             * Parity travels as an int code, not a letter: none is 0, odd is 1 and even is 2.
             */
            int PARITY_NONE = 0;
            int PARITY_ODD = 1;
            int PARITY_EVEN = 2;
        }

        /**
         * Stop bits
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface StopBits {
            int STOPBITS_1 = 1;
            int STOPBITS_2 = 2;
        }
    }

    /**
     * The role of the terminal
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        /**
         * Master
         */
        String MASTER = "Master";
        /**
         * Slave
         */
        String SLAVE = "Slave";
    }
}
