/*
 * Holds one item and prints it with String.valueOf, so a null item prints as "null".
 */
package com.milelio.component;

public class ItemWrapper {
  public final Object item;

  public ItemWrapper(ImageOutputType imageOutputType, Object item) {
    this.item = item;
  }

  @Override
  public String toString() {
    return String.valueOf(item);
  }
}
