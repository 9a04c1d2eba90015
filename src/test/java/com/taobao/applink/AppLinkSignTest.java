/*
 * Checks two signing paths under Robolectric. SignValidator.verifySign refuses three cases: a sign
 * that is an unsalted digest, a missing sign group, and no groups at all. PushSignature refuses a
 * malformed key, and whenever it cannot sign it returns false or null and leaves the parameter
 * list as it was.
 */
package com.taobao.applink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.applink.sign.SignValidator;
import com.taobao.applink.util.MessageDigestUtil;
import com.taobao.joylabs.joysecurity.PushSignature;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AppLink sign check, joysecurity push signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLinkSignTest {

    @Test
    public void signCheckRefusesUnsaltedOrMissingSign() throws Exception {
        SignValidator validator = new SignValidator();
        // group0 holds the sign to be checked and group1 the signed field; the sign "x" is
        // overwritten below with a computed digest.
        validator.parseGroups(new JSONObject("{\"group1\":{\"appKey\":\"k1\"},\"group0\":{\"sign\":\"x\"}}"));
        // a sign made by the same rule without the vendor's salt
        char[] chars = "group1appKeyk1".toCharArray();
        // The joined group name, key and value are sorted character by character before hashing,
        // so the digest follows the rule exactly and only the salt is left out.
        Arrays.sort(chars);
        validator.groups.get("group0").put("sign", MessageDigestUtil.digest(new String(chars).getBytes("UTF-8")));
        assertFalse(validator.verifySign());

        SignValidator noSign = new SignValidator();
        noSign.parseGroups(new JSONObject("{\"group1\":{\"appKey\":\"k1\"}}"));
        // A data group without any group0 sign fails, and so does a validator that never parsed
        // any groups.
        assertFalse(noSign.verifySign());
        assertFalse(new SignValidator().verifySign());
    }

    @Test
    public void pushSignatureLeavesParamsAloneWhenItCannotSign() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("q", "a b"));
        PushSignature sig = PushSignature.getInstance();
        // A key like "short" is refused at once: setSignature reports false and calcSignature with
        // a null key gives null.
        assertFalse(sig.setSignature(params, true, "http://h/p", "short"));
        assertNull(sig.calcSignature("GET", "1", "2", "http://h/p", params, null));
        // a well-formed key, but the native signer is not shipped: no signature, list untouched
        assertFalse(sig.setSignature(params, false, "http://h/p", "00112233445566778899aabbccddeeff"));
        assertEquals(1, params.size());
        // A null list is answered with false rather than an exception, and the one parameter's
        // value is still "a b" after all the calls above.
        assertFalse(sig.setSignature(null, false, "http://h/p", "00112233445566778899aabbccddeeff"));
        assertTrue(params.get(0).getValue().equals("a b"));
    }
}
