package com.zalnevo.sandra.services;

/**
 * Service of the tours' synchronisation numbers; it declares nothing yet.
 */
public interface ServiceSynchNumber {
}
