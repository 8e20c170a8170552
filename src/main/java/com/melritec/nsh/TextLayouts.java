package com.melritec.nsh;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Build;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;
import android.text.style.UpdateAppearance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiCompat;
import unnamed.JustifyCompat;
import unnamed.SwitchPropertyMappers;
import unnamed.TextCompat;
import unnamed.ToolbarPropertyMapper;

/** Builds spanned text and StaticLayouts from packed span data, and answers measurement,
 *  hit-testing, caret, selection and attachment queries on them. */
final class TextLayouts
{
	static final int LINE_FLOATS = 10;				//floats per line in lines()
	private static final int SPAN_INTS = 11;		//ints per span in prepare()
	private static final int SPAN_FLOATS = 6;
	private static final int ITALIC = 1, UNDERLINE = 2, STRIKE = 4, BACKGROUND = 16, HIDDEN = 32;
	private static final HashMap<String, List<Face>> FAMILIES = new HashMap();
	private static final HashMap<String, Typeface> RESOLVED = new HashMap();
	private static int generation;	//counts clears of RESOLVED, guarded by RESOLVED
	volatile static File cacheDir;

	/** Registers font bytes under a family name, caching them as a file.
	 *  Returns null on success, or the error's text. */
	public static String registerFont(String family, byte[] bytes, int weight, boolean italic)
	{
		try
		{
			File dir = new File(cacheDir, "nsh-fonts");
			dir.mkdirs();
			// Named by a hash of the bytes, so registering the same bytes again reuses the file
			// without rewriting it.
			File file = new File(dir, Integer.toHexString(Arrays.hashCode(bytes)) + ".ttf");
			if (!file.exists())
			{
				try (FileOutputStream out = new FileOutputStream(file))
					{out.write(bytes);}
			}
			Typeface face = Typeface.createFromFile(file);
			synchronized (FAMILIES)
			{
				List<Face> list = FAMILIES.computeIfAbsent(family, k -> new ArrayList());
				for (Face f : list)
				{
					// A family already holding this file reports success without a second face.
					if (file.equals(f.file))
						return null;
				}
				list.add(new Face(weight, italic, face, file));
			}
			// Cached typefaces are dropped so later lookups see the new face.
			synchronized (RESOLVED)
				{RESOLVED.clear(); generation++;}
		}
		catch (Exception ex)
			{return String.valueOf(ex);}
		return null;
	}

	private static Face registered(String name, int weight, boolean italic)
	{
		synchronized (FAMILIES)
		{
			List<Face> list = FAMILIES.get(name);
			if (list == null)
				return null;
			Face best = null;
			int bestScore = Integer.MAX_VALUE;
			for (Face f : list)
			{
				// A slant mismatch costs 1000, outweighing any weight gap under 1000; on ties the
				// earlier registered face stays.
				int score = Math.abs(f.weight - weight) + (f.italic == italic ? 0 : 1000);
				if (score < bestScore)
					{bestScore = score; best = f;}
			}
			return best;
		}
	}

	/** Resolves a comma-separated family list to a typeface: the first registered face (on api 29
	 *  chained with the families after it), else the first installed family, else the default. */
	private static Typeface resolve(String family, int weight, boolean italic)
	{
		List<Family> stack = families(family);
		for (int i = 0; i < stack.size(); i++)
		{
			Face face = registered(stack.get(i).name, weight, italic);
			if (face != null)
			{
				Typeface chain = chained(face, stack.subList(i + 1, stack.size()), weight, italic);
				if (chain != null)
					return chain;
				// An exact match is used as is; installed families below are treated as weight 400
				// upright.
				if (face.weight == weight && face.italic == italic)
					return face.typeface;
				return weighted(face.typeface, face.weight, face.italic, weight, italic);
			}
			Typeface tf = installed(stack.get(i));
			if (tf != null)
				return weighted(tf, 400, false, weight, italic);
		}
		return weighted(Typeface.DEFAULT, 400, false, weight, italic);
	}

