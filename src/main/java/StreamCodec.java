import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The run-length code of stored records. Each block starts with a header byte: 0 to 127 is
 * followed by header + 1 bytes as they are, 129 to 255 by one byte that repeats 257 - header
 * times.
 */
public final class StreamCodec {

    /**
     * The largest block either way: header 127 carries 128 literal bytes, header 129 a run of 128.
     */
    private static final int MAX_BLOCK = 128;

    public static void encode(InputStream in, OutputStream out) throws IOException {
        // The whole input is read first, so a block can look past the end of one 256-byte read.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) != -1)
            all.write(buffer, 0, n);
        byte[] data = all.toByteArray();

        int i = 0;
        while (i < data.length) {
            int run = 1;
            while (i + run < data.length && run < MAX_BLOCK && data[i + run] == data[i])
                run++;
            if (run > 1) {
                // A run of 2 gives header 255 and a run of 128 gives 129, so 128 is never written.
                out.write(257 - run);
                out.write(data[i]);
                i += run;
            } else {
                // Bytes go as they are up to the next pair of equal bytes, which starts a run.
                int start = i;
                while (i < data.length && i - start < MAX_BLOCK
                        && (i + 1 == data.length || data[i] != data[i + 1]))
                    i++;
                // The header is the literal count less one, 0 to 127, and a block always holds at
                // least one byte.
                out.write(i - start - 1);
                out.write(data, start, i - start);
            }
        }
    }

    public static void decode(InputStream in, OutputStream out) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int header;
        while ((header = data.read()) != -1) {
            // Header 128 takes the run branch as 129 copies; input ending inside a block makes
            // readByte throw EOFException.
            if (header < MAX_BLOCK) {
                for (int i = 0; i <= header; i++)
                    out.write(data.readByte());
            } else {
                byte value = data.readByte();
                for (int i = 0; i < 257 - header; i++)
                    out.write(value);
            }
        }
    }
}
