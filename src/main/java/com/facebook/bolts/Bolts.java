package com.facebook.bolts;

/**
 * Common functionality shared across different parts of bolts.
 */
public final class Bolts {
  /**
   * Compile-time constant, so any code that reads it gets this value inlined when built.
   */
  public static final String VERSION = "1.1.3-SNAPSHOT";
}
