/*
 * Converts a boxed primitive, a String or a byte[] to bytes and back, using fixed-width big-endian
 * encodings for numbers and UTF-8 for strings. marshal picks the encoding from the argument's
 * runtime class and unmarshal picks it from the requested class, so the caller must ask for the
 * same type that was marshalled. Null maps to null in both directions, and any other type throws
 * UnsupportedOperationException.
 */
package com.alibaba.wsf.common;

import java.io.IOException;

public class PrimitiveMarshal {
    public static byte[] marshal(Object arg)
            throws IOException {
        if (arg == null) {
            return null;
        }

        // getClass() on a boxed value returns the wrapper class, so only the wrapper half of each
        // test can match here; unmarshal can receive either the primitive or the wrapper class.
        Class<?> type = arg.getClass();

        if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            return new byte[] { ((Boolean) arg).booleanValue() ? (byte) 1 : (byte) 0 };
        } else if (type.equals(char.class) || type.equals(Character.class)) {
            return charToBytes(((Character) arg).charValue());
        } else if (type.equals(double.class) || type.equals(Double.class)) {
            return doubleToBytes(((Double) arg).doubleValue());
        } else if (type.equals(float.class) || type.equals(Float.class)) {
            return floatToBytes(((Float) arg).floatValue());
        } else if (type.equals(int.class) || type.equals(Integer.class)) {
            return intToBytes(((Integer) arg).intValue());
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            return longToBytes(((Long) arg).longValue());
        } else if (type.equals(byte[].class)) {
            // A byte[] is returned as the same array, not a copy.
            return (byte[]) arg;
        } else if (type.equals(String.class)) {
            return ((String) arg).getBytes("UTF-8");
        }

        throw new UnsupportedOperationException("PrimitiveMarshal could only handle primitive type or String or byte[] , input type is " + type);
    }

    public static <R> R unmarshal(byte[] _internal, Class<R> type)
            throws IOException {
        if (_internal == null) {
            return null;
        }

        if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            // Only a first byte of exactly 1 reads as true; marshal writes 1 or 0.
            return (R) Boolean.valueOf(_internal[0] == 1);
        } else if (type.equals(char.class) || type.equals(Character.class)) {
            return (R) Character.valueOf(bytesToChar(_internal));
        } else if (type.equals(double.class) || type.equals(Double.class)) {
            return (R) Double.valueOf(bytesToDouble(_internal));
        } else if (type.equals(float.class) || type.equals(Float.class)) {
            return (R) Float.valueOf(bytesToFloat(_internal));
        } else if (type.equals(int.class) || type.equals(Integer.class)) {
            return (R) Integer.valueOf(bytesToInt(_internal));
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            return (R) Long.valueOf(bytesToLong(_internal));
        } else if (type.equals(byte[].class)) {
            return (R) _internal;
        } else if (type.equals(String.class)) {
            return (R) new String(_internal, "UTF-8");
        }

        throw new UnsupportedOperationException("PrimitiveMarshal could only handle primitive type or String or byte[] , input type is " + type);
    }

    static char bytesToChar(byte[] _internal) {
        // Each byte is masked after shifting so the sign bits of a negative byte do not spill into
        // the higher byte; {0x01, 0xFF} gives char 0x01FF.
        return (char) (_internal[0] << 8 & 0xFF00 | _internal[1] & 0xFF);
    }

    static double bytesToDouble(byte[] _internal) {
        // Doubles and floats go through their IEEE 754 bit patterns, so values such as negative
        // zero round-trip exactly.
        return Double.longBitsToDouble(bytesToLong(_internal));
    }

    static float bytesToFloat(byte[] _internal) {
        return Float.intBitsToFloat(bytesToInt(_internal));
    }

    static long bytesToLong(byte[] _internal) {
        // Needs at least eight bytes, and byte 0 is the most significant.
        return (long) _internal[0] << 56 & 0xFF00000000000000L | (long) _internal[1] << 48 & 0xFF000000000000L | (long) _internal[2] << 40 & 0xFF0000000000L | (long) _internal[3] << 32 & 0xFF00000000L | (long) _internal[4] << 24 & 0xFF000000L | (long) _internal[5] << 16 & 0xFF0000L | (long) _internal[6] << 8 & 0xFF00L | _internal[7] & 0xFFL;
    }

    public static int bytesToInt(byte[] _internal) {
        // Reads the first four bytes as a big-endian int; {0,0,1,2} gives 258, and four 0xFF bytes
        // give -1.
        return _internal[0] << 24 & 0xFF000000 | _internal[1] << 16 & 0xFF0000 | _internal[2] << 8 & 0xFF00 | _internal[3] & 0xFF;
    }

    static byte[] charToBytes(char arg) {
        // Only the first two bytes are filled, high byte first; the remaining bytes stay zero and
        // bytesToChar ignores them.
        byte[] _internal = new byte[8];
        _internal[0] = (byte) (arg >>> 8);
        _internal[1] = (byte) arg;
        return _internal;
    }

    static byte[] doubleToBytes(double arg) {
        return longToBytes(Double.doubleToLongBits(arg));
    }

    static byte[] floatToBytes(float arg) {
        return intToBytes(Float.floatToIntBits(arg));
    }

    static byte[] intToBytes(int arg) {
        byte[] _internal = new byte[4];
        // Unsigned shifts take each byte from the top down, so 258 becomes {0,0,1,2}.
        _internal[0] = (byte) (arg >>> 24);
        _internal[1] = (byte) (arg >>> 16);
        _internal[2] = (byte) (arg >>> 8);
        _internal[3] = (byte) arg;
        return _internal;
    }

    static byte[] longToBytes(long arg) {
        byte[] _internal = new byte[8];
        // The cast to byte keeps only the low eight bits of each shifted value, which gives the
        // same most-significant-first order that bytesToLong reads.
        _internal[0] = (byte) (int) (arg >>> 56);
        _internal[1] = (byte) (int) (arg >>> 48);
        _internal[2] = (byte) (int) (arg >>> 40);
        _internal[3] = (byte) (int) (arg >>> 32);
        _internal[4] = (byte) (int) (arg >>> 24);
        _internal[5] = (byte) (int) (arg >>> 16);
        _internal[6] = (byte) (int) (arg >>> 8);
        _internal[7] = (byte) (int) arg;
        return _internal;
    }
}
