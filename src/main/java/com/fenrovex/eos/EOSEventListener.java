package com.fenrovex.eos;

/**
 * Receives the events of the types it is registered for with EOSEventBroadcaster.
 */
public interface EOSEventListener {
	void handleEvent(EOSEvent.EventType inEventType, Object inIdentifier, EOSEvent inEvent);
}
