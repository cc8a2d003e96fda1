/*
 * Checks that UrlBuilder.build throws UrlException when the host is empty, even with a path set.
 * fail() is reached only if build returns normally.
 */
package com.baidu.tvgame.protocol;

import static org.junit.Assert.fail;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void noHostIsAUrlException() {
        try {
            new UrlBuilder().setHost("").setUri("tvgame/game/info").build();
            fail();
        } catch (UrlBuilder.UrlException expected) {
        }
    }
}
