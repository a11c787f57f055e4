package com.ixnozo.application;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
