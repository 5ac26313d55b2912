/*
 * Walks the XML one pull event at a time, acting only on start tags, and writes each setting into
 * ResultStore as soon as it is read. The finally block closes the stream whether parsing succeeds
 * or throws.
 */
package app.support;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the test settings file into ResultStore:
 * {@code <settings debug="true" tag="..."><item id="3" enabled="false"/>...</settings>}. debug turns on
 * ResultStore's debug mode, each item sets one test's switch; a file that was read marks the settings loaded.
 */
public class SettingsLoader {

    public static void load(Context context, InputStream in) throws Exception {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("settings".equals(parser.getName())) {
                    // parseBoolean returns false for null and for anything other than "true" in
                    // any case, so a missing debug attribute turns debug mode off.
                    ResultStore.setEnabled(Boolean.parseBoolean(parser.getAttributeValue(null, "debug")));
                    String tag = parser.getAttributeValue(null, "tag");
                    ResultStore.setTag(tag == null ? "" : tag);
                } else if ("item".equals(parser.getName())) {
                    // A missing or non-numeric id throws NumberFormatException and aborts the
                    // load. Items read before it stay applied, and setLoaded is never reached.
                    int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    // Every enabled value except the exact text "false", including a missing
                    // attribute, turns the test on.
                    ResultStore.setItemEnabled(context, id, !"false".equals(parser.getAttributeValue(null, "enabled")));
                }
            }
            // Reached only when the whole document has parsed without an exception.
            ResultStore.setLoaded(true);
        } finally {
            in.close();
        }
    }
}
