/*
 * Groups static helpers that share no common flow. The parcel field readers decode a size from
 * each field header and then force the position to the field's end. The checked arithmetic and
 * bounds tests reject overflow with exceptions. The color and drawable lookups prefer a resolvable
 * resource reference and fall back to the typed array. The image-header probes try a list of
 * parsers in order on a rewindable stream or buffer, and a timeline walker cuts cues into timed
 * segments for a sink. The only shared state is the volatile vectorEnabled flag, and this code
 * only ever clears it.
 */
package app.playlist;

import buffers.BufferUtils;
import colors.ColorLists;
import com.bumptech.glide.load.ImageHeaderParser$ImageType;
import drawables.DrawableLoader;
import errors.Failures;
import functions.Sink;
import hooks.LifecycleHooks;
import imageheaders.HeaderParser;
import parcel.ParcelFormatException;
import pools.BytePool;
import rescompat.ResourceCache;
import streams.MarkableInputStream;
import subtitles.CueTimeline;
import subtitles.OutputOptions;
import subtitles.TimedCues;
import theming.ThemedContext;
import tint.StyledAttributes;

/**
 * The class is abstract although it declares no abstract method. Subclasses inherit the empty
 * onBegin and onEnd.
 */
public abstract class M3uParser implements LifecycleHooks {
    /**
     * Read on every loadDrawableCompat call. While it is false, the themed loader is skipped and
     * only the plain resources lookup runs.
     */
    public static volatile boolean vectorEnabled = true;
    /**
     * readFieldSize may consume an extra int from the parcel in the long form. Any size other than
     * expectedSize throws, with the size shown in decimal and hex.
     */
    public static void checkExpectedSize(Parcel parcel, int header, int expectedSize) {
        int fieldSize = readFieldSize(parcel, header);
        if (fieldSize != expectedSize) {
            throw new ParcelFormatException("Expected size " + expectedSize + " got " + fieldSize + " (0x" + Integer.toHexString(fieldSize) + ")", parcel);
        }
    }
    /**
     * Example: size 10 and offset 4 leave 6 bytes, so a byteCount of 6 passes and a byteCount of 7
     * throws. A negative offset or count fails the OR test before any subtraction.
     */
    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount tests both signs at once. Comparing size - offset avoids
        // overflow in offset + byteCount.
        if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }
    public static int checkedAdd2(int x, int y) {
        // The long sum of two ints cannot overflow. Example: Integer.MAX_VALUE + 1 gives
        // 2147483648, which does not survive narrowing.
        long result = (long) x + y;
        // Narrowing keeps only the low 32 bits, so the equality holds only when the sum fits in an
        // int.
        boolean fitsInInt = (result == (int) result);
        if (!fitsInInt) {
            throw new ArithmeticException("overflow: checkedAdd(" + x + ", " + y + ")");
        }
        return (int) result;
    }
    /**
     * Requires an exact match, so reading too little fails as well as reading too much.
     */
    public static void checkEndOfObject(Parcel parcel, int end) {
        // end is an absolute parcel position, such as the one readObjectHeader returns.
        if (parcel.dataPosition() != end) {
            throw new ParcelFormatException("Overread allowed size end=" + end, parcel);
        }
    }
    /**
     * mode is fixed at CEILING, so results round toward positive infinity. Examples: 7 / 2 gives
     * 4, and -7 / 2 gives -3.
     */
    public static int divideRounded(int x, int divisor) {
        RoundingMode mode = RoundingMode.CEILING;
        mode.getClass();
        if (divisor == 0) {
            throw new ArithmeticException("/ by zero");
        }
        int div = x / divisor;
        // Java division truncates toward zero, so rem takes the sign of x. Example: -7 / 2 gives
        // div -3 and rem -1.
        int rem = x - (divisor * div);
        if (rem == 0) {
            return div;
        }
        // Matching sign bits mean a positive true quotient. Truncation then lies below it, so 1 is
        // added.
        boolean same = (x ^ divisor) >= 0;
        int correction = same ? 1 : -1;
        switch (mode) {
            case UNNECESSARY:
                android.support.v4.media.session.a_2.d(rem == 0);
                return div;
            case UP:
                return div + correction;
            case DOWN:
                return div;
            // Only this case can be reached, because mode is a constant. For 7 / 2, div 3 with
            // same true gives 4. For -7 / 2, same is false and div stays -3.
            case CEILING:
                return div + (same ? correction : 0);
            case FLOOR:
                return div + (same ? 0 : correction);
            case HALF_UP:
            case HALF_DOWN:
            case HALF_EVEN:
                int absX = Math.abs(rem);
                int remainderAbs = Math.abs(divisor) - absX;
                int diff = absX - remainderAbs;
                if (diff != 0) {
                    return diff > 0 ? div + correction : div;
                }
                RoundingMode roundingMode = RoundingMode.HALF_UP;
                RoundingMode roundingMode2 = RoundingMode.HALF_EVEN;
                return div;
            default:
                throw new AssertionError();
        }
    }
    public static ColorStateList getColorStateListFromArray(Context context, TypedArray typedArray, int index) {
        // A resource id of 0 means the value is not a reference. Literal colors, and ids the
        // loader cannot resolve, fall back to the array.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ColorLists.get(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }
    /**
     * Same lookup as getColorStateListFromArray, but run over the array inside attributes. It
     * falls back to attributes.colorStateList and not to the raw array.
     */
    public static ColorStateList getColorStateListFromAttr(Context context, StyledAttributes attributes, int index) {
        TypedArray typedArray = (TypedArray) attributes.array;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ColorLists.get(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attributes.colorStateList(index);
    }
    /**
     * Drawable counterpart of the color lookup. A reference that DrawableLoader resolves wins, and
     * anything else comes from the array's own getDrawable.
     */
    public static Drawable getDrawableFromArray(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = DrawableLoader.get(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }
    public static Drawable getThemedDrawable(Context context, int resId, Resources.Theme theme) {
        // A non-null theme is wrapped with its resources' configuration, so the loader resolves
        // theme attributes against it.
        if (theme != null) {
            ThemedContext themedContext = new ThemedContext(context);
            themedContext.theme = theme;
            themedContext.applyConfiguration(theme.getResources().getConfiguration());
            context = themedContext;
        }
        // With a null theme the caller's context is passed unchanged, so its own theme applies.
        return DrawableLoader.get(context, resId);
    }
    // Falls back to the plain resources lookup when the themed loader is unavailable or fails.
    public static Drawable loadDrawableCompat(Context context, Context resourceContext, int resId, Resources.Theme theme) {
        try {
            // When the flag is false the try body does nothing, and control falls through to the
            // plain lookup below.
            if (vectorEnabled) {
                return getThemedDrawable(resourceContext, resId, theme);
            }
        } catch (NoClassDefFoundError e) {
            // The volatile flag disables the themed path for every later call on every thread.
            vectorEnabled = false;
        } catch (IllegalStateException e) {
            // For a foreign package, that package's context loads the drawable directly.
            if (context.getPackageName().equals(resourceContext.getPackageName())) {
                // Within the same package the exception reaches the caller unchanged.
                throw e;
            }
            return resourceContext.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
        }
        // A NotFoundException from the themed path falls through to the plain lookup.
        if (theme == null) {
            // Without a theme, the resource context's own theme is used, so theme attributes still
            // resolve in the plain lookup.
            theme = resourceContext.getTheme();
        }
        Resources resources = resourceContext.getResources();
        ThreadLocal typedValue = ResourceCache.typedValue;
        return resources.getDrawable(resId, theme);
    }
    /**
     * A segment runs from one event to the next. An empty cue list returns before the last-index
     * check, so an empty final event is not a failure. A zero duration, from equal event times,
     * emits nothing.
     */
    public static void emitSegment(CueTimeline timeline, int index, Sink consumer) {
        // start serves both as the time whose cues are looked up and as the segment's start.
        long start = timeline.eventTime(index);
        List segment = timeline.cuesAt(start);
        if (segment.isEmpty()) {
            return;
        }
        if (index == timeline.eventCount() - 1) {
            Failures.failState();
            return;
        }
        long end = timeline.eventTime(index + 1);
        // Example: events at 1000 and 2500 give a segment that starts at 1000 and lasts 1500.
        long duration = end - timeline.eventTime(index);
        if (duration > 0) {
            consumer.accept(new TimedCues(start, duration, segment));
        }
    }
    public static void emitSegmentsInRange(CueTimeline timeline, OutputOptions params, Sink consumer) {
        // startIdx stays 0 until the optional pass over the events before the target.
        long targetTime = params.startTime;
        int startIdx = 0;
        // When startTime is Long.MIN_VALUE + 1, emission starts at event 0 and no partial segment
        // is produced. A result of -1 from nextEventIndex means every event lies before the
        // target.
        int endIdx = targetTime == -9223372036854775807L ? 0 : timeline.nextEventIndex(targetTime);
        if (endIdx == -1) {
            endIdx = timeline.eventCount();
        }
        // The guard keeps eventTime from being called with -1 when endIdx is 0.
        if (endIdx > 0) {
            long lastFrameStart = timeline.eventTime(endIdx - 1);
            // An event starting exactly at targetTime is emitted whole from the loop below, not as
            // a partial segment.
            if (lastFrameStart == targetTime) {
                endIdx--;
            }
        }
        boolean partialFrame = false;
        if (targetTime != -9223372036854775807L && endIdx < timeline.eventCount()) {
            List frames = timeline.cuesAt(targetTime);
            long end = timeline.eventTime(endIdx);
            // The cues active at targetTime are emitted from targetTime up to the start of event
            // endIdx.
            if (!frames.isEmpty() && params.startTime < end) {
                // Example: with events at 0, 1000, 2000 and 3000, target 1500 and endIdx 2, this
                // emits the cues active at 1500 for 500, up to 2000.
                partialFrame = true;
                long duration = end - targetTime;
                consumer.accept(new TimedCues(targetTime, duration, frames));
            }
        }
        // With endIdx 0, this loop covers the whole timeline.
        for (int i = endIdx; i < timeline.eventCount(); i++) {
            emitSegment(timeline, i, consumer);
        }
        // Segments before the start are emitted after the later ones. The event that contains
        // targetTime is emitted last, covering only its part before targetTime.
        if (params.outputAll) {
            int count = endIdx;
            if (partialFrame) {
                // count stops the full pass one event short, so the event that spans targetTime is
                // not also emitted whole.
                count = endIdx - 1;
            }
            for (; startIdx < count; startIdx++) {
                emitSegment(timeline, startIdx, consumer);
            }
            // Continuing the example at 1500, count is 1. Event 0 is emitted whole, then event 1
            // from 1000 for 500, up to the target.
            if (partialFrame) {
                List frames2 = timeline.cuesAt(targetTime);
                long start = timeline.eventTime(count);
                long duration2 = targetTime - timeline.eventTime(count);
                consumer.accept(new TimedCues(start, duration2, frames2));
            }
        }
    }
    /**
     * The reset in finally means every parser reads from the marked start, even one that throws.
     * The first result other than -1 wins, so list order is priority. The mark limit is 5 * 1024 *
     * 1024 = 5242880 bytes.
     */
    public static int getOrientation(List parsers, InputStream inputStream, BytePool bytePool) {
        try {
            if (inputStream == null) {
                return -1;
            }
            InputStream wrapper = inputStream;
            // Streams that cannot mark are wrapped so that reset() can rewind them. The wrapper
            // takes its buffers from bytePool.
            if (!inputStream.markSupported()) {
                wrapper = new MarkableInputStream(inputStream, bytePool);
            }
            wrapper.mark(5242880);
            int itemCount = parsers.size();
            int result = -1;

            for (int i = 0; i < itemCount; i++) {
                HeaderParser header = (HeaderParser) parsers.get(i);
                try {
                    int orientation = header.orientation(wrapper, bytePool);
                    if (orientation != -1) {
                        result = orientation;
                        break;
                    }
                } finally {
                    wrapper.reset();
                }
            }
            // Stays -1 when the list is empty or every parser returns -1.
            return result;
        } catch (Throwable thrown) {
            // Throwables leave the method unchanged and unwrapped, including checked IOExceptions.
            throw rethrow(thrown);
        }
    }
    /**
     * Uses the same probing loop as getOrientation. A match returns from inside the try, so
     * finally still rewinds the stream before the caller sees it.
     */
    public static ImageHeaderParser$ImageType getImageType(List parsers, InputStream inputStream, BytePool bytePool) {
        try {
            if (inputStream == null) return ImageHeaderParser$ImageType.UNKNOWN;
            InputStream wrapper = inputStream;
            if (!inputStream.markSupported()) {
                wrapper = new MarkableInputStream(inputStream, bytePool);
            }
            wrapper.mark(5242880);
            int itemCount = parsers.size();

            for (int i = 0; i < itemCount; i++) {
                HeaderParser header = (HeaderParser) parsers.get(i);
                try {
                    ImageHeaderParser$ImageType type = header.streamType(wrapper);
                    if (type != ImageHeaderParser$ImageType.UNKNOWN) {
                        return type;
                    }
                } finally {
                    wrapper.reset();
                }
            }
            return ImageHeaderParser$ImageType.UNKNOWN;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * Buffer variant with no mark. After each parser the position is set to 0, so every parser,
     * and the caller afterwards, sees the buffer from 0 and not from where it began.
     */
    public static ImageHeaderParser$ImageType getImageTypeFromBuffer(List parsers, ByteBuffer buffer) {
        if (buffer == null) {
            return ImageHeaderParser$ImageType.UNKNOWN;
        }
        int itemCount = parsers.size();

        for (int i = 0; i < itemCount; i++) {
            HeaderParser header = (HeaderParser) parsers.get(i);
            try {
                ImageHeaderParser$ImageType type = header.bufferType(buffer);
                if (type != ImageHeaderParser$ImageType.UNKNOWN) {

                    return type;
                }
            } finally {
                AtomicReference sharedBuffer = BufferUtils.sharedBuffer;
                ((Buffer) buffer).position(0);
            }
        }
        return ImageHeaderParser$ImageType.UNKNOWN;
    }
    public static final boolean hasRequestBody(String str) {
        // getClass() throws on null. Any method other than exactly "GET" or "HEAD" counts as
        // having a body.
        str.getClass();
        // The comparison is case-sensitive, so "get" or "Head" return true.
        return (str.equals("GET") || str.equals("HEAD")) ? false : true;
    }
    /**
     * mode is fixed at UNNECESSARY, so any positive x returns floor(log2 x). Example: 8 gives 31 -
     * 28 = 3.
     */
    public static int log2Ceil(int x) {
        RoundingMode mode = RoundingMode.UNNECESSARY;
        if (x > 0) {
            switch (mode) {
                case UNNECESSARY:
                    // (x & (x - 1)) == 0 holds only for powers of two.
                    android.support.v4.media.session.a_2.d((x & (x - 1)) == 0);
                    break;
                case DOWN:
                case FLOOR:
                    return 31 - Integer.numberOfLeadingZeros(x);
                case UP:
                case CEILING:
                    return 32 - Integer.numberOfLeadingZeros(x - 1);
                case HALF_UP:
                case HALF_DOWN:
                case HALF_EVEN:
                    // Compares x against the shifted bits of sqrt(2) to pick the nearer power of two.
                    int leadingZeros = Integer.numberOfLeadingZeros(x);
                    return 31 - leadingZeros + (~~((-1257966797 >>> leadingZeros) - x) >>> 31);
                default:
                    throw new AssertionError();
            }
            // If d returns for a value that is not a power of two, the result is still the floor.
            // Example: 12 gives 31 - 28 = 3.
            return 31 - Integer.numberOfLeadingZeros(x);
        }
        // Zero and negative x reach this call.
        Failures.failArgument("x (" + x + ") must be > 0");
        // 0 is returned only if the call above returns.
        return 0;
    }
    // The field size sits in the upper 16 bits of the header, or in the following int when they are all set.
    public static int readFieldSize(Parcel parcel, int header) {
        // The mask keeps only the upper 16 bits. Example: header 0xFFFF0003 takes the long form
        // and reads its size from the next int.
        if ((header & 0xffff0000) != -65536) {
            // The cast to char reads the upper 16 bits as unsigned, so sizes 0 to 0xFFFE fit
            // inline. Example: header 0x00100003 gives 16.
            return (char) (header >> 16);
        }
        // This consumes four bytes, which is why callers read the start position only after
        // calling this method.
        return parcel.readInt();
    }
    public static Bundle readBundle(Parcel parcel, int header) {
        // Size is read before the start is captured, so in the long form start falls after the
        // length int.
        int size = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        // A size of 0 encodes a null field.
        if (size == 0) {
            return null;
        }
        Bundle bundle = parcel.readBundle();
        // The position jumps to start + size whatever the reader consumed, which keeps the next
        // field aligned.
        parcel.setDataPosition(start + size);
        return bundle;
    }
    public static boolean readBooleanField(Parcel parcel, int header) {
        checkExpectedSize(parcel, header, 4);
        // Any nonzero int reads as true. The size must be exactly 4.
        return parcel.readInt() != 0;
    }
    /**
     * Fixed-size fields must declare exactly 4 bytes for an int and 8 for a long, or
     * ParcelFormatException is thrown before anything is read.
     */
    public static int readIntField(Parcel parcel, int header) {
        checkExpectedSize(parcel, header, 4);
        return parcel.readInt();
    }
    public static long readLongField(Parcel parcel, int header) {
        checkExpectedSize(parcel, header, 8);
        return parcel.readLong();
    }
    /**
     * Same pattern as readBundle: size 0 gives null, and the position is forced to start + size
     * after the creator has read.
     */
    public static Parcelable readParcelable(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return parcelable;
    }
    public static String readString(Parcel parcel, int header) {
        int size = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String string = parcel.readString();
        // Skipping to start + size also steps over any padding after the string data.
        parcel.setDataPosition(start + size);
        return string;
    }
    public static Object[] readTypedArray(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        // The whole array must lie inside size bytes, because the position is reset to the field's
        // end afterwards.
        Object[] array = parcel.createTypedArray(creator);
        parcel.setDataPosition(start + size);
        return array;
    }
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        // The low 16 bits of the header must equal the object marker.
        if (((char) header) != '\u4f45') {
            throw new ParcelFormatException("Expected object header. Got 0x".concat(String.valueOf(Integer.toHexString(header))), parcel);
        }
        // Example: start 100 and size 40 give end 140, which must not exceed dataSize.
        int end = start + size;
        // end < start catches int overflow of start + size.
        if (end < start || end > parcel.dataSize()) {
            throw new ParcelFormatException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }
    /**
     * Skips a field of any type without decoding it. In the long form the length int is consumed
     * first, so the jump is measured from after it.
     */
    public static void skipField(Parcel parcel, int header) {
        int size = readFieldSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }
    /**
     * Like checkExpectedSize, but takes a size the caller already read. The parcel is used only to
     * build the exception.
     */
    public static void validateSize(Parcel parcel, int actualSize, int expectedSize) {
        if (actualSize != expectedSize) {
            throw new ParcelFormatException("Expected size " + expectedSize + " got " + actualSize + " (0x" + Integer.toHexString(actualSize) + ")", parcel);
        }
    }
    public static int getResourceIdFromAttr(Context context, int attr) {
        // Resolves attr against the Animation_Activity style through the context's theme.
        TypedArray attributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        // Returns -1 when the attribute does not resolve to a resource.
        int resourceId = attributes.getResourceId(0, -1);
        // The array is recycled only after its value has been copied out, and it is not used
        // afterwards.
        attributes.recycle();
        return resourceId;
    }
    /**
     * Example: a scale of 1.3 returns true, and 1.15 returns false.
     */
    public static boolean isLargeFont(Context context) {
        // 1.3 is the font-scale threshold.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }
    @Override
    public void onBegin() {
    }
    @Override
    public void onEnd() {
    }
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites and the cast is erased, so the original
        // throwable propagates unchanged. The return type lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
