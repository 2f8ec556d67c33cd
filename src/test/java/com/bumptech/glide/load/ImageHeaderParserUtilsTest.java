/*
 * Robolectric tests of ImageHeaderParserUtils, which asks a list of header parsers in turn for an
 * image's type or EXIF orientation, from a stream, a ByteBuffer or a ParcelFileDescriptorRewinder.
 * Small in-memory images stand for each format. A parser that reads the first bytes and answers
 * nothing is used to check that each later parser still sees the image from its start, even when
 * the stream can't be marked. Missing input, and parsers that know nothing, give UNKNOWN and -1.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
    private static final byte[] PNG = bytes(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0);
    private static final byte[] GIF = bytes('G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0);
    /** A JPEG whose EXIF segment holds one tag: orientation 6. */
    private static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9);

    /**
     * Buffers that the parsers borrow while reading streams.
     */
    private final ArrayPool pool = new LruArrayPool();
    private final List<ImageHeaderParser> parsers = List.of(new DefaultImageHeaderParser());

    /** A parser that reads the image's first bytes and knows nothing of it. */
    private static final ImageHeaderParser UNKNOWING = new ImageHeaderParser() {
        // Consumes four bytes of the stream before answering, so a later parser would see a
        // shifted header unless the utils rewind.
        public ImageType getType(InputStream stream) throws IOException {
            stream.read(new byte[4]);
            return ImageType.UNKNOWN;
        }

        public ImageType getType(ByteBuffer buffer) {
            // Moves the buffer's position on by four bytes, for the same reason.
            buffer.getInt();
            return ImageType.UNKNOWN;
        }

        public int getOrientation(InputStream stream, ArrayPool pool) throws IOException {
            // Reading the orientation consumes bytes too; -1 then means no orientation was found.
            getType(stream);
            return -1;
        }

        public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
            getType(buffer);
            return -1;
        }
    };

    /**
     * Takes ints so that values above 127, such as 0xFF, can be written without casts; the cast
     * keeps the low 8 bits, so 0xFF becomes -1.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * PushbackInputStream doesn't support mark, so the utils can't count on the caller's stream to
     * rewind.
     */
    private static InputStream unmarkable(byte[] image) {
        return new PushbackInputStream(new ByteArrayInputStream(image));
    }

    @Test
    public void eachFormGivesTypeAndOrientation() throws IOException {
        // A stream, a buffer and a file descriptor each go through the same parsers.
        assertEquals(ImageType.PNG_A, ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(PNG), pool));
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(JPEG)));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(JPEG), pool));
        File file = File.createTempFile("image", ".gif");
        Files.write(file.toPath(), GIF);
        // The rewinder lets each read start again from the beginning of the file, so one rewinder
        // serves both calls below.
        ParcelFileDescriptorRewinder rewinder = new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        assertEquals(ImageType.GIF, ImageHeaderParserUtils.getType(parsers, rewinder, pool));
        // The GIF has no EXIF orientation, so the answer is -1.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, rewinder, pool));
    }

    @Test
    public void laterParsersReadFromImageStart() throws IOException {
        List<ImageHeaderParser> both = List.of(UNKNOWING, new DefaultImageHeaderParser());
        // UNKNOWING goes first and consumes the first header bytes; the default parser still finds
        // the type and the orientation, so each parser gets the image from its start.
        assertEquals(ImageType.PNG_A, ImageHeaderParserUtils.getType(both, unmarkable(PNG), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(both, unmarkable(JPEG), pool));
        assertEquals(ImageType.GIF, ImageHeaderParserUtils.getType(both, ByteBuffer.wrap(GIF)));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(both, ByteBuffer.wrap(JPEG), pool));
    }

    @Test
    public void missingOrUnknownImageGivesUnknown() throws IOException {
        // Null input gives UNKNOWN or -1 rather than an exception.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (ByteBuffer) null));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (ByteBuffer) null, pool));
        // When every parser answers UNKNOWN or -1, so does the utility.
        List<ImageHeaderParser> unknowing = List.of(UNKNOWING);
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(unknowing, new ByteArrayInputStream(PNG), pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(unknowing, ByteBuffer.wrap(JPEG), pool));
    }
}
