/*
 * Represents a device found on the local network. The constructor keeps only the description URL
 * from an SSDP reply. A caller fetches that description and passes its XML to update, or passes
 * cached values to the two-argument update. The getters then return whatever was last set, and
 * each stays null until something sets it.
 */
package com.brametra.AST.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * A UPnP device found by an SSDP search: the LOCATION of its description, and the model name and
 * manufacturer read from that description (or from the cache).
 */
public class UPnPDevice {
    private String location;
    private String modelName;
    private String manufacturer;

    /**
     * @param host         address the SSDP reply came from; nothing reads it, so it is not kept
     * @param ssdpResponse the reply's text; the LOCATION header is taken from it
     */
    public UPnPDevice(String host, String ssdpResponse) {
        // Splits on both LF and CRLF line ends.
        for (String line : ssdpResponse.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION")) {
                location = line.substring(colon + 1).trim();
                // The first LOCATION header wins; any later ones are ignored.
                break;
            }
        }
    }

    /**
     * Reads the first manufacturer and modelName elements of a device description, which belong
     * to the root device. Values not found are left as they were; a malformed document is logged.
     */
    public void update(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String foundModel = null, foundMfr = null;
            // The loop ends at the end of the document or as soon as both values are found,
            // whichever comes first.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT
                    && (foundModel == null || foundMfr == null); event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only the first element of each name counts, so the same elements on any nested
                // devices later in the description are never read.
                if (foundModel == null && "modelName".equals(parser.getName())) {
                    foundModel = parser.nextText().trim();
                } else if (foundMfr == null && "manufacturer".equals(parser.getName())) {
                    foundMfr = parser.nextText().trim();
                }
            }
            // Fields are assigned only after the loop finishes cleanly; a parse error midway
            // discards anything already found and leaves both fields unchanged.
            if (foundModel != null) {
                modelName = foundModel;
            }
            if (foundMfr != null) {
                manufacturer = foundMfr;
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites both fields with exactly what is passed, nulls included.
     */
    public void update(String modelName, String manufacturer) {
        this.modelName = modelName;
        this.manufacturer = manufacturer;
    }

    /** The description URL from the SSDP reply, or null if the reply had no LOCATION header. */
    public String getLocation() {
        return location;
    }

    public String getModelName() {
        return modelName;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
