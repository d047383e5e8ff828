/*
 * Loads saved login settings: getXml reads a whole file into a string, and parseXml walks that
 * string with a pull parser, copying the attributes of each Item element into the public fields.
 */
package com.garlatia.entity;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

/** Reads the login settings that AcLogin.writeToXML writes: {@code <root><Item server=".." username=".." password=".." imsi=".." remember=".."/></root>}. */
public class ConfigXml {
	public String server = "", username = "", password = "", imsi = "";
	public boolean remember;

	public String getXml(String path) throws Exception {
		// Decodes the bytes with the platform default charset.
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	public void parseXml(String xml) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(xml));
		// Steps event by event until END_DOCUMENT; if several Item elements appear, the values of
		// the last one win.
		for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
			if (t == XmlPullParser.START_TAG && "Item".equals(p.getName())) {
				server = attr(p, "server");
				username = attr(p, "username");
				password = attr(p, "password");
				imsi = attr(p, "imsi");
				remember = "true".equals(attr(p, "remember"));
			}
		}
	}

	/**
	 * Turns a missing attribute into an empty string so the fields stay non-null; remember becomes
	 * true only for the exact text "true".
	 */
	private static String attr(XmlPullParser p, String name) {
		String v = p.getAttributeValue(null, name);
		return v == null ? "" : v;
	}
}
