package com.welritro.ozone.services;

/**
 * Declares no members or behaviour.
 */
public class LocationReceiver {
} // End class
