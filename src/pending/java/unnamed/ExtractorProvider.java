/*
 * Acts as several interfaces at once, with the behaviour of each method picked by the kind code
 * given at construction. get() loads an extractor constructor by reflection: kind 22 returns the
 * FLAC extractor's int constructor only when the FLAC library reports itself available, and any
 * other kind returns the MIDI extractor's no-argument constructor. apply, invoke and accept2
 * switch on the same code, while parse always delegates to TagParser.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class ExtractorProvider
		implements ConstructorSupplier,
				   ComparableFunction,
				   Parser,
				   Invoker,
				   FiveIntPredicate {
	public static final ExtractorProvider MIDI_PROVIDER = new ExtractorProvider(0);
	public static final ExtractorProvider FLAC_PROVIDER = new ExtractorProvider(22);
	public final int kind;

	public ExtractorProvider(int kind) {
		this.kind = kind;
	}

	@Override
	public Constructor get() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		int kind = this.kind;
		Constructor constructor = null;
		switch (kind) {
			case 22:
				String methodName = "isAvailable";
				Class<?> librarClass = Class.forName("androidx.media3.decoder.flac.FlacLibrary");
				// isAvailable is invoked as a static method, hence the null receiver; a missing
				// class or method surfaces as the checked exceptions get() declares.
				boolean isFlacAvailable = Boolean.TRUE.equals(librarClass.getMethod(methodName).invoke(null));
				if (isFlacAvailable) {
					return Class.forName("androidx.media3.decoder.flac.FlacExtractor")
							.asSubclass(Extractor.class)
							.getConstructor(int.class);
				}
				// When the library is unavailable the switch is left and the method returns null.
				break;
			default:
				return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
						.asSubclass(Extractor.class)
						.getConstructor();

		}
		return constructor;
	}

	@Override
	public Object apply(Object object) {
		switch (kind) {
			case 4:
				Holder2 basePlayerRequest = (Holder2) object;
				return basePlayerRequest.value;
			case 25:
				return new DispatchCallback((Clock) object);
			// Every other kind, including 0 and 22, treats the argument as a Request2: checkState
			// runs first, then its items are mapped through MediaCodecHelper and copied into an
			// ImmutableList2.
			default:
				Request2 itemPlayRequest = (Request2) object;
				itemPlayRequest.checkState();
				return ImmutableList2.copyOf(CoreUtils.transformedList(itemPlayRequest.state.items, new MediaCodecHelper()));
		}
	}

	@Override
	public void invoke(Object token) {
		int kind = this.kind;
		AnalyticsReporter reporter = (AnalyticsReporter) token;
		// Each of these events only requires a non-null reporter.
		switch (kind) {
			case 5:
				reporter.getClass();
				break;
			case 6:
				reporter.getClass();
				break;
			case 7:
				reporter.getClass();
				break;
			case 8:
				reporter.getClass();
				break;
			case 9:
				reporter.getClass();
				break;
			case 10:
				reporter.getClass();
				break;
			case 11:
				reporter.getClass();
				break;
			case 12:
				reporter.getClass();
				break;
			case 13:
				reporter.getClass();
				break;
			case 14:
				reporter.getClass();
				break;
			case 15:
				reporter.getClass();
				break;
			case 16:
				reporter.getClass();
				break;
			case 17:
				reporter.getClass();
				break;
			case 18:
				reporter.getClass();
				break;
			case 19:
				reporter.getClass();
				break;
			case 20:
				reporter.getClass();
				break;
			default:
				reporter.getClass();
				break;
		}
	}

	@Override
	public boolean accept2(int version, int id0, int id1, int id2, int id3) {
		int kind = this.kind;
		switch (kind) {
			case 28:
			   return false;
			// Returns false only on an exact match: with version 2, id0 to id2 equal 80, 73 and 67
			// and id3 is ignored; otherwise all four must equal 65, 80, 73 and 67. Kind 28 always
			// returns false.
			default:
				if (version != 2) {
					return (id0 != 65 || id1 != 80 || id2 != 73 || id3 != 67) ? true : false;
				} else {
					return (id0 != 80 || id1 != 73 || id2 != 67) ? true : false;
				}
		}
	}

	@Override
	public void close() {
		SharedState instance = SharedState.INSTANCE;
	}

	public List parse(String str, boolean firstFlag, boolean secondFlag) throws ParseException {
		return TagParser.parse(str, firstFlag, secondFlag);
	}

}
