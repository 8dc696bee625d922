/*
 * Connection states (1, 2, -1) and negative error codes for the ECR connection and data sending.
 */
package com.sunmi.android.elephant.ecr;

public interface Constants {

    int DISCONNECT = 1;
    int CONNECTED = 2;
    int CONNECT_ING = -1;
    int ERROR_CONNECT_ECR_SERVER_TIMEOUT = -96;
    int ERROR_CONNECT_HELPER_SERVER_TIMEOUT = -98;
    int ERROR_CONNECT_ECR_SERVER_FAIL = -95;
    int ERROR_CONNECT_HELPER_SERVER_DISCONNECT = -97;
    int ERROR_ECR_SERVER_SEND_DATA_FAIL = -94;
    int ERROR_ECR_SERVER_SET_RECEIVE_FAIL = -95;
}
