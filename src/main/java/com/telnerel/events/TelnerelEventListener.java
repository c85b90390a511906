package com.telnerel.events;

/*
 * TelnerelEventListener
 * 
 * A TelnerelEvent is broadcast to registered TelnerelEventListener classes.
 * Sub-classes override onEvent() to handle the events they were
 * registered for.
 */
public class TelnerelEventListener {

	/**
	 * method onEvent
	 * 
	 * The primary event receiver function that is called when this
	 * TelnerelEventListener receives an event.
	 * 
	 * @param event TelnerelEvent The receiving TelnerelEvent
	 */
	public void onEvent(TelnerelEvent event) {
		// The default does nothing, so a listener registered without overriding onEvent ignores
		// every event.
		return;
	}
	
}
