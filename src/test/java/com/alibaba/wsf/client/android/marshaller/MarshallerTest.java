/*
 * Checks the IMarshaller implementations by marshalling a value to bytes and unmarshalling it back
 * through the shared roundTrip helper. The JSON marshaller is also checked for null and empty
 * input and for byte arrays passing through. The primitive marshaller is checked for each boxed
 * type it accepts and for refusing other objects. The MsgPack marshaller is checked for a String
 * and a class with public fields.
 */
package com.alibaba.wsf.client.android.marshaller;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class MarshallerTest {

    /**
     * A user type for the MsgPack check; both fields must come back holding the values set before
     * marshalling.
     */
    public static class Point {
        public int x;
        public String label;
    }

    /**
     * A pass needs both directions to agree; for example, -300 becomes bytes and is read back as
     * Integer -300.
     */
    private static <T> T roundTrip(IMarshaller marshaller, Object value, Class<T> type) throws Exception {
        return marshaller.unmarshal(marshaller.marshal(value), type);
    }

    @Test
    public void jsonRoundTripsObjectsAndPassesBytesThrough() throws Exception {
        IMarshaller json = JsonMarshaller.getInstance();
        assertEquals("on", roundTrip(json, "on", String.class));
        // Map equality compares values with equals, so this passes only if the number 1 decodes as
        // an Integer, not as a Long or Double.
        assertEquals(Collections.singletonMap("a", 1), roundTrip(json, Collections.singletonMap("a", 1), Map.class));
        byte[] raw = {1, 2, 3};
        assertArrayEquals(raw, json.unmarshal(raw, byte[].class));
        assertNull(json.marshal(null));
        assertNull(json.unmarshal(new byte[0], String.class));
    }

    @Test
    public void primitiveRoundTripsEachSupportedType() throws Exception {
        IMarshaller primitive = new PrimitiveMarshaller();
        assertEquals(Integer.valueOf(-300), roundTrip(primitive, -300, Integer.class));
        // A primitive class token works as the target too, and Long.MIN_VALUE shows that the sign
        // and full width survive.
        assertEquals(Long.valueOf(Long.MIN_VALUE), roundTrip(primitive, Long.MIN_VALUE, long.class));
        assertEquals(Double.valueOf(2.5), roundTrip(primitive, 2.5, Double.class));
        assertEquals(Float.valueOf(-1.25f), roundTrip(primitive, -1.25f, float.class));
        assertEquals(Character.valueOf('\u4e2d'), roundTrip(primitive, '\u4e2d', Character.class));
        assertEquals(Boolean.TRUE, roundTrip(primitive, true, Boolean.class));
        assertEquals("\u4e2d\u6587", roundTrip(primitive, "\u4e2d\u6587", String.class));
        assertArrayEquals(new byte[] {7}, roundTrip(primitive, new byte[] {7}, byte[].class));
        assertNull(primitive.marshal(null));
        // Any type outside the supported set is refused with UnsupportedOperationException instead
        // of being encoded.
        try {
            primitive.marshal(new Object());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void msgPackRoundTripsBuiltInAndRegisteredTypes() throws Exception {
        // templates built by reflection, as msgpack does on Android; code generation needs JDK internals
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
        IMarshaller msgPack = MsgPackMarshaller.getInstance();
        assertEquals("on", roundTrip(msgPack, "on", String.class));
        Point point = new Point();
        point.x = 3;
        point.label = "p";
        Point read = roundTrip(msgPack, point, Point.class);
        assertEquals(3, read.x);
        assertEquals("p", read.label);
    }
}
