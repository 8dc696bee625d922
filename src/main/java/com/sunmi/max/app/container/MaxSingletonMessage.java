/*
 * Callbacks that the controller invokes on its host activity.
 */
package com.sunmi.max.app.container;

public interface MaxSingletonMessage {

    void disableSplash();

    void finish();

    void showStorageLowTips(String messages, String title, String btnText);

}
