/*
 * A Gson TypeToken subclass that captures the List<Map> generic type for deserializing JSON
 * arrays.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.imageuploader.ImageUpLoader;

import java.util.List;
import java.util.Map;

public class MapListTypeToken extends TypeToken<List<Map>> {
  public MapListTypeToken(ImageUpLoader imageUpLoader) {
    super();
  }
}
