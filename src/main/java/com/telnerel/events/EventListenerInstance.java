/*
 * Pairs one listener with the event name it was registered under, kept exactly as passed.
 */
package com.telnerel.events;

public class EventListenerInstance {
	public String eventName = "";
	public TelnerelEventListener listener;
	
	public EventListenerInstance(String eventName, TelnerelEventListener listener) {
		this.eventName = eventName;
		this.listener = listener;
	}
}
