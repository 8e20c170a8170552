/*
 * Iterates either a generator sequence, starting from a SeedSupplier's seed and applying
 * nextFunction until it returns null, or a window of another sequence that skips offset items and
 * ends at position length. Each kind reuses index and nextValue: the generator keeps a state flag
 * and the pending item, the window a count of consumed source items and the source iterator.
 */
package unnamed

// kind 0 walks a generator sequence, kind 1 a sub-range of another sequence.
class SequenceIterator private constructor(
    private val kind: Int,
    private val sequence: TreeNode,
    private var index: Int,
    private var nextValue: Any?,
) : Iterator<Any?> {

    constructor(sequence: GeneratorSource) : this(0, sequence, -2, null)

    constructor(sequence: SubList) : this(1, sequence, 0, sequence.source.iterator())

    // index: -2 before the first item, -1 when the next item is still to be computed, 0 at the end, 1 when ready
    private fun computeNext() {
        val p = sequence as GeneratorSource
        this.nextValue = if (index == -2) {
            (p.initialValue as SeedSupplier).seed
        } else {
            val prev = nextValue
            // The !! holds because index reaches -1 only after next() returned a non-null item, so
            // prev is never null here.
            p.nextFunction.invoke(prev!!)
        }
        index = if (nextValue == null) 0 else 1
    }

    override fun hasNext(): Boolean = when (kind) {
        0 -> {
            if (index < 0) {
                computeNext()
            }
            index == 1
        }
        else -> {
            val p = sequence as SubList
            val iter = nextValue as Iterator<*>
            while (index < p.offset && iter.hasNext()) {
                iter.next()
                index++
            }
            index < p.length && iter.hasNext()
        }
    }

    override fun next(): Any? = when (kind) {
        0 -> {
            if (index < 0) {
                computeNext()
            }
            if (index == 0) {
                throw NoSuchElementException()
            } else {
                val value = nextValue
                index = -1
                value
            }
        }
        else -> {
            val p = sequence as SubList
            val iter = nextValue as Iterator<*>
            while (index < p.offset && iter.hasNext()) {
                iter.next()
                index++
            }
            // index counts all consumed source items, skipped ones included, so length is an end
            // position: offset 2 and length 5 yield source items 2, 3 and 4.
            if (index >= p.length) {
                throw NoSuchElementException()
            } else {
                index++
                iter.next()
            }
        }
    }
}
