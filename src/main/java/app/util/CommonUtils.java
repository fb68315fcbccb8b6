/*
 * Static helpers for timestamps, string joining, one-entry maps and logging, with no shared state.
 * Several of them append to a builder the caller passes in, so that builder is changed as a side
 * effect.
 */
package app.util;

import com.ironsource.mediationsdk.adunit.a.b_2;
import com.ironsource.mediationsdk.adunit.a.d_2;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.sdk.utils.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CommonUtils {

    public static long currentTimeMillis() {
        // Reads the epoch time in milliseconds through a new Date object.
        return new Date().getTime();
    }

    /**
     * Java string concatenation turns a null argument into "null", so concat(null, "x") gives
     * "nullx".
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Returns the builder's whole content: a builder already holding "a", given "b" and "c",
     * yields "abc".
     */
    public static String appendAll(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String text) {
        builder.append(parser.getPositionDescription());
        builder.append(text);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Returns a mutable raw HashMap holding one entry, not an immutable singleton map.
     */
    public static HashMap singletonMap(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    // Stores a new inner instance of the owner under the given key.
    public static void putInstanceEntry(d_2 owner, int start, int end, Map map, b_2 key) {
        map.put(key, owner.new a_2(start, end));
    }

    public static void logInfo(String first, String second, String third, String tag) {
        // The tag is the last parameter but the first argument to Logger.i; the message is the
        // three parts joined in order.
        Logger.i(tag, new StringBuilder(first).append(second).append(third).toString());
    }

    public static void logVerbose(StringBuilder builder, String first, String second, IronLog log) {
        builder.append(first);
        builder.append(second);
        log.verbose(builder.toString());
    }
}
