// Stand-in for Walle's channel reader (the channel that a build tool writes into an APK), which no
// registry serves. It walks the APK Signing Block that sits before the zip's central directory and
// returns the first value there that is a JSON object with a "channel" key; a file that carries
// none (or is no APK) gives null.
package com.meituan.android.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ChannelReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";

    private ChannelReader() {
    }

    public static String getRaw(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirectory = centralDirectoryOffset(file);
            if (centralDirectory < 24) return null;
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) return null;
            long blockStart = centralDirectory - blockSize - 8;
            if (blockStart < 0) return null;
            ByteBuffer pairs = read(file, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                pairs.getInt(); // the pair's id
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                String text = new String(value, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{") && text.contains("\"channel\"")) return text;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static long centralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        int tail = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer buffer = read(file, length - tail, tail);
        for (int i = tail - 22; i >= 0; i--) {
            if (buffer.getInt(i) == EOCD_SIGNATURE) return buffer.getInt(i + 16) & 0xffffffffL;
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
