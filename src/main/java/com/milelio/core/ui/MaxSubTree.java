/*
 * Lets an implementer report how many children its subtree holds.
 */
package com.milelio.core.ui;

public interface MaxSubTree {

    int childCount();
}
