package com.dordaren.board.beastgo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dordaren.board.beastgo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2090800;
  public static final String VERSION_NAME = "2.9.8.0";
}
