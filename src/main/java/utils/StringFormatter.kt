package utils

/** Puts [arg] into the placeholder of [template]. */
object StringFormatter {
    fun format(template: String, arg: String): String = String.format(template, arg)
}
