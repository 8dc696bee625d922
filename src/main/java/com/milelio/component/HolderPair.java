/*
 * Pairs a DrawableCallback with a DrawableHolder in two public final fields that are set once in
 * the constructor.
 */
package com.milelio.component;

public class HolderPair {
    public final DrawableCallback first;
    public final DrawableHolder second;

    public HolderPair(DrawableCallback first, DrawableHolder second) {
        this.first = first;
        this.second = second;
    }
}
