/*
 * Parses a JSON object of named groups, each a map of string fields, into groups and checks that
 * group0's sign field matches a digest computed from all the other groups. parseGroups must run
 * before verifySign, since with no groups verification returns false.
 */
package com.taobao.applink.sign;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.taobao.applink.util.MessageDigestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignValidator{
    /**
     * Keyed by group name. A later group with the same name replaces the earlier one. group0 holds
     * the expected sign, not signed data.
     */
    public Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();
    public String version;
    public String token;
    public long timestamp;
    public String apiVersion;
    public String appKey;
    
    // Concatenates every group except group0 with its entries, appends the salt,
    // sorts the characters and hashes the result.
    private String computeSign(){
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterator = groups.keySet().iterator();
        while (iterator.hasNext()){
            String k = iterator.next();
            // group0 is skipped because it carries the sign being checked.
            if(!"group0".equals(k)){
                stringBuilder.append(k);
                Map<String, String> item = groups.get(k);
                Iterator<String> itemIterator = item.keySet().iterator();
                while(itemIterator.hasNext()){
                    String k_t = itemIterator.next();
                    stringBuilder.append(k_t);
                    stringBuilder.append(item.get(k_t));
                }
            }
        }
        stringBuilder.append("SIGN_SALT_PLACEHOLDER");
        try {
            char[] chars = stringBuilder.toString().toCharArray();
            // Sorting makes the digest independent of HashMap iteration order: "ba" and "ab" both
            // become "ab". It also means any rearrangement of the same characters gives the same
            // sign.
            Arrays.sort(chars);
            String str = new String(chars);
            return MessageDigestUtil.digest(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if UTF-8 is unsupported; verifySign then fails, since equals(null) is
        // false.
        return null;
    }

    public final void parseGroups(JSONObject json_sign){
        try {
            Iterator<String> json_sign_it = json_sign.keys();
            while (json_sign_it.hasNext()){
                Map<String, String> signItem = new HashMap<String, String>();
                String json_item_key = json_sign_it.next();
                // getJSONObject and getString throw on wrong types; the catch stops parsing but
                // keeps groups already stored.
                JSONObject json_item = json_sign.getJSONObject(json_item_key);
                Iterator<String> json_item_tt = json_item.keys();
                while (json_item_tt.hasNext()){
                    String k = json_item_tt.next();
                    signItem.put(k, json_item.getString(k));
                }
                this.groups.put(json_item_key, signItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public final boolean verifySign() {
        if (!groups.isEmpty()) {
            String sign = computeSign();
            Map<String, String> sign0 = groups.get("group0");
            if (sign0 != null) {
                String aliSign = sign0.get("sign");
                // Case-sensitive comparison of the given sign with the computed digest.
                if (aliSign != null && aliSign.equals(sign))
                    return true;

            }
        }
        // Reached when there are no groups, no group0, no sign field or a mismatch.
        return false;
    }

}
