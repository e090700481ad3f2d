/*
 * Keeps one shared configurator and reuses it only for the same Dictionary instance. It picks
 * AdvancedConfigurator when Configuration declares SCREENLAYOUT_SIZE_MASK, otherwise
 * DefaultConfigurator.
 */
package com.alrono.dictionary.thfree;

import android.content.res.Configuration;

public class ConfiguratorFactory {
  private static Configurator config;

  public static Configurator getConfigurator(Dictionary dict) {
    if (config != null && config.getDictionary() == dict)
      return config;
    try {
      Configuration.class.getDeclaredField("SCREENLAYOUT_SIZE_MASK");
      config = new AdvancedConfigurator(dict);

      return config;
    } catch (NoSuchFieldException e) {
    config = new DefaultConfigurator(dict);
    return config;
  }
}

}
