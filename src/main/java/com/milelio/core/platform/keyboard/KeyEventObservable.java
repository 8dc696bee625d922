/*
 * Lets a component attach a physical keyboard observer and detach it again.
 */
package com.milelio.core.platform.keyboard;

/**
 * 物理键盘事件监听
 */
public interface KeyEventObservable {
    void addKeyEventObserver(KeyEventObserver observer);

    void removeKeyEventObserver();
}
