/*
 * Lazily splits the input of a DelimitedRanges into the pieces between the matches its nextMatch
 * function finds, one lookahead item at a time. hasNext and next compute a piece only while the
 * state is unknown, so repeated hasNext calls do not advance. A positive limit caps the number of
 * pieces, and the last piece runs from the last match end to the input's last index.
 */
package unnamed

class MatchRangeIterator(val sequence: DelimitedRanges) : Iterator<IntRange3> {
    var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
    var nextItem: IntRange3? = null
    var currentStartIndex: Int = ResourceUtils2.coerceInInt(0, 0, sequence.input.length)

    var nextSearchIndex: Int = currentStartIndex

    // Number of ranges produced so far, checked against the limit.
    var counter = 0

    private fun calculateNext() {
        // A negative search index marks that the final piece has already been produced.
        if (nextSearchIndex < 0) {
            nextState = 0
            nextItem = null
            return
        }

        // counter grows only when limit > 0; with limit 2, the first call searches (counter 1) and
        // the second returns the remainder (counter 2), giving at most two pieces.
        if ((sequence.limit > 0 && ++counter >= sequence.limit) || nextSearchIndex > sequence.input.length) {
            nextItem = IntRange3(currentStartIndex, StringUtils.getLastIndex(sequence.input), 1)
            nextSearchIndex = -1
        } else {
            val match = sequence.nextMatch.invoke(sequence.input, nextSearchIndex)
            if (match == null) {
                nextItem = IntRange3(currentStartIndex, StringUtils.getLastIndex(sequence.input), 1)
                nextSearchIndex = -1
            } else {
                val (index, length) = match
                // The piece before the match ends where the match begins, and the next piece
                // starts after the match.
                nextItem = ResourceUtils2.downTo(currentStartIndex, index)
                currentStartIndex = index + length
                // Next search start is moved if the match was empty.
                nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
            }
        }

        nextState = 1
    }

    override fun next(): IntRange3 {
        if (nextState == -1)
            calculateNext()

        if (nextState == 0)
            throw NoSuchElementException()

        val result = nextItem
        nextItem = null
        // Resetting the state to unknown makes the following hasNext or next compute a fresh
        // piece.
        nextState = -1
        return result as IntRange3
    }

    override fun hasNext(): Boolean {
        if (nextState == -1)
            calculateNext()

        return nextState == 1
    }
}
