/*
 * Walks a CharSequence line by line without copying it up front, treating \n, \r and \r\n each as
 * one break. hasNext scans to the next break and caches the line end and the break length. next
 * returns that line and moves past the break. Text after a final break, even empty text, counts as
 * a last line, so "a\n" gives "a" then "".
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator<String>, KMappedMarker {
    public final CharSequence string;
    // 0: next line not computed yet, 1: next line ready, 2: no more lines
    public int state;
    /**
     * Start of the next line to return.
     */
    public int currentIndex;
    /**
     * Exclusive end of the line cached by hasNext.
     */
    public int nextIndex;
    // Length of the line break after the current line, -1 once the end is reached
    public int delimiterLength;

    public LineIterator(CharSequence string) {
        this.string = string;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int state = this.state;
        if (state != 0) {
            return state == 1;
        }
        int delimiterLength = this.delimiterLength;
        // The break length stays 2 only for \r\n. A lone \n or \r sets 1, and reaching the end
        // sets -1.
        int newDelimiterLength = 2;
        if (delimiterLength < 0) {
            this.state = 2;
            return false;
        }
        CharSequence charSequence = this.string;
        // A line without a break ends at the text's length.
        int end = charSequence.length();
        int index = this.currentIndex;
        int length = charSequence.length();
        while (true) {
            if (index >= length) {
                newDelimiterLength = -1;
                break;
            }
            char charAt = charSequence.charAt(index);
            if (charAt != '\n' && charAt != '\r') {
                index++;
            } else {
                // "\r\n" counts as one line break of length 2
                if (charAt != '\r' || index + 1 >= charSequence.length() || charSequence.charAt(index + 1) != '\n') {
                    newDelimiterLength = 1;
                }
                end = index;
                break;
            }
        }
        this.state = 1;
        this.delimiterLength = newDelimiterLength;
        this.nextIndex = end;
        return true;
    }

    @Override // java.util.Iterator
    public final String next() {
        if (hasNext()) {
            // Resetting to 0 makes the following hasNext scan for a fresh line.
            this.state = 0;
            int end = this.nextIndex;
            int start = this.currentIndex;
            // Example: in "x\r\ny" the first line ends at 1 with a break of 2, so scanning resumes
            // at 3 and gives "y". After the last line, the -1 length stops any further lines.
            this.currentIndex = this.delimiterLength + end;
            return this.string.subSequence(start, end).toString();
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
