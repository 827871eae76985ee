/*
 * Declares an empty public class with no fields or methods.
 */
package com.brisanor.android.ve;

public class DataBindingTriggerClass {
}
