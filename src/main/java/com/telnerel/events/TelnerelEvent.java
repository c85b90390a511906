package com.telnerel.events;

/*
 * TelnerelEvent
 * 
 * A TelnerelEvent is dispatched to all registered TelnerelEventListener classes
 * whose event name matches.
 * 
 * TelnerelEvent is open-ended with both the onEvent() receiving function and the
 * TelnerelEvent.dispatcher property. The consumer of the event is responsible
 * for casting the TelnerelEvent.dispatcher to the appropriate type,
 * as well as to cast the TelnerelEvent object itself to a sub-class
 * of TelnerelEvent if it includes additional properties.
 */

public class TelnerelEvent {
	
	/**
	 * property eventName
	 * The event name of this event.
	 */
	public String eventName;
	
	/** 
	 * property dispatcher
	 * The object that dispatched this event. If not set, it
	 * will be null, otherwise it will have a reference to the dispatching
	 * object.
	 */
	public Object dispatcher = null;
	
	/**
	 * The name is kept as given. Listener matching compares it case-sensitively against exact
	 * names, "*" or "prefix.*" patterns. dispatcher stays null until dispatchEvent sets it.
	 */
	public TelnerelEvent(String eventName) {
		this.eventName = eventName;
	}
	
}
