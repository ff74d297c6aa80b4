/*
 * Decodes a GIF in one forward pass over its bytes. readFrames reads the header, then walks the
 * blocks, keeping the graphic-control values of the last extension until the next image uses and
 * resets them. Each image is LZW-decoded into palette indexes, mapped through its local or the
 * global table and painted onto one ARGB canvas, and that canvas is copied into the frame's
 * bitmap. Disposal is applied to the canvas after the copy, so it shapes the frames that follow,
 * not its own. The shared position pos is moved only by read, readShort, readColorTable and
 * readSubBlocks.
 */
package cn.melsadex.android.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF(87a/89a)解码器：把每一帧按其处置方式叠加到整幅画布上，得到完整大小的帧位图及其停留时间。
 */
public class GifDecoder {

    public static class GifFrame {
        public final Bitmap bitmap;
        /**
         * Display time in milliseconds.
         */
        public final int delay;

        public GifFrame(Bitmap bitmap, int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }

    /**
     * GIF codes are at most 12 bits wide, so the LZW tables never need more than 4096 entries.
     */
    private static final int MAX_CODES = 4096;

    private final byte[] data;
    private int pos;

    private GifDecoder(byte[] data) {
        this.data = data;
    }

    /**
     * Decodes all frames of a GIF file's bytes. A frame without delay is shown for 100 ms.
     */
    public static List<GifFrame> decode(byte[] data) {
        return new GifDecoder(data).readFrames();
    }

