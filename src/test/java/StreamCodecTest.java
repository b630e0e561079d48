/*
 * Round-trips byte arrays through StreamCodec.encode and decode and checks each comes back
 * unchanged, over cases aimed at the codec's block limits.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public final class StreamCodecTest {

    private static byte[] roundTrip(byte[] data) throws Exception {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        StreamCodec.encode(new ByteArrayInputStream(data), encoded);
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        StreamCodec.decode(new ByteArrayInputStream(encoded.toByteArray()), decoded);
        return decoded.toByteArray();
    }

    @Test
    public void edgeCasesComeBack() throws Exception {
        byte[] every = new byte[256];
        for (int i = 0; i < 256; i++)
            every[i] = (byte) i;
        // 129 equal bytes are one more than a run can hold; 200 distinct bytes are more than a
        // literal block can.
        byte[] mixed = new byte[129 + 200 + 2];
        for (int i = 129; i < 329; i++)
            mixed[i] = (byte) i;
        // The tail is a two-byte 0xFF run after the literal stretch, so the last zero and the 200
        // distinct bytes split into a full 128-byte literal block and a 73-byte one, then that
        // run.
        mixed[329] = mixed[330] = (byte) 0xFF;
        byte[][] cases = {new byte[0], {42}, {-128}, every, mixed};
        for (int i = 0; i < cases.length; i++)
            assertArrayEquals(cases[i], roundTrip(cases[i]));
    }
}
