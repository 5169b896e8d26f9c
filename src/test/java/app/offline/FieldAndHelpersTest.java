/*
 * Checks the helpers against independent references: field arithmetic modulo 2^255 - 19 against
 * BigInteger, and shingle hashing against a direct polynomial sum. It also covers the bounded
 * queue, crypto lookups, media reads, number narrowing and the singleton adapters. Field elements
 * go in as ten limbs of alternating 26 and 25 bits and come back as 32 little-endian bytes; limbs
 * and decoded convert these to and from BigInteger.
 */
package app.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.PriorityQueue;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FieldAndHelpersTest
{
    static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    /**
     * The bit offset where each limb starts, with 255 closing the last one; limb 1, for example,
     * covers bits 26 to 50, which is 25 bits.
     */
    static final int[] LIMB_BITS = { 0, 26, 51, 77, 102, 128, 153, 179, 204, 230, 255 };

    static long[] limbs(BigInteger value)
    {
        long[] r = new long[10];
        for(int i = 0; i < 10; i++)
        {
            // Shifts the limb's low bit to position 0 and masks it to the limb's width; for P,
            // this makes limb 0 2^26 - 19 and every other limb all ones.
            r[i] = value.shiftRight(LIMB_BITS[i]).longValue() & ((1L << (LIMB_BITS[i + 1] - LIMB_BITS[i])) - 1);
        }
        return r;
    }

    static BigInteger decoded(byte[] littleEndian)
    {
        // The bytes are reversed because BigInteger's byte constructor reads the most significant
        // byte first, and signum 1 keeps a set top bit from reading as negative.
        byte[] bigEndian = new byte[littleEndian.length];
        for(int i = 0; i < littleEndian.length; i++)
        {
            bigEndian[i] = littleEndian[littleEndian.length - 1 - i];
        }
        return new BigInteger(1, bigEndian);
    }

    @Test
    public void fieldOperationsMatchBigInteger()
    {
        // The fixed seed gives the same random operands on every run.
        Random random = new Random(25519);
        // Zero, one and p - 1 cover the edges: (p - 1)^2 is 1, 0 - (p - 1) is 1, and (p - 1) + (p
        // - 1) is p - 2.
        BigInteger[] values = { BigInteger.ZERO, BigInteger.ONE, P.subtract(BigInteger.ONE),
                new BigInteger(255, random).mod(P), new BigInteger(255, random).mod(P) };
        for(BigInteger a : values)
        {
            for(BigInteger b : values)
            {
                long[] out = new long[10];
                SignalUtils.multiplyField(out, limbs(a), limbs(b));
                // Each result is encoded and checked before out is passed to the next operation.
                assertEquals(a.multiply(b).mod(P), decoded(SignalUtils.encodeField(out)));
                SignalUtils.addField(out, limbs(a), limbs(b));
                assertEquals(a.add(b).mod(P), decoded(SignalUtils.encodeField(out)));
                SignalUtils.subtractField(out, limbs(a), limbs(b));
                // BigInteger.mod never returns a negative value, so the subtraction must wrap; for
                // example, 0 - 1 must give p - 1.
                assertEquals(a.subtract(b).mod(P), decoded(SignalUtils.encodeField(out)));
            }
            long[] square = new long[10];
            SignalUtils.squareField(square, limbs(a));
            assertEquals(a.multiply(a).mod(P), decoded(SignalUtils.encodeField(square)));
        }
    }

    @Test
    public void encodeFieldReducesValuesAtOrAboveTheModulus()
    {
        // P itself must encode as 32 zero bytes, so the encoding is fully reduced, not just kept
        // below 2^255.
        assertArrayEquals(new byte[32], SignalUtils.encodeField(limbs(P)));
        assertEquals(BigInteger.valueOf(5), decoded(SignalUtils.encodeField(limbs(P.add(BigInteger.valueOf(5))))));
        // (2^254 + 2^27 - 1) + 2^254: limb 9 of the sum carries out, and its 19-fold wrap pushes
        // limb 0 past 26 bits.
        long[] sum = new long[10];
        SignalUtils.addField(sum, new long[]{ 0x3ffffff, 1, 0, 0, 0, 0, 0, 0, 0, 0x1000000 },
                new long[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x1000000 });
        // 2^255 is 19 modulo P, so the expected encoding is 19 + 2^27 - 1 = 2^27 + 18.
        BigInteger value = BigInteger.ONE.shiftLeft(255).add(BigInteger.valueOf(0x7ffffff));
        assertEquals(value.mod(P), decoded(SignalUtils.encodeField(sum)));
    }

    @Test
    public void shinglesHashAndBoundedQueue()
    {
        String[] words = { "the", "quick", "brown", "fox" };
        assertEquals("quick brown fox", SignalUtils.buildShingle(words, 1, 3));
        // Three words from index 2 run past the four words, which gives an empty string.
        assertEquals("", SignalUtils.buildShingle(words, 2, 3));

        long m = 1073807359;
        long expected = 0;
        for(int i = 0; i < 3; i++)
        {
            long term = (TextHasher.hash(words[i]) + 2147483647L) % m;
            // Term i is the word's hash plus 2147483647, modulo m, weighted by 16785407^(2 - i);
            // word 0 gets the square and word 2 gets weight 1.
            expected = (expected + term * (i < 2 ? SignalUtils.modPow(16785407, 2 - i) : 1)) % m;
        }
        assertEquals(expected, SignalUtils.hashShingles(words, 3));

        PriorityQueue queue = new PriorityQueue();
        SignalUtils.addToBoundedQueue(2, 5, "a", 0, queue);
        SignalUtils.addToBoundedQueue(2, 7, "b", 1, queue);
        SignalUtils.addToBoundedQueue(2, 7, "b", 3, queue);
        SignalUtils.addToBoundedQueue(2, 3, "c", 4, queue);
        // With a bound of 2, the queue stays at two entries however many are added.
        assertEquals(2, queue.size());
        SignalUtils.addToBoundedQueue(2, 9, "d", 5, queue);
        assertEquals(2, queue.size());
        // The head is the smallest hash, so the polls show the queue kept 7 and 9, while 5 and 3
        // are gone.
        assertEquals(7, ((ShingleEntry) queue.poll()).hash);
        assertEquals(9, ((ShingleEntry) queue.poll()).hash);
    }

    @Test
    public void cryptoHelpers()
            throws Exception
    {
        // With a null provider, any installed provider that supports the algorithm may supply the
        // engine.
        Signature any = (Signature) SignalUtils.signatureFactory.getSignatureInstance("SHA256withRSA", null);
        assertEquals("SHA256withRSA", any.getAlgorithm());
        Signature chosen = (Signature) SignalUtils.signatureFactory.getSignatureInstance("SHA256withRSA", any.getProvider());
        // Naming a provider returns an engine from that very provider.
        assertSame(any.getProvider(), chosen.getProvider());

        assertTrue(SignalUtils.isFipsCompliant(1));
        assertTrue(SignalUtils.isFipsCompliant(2));
        // fipsOnly is a static shared by the whole process, so it is reset in finally.
        FipsMode.fipsOnly = true;
        try
        {
            assertFalse(SignalUtils.isFipsCompliant(1));
            assertFalse(SignalUtils.isFipsCompliant(2));
        }
        finally
        {
            FipsMode.fipsOnly = false;
        }

        assertEquals("DHKEM_P256_HKDF_SHA256", SignalUtils.kemAlgorithmName(4));
        // An unknown id gives UNRECOGNIZED instead of throwing.
        assertEquals("UNRECOGNIZED", SignalUtils.kemAlgorithmName(7));
    }

    @Test
    public void mediaHelpers()
            throws Exception
    {
        byte[] data = { 1, 2 };
        // The fake input holds two bytes and throws EOFException for any longer request, whatever
        // allowEndOfInput says. The assertions show readFullyOrEof turning that into false when
        // end of input is allowed, and letting it through when it is not.
        MediaInput input = (buffer, offset, length, allowEndOfInput) ->
        {
            if(length > data.length)
            {
                throw new EOFException();
            }
            System.arraycopy(data, 0, buffer, offset, length);
            return true;
        };
        byte[] buffer = new byte[4];
        assertTrue(SignalUtils.readFullyOrEof(input, buffer, 2, false));
        assertFalse(SignalUtils.readFullyOrEof(input, buffer, 4, true));
        assertThrows(EOFException.class, () -> SignalUtils.readFullyOrEof(input, buffer, 4, false));

        // The constructor that is found takes one argument, given 0 here.
        Object extractor = SignalUtils.signatureFactory.newFlacConstructor().newInstance(0);
        assertTrue(extractor instanceof ContainerExtractor);

        SignalUtils.checkCondition(true, "fine");
        // checkCondition throws the checked MalformedDataException with the given message, and
        // does so only when the condition is false.
        MalformedDataException e = assertThrows(MalformedDataException.class,
                () -> SignalUtils.checkCondition(false, "bad header"));
        assertEquals("bad header", e.getMessage());
    }

    @Test
    public void numberHelpers()
    {
        assertEquals(-5, SignalUtils.toIntExact(-5));
        // 1L << 31 is 2147483648, one past Integer.MAX_VALUE, so it is rejected and the value
        // appears in the message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> SignalUtils.toIntExact(1L << 31));
        assertEquals("Out of range: 2147483648", e.getMessage());
        // saturatedToInt clamps to the int range instead of throwing, and leaves in-range values
        // as they are.
        assertEquals(Integer.MAX_VALUE, SignalUtils.saturatedToInt(Long.MAX_VALUE));
        assertEquals(Integer.MIN_VALUE, SignalUtils.saturatedToInt(Long.MIN_VALUE));
        assertEquals(7, SignalUtils.saturatedToInt(7));
    }

    @Test
    public void adaptersOnTheSingletons()
            throws Exception
    {
        boolean[] released = { false };
        SignalUtils.nullInstance.releaseValue((client.Releasable) () -> released[0] = true);
        // The flag shows that releaseValue called release on the Releasable it was given.
        assertTrue(released[0]);

        JSONObject json = new JSONObject().put("name", "caf\u00e9");
        InputStream stream = (InputStream) SignalUtils.nullInstance.toInputStream(json);
        // é lies outside ASCII, so equal bytes show that the stream holds the JSON text encoded in
        // UTF-8.
        assertArrayEquals(json.toString().getBytes(StandardCharsets.UTF_8), stream.readAllBytes());

        SignalUtils.cacheHitCallback.onCacheHitSuccess("hit");
        SignalUtils.cacheHitCallback.onCacheHitFailure(new Exception());
        // The two callback calls leave two lines under the DebugLog tag.
        assertEquals(2, ShadowLog.getLogsForTag("DebugLog").size());
    }
}
