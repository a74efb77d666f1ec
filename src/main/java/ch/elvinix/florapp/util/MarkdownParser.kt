/*
 * Turns a small Markdown subset into block and inline elements. parse first runs gatherBlocks, a
 * line-by-line state machine that builds mutable Block paragraphs and lists. It then copies them
 * into immutable BlockElement values and splits each text into plain, bold, italic, bold-italic
 * and link runs. Each gap flag records whether a blank line follows a block or item.
 */
package ch.elvinix.florapp.util

class MarkdownParser(
	private val hardLineBreaks: Boolean,
) {
	/**
	 * Group 1 is the marker, a hyphen or en dash, with its surrounding whitespace; no space is
	 * needed after it, so "-a" and "  – a" both start items.
	 */
	private val listItemPrefix: Regex = Regex("^(\\s*[-–]\\s*).*")

	fun parse(markdown: String): List<BlockElement> {
		return gatherBlocks(markdown)
			.createElements()
	}

	/**
	 * gatherBlocks only adds paragraphs and lists at top level, so mapNotNull drops the null
	 * branch for a ListItem.
	 */
	private fun List<Block>.createElements(): List<BlockElement> {
		return this.mapNotNull { block ->
			when (block) {
				is Block.Paragraph -> {
					BlockElement.Paragraph(
						content = block.content.createInlineElements(),
						gap = block.gap
					)
				}

				is Block.List -> {
					BlockElement.UnorderedList(
						items = block.items.map { item ->
							ListItem(
								content = item.content.createInlineElements(),
								gap = item.gap
							)
						},
						gap = block.gap
					)
				}

				else -> null
			}
		}
	}

	/**
	 * Repeatedly takes the earliest pattern match. A match at position 0 becomes its element;
	 * otherwise the text before the next match becomes PlainText. For "a **b** c" this gives
	 * PlainText("a "), Bold("b"), PlainText(" c").
	 */
	private fun String.createInlineElements(): List<InlineElement> {
		var remaining = this
		val parts = mutableListOf<InlineElement>()

		// Patterns order matters: check bold combinations first
		val patterns: List<Pair<Regex, (List<String>) -> InlineElement>> =
			listOf(
				Regex("\\*\\*\\*(.+?)\\*\\*\\*", RegexOption.DOT_MATCHES_ALL) to { m ->
					InlineElement.BoldItalic(
						m[0]
					)
				},
				Regex("\\*\\*(.+?)\\*\\*", RegexOption.DOT_MATCHES_ALL) to { m -> InlineElement.Bold(m[0]) },
				Regex("\\*(.+?)\\*", RegexOption.DOT_MATCHES_ALL) to { m -> InlineElement.Italic(m[0]) },
				Regex("\\[(.+?)]\\((.+?)\\)", RegexOption.DOT_MATCHES_ALL) to { m ->
					InlineElement.Link(
					m[0],
					m[1]
				)
				},
			)

		while (remaining.isNotEmpty()) {
			// Look for the earliest match among all patterns
			var earliestMatchIndex = -1
			var matchResult: MatchResult? = null
			var matchBuilder: ((List<String>) -> InlineElement)? = null

			for ((regex, builder) in patterns) {
				val m = regex.find(remaining)
				// Strict < keeps the earlier pattern on a tie, so at the start of "**b**" bold
				// wins over italic, which would match "**b*".
				if (m != null && (matchResult == null || m.range.first < matchResult.range.first)) {
					matchResult = m
					matchBuilder = builder
					earliestMatchIndex = m.range.first
				}
			}

			if (matchResult != null && earliestMatchIndex == 0) {
				// Matched pattern at start of remaining text
				val groups = matchResult.groupValues.drop(1) // skip whole match group
				// Groups exclude the whole match, so Link takes its text from the first group and
				// its URL from the second.
				val element = matchBuilder!!(groups)
				parts.add(element)
				remaining =
					remaining.substring(
						matchResult.range.last + 1
					) // cut the matched part, continue with rest
			} else {
				// No more matches or next match is not at the start, add plain text until next match or end
				val nextIndices = mutableListOf<Int>()
				for ((regex, _) in patterns) {
					regex
						.find(remaining)
						?.let { nextIndices.add(it.range.first) }
				}
				val nextMatchStart = nextIndices.minOrNull() ?: remaining.length

				val plainText = remaining.substring(0, nextMatchStart)
				parts.add(InlineElement.PlainText(plainText))
				remaining = remaining.substring(nextMatchStart)
			}
		}

		return parts
	}

	/**
	 * Blocks join the result as soon as they start and are then completed through the
	 * current-block references. currentUnorderedList and currentListItem are set and cleared
	 * together.
	 */
	private fun gatherBlocks(text: String): List<Block> {
		val lines = text.lines()
		val blocks = mutableListOf<Block>()

		var currentParagraph: Block.Paragraph? = null
		var currentUnorderedList: Block.List? = null
		var currentListItem: Block.ListItem? = null

		for (i in lines.indices) {
			val line = lines[i]
			val nextLine = lines.getOrNull(i + 1)
			val nextLineIsBlank = nextLine?.isBlank() ?: false

			// A blank line closes the paragraph but keeps the list open, so items separated by
			// blank lines stay in one list.
			if (line.isBlank()) {
				currentParagraph?.let { it.content = it.content.trimEnd() }
				currentParagraph = null
				continue
			}

			val match = listItemPrefix.find(line)

			when {
				match != null -> {
					val prefix = match.groupValues[1]
					val content = line.substring(prefix.length)

					val newListItem = Block.ListItem(content = trimLine(content), gap = nextLineIsBlank)

					if (currentUnorderedList != null && currentListItem != null) {
						// Continue the last list
						currentListItem.content = currentListItem.content.trimEnd()
						currentUnorderedList.items.add(newListItem)
						currentUnorderedList.gap = nextLineIsBlank
					} else {
						// Create a new list
						currentUnorderedList = Block.List(
							items = mutableListOf(newListItem),
							gap = nextLineIsBlank
						)
						currentParagraph?.let { it.content = it.content.trimEnd() }
						currentParagraph = null
						// The paragraph is closed here, so a list line directly after paragraph
						// text starts a list instead of extending the paragraph.
						blocks.add(currentUnorderedList)
					}
					currentListItem = newListItem
				}

				// An indented line without a marker continues the current item; with no open list
				// it falls through to a paragraph.
				line.startsWith(" ") && currentUnorderedList != null && currentListItem != null -> {
					// Continue current list item
					currentUnorderedList.gap = nextLineIsBlank

					currentListItem.content =
						appendLine(currentListItem.content, trimLine(line))
					currentListItem.gap = nextLineIsBlank
				}

				else -> {
					if (currentParagraph != null) {
						// continue paragraph
						currentParagraph.content = appendLine(currentParagraph.content, trimLine(line))
						currentParagraph.gap = nextLineIsBlank
					} else {
						// new paragraph
						currentParagraph =
							Block.Paragraph(content = trimLine(line), gap = nextLineIsBlank)
						// A paragraph ends the list, and its last item loses its gap because the
						// paragraph follows it directly.
						currentListItem?.let {
							it.content = it.content.trimEnd()
							it.gap = false
						}
						currentListItem = null

						blocks.add(currentParagraph)
						currentUnorderedList = null
					}
				}
			}
		}

		// Nothing follows the last block, so its gap is cleared and the trailing newline from
		// trimLine is removed.
		if (currentParagraph != null) {
			currentParagraph.content = currentParagraph.content.trimEnd()
			currentParagraph.gap = false
		} else if (currentUnorderedList != null && currentListItem != null) {
			currentUnorderedList.gap = false
			currentListItem.gap = false
			currentListItem.content = currentListItem.content.trimEnd()
		}

		return blocks
	}

	private fun trimLine(line: String): String {
		// "foo  " becomes "foo\n"; with hardLineBreaks every line gets the newline.
		return line.trim() + if (line.endsWith("  ") || hardLineBreaks) "\n" else ""
	}

	/**
	 * Lines are joined with a space unless the previous one ends in a hard break: "a" then "b"
	 * gives "a b", while "a\n" then "b" gives "a\nb".
	 */
	private fun appendLine(
		content: String,
		line: String,
	) = when {
		content.isEmpty() -> line
		content.endsWith("\n") -> content + line
		else -> "$content $line"
	}

	/**
	 * The fields are mutable because gatherBlocks edits these blocks in place while it reads
	 * further lines.
	 */
	private sealed class Block {
		data class Paragraph(
			var content: String,
			var gap: Boolean,
		) : Block()

		data class List(
			var items: MutableList<ListItem>,
			var gap: Boolean,
		) : Block()

		data class ListItem(
			var content: String,
			var gap: Boolean,
		) : Block()
	}

	sealed class BlockElement {
		data class Paragraph(
			val content: List<InlineElement>,
			val gap: Boolean,
		) : BlockElement()

		data class UnorderedList(
			val items: List<ListItem>,
			val gap: Boolean,
		) : BlockElement()
	}

	data class ListItem(
		val content: List<InlineElement>,
		val gap: Boolean,
	)

	sealed class InlineElement {
		data class PlainText(
			val content: String,
		) : InlineElement()

		data class Bold(
			val content: String,
		) : InlineElement()

		data class Italic(
			val content: String,
		) : InlineElement()

		data class BoldItalic(
			val content: String,
		) : InlineElement()

		data class Link(
			val text: String,
			val url: String,
		) : InlineElement()
	}
}
