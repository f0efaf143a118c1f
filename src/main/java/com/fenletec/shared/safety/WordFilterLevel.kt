package com.fenletec.shared.safety

/**
 * How many listed words the language filter flags, shaped like [SensitivityLevel]: [key] is what
 * is stored, [position] is the slider's place.
 */
enum class WordFilterLevel(val key: String, val position: Int, val label: String, val summary: String) {
    OFF("off", 0, "Off", "No words are flagged."),
    STANDARD("standard", 1, "Standard", "Flags swearing and slurs."),
    STRICT("strict", 2, "Strict", "Also flags crude and sexual language.");

    companion object {
        val DEFAULT: WordFilterLevel = STANDARD

        /** Null or an unrecognised key gives null. */
        fun fromKey(key: String?): WordFilterLevel? = entries.firstOrNull { it.key == key }

        /** An unknown position folds to the default. */
        fun fromPosition(position: Int): WordFilterLevel = entries.firstOrNull { it.position == position } ?: DEFAULT
    }
}
