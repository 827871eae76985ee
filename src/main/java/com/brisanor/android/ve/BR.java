/*
 * Integer ids for bindable variables and properties. Binding classes compare these in setVariable
 * and in change callbacks, and 0 (_all) means every property changed.
 */
package com.brisanor.android.ve;

public class BR {
  public static final int _all = 0;

  public static final int footerAvailable = 1;

  public static final int galleryAvailable = 2;

  public static final int info = 3;

  public static final int item = 4;

  public static final int itemViewModel = 5;

  public static final int items = 6;

  public static final int registerAvailable = 7;

  public static final int registerButtonText = 8;

  public static final int viewModel = 9;

  public static final int viewer = 10;
}
