package com.brisanor.android.cmn.interfaces;

/**
 * Marker for the objects an IAbstractEntityProvider creates and caches by class.
 */
public interface IAbstractEntity {
}
