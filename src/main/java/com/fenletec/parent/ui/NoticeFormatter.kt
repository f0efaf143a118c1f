package com.fenletec.parent.ui

/**
 * Renders notice markdown as plain text, and cuts a notice down to its public part.
 */
object NoticeFormatter {

    /** Marks where the public part of a notice ends; everything from it on is dropped by [publicPart]. */
    const val NOT_SHOWN_MARKER = "<!-- NOT-SHOWN-IN-APP -->"

    fun publicPart(markdown: String): String {
        // Cuts at the first marker only; with no marker the whole text is public.
        val index = markdown.indexOf(NOT_SHOWN_MARKER)
        return if (index >= 0) markdown.substring(0, index) else markdown
    }

    /**
     * Drops the `<!-- ... -->` comments, blanks horizontal rules
     * and code-fence lines, and flattens headings, blockquotes and inline
     * links/code/emphasis, keeping the text and its reading order. Links
     * become `label (url)`.
     */
    fun toPlainText(markdown: String): String {
        // Comments, the marker included, are removed before splitting into lines so multi-line
        // ones vanish; apply publicPart first. Bold is stripped before single asterisks so "**" is
        // not read as two emphases.
        return markdown
            .replace(Regex("<!--.*?-->", RegexOption.DOT_MATCHES_ALL), "")
            .lines()
            .map { raw ->
                when {
                    Regex("^\\s*-{3,}\\s*$").matches(raw) -> "" // horizontal rule
                    Regex("^\\s*`{3,}\\s*[\\w-]*\\s*$").matches(raw) -> "" // code fence
                    else -> {
                        // A heading needs whitespace after the hashes, so "#tag" stays as written.
                        var line = raw.replaceFirst(Regex("^\\s*#{1,6}\\s+(.*)$"), "$1")
                        // Strips one quote level; ">> a" becomes "> a".
                        line = line.replaceFirst(Regex("^\\s*>\\s?(.*)$"), "$1")
                        line.trimEnd()
                    }
                }
            }
            .joinToString("\n")
            .replace(Regex("\\[([^\\]]+)]\\(([^)]+)\\)"), "$1 ($2)")
            .replace(Regex("<(https?://[^>]+)>"), "$1")
            .replace(Regex("`([^`]+)`"), "$1")
            .replace(Regex("\\*\\*(.+?)\\*\\*", RegexOption.DOT_MATCHES_ALL), "$1")
            .replace(Regex("(?<!\\*)\\*(?!\\s)(.+?)\\*(?!\\*)"), "$1")
            .replace(Regex("\n{3,}"), "\n\n")
            .trim()
    }
}
