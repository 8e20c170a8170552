package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.SystemClock;

import com.taptap.game.launcher.bean.FullPackResponse;
import com.taptap.game.launcher.mode.InstantGameDebugLaunchMode;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Two-argument function whose behaviour depends on kind; the runtime type of target must match the
 * kind, or a ClassCastException follows.
 */
public final class DispatchFunction2 implements Function2 {

    public final int kind;
    public final Object target;

    public DispatchFunction2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // Kind 0 forwards the two Long arguments as download progress.
                return InstantGameDebugLaunchMode.updateDownloadProgress((LaunchArgs) this.target, (Long) first, (Long) second);

            case 1: {
                IFullPackService service = (IFullPackService) this.target;
                FullPackResponse response = (FullPackResponse) first;
                Function1 onConfirm = (Function1) second;

                Intrinsics.checkNotNullParameter(response, "fullPackResponse");
                Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");
                // Kind 1 wraps onConfirm in a PreloadConfirmStub before handing it on.
                service.onFullPackResult(response, new PreloadConfirmStub(onConfirm));

                return Unit.INSTANCE;
            }

            case 2: {
                GameLaunchManager2 manager = (GameLaunchManager2) this.target;

                GameEventKind eventKind = (GameEventKind) first;
                // Unboxing throws NullPointerException if second is null.
                long epochId = (Long) second;

                Intrinsics.checkNotNullParameter(eventKind, "kind");
                // Events are dropped after destroy; the timestamp comes from the monotonic
                // elapsedRealtime at firing time.
                if (!manager.destroyed) {
                    manager.dispatchEvent(new TimerFiredEvent(eventKind, epochId, SystemClock.elapsedRealtime()));
                }

                return Unit.INSTANCE;
            }

            case 3: {
                AdListenerHolder holder = (AdListenerHolder) this.target;
                // The code may be null; only the message is checked.
                Integer codeResult = (Integer) first;
                String message = (String) second;

                Intrinsics.checkNotNullParameter(message, "message");

                // Loading is cleared and the result stored before the listener runs, so a listener
                // that reads the holder sees the final state.
                holder.loading = false;
                holder.scope = new kotlin.Pair(codeResult, message);

                Function2 listener = holder.errorCallback;
                if (listener != null) {
                    listener.invoke(codeResult, message);
                }

                return Unit.INSTANCE;
            }

            case 4: {
                char[] chars = (char[]) this.target;
                CharSequence sequence = (CharSequence) first;
                int startIndex = (Integer) second;

                Intrinsics.checkNotNullParameter(sequence, "$this$DelimitedRangesSequence");

                // Kind 4 finds the first of the chars at or after startIndex and returns (index,
                // 1), or null when none matches.
                int index = StringUtils.indexOfAny(sequence, chars, startIndex, false);
                return index < 0 ? null : new AdScope(
                        Integer.valueOf(index),
                        Integer.valueOf(1)
                );
            }

            default: {
                // Finds the earliest occurrence of any of the strings and returns (index, length)
                Collection collection = (List) this.target;
                CharSequence seq2 = (CharSequence) first;
                int idx = (Integer) second;
                Intrinsics.checkNotNullParameter(seq2, "$this$DelimitedRangesSequence");

                AdScope result = null;
                AdScope match;
                search:
                {
                    // A single delimiter uses plain indexOf; the checks below only confirm that
                    // exactly one element exists.
                    if (collection.size() == 1) {
                        Object next;
                        if (collection instanceof List) {
                            List list = (List) collection;
                            int listSize = list.size();
                            if (listSize == 0) {
                                throw new NoSuchElementException("List is empty.");
                            }
                            if (listSize != 1) {
                                throw new IllegalArgumentException("List has more than one element.");
                            }
                            next = list.get(0);
                        } else {
                            Iterator iterator = collection.iterator();
                            if (!iterator.hasNext()) {
                                throw new NoSuchElementException("Collection is empty.");
                            }
                            next = iterator.next();
                            if (iterator.hasNext()) {
                                throw new IllegalArgumentException("Collection has more than one element.");
                            }
                        }
                        String str = (String) next;
                        int indexOfStr = StringUtils.indexOf$default(seq2, str, idx, false, 4);
                        if (indexOfStr >= 0) {
                            match = new AdScope(Integer.valueOf(indexOfStr), str);
                        } else {
                            match = null;
                        }
                    } else {
                        // A negative start is clamped to 0, and the scan covers positions up to
                        // and including seq2.length().
                        int pos = idx < 0 ? 0 : idx;
                        hm1 range = new jm1(pos, seq2.length(), 1);
                        int step = range.c;
                        int end = range.b;

                        // String inputs use the String region matcher, and other CharSequences use
                        // the generic one.
                        if (seq2 instanceof String) {
                            // An empty range, for example a start past the length, gives no match.
                            if (step > 0 && pos <= end || step < 0 && end <= pos) {
                                while (true) {
                                    Iterator iter2 = collection.iterator();
                                    Object item;
                                    while (true) {
                                        // At each position the first delimiter in iteration order
                                        // that matches wins, not the longest.
                                        if (!iter2.hasNext()) {
                                            item = null;
                                            break;
                                        }
                                        item = iter2.next();
                                        String strItem = (String) item;
                                        if (StringFunctionsKt.regionMatchesImpl(0, pos, strItem.length(), strItem, (String) seq2, false)) {
                                            break;
                                        }
                                    }
                                    String found = (String) item;
                                    if (found != null) {
                                        match = new AdScope(Integer.valueOf(pos), found);
                                        break search;
                                    }
                                    // Stops after testing the end position; no match anywhere
                                    // yields null.
                                    if (pos == end) {
                                        break;
                                    }
                                    pos += step;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        } else if (step > 0 && pos <= end || step < 0 && end <= pos) {
                            while (true) {
                                Iterator iter2 = collection.iterator();
                                Object item;
                                while (true) {
                                    if (!iter2.hasNext()) {
                                        item = null;
                                        break;
                                    }
                                    item = iter2.next();
                                    String strItem = (String) item;
                                    if (StringUtils.regionMatches(strItem, 0, seq2, pos, strItem.length(), false)) {
                                        break;
                                    }
                                }
                                String found = (String) item;
                                if (found != null) {
                                    match = new AdScope(Integer.valueOf(pos), found);
                                    break search;
                                }
                                if (pos == end) {
                                    break;
                                }
                                pos += step;
                            }
                            match = null;
                        } else {
                            match = null;
                        }
                    }
                }
                // Converts (index, string) to (index, length); for example, "ab" found at 3 gives
                // (3, 2).
                if (match != null) {
                    Object position = match.first;
                    Integer length = ((String) match.second).length();
                    result = new AdScope(position, length);
                }
                return result;
            }
        }
    }
}
