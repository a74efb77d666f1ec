/*
 * Abstract base type for every event that the EventBus passes to its listeners.
 */
package ch.elvinix.florapp.domain.event

abstract class Event
