package com.landeza.wholefoodsmarket.core.responsys;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Flattens a SOAP XML response into tag-name to text maps, one map per closed row tag.
 */
public class WFMParser {
    /**
     * Class member variables
     */
    Context mContext;
    Map<String, String> map;
    List<Map<String, String>> list;

    /**
     * Constructor, Takes Context as parameter
     *
     * @param context
     */
    public WFMParser(Context context) {
        mContext = context;


    }

    /**
     * Method which parses the xml and tokenize the rows and columns
     */
    public Map<String, String> readXml(String xml, String tagName) {
        // Fresh map and list on every call, so a parser instance can be reused but not shared
        // across threads.
        map = new HashMap<String, String>(0);
        list = new ArrayList<Map<String, String>>(0);
        try {
            /**
             * Name of the tag currently being read
             */
            String name = "";

            /**
             * XML pull parser utility
             */
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace aware, so getName() returns the local name without its prefix.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();
            while (true) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                } else if (eventType == XmlPullParser.END_TAG) {

                    /**
                     * For the each row tag in the xml , we create the map as Map<Row tag name,corresponding attribute value>.
                     */
                    name = "";
                    // Closing a row tag stores the current map and starts a new one; with a
                    // prefixed tagName and namespace awareness this comparison never matches.
                    if (xpp.getName().equals(tagName)) {
                        list.add(map);
                        map = new HashMap<String, String>();
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String attributeValue = xpp.getText();
                    // Text is kept only while inside a named non-row tag; whitespace between tags
                    // is cleared by the reset of name at each end tag.
                    if (name.equals("") == false && name.equals(tagName) == false) {
                        // Duplicate tag names overwrite, so only the last value of a repeated
                        // field survives.
                        map.put(name, attributeValue);
                    }
                } else if (eventType == XmlPullParser.END_DOCUMENT) {

                    /**
                     * If no row tag was closed, keep the current map as the only row.
                     */
                    if (list.isEmpty()) {
                        // A document with no closed row tag still yields its fields as a single
                        // row.
                        list.add(map);
                    }
                    break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // Malformed XML or a read error gives null, which callers must check.
            return null;
        }
        // Returns the last row collected; the list always holds at least one.
        return list.get(list.size() - 1);
    }
}