	/** The lead face with the remaining registered families as custom fallbacks and the first
	 *  unquoted generic family as the system fallback. Returns null below api 29, when the lead face
	 *  has no file, when there is nothing to chain, or when building fails. */
	private static Typeface chained(Face lead, List<Family> rest, int weight, boolean italic)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || lead.file == null)
			return null;
		ArrayList<Face> faces = new ArrayList();
		String system = "sans-serif";
		boolean systemTaken = false;
		// Registered families join as custom fallbacks, skipping the lead face. Only the first
		// unquoted generic keyword sets the system fallback; other unquoted names leave the slot
		// open. Example: "A, B, serif, monospace" with A and B registered chains B after A, over
		// the serif system fallback.
		for (Family f : rest)
		{
			Face face = registered(f.name, weight, italic);
			if (face != null && face.file != null && face != lead)
				faces.add(face);
			else if (!systemTaken && !f.quoted)
			{
				systemTaken = true;
				switch (f.name) {
					case "serif", "ui-serif" -> system = "serif";
					case "monospace", "ui-monospace" -> system = "monospace";
					case "sans-serif", "ui-sans-serif", "system-ui" -> {
					}
					default -> systemTaken = false;
				}
			}
		}
		//no registered fallbacks and the default system fallback: nothing to chain
		if (faces.isEmpty() && system.equals("sans-serif"))
			return null;
		try
		{
			ApiCompat.noOpFirst();
			Typeface.CustomFallbackBuilder b = ApiCompat.createCustomFallbackBuilder(fontFamily(lead));
			for (Face face : faces)
				{ApiCompat.addFallbackFamily(b, fontFamily(face));}
			ApiCompat.setSystemFallback(b, system);
			ApiCompat.noOpSecond();
			ApiCompat.setFontStyle(b, ApiCompat.createFontStyle(clamp(weight), italic ? 1 : 0));
			return b.build();
		}
		catch (Exception ex)
			{return null;}
	}

	/** A FontFamily holding the face's one file. */
	private static FontFamily fontFamily(Face face) throws IOException
	{
		SwitchPropertyMappers.noOp();
		Font font = ToolbarPropertyMapper.newFontBuilder(face.file)
			.setWeight(clamp(face.weight)).setSlant(face.italic ? 1 : 0).build();
		return SwitchPropertyMappers.createFontFamilyBuilder(font).build();
	}

	/**
	 * Weights are kept within 1 to 1000, the range the platform accepts.
	 */
	private static int clamp(int w)
		{return Math.max(1, Math.min(1000, w));}

	/** The face for a generic keyword or an installed family, or null when the name is empty or
	 *  only resolves to the default. Quoted names are never taken as generic keywords. */
	private static Typeface installed(Family f)
	{
		// Quoted names bypass the generic keywords but are still looked up as installed families.
		String name = f.quoted ? "" : f.name;
		return switch (name) {
			case "monospace", "ui-monospace" -> Typeface.MONOSPACE;
			case "serif", "ui-serif" -> Typeface.SERIF;
			case "sans-serif", "ui-sans-serif", "system-ui", "-apple-system", "BlinkMacSystemFont" -> Typeface.DEFAULT;
			default -> {
				if (f.name.isEmpty())
					yield null;
				Typeface tf = Typeface.create(f.name, Typeface.NORMAL);
				// Typeface.create falls back to the default for an unknown name, so getting the
				// default counts as not installed.
				yield tf != null && !tf.equals(Typeface.DEFAULT) ? tf : null;
			}
		};
	}

	/** One registered font file with its weight and slant. */
	public static final class Face
	{
		final int weight;
		final boolean italic;
		final Typeface typeface;
		final File file;

		public Face(int weight, boolean italic, Typeface typeface, File file)
		{
			this.weight = weight;
			this.italic = italic;
			this.typeface = typeface;
			this.file = file;
		}
	}

	/** One entry of a family list, and whether it was quoted. */
	public static final class Family
	{
		final String name;
		final boolean quoted;

		public Family(String name, boolean quoted)
		{
			this.name = name;
			this.quoted = quoted;
		}
	}

	/** Splits a comma-separated family list, honouring single and double quotes. */
	private static List<Family> families(String spec)
	{
		ArrayList<Family> list = new ArrayList<>();
		if (spec == null)
			return list;
		int length = spec.length();
		int next;
		for (int i = 0; i < length; i = next)
		{
			while (i < length && Character.isWhitespace(spec.charAt(i)))
				{i++;}
			if (i >= length)
				return list;
			char c = spec.charAt(i);
			boolean quoted = c == '"' || c == '\'';
			String name;
			if (quoted)
			{
				i++;
				// An unterminated quote runs to the end of the list, and text between a closing
				// quote and the next comma is ignored. Example: "'My Font' x, serif" yields My
				// Font, quoted, and serif.
				int close = spec.indexOf(c, i);
				if (close < 0)
					close = length;
				name = spec.substring(i, close).trim();
				next = spec.indexOf(',', Math.min(close + 1, length));
			}
			else
			{
				next = spec.indexOf(',', i);
				name = spec.substring(i, next < 0 ? length : next).trim();
			}
			if (next < 0)
				next = length;
			else
				next++;
			// Empty entries, as from ",,", are dropped.
			if (!name.isEmpty())
				list.add(new Family(name, quoted));
		}
		return list;
	}

	/** A sans-serif family for a weight bucket, or null where the default face serves. */
	private static String robotoFamily(int weight)
	{
		// Below 250 thin, 250 to 349 light, 350 to 499 regular, 500 to 599 medium, 600 to 799 left
		// to synthesized bold, 800 and up black.
		if (weight < 250)
			return "sans-serif-thin";
		if (weight < 350)
			return "sans-serif-light";
		if (weight < 500)
			return null;
		if (weight < 600)
			return "sans-serif-medium";
		if (weight < 800)
			return null;
		return "sans-serif-black";
	}

	/** A face at a weight and slant; below api 28 bold and italic are synthesized. */
	private static Typeface weighted(Typeface face, int weight, boolean italic)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			return Typeface.create(face, clamp(weight), italic);
		int style = weight >= 600 ? Typeface.BOLD : Typeface.NORMAL;
		return Typeface.create(face, italic ? style | Typeface.ITALIC : style);
	}

	/** A face that has gotWeight and gotItalic, brought to the wanted weight and slant. Below api 28
	 *  the default face tries a weight-specific sans-serif family first, then bold and italic the face
	 *  lacks are synthesized. */
	public static Typeface weighted(Typeface got, int gotWeight, boolean gotItalic, int weight, boolean italic)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			return Typeface.create(got, clamp(weight), italic);
		if (got == Typeface.DEFAULT)
		{
			String family = robotoFamily(weight);
			if (family != null)
			{
				Typeface tf = Typeface.create(family, italic ? Typeface.ITALIC : Typeface.NORMAL);
				if (tf != null && !tf.equals(Typeface.DEFAULT))
					return tf;
			}
		}
		// Bold is synthesized only when 600 or more is wanted and the face is lighter, italic only
		// when the face lacks it; a face needing neither is returned unchanged.
		int style = (weight >= 600 && gotWeight < 600 ? Typeface.BOLD : Typeface.NORMAL)
			| (italic && !gotItalic ? Typeface.ITALIC : Typeface.NORMAL);
		return style == Typeface.NORMAL ? got : Typeface.create(got, style);
	}

	/** The typeface for a family list, weight and slant, cached until fonts change. */
	public static Typeface typeface(String family, int weight, boolean italic)
	{
		// Example key: "serif", 700, italic gives "serif/700i"; a null family keys as "null/...".
		String spec = family + "/" + weight + (italic ? "i" : "");
		int seen;
		synchronized (RESOLVED)
		{
			Typeface cached = RESOLVED.get(spec);
			if (cached != null)
				return cached;
			seen = generation;
		}
		Typeface tf = resolve(family, weight, italic);
		synchronized (RESOLVED)
		{
			if (generation == seen)
				RESOLVED.put(spec, tf);
		}
		return tf;
	}

	/** Lays out prepared text at a width in dp; a left-to-right, start-aligned text that fits is laid
	 *  out at its own desired width instead. */
	public static Object layout(Object prepared, float widthDp, float heightDp)
	{
		Prepared p = (Prepared) prepared;
		// Rounded up so the layout is never narrower than the caller's box.
		int width = toPixels(widthDp, p.density, true);
		// A start-aligned, unjustified text that fits looks the same at its own width, so it is
		// laid out there and shares the cached layout measure builds. Only text whose paragraphs
		// are all left-to-right qualifies; a right-to-left one would align to the other edge of
		// the narrower box.
		if (p.alignment == Layout.Alignment.ALIGN_NORMAL && !p.justify && !p.endAligned && width >= p.desired())
		{
			StaticLayout layout = p.layout(p.desired());
			boolean ltr = true;
			for (int i = 0; i < layout.getLineCount(); i++)
				{ltr &= layout.getParagraphDirection(i) == Layout.DIR_LEFT_TO_RIGHT;}
			if (ltr)
				return layout;
		}
		return p.layout(width);
	}

	/** Measures prepared text at a maximum width in dp, or unbounded when NaN; returns width and
	 *  height in dp as float bits, width in the high word. */
	public static long measure(Object prepared, float maxDp)
	{
		Prepared p = (Prepared) prepared;
		int inner = p.desired();
		// The maximum is rounded down so the text never measures wider than allowed, and never
		// wider than its desired width.
		int width = Float.isNaN(maxDp) ? inner : Math.min(inner, toPixels(maxDp, p.density, false));
		StaticLayout layout = p.layout(width);
		int lines = layout.getLineCount();
		if (p.maxLines > 0)
			lines = Math.min(lines, p.maxLines);
		float widest = 0;
		for (int i = 0; i < lines; i++)
			{widest = Math.max(widest, layout.getLineWidth(i));}
		// negative letter spacing can leave the last glyph's ink past the measured line width
		widest = (float) Math.ceil(Math.min(widest + p.negativeSpacing(), width)) / p.density;
		// The top of line number lines is the bottom of the last counted line, so lines cut by
		// maxLines add no height.
		float height = layout.getLineTop(lines) / p.density;
		// Example: 10.5 dp wide and 20 dp high pack 0x41280000 into the high word and 0x41A00000
		// into the low word.
		return ((long) Float.floatToRawIntBits(widest) << 32) | (Float.floatToRawIntBits(height) & 0xFFFFFFFFL);
	}

	/** LINE_FLOATS per line: start, end, then in dp left, top, width, height, ascent, descent,
	 *  cap height and x height. */
	public static float[] lines(Object layout, float density)
	{
		if (!(layout instanceof Layout l))
			{return new float[0];}
		int n = l.getLineCount();
		float[] out = new float[n * LINE_FLOATS];
		Rect b = new Rect();
		TextPaint paint = new TextPaint(l.getPaint());
		// Cap and x heights come from the layout's base paint, so every line reports the same
		// values whatever its spans.
		paint.getTextBounds("H", 0, 1, b);
		float capHeight = b.height();
		paint.getTextBounds("x", 0, 1, b);
		float xHeight = b.height();
		for (int i = 0; i < n; i++)
		{
			int o = i * LINE_FLOATS;
			out[o] = l.getLineStart(i);
			out[o + 1] = l.getLineEnd(i);
			out[o + 2] = l.getLineLeft(i) / density;
			out[o + 3] = l.getLineTop(i) / density;
			out[o + 4] = l.getLineWidth(i) / density;
			out[o + 5] = (l.getLineBottom(i) - l.getLineTop(i)) / density;
			// getLineAscent is negative above the baseline; it is stored as a positive distance.
			out[o + 6] = -l.getLineAscent(i) / density;
			out[o + 7] = l.getLineDescent(i) / density;
			out[o + 8] = capHeight / density;
			out[o + 9] = xHeight / density;
		}
		return out;
	}

	/** Positions of the attachments in text order, two floats each in dp: left and top, or NaN for
	 *  attachments cut off by maxLines or an ellipsis. */
	public static float[] attachments(Object layout, float density)
	{
		if (!(layout instanceof Layout l))
			{return new float[0];}
		CharSequence text = l.getText();
		if (!(text instanceof Spanned spanned))
			{return new float[0];}
		Attachment[] spans = spanned.getSpans(0, text.length(), Attachment.class);
		// Sorted by start so the output follows text order.
		Arrays.sort(spans, (first, second) -> spanned.getSpanStart(first) - spanned.getSpanStart(second));
		float[] out = new float[spans.length * 2];
		int lineCount = l.getLineCount();
		for (int i = 0; i < spans.length; i++)
		{
			Attachment attachment = spans[i];
			int start = spanned.getSpanStart(attachment);
			int line = l.getLineForOffset(start);
			// An attachment at or past the last laid-out line's end was cut off by maxLines.
			boolean shown = lineCount > 0 && start < l.getLineEnd(lineCount - 1);
			if (shown && l.getEllipsisCount(line) > 0)
				{shown = start < l.getEllipsisStart(line) + l.getLineStart(line);}
			if (!shown)
			{
				out[i * 2] = Float.NaN;
				out[i * 2 + 1] = Float.NaN;
			}
			else
			{
				float x = l.getPrimaryHorizontal(start);
				// In right-to-left text the primary horizontal is the character's right edge, so
				// the width is taken off to reach the left.
				if (l.isRtlCharAt(start))
					{x -= attachment.width;}
				out[i * 2] = x / density;
				out[i * 2 + 1] = (l.getLineBaseline(line) - attachment.ascent) / density;
			}
		}
		return out;
	}

	/** The characters of [start, end) that are drawn: hidden ranges and object replacement
	 *  characters are left out. */
	public static String shown(CharSequence text, int start, int end)
	{
		int from = Math.max(0, Math.min(start, text.length()));
		int to = Math.max(from, Math.min(end, text.length()));
		StringBuilder out = new StringBuilder(to - from);
		Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
		while (from < to)
		{
			// Ranges are walked from one Hidden transition to the next; a range covered by any
			// Hidden span is dropped whole.
			int next = spanned == null ? to : spanned.nextSpanTransition(from, to, Hidden.class);
			if (spanned == null || spanned.getSpans(from, next, Hidden.class).length == 0)
			{
				for (; from < next; from++)
				{
					char c = text.charAt(from);
					if (c != '\uFFFC')
						{out.append(c);}
				}
			}
			from = next;
		}
		return out.toString();
	}

	/** Packs an offset and an upstream flag into one long. */
	private static long packHit(int offset, boolean endAffinity)
		{return (offset & 0xFFFFFFFFL) | (endAffinity ? (1L << 32) : 0L);}

	/**
	 * packHit masks the offset to its low 32 bits so a negative value cannot spill into the flag
	 * bit, and this cast recovers it. Example: offset 7 marked upstream packs to 0x1_0000_0007.
	 */
	public static int hitOffset(long token)
		{return (int) token;}

	public static boolean hitUpstream(long token)
		{return (token >>> 32) != 0;}

	/** The offset nearest a point, packed by packHit. On a soft-wrapped line whose last character
	 *  runs in the paragraph's direction, a point nearer the wrap edge than the hit offset's own
	 *  position answers with the line's end, marked upstream. */
	public static long hitTest(Object layout, float x, float y, float density)
	{
		if (!(layout instanceof Layout l))
			{return 0;}
		int n = l.getLineCount();
		if (n == 0)
			{return 0;}
		float px = x * density;
		int line = l.getLineForVertical((int) (y * density));
		int offset = l.getOffsetForHorizontal(line, px);
		int end = l.getLineEnd(line);
		// Only a soft wrap qualifies: not the last line, not empty, no terminator at its end, and
		// a last character running in the paragraph's direction, so that character sits at the
		// wrap edge. The line's end offset belongs to the next line but can then still be reached
		// from this one.
		if (line < n - 1 && end > l.getLineStart(line)
				&& breakStart(l, line) == end
				&& l.isRtlCharAt(end - 1) == (l.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT))
		{
			float edge = wrappedEndX(l, line);
			// The upstream end wins only when the edge maps to the same offset as the point and
			// the point lies closer to the edge than to that offset's own x.
			if (offset == l.getOffsetForHorizontal(line, edge)
					&& Math.abs(px - edge) < Math.abs(px - l.getPrimaryHorizontal(offset)))
				{return packHit(end, true);}
		}
		return packHit(offset, false);
	}

	/** The caret at an offset as x, top and height in dp; an upstream caret at a wrapped line's
	 *  start is drawn at the end of the line above. */
	public static float[] caretRect(Object layout, int offset, boolean primary, float density)
	{
		if (!(layout instanceof Layout l) || l.getLineCount() == 0)
			{return new float[0];}
		offset = Math.max(0, Math.min(offset, l.getText().length()));
		int line = l.getLineForOffset(offset);
		// an upstream caret at a line start belongs to the line above
		if (primary && line > 0 && offset == l.getLineStart(line))
			{line--;}
		// never place the caret after the line's terminator
		offset = Math.min(offset, breakStart(l, line));
		// The end offset of a wrapped line is the next line's start, so getPrimaryHorizontal would
		// place it on the line below; the wrap edge is used instead.
		float left = offset == l.getLineEnd(line) && line < l.getLineCount() - 1
			? wrappedEndX(l, line) : l.getPrimaryHorizontal(offset);
		int top = l.getLineTop(line);
		return new float[] {left / density, top / density, (l.getLineBottom(line) - top) / density};
	}

	/** The x of a wrapped line's visual end: its start position plus its width in the paragraph's
	 *  direction. */
	private static float wrappedEndX(Layout l, int line)
	{
		float at = l.getPrimaryHorizontal(l.getLineStart(line));
		return l.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT ? at - l.getLineWidth(line)
			: at + l.getLineWidth(line);
	}

	/** The line's end without its line terminator (a CR LF pair counts as one). */
	private static int breakStart(Layout l, int line)
	{
		int end = l.getLineEnd(line);
		if (end <= l.getLineStart(line))
			{return end;}
		char c = l.getText().charAt(end - 1);
		// Example: a line "ab\r\n" starting at 0 with end 4 gives 2, "ab\n" also gives 2, and "\n"
		// alone gives 0. U+0085, U+2028 and U+2029 each end a line as one character.
		if (c == '\n' || c == '\r' || c == 0x85 || c == 0x2028 || c == 0x2029)
			{return c == '\n' && end - 1 > l.getLineStart(line) && l.getText().charAt(end - 2) == '\r'
				? end - 2 : end - 1;}
		return end;
	}

	/** A growable list of boxes as left, top, right, bottom in px. */
	public static final class Boxes
	{
		float[] boxCoords = new float[16];
		int count;

		private Boxes()
		{
		}

		public void add(float a, float b, float c, float d)
		{
			// Capacity doubles; the initial 16 floats hold four boxes.
			if ((count + 1) * 4 > boxCoords.length)
				{boxCoords = Arrays.copyOf(boxCoords, boxCoords.length * 2);}
			int o = count++ * 4;
			boxCoords[o] = a;
			boxCoords[o + 1] = b;
			boxCoords[o + 2] = c;
			boxCoords[o + 3] = d;
		}

		// sorts the boxes added since from by left edge, then joins boxes that touch or overlap
		public void merge(int from)
		{
			// Insertion sort by left edge, moving all four floats of a box together; boxes before
			// from are never touched.
			for (int added = from + 1; added < count; added++)
			{
				for (int at = added; at > from && boxCoords[(at - 1) * 4] > boxCoords[at * 4]; at--)
				{
					for (int i = 0; i < 4; i++)
					{
						float temp = boxCoords[at * 4 + i];
						boxCoords[at * 4 + i] = boxCoords[(at - 1) * 4 + i];
						boxCoords[(at - 1) * 4 + i] = temp;
					}
				}
			}
			int used = from;
			for (int at = from; at < count; at++)
			{
				// A box starting within half a pixel of the previous right edge widens that box
				// instead. Top and bottom stay those of the first box, since all boxes after from
				// come from one line.
				if (used > from && boxCoords[at * 4] <= boxCoords[(used - 1) * 4 + 2] + 0.5f)
					{boxCoords[(used - 1) * 4 + 2] = Math.max(boxCoords[(used - 1) * 4 + 2], boxCoords[at * 4 + 2]);}
				else
				{
					System.arraycopy(boxCoords, at * 4, boxCoords, used * 4, 4);
					used++;
				}
			}
			count = used;
		}

		public float[] rects(float density)
		{
			float[] out = new float[count * 4];
			for (int r = 0; r < count; r++)
			{
				int o = r * 4;
				out[o] = boxCoords[o] / density;
				out[o + 1] = boxCoords[o + 1] / density;
				// Right and bottom become width and height here.
				out[o + 2] = (boxCoords[o + 2] - boxCoords[o]) / density;
				out[o + 3] = (boxCoords[o + 3] - boxCoords[o + 1]) / density;
			}
			return out;
		}
	}

	/** Selection rects for a range as left, top, width and height in dp, one per visual box, with
	 *  each line's boxes merged and its ellipsized characters skipped. */
	public static float[] rangeRects(Object layout, int start, int end, float density)
	{
		if (!(layout instanceof Layout l))
			{return new float[0];}
		int text = l.getText().length();
		start = Math.max(0, start);
		end = Math.min(end, text);
		int n = l.getLineCount();
		if (start >= end || n == 0)
			{return new float[0];}
		Boxes boxes = new Boxes();
		for (int line = l.getLineForOffset(start); line < n; line++)
		{
			int lineOffset = l.getLineStart(line);
			if (lineOffset >= end)
				{break;}
			int from = Math.max(start, lineOffset), to = Math.min(end, breakStart(l, line));
			// Boxes are merged per line from this mark, so boxes of different lines never join.
			int mark = boxes.count;
			if (l.getEllipsisCount(line) > 0)
			{
				// skip the characters the ellipsis replaces
				int ellipsisAt = l.getEllipsisStart(line) + lineOffset;
				addRuns(l, line, from, Math.min(to, ellipsisAt), boxes);
				addRuns(l, line, Math.max(from, ellipsisAt + l.getEllipsisCount(line)), to, boxes);
			}
			else
				{addRuns(l, line, from, to, boxes);}
			boxes.merge(mark);
		}
		return boxes.rects(density);
	}

	/** Adds one box per same-direction run of [from, to) on a line; a run ending at a wrap edge
	 *  that yields no box gets one spanning all its edges. */
	private static void addRuns(Layout l, int line, int from, int to, Boxes boxes)
	{
		float top = l.getLineTop(line), bottom = l.getLineBottom(line);
		while (from < to)
		{
			boolean rtl = l.isRtlCharAt(from);
			int runEnd = from + 1;
			while (runEnd < to && l.isRtlCharAt(runEnd) == rtl)
				{runEnd++;}
			float[] first = edges(l, line, from), last = edges(l, line, runEnd);
			// In a right-to-left run the run's end lies visually left, so its edges serve as left
			// edges. When no pair forms a box at a wrap edge, the edges of both ends are pooled
			// and the narrowest positive span among them is taken.
			if (!addBox(rtl ? last : first, rtl ? first : last, top, bottom, boxes)
					&& runEnd == l.getLineEnd(line) && line < l.getLineCount() - 1)
			{
				float[] wrap = new float[first.length + last.length];
				System.arraycopy(first, 0, wrap, 0, first.length);
				System.arraycopy(last, 0, wrap, first.length, last.length);
				addBox(wrap, wrap, top, bottom, boxes);
			}
			from = runEnd;
		}
	}

	/** The x positions of an offset: the wrap edge at a wrapped line's end, else the primary and,
	 *  when different, the secondary horizontal. */
	private static float[] edges(Layout l, int line, int offset)
	{
		// At a wrapped line's end the offset belongs to the next line, so its horizontals would
		// not lie on this line.
		if (offset == l.getLineEnd(line) && line < l.getLineCount() - 1)
			{return new float[] {wrappedEndX(l, line)};}
		// At a direction boundary the primary and secondary positions differ; both are offered so
		// addBox can choose.
		float a = l.getPrimaryHorizontal(offset), b = l.getSecondaryHorizontal(offset);
		return a == b ? new float[] {a} : new float[] {a, b};
	}

	/** Adds the narrowest box from a start edge to an end edge right of it; false when no pair
	 *  forms one. */
	private static boolean addBox(float[] startEdges, float[] endEdges, float top, float bottom, Boxes boxes)
	{
		float left = 0, right = 0, best = Float.MAX_VALUE;
		for (float a : startEdges)
		{
			for (float b : endEdges)
			{
				// Zero and negative widths are skipped, so an empty run adds no box; on ties the
				// first pair found stays.
				if (b <= a || b - a >= best)
					{continue;}
				best = b - a;
				left = a;
				right = b;
			}
		}
		if (best == Float.MAX_VALUE)
			{return false;}
		boxes.add(left, top, right, bottom);
		return true;
	}

	/** Underline and strike-through settings for a range. */
	public static final class Decoration
	{
		final boolean underline;
		final boolean strike;
		final int color;
		final float sizePx;
		final int style;
		final float thicknessPx;
		final float offsetPx;

		public Decoration(boolean underline, boolean strike, int color, float sizePx, int style, float thicknessPx,
			float offsetPx)
		{
			this.underline = underline;
			this.strike = strike;
			this.color = color;
			this.sizePx = sizePx;
			this.style = style;
			this.thicknessPx = thicknessPx;
			this.offsetPx = offsetPx;
		}
	}

	/** Draws its text invisibly while keeping its metrics. */
	public static final class Hidden extends CharacterStyle implements UpdateAppearance
	{
		/**
		 * Only color, shadow and background are cleared; face and size stay, so hidden text takes
		 * the same space.
		 */
		@Override
		public void updateDrawState(TextPaint tp)
			{tp.setColor(0x00000000);
			tp.clearShadowLayer();
			tp.bgColor = 0;}
	}

	/** A background box over a range; adjacent ranges with the same box extend one span. */
	public static final class Background
	{
		final int color, node;
		final float radiusPx;
		float ascentPx, descentPx;

		public Background(int color, int node, float radiusPx, float ascentPx, float descentPx)
		{
			this.color = color;
			this.node = node;
			this.radiusPx = radiusPx;
			this.ascentPx = ascentPx;
			this.descentPx = descentPx;
		}

		public boolean same(int otherColor, int otherNode, float otherRadius)
		{
			// Ascent and descent are left out because they grow while ranges merge.
			return color == otherColor && node == otherNode && radiusPx == otherRadius;
		}
	}

	/** Gives each line an exact height, centering the font's extent in it; lines holding attachments
	 *  also grow to fit them. */
	public static final class ExactLineHeight implements LineHeightSpan
	{
		private final int heightPx;

		public ExactLineHeight(float heightPx)
			{this.heightPx = Math.max(1, Math.round(heightPx));}

		@Override
		public void chooseHeight(CharSequence text, int start, int end, int spanTop, int spanBottom, Paint.FontMetricsInt fm)
		{
			if (fm.descent - fm.ascent <= 0)
				{return;}
			Attachment[] overflow = text instanceof Spanned ? ((Spanned) text).getSpans(start, end, Attachment.class) : null;
			if (overflow != null && overflow.length > 0)
			{
				int top = 0, bottom = 0;
				// the font's extent centered in the line height, widened to each attachment's box
				for (Attachment s : overflow)
				{
					int line = heightPx - (s.fontDescent - s.fontAscent), up = line / 2;
					top = Math.min(top, Math.min(s.fontAscent - up, -Math.max(0, s.ascent)));
					bottom = Math.max(bottom, Math.max(line - up + s.fontDescent, s.height - s.ascent));
				}
				fm.ascent = fm.top = top;
				fm.descent = fm.bottom = bottom;
				return;
			}
			// Example: heightPx 30 and a 22 px font give extra 8, raising the ascent by 4 and
			// lowering the descent by 4; an odd extra puts the spare pixel below. A font taller
			// than heightPx gives a negative extra and shrinks the line.
			int extra = heightPx - (fm.descent - fm.ascent), top = extra / 2;
			fm.ascent -= top;
			fm.top = fm.ascent;
			fm.descent += extra - top;
			fm.bottom = fm.descent;
		}
	}

	/** Applies a typeface, letter spacing in px and font feature settings. */
	public static final class FontSpan extends MetricAffectingSpan
	{
		private final Typeface typeface;
		private final float spacingPx;
		private final String features;

		public FontSpan(Typeface typeface, float spacingPx, String features)
		{
			this.typeface = typeface;
			this.spacingPx = spacingPx;
			this.features = features;
		}

		/**
		 * Applied for both measuring and drawing so drawn glyphs match measured widths.
		 */
		private void apply(TextPaint tp)
		{
			tp.setTypeface(typeface);
			// Letter spacing is set in ems: 2 px at a 16 px size gives 0.125. A zero size is
			// skipped rather than divided by.
			if (spacingPx != 0 && tp.getTextSize() > 0)
				{tp.setLetterSpacing(spacingPx / tp.getTextSize());}
			if (features != null)
				{tp.setFontFeatureSettings(features);}
		}

		@Override
		public void updateMeasureState(TextPaint tp)
			{apply(tp);}

		@Override
		public void updateDrawState(TextPaint tp)
			{apply(tp);}
	}

	/** Reserves a width x height cell for an inline object, placed vertically by align. */
	public static final class Attachment extends ReplacementSpan
	{
		static final int BASELINE = 0, TEXT_TOP = 1, TEXT_BOTTOM = 2, MIDDLE = 3;
		final int width, height, align;
		int fontAscent, fontDescent, ascent;

		public Attachment(int width, int height, int align)
		{
			this.width = width;
			this.height = height;
			this.align = align;
			this.ascent = height;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
		{
			// ascent is the cell's extent above the baseline in px; BASELINE keeps the
			// constructor's value, so the whole cell sits on the baseline.
			if (align != BASELINE)
			{
				Paint.FontMetrics extent = paint.getFontMetrics();
				switch (align) {
					case TEXT_TOP -> ascent = Math.round(-extent.ascent);
					// The cell's bottom lands on the font's descent, since height minus ascent
					// equals that descent.
					case TEXT_BOTTOM -> ascent = Math.round(height - extent.descent);
					default -> {
						Rect bounds = new Rect();
						paint.getTextBounds("x", 0, 1, bounds);
						// bounds.top is negative, the x height above the baseline, so the cell is
						// centered on half the x height. Example: height 20 and bounds.top -10
						// give ascent 15, spanning 15 above to 5 below the baseline.
						ascent = Math.round((height - bounds.top) / 2f);
					}
				}
			}
			Paint.FontMetricsInt line = paint.getFontMetricsInt();
			fontAscent = line.ascent;
			fontDescent = line.descent;
			if (fm != null)
			{
				// The line's metrics are only widened to fit the cell, never reduced below the
				// font's own.
				fm.ascent = Math.min(line.ascent, -Math.max(0, ascent));
				fm.top = Math.min(line.top, fm.ascent);
				fm.descent = Math.max(line.descent, height - ascent);
				fm.bottom = Math.max(line.bottom, fm.descent);
				fm.leading = line.leading;
			}
			return width;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
		{
			// the span only reserves space; nothing is drawn here
		}
	}

	/** PrecomputedText for the paint with simple line breaking and no hyphenation. */
	public static final class Measured
	{
		public static CharSequence create(CharSequence text, TextPaint paint, TextDirectionHeuristic direction)
		{
			return PrecomputedText.create(text, TextCompat.withHyphenationDisabled(
				TextCompat.withBreakStrategySimple(TextCompat.createParamsBuilder(paint)
				)).setTextDirection(direction).build());
		}

		/** The precomputed text's full width, or NaN below api 29 or for other text. */
		public static float width(CharSequence text)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !(text instanceof PrecomputedText))
				{return Float.NaN;}
			return TextCompat.getTextWidth((PrecomputedText) text, text.length());
		}

		private Measured()
		{
		}
	}

	/** Builds the spanned text, paint and layout options from packed data: SPAN_INTS ints and
	 *  SPAN_FLOATS floats per span, and four floats per attachment. Start or end alignment sets one
	 *  AlignmentSpan per paragraph. */
	public static Object prepare(String text, int[] metrics, float[] floats, String[] names, int align,
		int maxLines, int ellipsize, float density, int shadowColor, float shadowX, float shadowY, float shadowRadius, float[] attachments)
	{
		SpannableString spanned = new SpannableString(text);
		CharSequence s = spanned;
		TextPaint defaultPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		defaultPaint.density = density;
		// A shadow needs nonzero alpha; the radius stays at least 0.01 because a zero radius
		// removes the shadow layer.
		if (shadowColor >>> 24 != 0)
			{defaultPaint.setShadowLayer(Math.max(0.01f, shadowRadius * density), shadowX * density, shadowY * density, shadowColor);}
		int spans = metrics.length / SPAN_INTS;
		Paint.FontMetrics fm = new Paint.FontMetrics();
		TextPaint boxPaint = new TextPaint();
		Background box = null;
		int boxStart = 0, boxEnd = 0;
		for (int i = 0; i < spans; i++)
		{
			// Per span the ints are start, end, weight, flags, color, decoration color, family
			// index into names or -1, feature bits, decoration style, background color and
			// background node; the floats, in dp, are size, line height, letter spacing,
			// decoration thickness, decoration offset and background radius.
			int b = i * SPAN_INTS, start = metrics[b], end = Math.min(metrics[b + 1], text.length());
			if (start >= end && i > 0)
				{continue;}
			int weight = metrics[b + 2], flags = metrics[b + 3], color = metrics[b + 4];
			int slot = i * SPAN_FLOATS, feature = metrics[b + 7], family = metrics[b + 6];
			float size = floats[slot] * density, line = floats[slot + 1] * density, tracking = floats[slot + 2] * density;
			String name = family >= 0 ? names[family] : null;
			float decoration = floats[slot + 3] * density, decorationOffset = floats[slot + 4] * density;
			Typeface typeface = typeface(name, weight, (flags & ITALIC) != 0);
			// The first span's size and face become the base paint, which also drives desired
			// widths and PrecomputedText.
			if (i == 0)
			{
				defaultPaint.setTextSize(size);
				defaultPaint.setTypeface(typeface);
			}
			if (start >= end)
				{continue;}
			spanned.setSpan(new AbsoluteSizeSpan(Math.round(size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanned.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanned.setSpan(new FontSpan(typeface, tracking, features(feature)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (line > 0)
				{spanned.setSpan(new ExactLineHeight(line), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);}
			if ((flags & (UNDERLINE | STRIKE)) != 0)
				{spanned.setSpan(new Decoration((flags & UNDERLINE) != 0, (flags & STRIKE) != 0,
					metrics[b + 5], size, metrics[b + 8], decoration, decorationOffset), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);}
			if ((flags & HIDDEN) != 0)
				{spanned.setSpan(new Hidden(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);}
			if ((flags & BACKGROUND) != 0)
			{
				boxPaint.setTypeface(typeface);
				boxPaint.setTextSize(size);
				boxPaint.getFontMetrics(fm);
				float radius = floats[slot + 5] * density;
				// A background continues the pending box only with equal color, node and radius
				// and a start where the pending one ended; the box then grows to the tallest font
				// it covers.
				if (box != null && box.same(metrics[b + 9], metrics[b + 10], radius) && boxEnd == start)
				{
					box.ascentPx = Math.max(box.ascentPx, -fm.ascent);
					box.descentPx = Math.max(box.descentPx, fm.descent);
				}
				else
				{
					// The pending box is set when a different one begins, and once more after the
					// loop.
					if (box != null)
						{spanned.setSpan(box, boxStart, boxEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);}
					box = new Background(metrics[b + 9], metrics[b + 10], radius, -fm.ascent, fm.descent);
					boxStart = start;
				}
				boxEnd = end;
			}
		}
		if (box != null)
			{spanned.setSpan(box, boxStart, boxEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);}
		// Four floats per attachment: offset, width and height in dp, and align. Offsets outside
		// the text are ignored, as are trailing floats short of a full group.
		for (int a = 0; a + 3 < attachments.length; a += 4)
		{
			int at = (int) attachments[a];
			if (at >= 0 && at < text.length())
			{
				spanned.setSpan(new Attachment(Math.round(attachments[a + 1] * density), Math.round(attachments[a + 2] * density),
					(int) attachments[a + 3]), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Bits 4 and 5 force ltr (1) or rtl (2); otherwise the first strong character decides,
		// defaulting to rtl when bit 8 is set. The low four bits pick the alignment: 0 default, 1
		// and 3 horizontal sides, 2 center, 4 justify.
		int metric = align >> 4 & 0x3;
		boolean forceDirection = (align & 0x100) != 0;
		TextDirectionHeuristic heuristic = metric == 1 ? TextDirectionHeuristics.LTR
			: metric == 2 ? TextDirectionHeuristics.RTL
			: forceDirection ? TextDirectionHeuristics.FIRSTSTRONG_RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR;
		// with the rtl flag, the default alignment becomes right alignment
		if ((align & 0xF) == 0 && forceDirection)
			{align = 3;}
		Layout.Alignment unidirectional = (align & 0xF) == 2 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
		boolean horizontal = (align & 0xF) == 1 || (align & 0xF) == 3;
		boolean trailingEndAffected = false;
		if (horizontal)
		{
			// Each paragraph span runs through its '\n'; an empty paragraph after a final '\n'
			// gets no span.
			for (int p = 0; p <= text.length(); )
			{
				int next = text.indexOf('\n', p);
				if (next < 0)
					{next = text.length();}
				// Alignment 1 is ALIGN_NORMAL in left-to-right paragraphs and ALIGN_OPPOSITE in
				// right-to-left ones, alignment 3 the reverse, so 1 always lands left and 3 right.
				// Any ALIGN_OPPOSITE paragraph marks the text end-aligned, which disables the fast
				// path in layout.
				boolean normal = (align & 0xF) == 1 != heuristic.isRtl(text, p, next - p);
				if (!normal)
					{trailingEndAffected = true;}
				int end = Math.min(next + 1, text.length());
				if (end > p)
				{
					spanned.setSpan(new AlignmentSpan.Standard(normal
						? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_OPPOSITE),
						p, end, Spanned.SPAN_PARAGRAPH);
				}
				p = next + 1;
			}
		}
		// 1 start, 2 middle, 3 none, anything else end.
		TextUtils.TruncateAt truncate = ellipsize == 1 ? TextUtils.TruncateAt.START
			: ellipsize == 2 ? TextUtils.TruncateAt.MIDDLE
			: ellipsize == 3 ? null : TextUtils.TruncateAt.END;
		CharSequence measured = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Measured.create(s, defaultPaint, heuristic) : s;
		return new Prepared(measured, defaultPaint, unidirectional, (align & 0xF) == 4, trailingEndAffected,
			maxLines, truncate, density, heuristic);
	}

	/** Feature bits as OpenType feature settings, or null for none. */
	public static String features(int bits)
	{
		if (bits == 0)
			{return null;}
		StringBuilder b = new StringBuilder();
		String[] tags = {"smcp", "onum", "lnum", "tnum", "pnum"};
		for (int i = 0; i < tags.length; i++)
		{
			// Bit i selects tags[i]; example: bits 9 give "'smcp', 'tnum'".
			if ((bits & 1 << i) != 0)
			{
				if (b.length() > 0)
					{b.append(", ");}
				b.append('\'').append(tags[i]).append('\'');
			}
		}
		return b.toString();
	}

	private static int toPixels(float value, float density, boolean upward)
	{
		float px = value * density;
		int rounded = Math.round(px);
		// Values within 0.001 px of an integer are snapped so float noise cannot cost or add a
		// pixel. Example: 33.333 dp at density 3 is 99.999 px and gives 100 either way.
		if (Math.abs(px - rounded) < 0.001f)
			{return rounded;}
		return (int) (upward ? Math.ceil(px) : Math.floor(px));
	}

	/** Prepared text, paint and layout options, with a few recent layouts cached by width. */
	public static final class Prepared
	{
		final TextDirectionHeuristic direction;
		final CharSequence text;
		final TextPaint paint;
		final Layout.Alignment alignment;
		final boolean justify, endAligned;
		final int maxLines;
		final TextUtils.TruncateAt ellipsize;
		final float density;
		private int desired = -1, next;
		// ring of recently built layouts, looked up by width
		private final StaticLayout[] layouts = new StaticLayout[4];

		public Prepared(CharSequence text, TextPaint paint, Layout.Alignment alignment, boolean justify,
			boolean endAligned, int maxLines, TextUtils.TruncateAt ellipsize, float density,
			TextDirectionHeuristic direction)
		{
			this.direction = direction;
			this.text = text;
			this.paint = paint;
			this.alignment = alignment;
			this.justify = justify;
			this.endAligned = endAligned;
			this.maxLines = maxLines;
			this.ellipsize = ellipsize;
			this.density = density;
		}

		/** The largest negative letter spacing in px, from the paint or any FontSpan. */
		private float negativeSpacing()
		{
			float spacing = -paint.getLetterSpacing();
			// The paint's letter spacing is in ems, so it is scaled by the text size; positive
			// spacing counts as zero.
			float pixels = Math.max(0, spacing * paint.getTextSize());
			if (text instanceof Spanned spanned)
			{
				for (FontSpan run : spanned.getSpans(0, text.length(), FontSpan.class))
					{pixels = Math.max(pixels, -run.spacingPx);}
			}
			return pixels;
		}

		private boolean singleParagraph()
			{return TextUtils.indexOf(text, '\n') < 0;}

		/** The unwrapped width in px, rounded up: the text's desired width (on api 28 and up the
		 *  precomputed width of a single paragraph) plus negativeSpacing. */
		public int desired()
		{
			// -1 marks the width as not yet computed; it is computed once per instance.
			if (desired < 0)
			{
				// For several paragraphs Layout.getDesiredWidth gives the widest one.
				float shaped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && singleParagraph() ? Measured.width(text) : Float.NaN;
				desired = (int) Math.ceil((Float.isNaN(shaped) ? Layout.getDesiredWidth(text, paint) : shaped) + negativeSpacing());
			}
			return desired;
		}

		public StaticLayout layout(int width)
		{
			width = Math.max(0, width);
			for (StaticLayout layout : layouts)
			{
				// Up to four layouts are kept and replaced round robin; a hit returns the same
				// instance.
				if (layout != null && layout.getWidth() == width)
					{return layout;}
			}
			StaticLayout.Builder b = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setAlignment(alignment).setTextDirection(direction).setIncludePad(false)
				.setLineSpacing(0, 1)
				.setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE).setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE);
			if (justify && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{JustifyCompat.setInterWordJustification(b);}
			// maxLines of 0 or less means unlimited, and an ellipsis is only applied together with
			// a line limit.
			if (maxLines > 0)
			{
				b.setMaxLines(maxLines);
				if (ellipsize != null)
					{b.setEllipsize(ellipsize);}
			}
			StaticLayout layout = b.build();
			layouts[next] = layout;
			next = (next + 1) % layouts.length;
			return layout;
		}
	}
}
