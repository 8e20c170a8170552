package com.melritec.nsh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.util.Log;
import android.view.Choreographer;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Test-only hooks for the on-device UI tests. Each hook does its work on the main thread
 * and waits for the result; a hook that fails or times out logs the cause and yields null.
 */
final class TestAgent {

	private TestAgent() {}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Callers must be off the main thread: from it, the posted task cannot run until get returns,
	 * so the hook waits the full 10 seconds and yields null. Timeouts, interrupts and exceptions
	 * thrown by the call all end in null.
	 */
	private static <T> T onMain(Callable<T> call) {
		FutureTask<T> task = new FutureTask<>(call);
		MAIN.post(task);
		try {
			return task.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.w("nsh", "test agent: " + e);
			return null;
		}
	}

	/** A dispatch key travelling with its meta state, so Ctrl+Q reaches a chord and Shift+A types `A`. */
	public static void key(NshView v, int keyCode, int meta) {
		onMain(() -> {
			View target = focused(v);
			if (target == null) target = target(v);
			long now = SystemClock.uptimeMillis();
			KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta);
			// If the shortcut route consumes a Ctrl chord, the down is not dispatched again, but
			// the up always is.
			if ((meta & KeyEvent.META_CTRL_ON) == 0 || !target.dispatchKeyShortcutEvent(down))
				// Only a Ctrl chord is offered to the shortcut route first.
				target.dispatchKeyEvent(down);
			target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
			return null;
		});
	}

	/** Types text as key events, or commits it to a focused EditText when the key map can't produce them. */
	public static void type(NshView v, String text) {
		onMain(() -> {
			View target = focused(v);
			if (target == null) return null;
			KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
			// getEvents yields null when the virtual keyboard's map cannot produce some character;
			// only an EditText then gets the text, committed with the cursor after it.
			KeyEvent[] events = map.getEvents(text.toCharArray());
			if (events != null) {
				for (KeyEvent e : events) target.dispatchKeyEvent(e);
			} else if (target instanceof EditText) {
				InputConnection ic = target.onCreateInputConnection(new EditorInfo());
				if (ic != null) ic.commitText(text, 1);
			}
			return null;
		});
	}

	/** A shown view's bounds in window coordinates: x, y, width, height; null if it is missing or hidden. */
	public static float[] bounds(NshView v, int id) {
		return onMain(() -> {
			View view = v.mounter().views.get(id);
			if (view == null || !view.isShown()) return null;
			int[] win = new int[2];
			view.getLocationInWindow(win);
			return new float[]{win[0], win[1], view.getWidth(), view.getHeight()};
		});
	}

	/** The root view's width and height. */
	public static float[] viewport(NshView v) {
		return onMain(() -> {
			View root = v.getRootView();
			return new float[]{root.getWidth(), root.getHeight()};
		});
	}

	/**
	 * Plays a path as one touch gesture on the input target: the first point is DOWN, the last UP
	 * and the rest MOVE, spaced stepMs apart on the uptime clock. Three points at 16 ms go out at
	 * t, t+16 and t+32. ys needs at least as many entries as xs.
	 */
	public static void drag(NshView v, float[] xs, float[] ys, int stepMs) {
		CountDownLatch done = new CountDownLatch(1);
		MAIN.post(() -> {
			long t = SystemClock.uptimeMillis();
			View target = target(v);
			int last = xs.length - 1;
			for (int i = 0; i <= last; i++) {
				long at = t + (long) i * stepMs;
				final int index = i;
				// Every event carries the gesture's start as its down time.
				long downTime = t;
				MAIN.postAtTime(() -> {
					MotionEvent ev = MotionEvent.obtain(downTime, at,
							index == 0 ? MotionEvent.ACTION_DOWN
									: index == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
							xs[index], ys[index], 0);
					ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
					target.dispatchTouchEvent(ev);
					ev.recycle();
					if (index == last) done.countDown();
				}, at);
			}
		});
		try {
			// Returns once the last event is dispatched, or after 30 seconds at most.
			done.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException ignored) {
			Thread.currentThread().interrupt();
		}
	}

	/** Window-coordinate bounds of a text range in a shown TextBox: x, y, width, height; null if there is none. */
	public static float[] textBounds(NshView v, int id, int start, int end) {
		return onMain(() -> {
			View view = v.mounter().views.get(id);
			if (!(view instanceof TextBox) || !view.isShown()) return null;
			Layout layout = ((TextBox)view).layout();
			if (layout == null) return null;
			float[] r = TextLayouts.rangeRects(layout, start, end, 1f);
			// rangeRects gives four floats per rect; only the first rect is reported, and fewer
			// than four means the range covers nothing.
			if (r.length < 4) return null;
			int[] win = new int[2];
			view.getLocationInWindow(win);
			return new float[]{win[0] + ((TextBox)view).contentX() + r[0], win[1] + ((TextBox)view).contentY() + r[1], r[2], r[3]};
		});
	}

	/**
	 * Read and written only inside onMain, so only the main thread touches them.
	 */
	private static long downTime;
	private static View touchTarget;

	/** One real touch event, dispatched on the main thread exactly where fingers land. */
	public static void touch(NshView v, int action, float x, float y) {
		onMain(() -> {
			long now = SystemClock.uptimeMillis();
			if (action == MotionEvent.ACTION_DOWN) {
				// The target is latched at DOWN and held through MOVE and UP.
				downTime = now;
				touchTarget = target(v);
			}
			// A MOVE or UP with no latched target falls back to the current input target.
			View target = touchTarget != null ? touchTarget : target(v);
			MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
			e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			target.dispatchTouchEvent(e);
			e.recycle();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				touchTarget = null;
			return null;
		});
	}

	/** True while the view tree or a layering window has changed since the last probe. */
	public static boolean animating(NshView v) {
		Boolean b = onMain(() -> {
			long sig = signature(v.getRootView());
			// Each over window folds into the same number, so a window appearing, leaving or
			// moving also counts as a change.
			for (Window w : overWindows(v)) sig = sig * 31 + signature(w.getDecorView());
			// The first probe compares against 0, so it nearly always reports a change.
			boolean changed = sig != lastSignature;
			lastSignature = sig;
			return changed;
		});
		return b != null && b;
	}
	private static long lastSignature;

	private static long signature(View view) {
		// GONE and INVISIBLE views add 0, and their children are not visited.
		if (view.getVisibility() != View.VISIBLE) return 0;
		long h = view.getLeft();
		h = h * 31 + view.getTop();
		h = h * 31 + Float.floatToIntBits(view.getTranslationX());
		h = h * 31 + Float.floatToIntBits(view.getTranslationY());
		h = h * 31 + Float.floatToIntBits(view.getAlpha());
		h = h * 31 + Float.floatToIntBits(view.getScaleX());
		h = h * 31 + view.getScrollX();
		h = h * 31 + view.getScrollY();
		// A ScrollBox's frames count enters the hash too, so a change in it alone counts as
		// motion.
		if (view instanceof ScrollBox)
			h = h * 31 + ((ScrollBox)view).frames;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				h = h * 31 + signature(((ViewGroup)view).getChildAt(i));
		return h;
	}

	/** Back: a shown Dialog's onBackPressed, else the activity's. */
	public static boolean back(NshView v) {
		Boolean b = onMain(() -> {
			Dialog d = shownDialog;
			if (d != null && d.isShowing()) {
				d.onBackPressed();
				return true;
			}
			Activity a = SystemUi.activity(v.getContext());
			if (a == null) return false;
			a.onBackPressed();
			return true;
		});
		return b != null && b;
	}

	/** The Dialog currently shown, if any; input and screenshots reach it first. */
	static Dialog shownDialog;

	public static float[] dialogPoint(String text) {
		return onMain(() -> {
			Dialog d = shownDialog;
			if (d == null || !d.isShowing() || d.getWindow() == null) return null;
			View hit = find(d.getWindow().getDecorView(), text);
			if (hit == null) return null;
			int[] win = new int[2];
			hit.getLocationInWindow(win);
			// The centre of the match: a view at (100, 200) sized 80×40 gives (140, 220).
			return new float[]{
					win[0] + hit.getWidth() / 2f,
					win[1] + hit.getHeight() / 2f};
		});
	}

	/** Where to grab the page from: the first thing to copy, then one layer per floating window over it. */
	public static final class Shot {
		View root; Rect rootRect; Window window;
		final ArrayList<Layer> layers = new ArrayList<>();

		private Shot() {}
	}

	public static final class Layer {
		float dim; Rect rect; Window window; int x, y;

		private Layer() {}
	}

	/** A PNG of the page and every window over it; null when there is nothing to capture. */
	public static byte[] screenshot(NshView v) {
		// An array so the main-thread lambda can hand the latch back out.
		CountDownLatch[] latches = new CountDownLatch[1];
		Shot s = onMain(() -> {
			View root = v.getRootView();
			if (root.getWidth() == 0 || root.getHeight() == 0) return null;
			Shot shot = new Shot();
			shot.root = root;
			Window win = windowOf(v.getContext());
			// PixelCopy is used only when the activity window's decor is the root; otherwise
			// s.window stays null and the views are drawn instead.
			if (win != null && win.peekDecorView() == root) {
				shot.window = win;
				int[] loc = new int[2];
				root.getLocationInWindow(loc);
				shot.rootRect = new Rect(loc[0], loc[1], loc[0] + root.getWidth(), loc[1] + root.getHeight());
			}
			int[] base = new int[2];
			root.getLocationOnScreen(base);

			for (Window w : overWindows(v)) {
				View decor = w.getDecorView();
				if (decor.getWidth() == 0 || decor.getHeight() == 0) continue;
				Layer l = new Layer();
				l.window = w;
				l.rect = new Rect(0, 0, decor.getWidth(), decor.getHeight());
				int[] loc = new int[2];
				decor.getLocationOnScreen(loc);
				// Layer offsets are relative to the root's screen position, which is the bitmap's
				// origin.
				l.x = loc[0] - base[0];
				l.y = loc[1] - base[1];
				WindowManager.LayoutParams attrs = w.getAttributes();
				if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) l.dim = attrs.dimAmount;
				shot.layers.add(l);
			}

			// Wait for a committed frame of the root and of each layered window.
			latches[0] = new CountDownLatch(shot.layers.size() + 1);
			// Invalidating forces a new frame, so the frame callbacks fire even on an idle screen.
			root.invalidate();
			awaitFrame(root, latches[0]);
			for (Layer l : shot.layers) {
				View decor = l.window.getDecorView();
				decor.invalidate();
				awaitFrame(decor, latches[0]);
			}
			return shot;
		});
		if (s == null) return null;
		try {
			// The result of the wait is ignored: after one second the copy goes ahead regardless.
			latches[0].await(1, TimeUnit.SECONDS);
		} catch (InterruptedException ignored) {
			Thread.currentThread().interrupt();
		}
		Bitmap bitmap = s.window == null ? null : copy(s.window, s.rootRect);
		if (bitmap == null) return drawViews(v, s.root);
		Canvas canvas = new Canvas(bitmap);
		for (Layer l : s.layers) {
			// The dim is painted before the layer, darkening everything already beneath it; a
			// dimAmount of 0.6 gives alpha 153.
			if (l.dim > 0) canvas.drawColor(Color.argb(Math.round(l.dim * 0xff), 0, 0, 0));
			Bitmap b = copy(l.window, l.rect);
			if (b != null) {
				canvas.drawBitmap(b, l.x, l.y, null);
				b.recycle();
			} else {
				// PixelCopy could not serve this window: draw it from its views.
				onMain(() -> {
					canvas.save();
					canvas.translate(l.x, l.y);
					l.window.getDecorView().draw(canvas);
					canvas.restore();
					return true;
				});
			}
		}
		return png(bitmap);
	}

	/** Copies a window's pixels off the main thread; null when PixelCopy fails or times out. */
	private static Bitmap copy(Window window, Rect rect) {
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		CountDownLatch done = new CountDownLatch(1);
		// The callback writes its result here before counting the latch down.
		int[] status = new int[]{PixelCopy.ERROR_UNKNOWN};
		Boolean asked = onMain(() -> {
			PixelCopy.request(window, rect, bitmap,
					result -> {
						status[0] = result;
						done.countDown();
					},
					copier());
			return true;
		});
		boolean ok;
		if (asked != null) {
			try {
				// Counting down after the write orders the callback's status before this read.
				ok = done.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
				Thread.currentThread().interrupt();
				ok = false;
			}
		} else {
			ok = false;
		}
		if (ok && status[0] == PixelCopy.SUCCESS) return bitmap;
		Log.w("nsh", "test agent: PixelCopy failed (" + (ok ? status[0] : "timed out") + "), drawing the views instead");
		if (ok) bitmap.recycle(); // a timed-out copy may still write into the bitmap; only a settled one is recycled
		return null;
	}

	/** The handler thread PixelCopy reports to, so its result never waits on the main thread. */
	private static synchronized Handler copier() {
		// Synchronized so concurrent callers share one thread, started on first use and kept
		// running afterwards.
		if (copier == null) {
			HandlerThread thread = new HandlerThread("nsh-pixel-copy");
			thread.start();
			copier = new Handler(thread.getLooper());
		}
		return copier;
	}
	private static Handler copier;

	/** Draws what is on screen from the views themselves: for when PixelCopy can't copy the page. */
	private static byte[] drawViews(NshView v, View root) {
		Bitmap bitmap = onMain(() -> {
			if (root.getWidth() == 0 || root.getHeight() == 0) return null;
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			root.draw(canvas);

			int[] base = new int[2];
			root.getLocationOnScreen(base);
			for (Window w : overWindows(v)) {
				View decor = w.getDecorView();
				// A window that dims behind it darkens what is already drawn.
				WindowManager.LayoutParams attrs = w.getAttributes();
				if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0 && attrs.dimAmount > 0)
					canvas.drawColor(Color.argb(Math.round(attrs.dimAmount * 0xff), 0, 0, 0));
				int[] loc = new int[2];
				decor.getLocationOnScreen(loc);
				canvas.save();
				canvas.translate(loc[0] - base[0], loc[1] - base[1]);
				decor.draw(canvas);
				canvas.restore();
			}
			return b;
		});
		return bitmap == null ? null : png(bitmap);
	}

	/**
	 * Recycles the bitmap it is given; callers must not use it afterwards.
	 */
	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	/** A key press sent to the target window as a virtual keyboard event, its up made from its down. */
	public static void pressKeys(NshView v, int keyCode, int meta) {
		onMain(() -> {
			View target = target(v);
			long now = SystemClock.uptimeMillis();
			KeyEvent pressed = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
					0, InputDevice.SOURCE_KEYBOARD);
			// Like key, but aimed at the input target rather than the focused view, with a
			// keyboard source; changeAction keeps the down's times for the up.
			if ((meta & KeyEvent.META_CTRL_ON) == 0 || !target.dispatchKeyShortcutEvent(pressed))
				target.dispatchKeyEvent(pressed);
			target.dispatchKeyEvent(KeyEvent.changeAction(pressed, KeyEvent.ACTION_UP));
			return null;
		});
	}

	private static View find(View v, String text) {
		// Depth-first in child order; the first shown TextView whose text matches exactly wins.
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView)v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View hit = find(((ViewGroup)v).getChildAt(i), text);
				if (hit != null) return hit;
			}
		return null;
	}

	public static String inputText(NshView v, int id) {
		return onMain(() -> {
			View view = v.mounter().views.get(id);
			return view instanceof InputBox ? ((InputBox)view).edit.getText().toString() : null;
		});
	}

	/** The view holding key focus in the target window, else in the activity's root. */
	private static View focused(NshView v) {
		// The target window's focus comes first, so a field in a dialog wins over one behind it.
		View focus = target(v).findFocus();
		if (focus != null) return focus;
		return v.getRootView().findFocus();
	}

	/** Where input goes: a shown Dialog's decor, else the mounter's top modal window, else the root. */
	private static View target(NshView v) {
		Dialog d = shownDialog;
		if (d != null && d.isShowing() && d.getWindow() != null)
			return d.getWindow().getDecorView();
		View dialog = v.mounter().topModalWindow();
		return dialog != null ? dialog : v.getRootView();
	}

	/** The windows layered over a page, bottom-up: the mounter's modal windows, then a shown Dialog. */
	private static ArrayList<Window> overWindows(NshView v) {
		ArrayList<Window> result = new ArrayList<>(v.mounter().modalWindows());
		Dialog d = shownDialog;
		if (d != null && d.isShowing() && d.getWindow() != null) result.add(d.getWindow());
		return result;
	}

	/** Counts the latch down once a frame is committed (API 29+), else after two frame callbacks. */
	private static void awaitFrame(View view, CountDownLatch latch) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			view.getViewTreeObserver().registerFrameCommitCallback(latch::countDown);
			return;
		}
		Choreographer choreographer = Choreographer.getInstance();
		// The first callback belongs to the frame already under way; waiting for the next one and
		// then posting puts the count after that frame's work on the main thread.
		choreographer.postFrameCallback(frame -> choreographer.postFrameCallback(next -> MAIN.post(latch::countDown)));
	}

	/** The window of the Activity behind this context, or null. */
	private static Window windowOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) return ((Activity)context).getWindow();
			// Unwraps wrappers until an Activity turns up; a chain without one ends in null.
			context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}

}
