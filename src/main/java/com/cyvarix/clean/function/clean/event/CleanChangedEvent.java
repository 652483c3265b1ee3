/*
 * Empty event posted on the EventBus when the clean selection changes.
 */
package com.cyvarix.clean.function.clean.event;

public class CleanChangedEvent {
}
