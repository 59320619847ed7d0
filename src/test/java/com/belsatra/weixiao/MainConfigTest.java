/*
 * Signs in the parent account, splits MainConfig.getAPI into a query map, and checks the __api
 * prefix, the grade, and that key is the lowercase hex MD5 of fixed values around the love value.
 * The two numbers in the digest appear in reverse order in the __api prefix.
 */
package com.belsatra.weixiao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainConfigTest {

    @Test
    public void theApiIsSignedWithTheMd5OfUidSidLoveAndTheUserKey() throws Exception {
        TestSupport.signIn("parent");
        Map<String, String> query = new HashMap<>();
        // Splits at the first '=', so a value may itself contain '='.
        for (String pair : MainConfig.getAPI().split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("21023_201_3", query.get("__api").substring(0, 11));
        assertEquals("2", query.get("grade"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("201" + "21023" + query.get("love") + "k7f3a201").getBytes("UTF-8"));
        // %032x pads the hex to 32 digits, so a digest with leading zero bytes still compares
        // equal.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), query.get("key"));
    }
}
