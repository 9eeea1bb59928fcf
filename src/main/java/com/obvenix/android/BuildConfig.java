package com.obvenix.android;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
