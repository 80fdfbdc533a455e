// Stand-in for the m4b maps library (com.google.android.m4b.maps, outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.google.android.m4b.maps.remote;

/**
 * Listener for camera changes.
 */
public interface ICameraListener {
}
