package com.cyvarix.core.duplicate.result;

/**
 * Posted when the duplicate-photo scan has finished; carries no data.
 */
public class ScanFinishedEvent {
}
