package ch.elvinix.florapp.data.database

/**
 * A named SQL parameter. Database.expandParams writes its value into the SQL text in place of
 * ":name".
 */
class Param(val name: String, val value: Any?)
