package com.telnerel.events;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * EventListenerList
 * 
 * A class that wraps an ArrayList of EventListenerInstance objects, which
 * associates registered TelnerelEventListener classes to specific event names.
 * 
 * It encapsulates all logic for adding and removing TelnerelEventListener
 * classes to the list, as well as dispatching TelnerelEvent classes to all
 * registered TelnerelEventListener classes.
 */
public class EventListenerList {
	protected static final String TAG = "EventListenerList";
	
	/** private instance list of event listeners */
	private ArrayList<EventListenerInstance> LIST = new ArrayList<EventListenerInstance>();
	
	/**
	 * method add
	 * 
	 * Add an TelnerelEventListener to the list of event listeners, unless the
	 * same listener is already registered for the same event name.
	 * 
	 * @param eventName String Should be the name of the event you wish to listen for, or "*" to listen for all events.
	 * @param listener TelnerelEventListener The event listener to add to the list
	 */
	public void add(String eventName, TelnerelEventListener listener) {
		// Names are compared lower-cased only for the duplicate check and in remove. The instance
		// stores the name as passed, and dispatch matches against that stored form.
		String EN = eventName.toLowerCase();
		for(EventListenerInstance ELI : LIST) {
			if (ELI.listener.equals(listener) && ELI.eventName.toLowerCase().equals(EN)) return;
		}
		EventListenerInstance ELI = new EventListenerInstance(eventName, listener);
		LIST.add( ELI );
	}
	
	/**
	 * method remove
	 * 
	 * Remove an TelnerelEventListener object from the list of TelnerelEventListener
	 * instances.
	 * 
	 * @param eventName String The event name the listener was registered for
	 * @param listener TelnerelEventListener The TelnerelEventListener to remove
	 */
	public void remove(String eventName, TelnerelEventListener listener) {
		String EN = eventName.toLowerCase();
		Iterator<EventListenerInstance> it = LIST.iterator();
		while (it.hasNext()) {
			EventListenerInstance ELI = it.next();
			if (ELI.listener.equals(listener) && ELI.eventName.toLowerCase().equals(EN)) {
				 // Iterator.remove deletes during traversal without a
				 // ConcurrentModificationException, and every matching entry is removed.
				 it.remove();
			}
		}
	}
	
	
	/**
	 * method dispatchEvent
	 * 
	 * Broadcast an TelnerelEvent object to all TelnerelEventListener classes in the
	 * list whose event name matches. Typically, you will need to cast
	 * TelnerelEvent.dispatcher to the type of the dispatching object.
	 * 
	 * @param dispatcher Object The dispatching object
	 * @param event TelnerelEvent The event to broadcast
	 */
	public void dispatchEvent(Object dispatcher, TelnerelEvent event) {
		// This overwrites any dispatcher already on the event. Listeners run in registration
		// order. The event goes to the listeners registered when it was dispatched, so one may add
		// or remove a registration during onEvent.
		event.dispatcher = dispatcher;
		for(EventListenerInstance ELI : new ArrayList<EventListenerInstance>(LIST)) {
			if (eventNameMatches(event.eventName, ELI.eventName)) {
				ELI.listener.onEvent(event);
			}
		}
	}
	
	// Matches exact names, "*" for all events, and "prefix.*" wildcards.
	private boolean eventNameMatches(String currentEvent, String eventName) {
		if (!eventName.equals(currentEvent) && !eventName.equals("*")) {
			if (eventName.endsWith(".*")) {
				// The prefix keeps the dot, so "news.*" matches "news.item" but not "news" or
				// "newsfeed".
				if (!currentEvent.startsWith(eventName.substring(0, eventName.length()-1))) {
					return false;
				} else {
					return true;
				}
			}	
			return false;
		}
		return true;
	}
	
}
