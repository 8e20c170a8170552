/*
 * Steps through ranges with next and exposes each range's start and end times.
 */
package unnamed;

public interface TimeRangeIterator {
    TlsProtocolUiProvider EMPTY = new TlsProtocolUiProvider(0);

    long getEndTime();

    long getStartTime();

    boolean next();
}
