/*
 * Watches an EditText for text that looks pasted, and for the field being emptied, and calls
 * onPasteDetected or onTextCleared. A TextWatcher compares each multi-character insertion against
 * the current primary clipboard text. When the clipboard is empty or unreadable, it falls back to
 * a length threshold. A clipboard listener keeps lastClipboardText current. Both listeners are
 * attached only between startMonitoring and stopMonitoring, and isMonitoring makes repeated calls
 * to either a no-op. stopMonitoring must be called to detach them from the system clipboard
 * service.
 */
package com.taptap.instantgame.capability.review.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import unnamed.StringUtils;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

public final class PasteDetector {
    /**
     * Insertions longer than this many characters count as a paste when no clipboard text is
     * available.
     */
    private final int MIN_PASTE_LENGTH;
    private final ClipboardManager clipboardManager;
    private final ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    private final Context context;
    private final EditText editText;
    private boolean isMonitoring;
    private String lastClipboardText;
    private final Function0 onPasteDetected;
    private final Function0 onTextCleared;
    private final TextWatcher textWatcher;

    public PasteDetector(EditText editText, Function0 onPasteDetected, Function0 onTextCleared) {
        Intrinsics.checkNotNullParameter(editText, "editText");
        Intrinsics.checkNotNullParameter(onPasteDetected, "onPasteDetected");
        this.editText = editText;
        this.onPasteDetected = onPasteDetected;
        this.onTextCleared = onTextCleared;
        this.MIN_PASTE_LENGTH = 10;
        Context editTextContext = this.editText.getContext();
        Intrinsics.checkNotNullExpressionValue(editTextContext, "getContext(...)");
        this.context = editTextContext;
        // Can be null when the service is unavailable; every use checks for null and skips
        // clipboard work.
        this.clipboardManager = (ClipboardManager) ContextCompat.getSystemService(this.context, ClipboardManager.class);
        this.textWatcher = new TextWatcher() {
            // Length before the current edit, used to tell when a non-empty field has just become
            // empty.
            private int lastTextLength;

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int length;
                if (s != null) {
                    length = s.length();
                } else {
                    length = 0;
                }

                this.lastTextLength = length;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int currentLength = 0;
                if (s != null) {
                    currentLength = s.length();
                }

                // Clearing is checked first, so deleting all text never counts as a paste, even
                // when many characters changed.
                if (currentLength == 0 && this.lastTextLength > 0) {
                    if (PasteDetector.this.onTextCleared != null) {
                        PasteDetector.this.onTextCleared.invoke();
                    }
                } else {
                    // Net growth of the edit. Typing one character gives 1 and is ignored;
                    // replacing 3 characters with 15 gives 12 and is checked.
                    int addedLength = count - before;
                    if (addedLength > 1) {
                        String clipboardText = PasteDetector.this.getClipboardText();

                        if (clipboardText != null && clipboardText.length() != 0) {
                            String insertedText = "";
                            if (s != null) {
                                // Only the newly inserted span is compared; for example, start 4
                                // and count 12 take the characters at positions 4 through 15.
                                CharSequence inserted = s.subSequence(start, start + count);
                                if (inserted != null) {
                                    insertedText = inserted.toString();
                                }
                            }

                            // Counts as a paste if either text contains the other, or if they
                            // match closely once whitespace is ignored.
                            if (StringUtils.containsText(insertedText, clipboardText, false)
                                || StringUtils.containsText(clipboardText, insertedText, false)
                                || PasteDetector.this.isSimilarText(insertedText, clipboardText)) {
                                PasteDetector.this.onPasteDetected.invoke();
                            }
                        } else if (addedLength > PasteDetector.this.MIN_PASTE_LENGTH) {
                            PasteDetector.this.onPasteDetected.invoke();
                        }
                    }
                }

            }
        };
        // Refreshes lastClipboardText whenever the system reports a new primary clip.
        this.clipboardListener = () -> {
            onClipboardChanged(this);
        };
    }

    // Applies the default value of onTextCleared when its bit is set in mask
    public PasteDetector(EditText editText, Function0 onPasteDetected, Function0 onTextCleared, int mask, DefaultConstructorMarker marker) {
        this(editText, onPasteDetected, (mask & 4) != 0 ? null : onTextCleared);
    }

    /**
     * Reads only the first item of the primary clip as text. A null manager, an absent clip, a
     * non-text item or any exception all give null.
     */
    private final String getClipboardText() {
        String text = null;

        try {
            ClipboardManager manager = this.clipboardManager;
            if (manager != null) {
                ClipData primaryClip = manager.getPrimaryClip();
                if (primaryClip != null) {
                    ClipData.Item item = primaryClip.getItemAt(0);
                    if (item != null) {
                        CharSequence itemText = item.getText();
                        if (itemText != null) {
                            text = itemText.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return text;
    }

    private static void onClipboardChanged(PasteDetector detector) {
        Intrinsics.checkNotNullParameter(detector, "this$0");
        detector.lastClipboardText = detector.getClipboardText();
    }

    /**
     * Removes all whitespace from both strings and rejects the pair if either becomes empty or
     * their lengths differ by more than 20% of the longer. Otherwise it checks that the longer
     * contains the shorter. Lengths 10 and 12 differ by 2/12 ≈ 0.17 and go on to the containment
     * test; lengths 8 and 12 differ by 4/12 ≈ 0.33 and fail.
     */
    private final boolean isSimilarText(String text, String clipboardText) {
        Pattern textPattern = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(textPattern, "compile(...)");
        Intrinsics.checkNotNullParameter(text, "input");
        String cleanText = textPattern.matcher((CharSequence) text).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(cleanText, "replaceAll(...)");
        Pattern clipboardPattern = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(clipboardPattern, "compile(...)");
        Intrinsics.checkNotNullParameter(clipboardText, "input");
        String cleanClipboard = clipboardPattern.matcher((CharSequence) clipboardText).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(cleanClipboard, "replaceAll(...)");
        if (cleanText.length() != 0 && cleanClipboard.length() != 0) {
            int minLength = Math.min(cleanText.length(), cleanClipboard.length());
            int maxLength = Math.max(cleanText.length(), cleanClipboard.length());
            if ((float) (maxLength - minLength) / (float) maxLength > 0.2F) {
                return false;
            } else {
                String shorter = cleanText.length() < cleanClipboard.length() ? cleanText : cleanClipboard;
                String longer = cleanText.length() < cleanClipboard.length() ? cleanClipboard : cleanText;
                return StringUtils.containsText((CharSequence) longer, (CharSequence) shorter, false);
            }
        } else {
            return false;
        }
    }

    /**
     * Takes a clipboard snapshot before attaching listeners, so lastClipboardText starts out
     * current.
     */
    public final void startMonitoring() {
        if (!this.isMonitoring) {
            this.isMonitoring = true;
            this.lastClipboardText = this.getClipboardText();
            this.editText.addTextChangedListener(this.textWatcher);
            ClipboardManager manager = this.clipboardManager;
            if (manager != null) {
                manager.addPrimaryClipChangedListener(this.clipboardListener);
            }
        }
    }

    /**
     * Detaches both listeners; does nothing when monitoring is not active.
     */
    public final void stopMonitoring() {
        if (this.isMonitoring) {
            this.isMonitoring = false;
            this.editText.removeTextChangedListener(this.textWatcher);
            ClipboardManager manager = this.clipboardManager;
            if (manager != null) {
                manager.removePrimaryClipChangedListener(this.clipboardListener);
            }
        }
    }
}
