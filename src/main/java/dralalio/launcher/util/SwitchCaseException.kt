/*
 * Runtime error for an unexpected case; the enum and integer constructors use the ordinal or
 * number as the label, and null stays null.
 */
package dralalio.launcher.util

class SwitchCaseException(private val caseLabel: String?) : RuntimeException() {
    constructor(e: Enum<*>?) : this(e?.ordinal)
    constructor(int: Int?) : this(int?.let { it.toString() })

    override val message: String
        get() = "switch default type error: case ${caseLabel}"
}
