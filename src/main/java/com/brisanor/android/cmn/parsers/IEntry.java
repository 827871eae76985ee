package com.brisanor.android.cmn.parsers;

/**
 * Marker for every object the publication parser builds: the publication, its pages, categories,
 * topics and page elements.
 */
public interface IEntry {
}
