/*
 * Common observable base for view-model items, adding nothing to BaseObservable.
 */
package com.brisanor.android.ve.models;

import androidx.databinding.BaseObservable;

public class AbstractItem extends BaseObservable {
}
