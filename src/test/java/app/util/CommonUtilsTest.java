/*
 * Checks CommonUtils' string, map, XML parser and logging helpers under Robolectric by their exact
 * outputs. Log lines are read back through ShadowLog by tag.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.ironsource.mediationsdk.adunit.a.b_2;
import com.ironsource.mediationsdk.adunit.a.d_2;
import com.ironsource.mediationsdk.logger.IronLog;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void helpersGiveTheirResults() throws Exception {
        // A null argument is appended as the text null, so the result is anull and not just a.
        assertEquals("anull", CommonUtils.concat("a", null));
        assertEquals("abc", CommonUtils.concatThree("a", "b", "c"));
        StringBuilder builder = CommonUtils.newBuilder("x");
        assertEquals("xyz", CommonUtils.appendAll(builder, "y", "z"));

        HashMap map = CommonUtils.singletonMap("k", "v");
        map.put("other", "w"); // mutable
        assertEquals("v", map.get("k"));

        b_2 key = new b_2();
        // putInstanceEntry stores, under the given b_2 key, a d_2.a_2 whose start and end are the
        // two ints, here 3 and 7.
        CommonUtils.putInstanceEntry(new d_2(), 3, 7, map, key);
        d_2.a_2 range = (d_2.a_2) map.get(key);
        assertEquals(3, range.start);
        assertEquals(7, range.end);

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a>\n<b/></a>"));
        parser.next();
        assertTrue(CommonUtils.appendParserPosition(parser, new StringBuilder("at "), " here").matches("at .*<a>@1:4.* here"));
    }

    @Test
    public void logHelpersWriteThroughTheSdkLoggers() {
        CommonUtils.logInfo("one", "two", "three", "Tag");
        // logVerbose joins the builder's text with both strings and logs it under the IronLog tag,
        // where ShadowLog finds abc.
        CommonUtils.logVerbose(new StringBuilder("a"), "b", "c", new IronLog());
        List<ShadowLog.LogItem> info = ShadowLog.getLogsForTag("Tag");
        assertEquals("onetwothree", info.get(0).msg);
        assertEquals("abc", ShadowLog.getLogsForTag("IronLog").get(0).msg);
    }
}
