/*
 * Checks serialized protocol buffer bytes by walking their fields without decoding them. It wraps
 * the bytes unchanged only when the walk ends exactly at the last byte. readVarint and skip
 * advance one shared cursor. A truncated message, field number 0 or any other wire type throws
 * ProtoFormatException.
 */
package app.offline;

/**
 * One stored offline signal: a protocol buffer message, checked against the wire format and kept
 * as the bytes it was parsed from.
 */
public final class OfflineSignal
{
    public final byte[] data;

    private OfflineSignal(byte[] data)
    {
        this.data = data;
    }

    /**
     * Walks every field: a varint key (field number at least 1) and a value of wire type 0
     * (varint), 1 (fixed64), 2 (length-delimited) or 5 (fixed32).
     */
    public static OfflineSignal parseFrom(byte[] data)
            throws ProtoFormatException
    {
        // The one-element array lets readVarint and skip move the cursor in place.
        int[] position = { 0 };
        while(position[0] < data.length)
        {
            // For example, key 0x12 gives field 2 (0x12 >>> 3) and wire type 2 (0x12 & 7).
            long key = readVarint(data, position);
            if(key >>> 3 == 0)
            {
                throw new ProtoFormatException("Field number 0 at byte " + position[0]);
            }
            int wireType = (int) (key & 7);
            switch(wireType)
            {
                case 0:
                    readVarint(data, position);
                    break;
                case 1:
                    skip(data, position, 8);
                    break;
                case 2:
                    // The length varint is read first, and skip then rejects a length that is
                    // negative or too large.
                    skip(data, position, readVarint(data, position));
                    break;
                case 5:
                    skip(data, position, 4);
                    break;
                default:
                    throw new ProtoFormatException("Invalid wire type " + wireType);
            }
        }
        return new OfflineSignal(data);
    }

    private static long readVarint(byte[] data, int[] position)
            throws ProtoFormatException
    {
        long value = 0;
        for(int shift = 0; shift < 64; shift += 7)
        {
            if(position[0] >= data.length)
            {
                throw new ProtoFormatException("Truncated varint");
            }
            byte b = data[position[0]++];
            // Seven payload bits per byte, low group first: for example, 0xac 0x02 gives 0x2c | (2
            // << 7) = 300, and the byte 0x02 ends the varint because its sign bit is clear.
            value |= (long) (b & 0x7f) << shift;
            if(b >= 0)
            {
                return value;
            }
        }
        // Reached only after ten bytes that all have the continuation bit set.
        throw new ProtoFormatException("Varint longer than ten bytes");
    }

    private static void skip(byte[] data, int[] position, long length)
            throws ProtoFormatException
    {
        // The length is compared with the bytes left rather than added to position, so the int
        // can't overflow; a varint of 2^63 or more reads as negative here.
        if(length < 0 || length > data.length - position[0])
        {
            throw new ProtoFormatException("Field runs past the end of the message");
        }
        position[0] += (int) length;
    }
}
