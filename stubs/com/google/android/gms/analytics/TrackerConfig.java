// Part of the Google Analytics v4 stand-in (see GoogleAnalytics.java): reads a tracker configuration XML into
// the hit parameters the tracker adds to every hit.
package com.google.android.gms.analytics;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class TrackerConfig {
    private TrackerConfig() {
    }

    static Map<String, String> read(Resources resources, int configResId) {
        Map<String, String> params = new HashMap<>();
        XmlResourceParser parser = resources.getXml(configResId);
        try {
            String name = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && name != null) {
                    apply(params, name, text.toString().trim());
                    name = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad tracker configuration " + resources.getResourceName(configResId), e);
        } finally {
            parser.close();
        }
        return params;
    }

    private static void apply(Map<String, String> params, String name, String value) {
        switch (name) {
            case "ga_trackingId":
                params.put("&tid", value);
                break;
            case "ga_sampleFrequency":
                params.put("&sf", value);
                break;
            case "ga_anonymizeIp":
                params.put("&aip", "true".equals(value) ? "1" : "0");
                break;
            case "ga_appName":
                params.put("&an", value);
                break;
            case "ga_appVersion":
                params.put("&av", value);
                break;
            default:
                // ga_autoActivityTracking, ga_reportUncaughtExceptions, ga_sessionTimeout and the like
                // steer the real sender and do not go into hits.
                break;
        }
    }
}
