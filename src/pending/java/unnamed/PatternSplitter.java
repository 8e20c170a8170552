/*
 * Holds two shared splitters built from single-character matchers for ':' and '*', plus mutable
 * index, items and count starting empty.
 */
package unnamed;

import java.util.ArrayList;

public final class PatternSplitter {

    public static final ResolvedEventRef colonSplitter = new ResolvedEventRef(new ProcessListener(new CharIsMatcher(':'), 9));
    public static final ResolvedEventRef starSplitter = new ResolvedEventRef(new ProcessListener(new CharIsMatcher('*'), 9));
    public int index;
    public final ArrayList<Object> items = new ArrayList<>();
    public int count = 0;
}
