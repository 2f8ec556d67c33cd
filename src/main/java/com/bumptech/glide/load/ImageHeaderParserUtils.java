/*
 * Finds an image's orientation or type by trying header parsers in list order and taking the first
 * definite answer; -1 for orientation and UNKNOWN for type mean no parser recognised the data.
 * Each public overload adapts one data source (a rewindable file descriptor, an input stream or a
 * byte buffer) into a small callback. The callback runs one parser and then returns the source to
 * its start, so the next parser sees the same bytes. runOrientationParsers and runTypeParsers hold
 * the shared loop, so the overloads differ only in how they read and rewind.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class ImageHeaderParserUtils {

    /**
     * Runs one parser over one source. Each overload supplies an implementation, so the loop does
     * not depend on the source kind.
     */
    private interface OrientationParser {
        int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeParser {
        ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets a new pooled buffered stream over the descriptor after rewinding it. On
     * success and on failure the stream is released to the pool and the descriptor is rewound
     * again, so a throwing parser still leaves the descriptor at its start before the exception
     * propagates.
     */
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool bytePool) throws IOException {
        return runOrientationParsers(list, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int orientation;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bytePool);
                    orientation = imageHeaderParser.getOrientation(stream, bytePool);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                stream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool bytePool) throws IOException {
        // A null stream yields -1 without calling any parser.
        if (inputStream == null) {
            return -1;
        }
        // Streams without mark support are wrapped in a pooled buffered stream so they can be
        // reset between parsers.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bytePool);
        }
        // The mark limit is 5 MiB (5242880 = 5 × 1024 × 1024 bytes); if a parser reads past it,
        // reset may fail.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return runOrientationParsers(list, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, bytePool);
                } finally {
                    // reset runs in finally, so every parser, including one that throws, leaves
                    // the stream back at the mark.
                    markedStream.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool bytePool) throws IOException {
        // A null buffer yields -1 without calling any parser.
        if (byteBuffer == null) {
            return -1;
        }
        return runOrientationParsers(list, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, bytePool);
                } finally {
                    // The buffer is rewound after each parser, even if the parser throws.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Stops at the first parser whose answer is not -1; an empty list gives -1. For parsers
     * answering -1, 6 and 3 the result is 6 and the third parser is never called. An IOException
     * from any parser ends the search.
     */
    private static int runOrientationParsers(List<ImageHeaderParser> list, OrientationParser orientationParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = orientationParser.parseOrientation(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Handles the descriptor the same way as getOrientation, except that type parsing takes only
     * the stream and not the pool.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool bytePool) throws IOException {
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType imageType;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bytePool);
                    imageType = imageHeaderParser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                stream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return imageType;
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool bytePool) throws IOException {
        // A null stream yields UNKNOWN without calling any parser.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bytePool);
        }
        // Uses the same 5 MiB mark limit as the orientation overload.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Unlike the other overloads, this one takes no ArrayPool; the buffer goes to each parser
     * directly.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Runs the same first-answer loop as runOrientationParsers, with UNKNOWN as the no-answer
     * value; an empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType runTypeParsers(List<ImageHeaderParser> list, TypeParser typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType imageType = typeParser.parseType(list.get(i));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
