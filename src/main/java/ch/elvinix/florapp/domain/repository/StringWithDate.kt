/*
 * Pairs a string with a date; only str is readable outside the class.
 */
package ch.elvinix.florapp.domain.repository

import java.util.Date

class StringWithDate(val str : String, private val date : Date)
