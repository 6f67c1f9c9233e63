/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package com.dratezo;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dratezo.permission.JPUSH_MESSAGE";
  }
}
