package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

/**
 * Stand-in for what the printer SDK's styles share: alignment, size and position in dots.
 */
@SuppressWarnings("unchecked")
public abstract class Style<T extends Style<T>> {
    public Align align = Align.LEFT;
    public int width;
    public int height;
    public int posX;
    public int posY;

    public T setAlign(Align align) {
        this.align = align;
        return (T) this;
    }

    public T setWidth(int width) {
        this.width = width;
        return (T) this;
    }

    public T setHeight(int height) {
        this.height = height;
        return (T) this;
    }

    public T setPosX(int posX) {
        this.posX = posX;
        return (T) this;
    }

    public T setPosY(int posY) {
        this.posY = posY;
        return (T) this;
    }
}
