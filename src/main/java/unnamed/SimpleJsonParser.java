/*
 * Parses a bounded JSON text into nested LinkedHashMap, ArrayList, String, Long, Boolean and null
 * values, and writes string literals it can read back. parse sets up a fresh parser over the body
 * and calls parseValue, which recurses into objects and arrays with a depth counter while the
 * shared cursor pos moves through text; parseString, expectLiteral, peek and skipWs each advance
 * or check that cursor. Malformed input is reported by throwing IllegalArgumentException.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Minimal, dependency-free JSON object parser.
 *
 * <p>Reads objects, arrays, strings with the full escape set, integer numbers, booleans and null.
 * {@link #quote} writes string literals in the form this parser reads back.
 */
public final class SimpleJsonParser {

    /** Largest accepted input length. */
    private static final int MAX_INPUT = 256 * 1024;

    /**
     * Cursor state shared by every parsing method; pos is the index of the next unread char of
     * text.
     */
    public String text;
    public int pos;

    public SimpleJsonParser() {
        this.text = "";
    }

    /**
     * Leaves text null; parse assigns it before any parsing method runs.
     */
    public SimpleJsonParser(int i) {
    }

    /** Parses {@code body} into a {@code Map}; throws on anything that isn't a JSON object. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(String body) {
        if (body == null) throw new IllegalArgumentException("empty body");
        // The limit counts UTF-16 chars and caps the input at 262144 of them.
        if (body.length() > MAX_INPUT) throw new IllegalArgumentException("body too large");
        SimpleJsonParser p = new SimpleJsonParser(0);
        p.text = body;
        p.skipWs();
        Serializable value = p.parseValue(0);
        p.skipWs();
        // Only whitespace may follow the value, so "{}x" fails here.
        if (p.pos != body.length()) throw new IllegalArgumentException("trailing content");
        // Top-level arrays, strings and numbers parse without error but are rejected here.
        if (!(value instanceof Map)) throw new IllegalArgumentException("not a JSON object");
        return (Map<String, Object>) value;
    }

    /** Quotes and escapes a string as a JSON string literal. */
    public static String quote(String s) {
        // A null s throws NullPointerException here. The capacity of length plus 2 covers both
        // quotes when nothing needs escaping.
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':  sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20 || ch == 0x7F) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    public Serializable parseValue(int depth) {
        // Depth 0 is the top value, so containers may nest until a value sits at depth 24; a value
        // at depth 25 throws.
        if (depth > 24) throw new IllegalArgumentException("nesting too deep");
        if (pos >= text.length()) throw new IllegalArgumentException("unexpected end");
        char c = text.charAt(pos);
        switch (c) {
            case '{': {
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                pos++; // {
                skipWs();
                if (peek() == '}') {
                    pos++;
                    return map;
                }
                for (;;) {
                    skipWs();
                    // Also rejects a trailing comma: after ',' the next char is '}' rather than a
                    // quote.
                    if (peek() != '"') throw new IllegalArgumentException("object key must be a string");
                    String key = parseString();
                    skipWs();
                    if (peek() != ':') throw new IllegalArgumentException("missing colon");
                    pos++;
                    skipWs();
                    // A duplicate key overwrites the earlier value but keeps that key's first
                    // position in the map. A JSON null is stored as a null value.
                    map.put(key, parseValue(depth + 1));
                    skipWs();
                    char d = peek();
                    if (d == ',') {
                        pos++;
                    } else if (d == '}') {
                        pos++;
                        return map;
                    } else {
                        throw new IllegalArgumentException("unterminated object");
                    }
                }
            }
            case '[': {
                ArrayList<Object> list = new ArrayList<>();
                pos++; // [
                skipWs();
                if (peek() == ']') {
                    pos++;
                    return list;
                }
                for (;;) {
                    skipWs();
                    // Input such as "[1,]" fails here: parseValue sees ']' and falls through to
                    // the number branch with an empty span.
                    list.add(parseValue(depth + 1));
                    skipWs();
                    char d = peek();
                    if (d == ',') {
                        pos++;
                    } else if (d == ']') {
                        pos++;
                        return list;
                    } else {
                        throw new IllegalArgumentException("unterminated array");
                    }
                }
            }
            case '"': return parseString();
            // Only the prefix is checked, so "trueX" inside a container passes here and then fails
            // at the next peek.
            case 't': expectLiteral("true"); return Boolean.TRUE;
            case 'f': expectLiteral("false"); return Boolean.FALSE;
            case 'n': expectLiteral("null"); return null;
            default: {
                int start = pos;
                // The number scan takes an optional sign and then any run of digits, dots,
                // exponent letters and signs, and Long.parseLong decides whether it is valid. "12"
                // gives 12L; "1.5" and "1e3" throw the integer message; an unmatched char such as
                // 'x' leaves an empty span and throws "not a value".
                if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) pos++;
                while (pos < text.length()) {
                    char ch = text.charAt(pos);
                    if ((ch >= '0' && ch <= '9') || ch == '.' || ch == 'e' || ch == 'E' || ch == '+' || ch == '-') {
                        pos++;
                    } else {
                        break;
                    }
                }
                String num = text.substring(start, pos);
                if (num.isEmpty()) throw new IllegalArgumentException("not a value");
                // A value outside the long range also ends up in the catch below.
                try {
                    return Long.parseLong(num);
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException("only integer numbers are allowed here");
                }
            }
        }
    }

    public String parseString() {
        StringBuilder sb = new StringBuilder();
        pos++; // opening quote
        while (pos < text.length()) {
            char ch = text.charAt(pos++);
            // Raw control chars inside the string are copied unchanged.
            if (ch == '"') return sb.toString();
            if (ch != '\\') {
                sb.append(ch);
                continue;
            }
            if (pos >= text.length()) throw new IllegalArgumentException("unterminated string");
            char e = text.charAt(pos++);
            switch (e) {
                case '"':  sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/':  sb.append('/'); break;
                case 'b':  sb.append('\b'); break;
                case 'f':  sb.append('\f'); break;
                case 'n':  sb.append('\n'); break;
                case 'r':  sb.append('\r'); break;
                case 't':  sb.append('\t'); break;
                case 'u':
                    // Reads exactly four hex digits as one UTF-16 unit. A non-hex digit makes
                    // Integer.parseInt throw NumberFormatException, which is itself an
                    // IllegalArgumentException. A surrogate pair arrives as two escapes, appended
                    // one after the other.
                    if (pos + 4 > text.length()) throw new IllegalArgumentException("bad escape");
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default: throw new IllegalArgumentException("bad escape");
            }
        }
        // Reached when the text ends before a closing quote.
        throw new IllegalArgumentException("unterminated string");
    }

    public void expectLiteral(String literal) {
        if (!text.startsWith(literal, pos)) throw new IllegalArgumentException("bad literal");
        pos += literal.length();
    }

    public char peek() {
        // Throws at end of input, so callers need no bounds check of their own.
        if (pos >= text.length()) throw new IllegalArgumentException("unexpected end");
        return text.charAt(pos);
    }

    /**
     * Skips only space, tab, LF and CR, and stops at the end of the text without throwing.
     */
    public void skipWs() {
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') pos++;
            else break;
        }
    }
}
