/*
 * Turns the upgrade server's XML answer into an UpdataInfo by walking the pull-parser events once
 * and copying the text of each known element into the matching field.
 */
package com.velvolia.launcherpad.upgrade;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the upgrade server's answer:
 * &lt;update&gt;&lt;versionCode/&gt;&lt;description/&gt;&lt;apkurl/&gt;&lt;/update&gt;.
 */
public class UpdataInfoParser {

    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        UpdataInfo info = new UpdataInfo();
        // Only start tags matter, so text, end tags and unknown elements are skipped. If an
        // element appears twice, the later one wins.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("versionCode".equals(name)) {
                // nextText reads the element's text and moves to its end tag. It throws if the
                // element holds child elements.
                info.setVersionCode(parser.nextText());
            } else if ("description".equals(name)) {
                info.setDescription(parser.nextText());
            } else if ("apkurl".equals(name)) {
                info.setApkurl(parser.nextText());
            }
        }
        // Fields whose elements were absent are still null here.
        return info;
    }
}
