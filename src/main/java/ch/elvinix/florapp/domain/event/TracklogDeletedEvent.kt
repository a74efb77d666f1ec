/*
 * Event that carries the TracklogId of a deleted tracklog.
 */
package ch.elvinix.florapp.domain.event

import ch.elvinix.florapp.domain.model.TracklogId

class TracklogDeletedEvent(val tracklogId: TracklogId) : Event()
