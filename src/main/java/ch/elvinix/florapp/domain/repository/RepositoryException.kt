/*
 * Defines an unchecked exception for repository errors that carries only a message.
 */
package ch.elvinix.florapp.domain.repository

class RepositoryException(message: String) : RuntimeException(message)
