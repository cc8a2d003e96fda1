package com.baidu.tvgame.protocol;

import static org.junit.Assert.fail;

import com.baidu.tvgame.TVGameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TVGameApplication.class)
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
