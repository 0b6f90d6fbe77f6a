/*
 * Wraps a script code with case-insensitive equality. The empty-code unspecified instance means
 * "no script", and PELocale leaves it out of tags and Java locales.
 */
package com.brivitra.patientengagement.core.locales

class Script(val code: String) {
    constructor(code: ScriptCodes): this(code.code)

    companion object {
        val simplifiedChinese = Script(ScriptCodes.SIMPLIFIEDCHINESE)
        val unspecified = Script("")

        private val LATIN = Script(ScriptCodes.LATIN)
        private val ARABIC = Script(ScriptCodes.ARABIC)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Script)
            return false

        return code.equals(other.code, true)
    }

    override fun hashCode(): Int { return code.hashCode() }
    override fun toString(): String { return "Script(code=$code)" }
}