    private List<GifFrame> readFrames() {
        // Skips the six signature and version bytes without checking them; the little-endian
        // logical screen size follows.
        pos = 6; // "GIF89a"
        int width = readShort();
        int height = readShort();
        int packed = read();
        pos += 2; // background colour index, pixel aspect ratio
        // Bit 7 of the screen descriptor's packed byte flags a global table, which is read right
        // after the descriptor.
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed) : null;
        // Zero-filled, so areas that no image has painted are transparent black.
        int[] canvas = new int[width * height];
        List<GifFrame> frames = new ArrayList<GifFrame>();
        // From the graphic control extension, for the next image only.
        int delay = 0;
        int dispose = 0;
        int transparent = -1;
        while (pos < data.length) {
            // Any block byte other than 0x21 or 0x2c ends decoding.
            int block = read();
            if (block == 0x21) { // extension
                int label = read();
                // Every extension's data is read whatever its label, so unknown extensions are
                // skipped.
                byte[] ext = readSubBlocks();
                if (label == 0xf9) { // graphic control
                    // Example: packed byte 0x09 gives disposal 2 and sets the transparency flag;
                    // delay bytes 0x0a 0x00 are 10 hundredths of a second, so 100 ms.
                    dispose = (ext[0] >> 2) & 7;
                    transparent = (ext[0] & 1) != 0 ? ext[3] & 0xff : -1;
                    delay = ((ext[1] & 0xff) | (ext[2] & 0xff) << 8) * 10;
                }
            } else if (block == 0x2c) { // image
                int ix = readShort();
                int iy = readShort();
                int iw = readShort();
                int ih = readShort();
                packed = read();
                // A local table replaces the global one for this image only.
                int[] table = (packed & 0x80) != 0 ? readColorTable(packed) : globalTable;
                boolean interlaced = (packed & 0x40) != 0;
                int minCodeSize = read();
                // Yields exactly iw * ih indexes, in stored row order.
                byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, iw * ih);
                // Disposal 3 restores the canvas as it was before this image.
                int[] saved = dispose == 3 ? canvas.clone() : null;
                for (int i = 0; i < ih; i++) {
                    // Example: in an interlaced image of 10 rows, stored row i = 5 lands on row iy
                    // + 1.
                    int y = iy + (interlaced ? interlacedRow(i, ih) : i);
                    // Pixels past the screen's right or bottom edge are clipped; the y check ends
                    // the row at once when the row lies below the screen.
                    for (int j = 0; j < iw && y < height; j++) {
                        int x = ix + j;
                        int index = pixels[i * iw + j] & 0xff;
                        // Pixels with the transparent index keep whatever earlier frames drew
                        // there.
                        if (x < width && index != transparent) {
                            canvas[y * width + x] = table[index];
                        }
                    }
                }
                // Bitmap.createBitmap copies the colours, so later changes to the canvas don't
                // reach this frame.
                frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height,
                        Bitmap.Config.ARGB_8888), delay > 0 ? delay : 100));
                // Disposal 2 clears only this image's rectangle, after the frame was taken and
                // before the next image is drawn.
                if (dispose == 2) { // back to background: transparent
                    for (int y = iy; y < iy + ih && y < height; y++) {
                        for (int x = ix; x < ix + iw && x < width; x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (saved != null) {
                    // Disposal 3 returns to the canvas saved before drawing; disposal 0 or 1
                    // leaves the image on the canvas.
                    canvas = saved;
                }
                // Reset so that an image without its own graphic control gets 100 ms, disposal 0
                // and no transparency.
                delay = 0;
                dispose = 0;
                transparent = -1;
            } else { // 0x3b trailer
                break;
            }
        }
        return frames;
    }

    private int read() {
        return data[pos++] & 0xff;
    }

    private int readShort() {
        // Little-endian: bytes 0x40 0x01 give 320.
        return read() | read() << 8;
    }

    /**
     * Always 256 entries, so any index finds one; those past the table's size are transparent.
     */
    private int[] readColorTable(int packed) {
        int[] table = new int[256];
        // For the low three bits N there are 2 << N entries: N = 7 gives 256 entries of three
        // bytes each, red first.
        int size = 2 << (packed & 7);
        for (int i = 0; i < size; i++) {
            table[i] = 0xff000000 | read() << 16 | read() << 8 | read();
        }
        return table;
    }

    private byte[] readSubBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        // Each sub-block is a length byte followed by that many bytes; a zero length ends the
        // chain.
        while ((size = read()) != 0) {
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    /**
     * Row of the i-th stored row of an interlaced image: every 8th row from 0, every 8th from 4,
     * every 4th from 2, then every 2nd from 1.
     */
    private static int interlacedRow(int i, int height) {
        // Example for height 10: stored rows 0 and 1 map to rows 0 and 8, row 2 to row 4, rows 3
        // and 4 to rows 2 and 6, rows 5 to 9 to rows 1, 3, 5, 7 and 9.
        int pass = (height + 7) / 8;
        if (i < pass) {
            return i * 8;
        }
        i -= pass;
        pass = (height + 3) / 8;
        if (i < pass) {
            return i * 8 + 4;
        }
        i -= pass;
        pass = (height + 1) / 4;
        if (i < pass) {
            return i * 4 + 2;
        }
        return (i - pass) * 2 + 1;
    }

    /**
     * Variable-length LZW as GIF uses it: codes packed from the lowest bit, growing from
     * minCodeSize + 1 bits up to 12. Pixels the data does not reach stay 0.
     */
    private static byte[] decodeLzw(byte[] in, int minCodeSize, int count) {
        byte[] out = new byte[count];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        // Holds one decoded string in reverse, popped into out below.
        byte[] stack = new byte[MAX_CODES + 1];
        // Example: minCodeSize 2 gives clear code 4, end code 5, first free code 6 and 3-bit
        // codes.
        int clear = 1 << minCodeSize;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int avail = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int bi = 0;
        int pi = 0;
        while (pi < count) {
            while (bits < codeSize && bi < in.length) {
                // New bytes go above the bits not yet used; at most 19 bits are held at once, so
                // the int cannot overflow.
                datum |= (in[bi++] & 0xff) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                codeMask = (1 << codeSize) - 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) { // end of information
                break;
            }
            // The first code after a clear is a single pixel and adds no table entry.
            if (old == -1) {
                out[pi++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            if (code >= avail) { // the code being defined now: old's string + its first pixel
                stack[top++] = (byte) first;
                code = old;
            }
            // Follows the prefix chain back to a root code, pushing pixels last first.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // Once all 4096 codes are defined no entries are added and codes stay 12 bits until
            // the next clear code.
            if (avail < MAX_CODES) {
                prefix[avail] = (short) old;
                suffix[avail] = (byte) first;
                avail++;
                // Example: with 3-bit codes, defining code 7 makes avail 8, so codeSize grows to 4
                // and the mask from 7 to 15.
                if ((avail & codeMask) == 0 && avail < MAX_CODES) {
                    codeSize++;
                    codeMask += avail;
                }
            }
            // The code as read, not the one rewritten for a code being defined, becomes the prefix
            // of the next entry.
            old = inCode;
            // Pops the string in order; pixels beyond count are dropped.
            while (top > 0 && pi < count) {
                out[pi++] = stack[--top];
            }
        }
        return out;
    }
}
