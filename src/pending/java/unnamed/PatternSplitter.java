package unnamed;

import java.util.ArrayList;

public final class PatternSplitter {

    /**
     * Shared static splitters on ':' and '*', each built with the same argument 9.
     */
    public static final EventSink colonSplitter = new EventSink(new ProcessListener(new CharIsMatcher(':'), 9));
    public static final EventSink starSplitter = new EventSink(new ProcessListener(new CharIsMatcher('*'), 9));
    public int index;
    public final ArrayList<Object> items = new ArrayList<>();
    public int count = 0;
}
