/*
 * Turns arbitrary strings into camel-case identifiers: parts split on non-alphanumerics and
 * underscores are joined, with only the first part left uncapitalized.
 */
package unnamed

/**
 * Any character outside ASCII letters and digits acts as a separator; adjacent separators yield
 * empty parts, which add nothing.
 */
private val javaCharRegex = "[^a-zA-Z0-9]".toRegex()

// Drops characters that are not valid in a Java identifier and camel-cases the remaining parts.
fun String.stripNonJava() = javaCharRegex.split(this).map { it.trim() }.joinToCamelCaseAsVar()

private fun String.toCamelCase(): String {
    val fields = split("_")

    return if (fields.isEmpty()) {
        ""
    } else if (fields.size == 1) {
        // Uppercases only the first character, so "fooBar" becomes "FooBar".
        fields[0].capitalize()
    } else {
        fields.joinToCamelCase()
    }
}

private fun String.toCamelCaseAsVar(): String {
    val fields = split("_")
    return if (fields.isEmpty()) {
        ""
    } else if (fields.size == 1) {
        fields[0]
    } else {
        fields.joinToCamelCaseAsVar()
    }
}

private fun List<String>.joinToCamelCase(): String {
    return when (this.size) {
        0 -> throw IllegalArgumentException("invalid section size, cannot be zero")
        1 -> this[0].toCamelCase()
        else -> this.map { it.toCamelCase() }.joinToString("")
    }
}

private fun List<String>.joinToCamelCaseAsVar() : String {
    return when (this.size) {
        0 -> throw IllegalArgumentException("invalid section size, cannot be zero")
        1 -> this[0].toCamelCaseAsVar()
        else -> this[0].toCamelCaseAsVar() + this.drop(1).joinToCamelCase()
    }
}
