package com.privonor.gameguide.pao;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
