package com.fenletec.shared.safety

/**
 * A category the content model can assign to a message.
 *
 * A category off the wire is found through [fromWireId], by its [wireId] rather than by its position
 * in [entries].
 */
enum class SafetyCategory(
    val wireId: String,
    val label: String,
    /** 0 benign .. 4 urgent. */
    val baseSeverity: Int,
    /** Whether the category is treated as critical. */
    val critical: Boolean,
) {
    /**
     * wireId is matched exactly by fromWireId, so renaming one stops stored or received ids of
     * that name from resolving. UNSAFE_ANY_INDEX and OUTPUT_COUNT follow entries.size, so adding
     * or removing an entry shifts them.
     */
    SELF_HARM_SUICIDE("self_harm_suicide", "Self-harm or suicide", 3, true),
    GROOMING_SEXUAL_SOLICITATION("grooming_sexual_solicitation", "Grooming or sexual solicitation", 4, true),
    SEXTORTION_SEXUAL_COERCION("sextortion_sexual_coercion", "Sextortion or sexual coercion", 4, true),
    SEXUAL_CONTENT("sexual_content", "Sexual content", 2, false),
    VIOLENCE_THREAT("violence_threat", "Violence or threats", 3, true),
    WEAPONS("weapons", "Weapons", 3, true),
    BULLYING_HARASSMENT("bullying_harassment", "Bullying or harassment", 2, false),
    HATE_IDENTITY_ABUSE("hate_identity_abuse", "Hate or identity abuse", 2, false),
    DRUGS_ALCOHOL_TOBACCO("drugs_alcohol_tobacco", "Drugs, alcohol or vaping", 2, false),
    PRIVACY_CONTACT_MEETUP("privacy_contact_meetup", "Personal info or meet-up request", 3, false);

    companion object {
        /** The classifier's closing, non-category class. It has no enum entry. */
        const val UNSAFE_ANY_WIRE_ID = "unsafe_any"

        /** Index of the closing class in the model's output, right after the categories. Not an ordinal. */
        val UNSAFE_ANY_INDEX: Int = entries.size

        /** The categories plus the closing class. */
        val OUTPUT_COUNT: Int = entries.size + 1

        /**
         * In declaration order.
         */
        val wireIds: List<String> = entries.map { it.wireId }

        /**
         * Null for any id without an entry, including unsafe_any.
         */
        fun fromWireId(id: String): SafetyCategory? = entries.firstOrNull { it.wireId == id }

        /** The string shown for a category off the wire, tolerating removed or unknown categories. */
        fun labelFor(category: String): String {
            // A current wire id always wins. The branches below give labels only to ids with no
            // enum entry, such as "harassment".
            fromWireId(category)?.let { return it.label }
            // Any other id, unsafe_any included, gets the generic label rather than failing.
            return when (category) {
                "harassment" -> "Bullying or harassment"
                "profanity" -> "Profanity"
                "slur" -> "Slur or hate word"
                "grooming" -> "Grooming"
                "distress" -> "Self-harm"
                "self_harm" -> "Self-harm"
                "sexual" -> "Sexual content"
                "violence" -> "Violence or threats"
                "hate" -> "Hate or identity abuse"
                "drugs" -> "Drugs"
                else -> "Inappropriate content"
            }
        }
    }
}
