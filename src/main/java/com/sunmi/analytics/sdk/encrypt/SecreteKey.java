package com.sunmi.analytics.sdk.encrypt;

/**
 * The report encryption key that the remote config may carry under "mSecretKey". The tree only
 * parses and hands it on (RemoteConfigRsp.getSecretKey); nothing reads its fields, so it declares
 * none.
 */
public class SecreteKey {
}
