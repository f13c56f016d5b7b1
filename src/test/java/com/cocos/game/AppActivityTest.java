/*
 * Checks that, with no settings overridden, the started app answers GetChannelInfo with client
 * xiaoxiaole and channel 000.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startsAndAnswersScript() throws Exception {
        send("GetChannelInfo", "");

        JSONObject info = new JSONObject(sent("GetChannelInfo").get(0));
        assertEquals("xiaoxiaole", info.getString("appClient"));
        assertEquals("000", info.getString("channel"));
    }
}
