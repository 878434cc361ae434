/*
 * Checks that HttpUtils GET and POST both throw AppException for a path the server does not know
 * and for a host that does not answer.
 */
package com.dorvarix.android.flip.util;

import static org.junit.Assert.fail;

import com.dorvarix.android.flip.AppException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void unknownPathOrUnansweredHostThrowsAppException() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "x");
        // The first URL reaches a server with an unknown path; the second names a host that gives
        // no answer.
        String[] urls = { "http://api.example/flip-api-sp/nothing", "http://nobody.example/flip-api-sp/content/SP" };
        for (String url : urls) {
            try {
                // A normal return reaches fail(), and any exception other than AppException
                // propagates and also fails the test.
                HttpUtils.get(url, params);
                fail("GET " + url);
            } catch (AppException expected) {
            }
            try {
                HttpUtils.post(url, params);
                fail("POST " + url);
            } catch (AppException expected) {
            }
        }
    }
}
