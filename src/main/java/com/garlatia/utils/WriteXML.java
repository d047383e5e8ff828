/*
 * Serializes alarm event lists and the local PTZ step setting as XML to a writer the caller
 * supplies. Both public methods share three helpers: start opens the document and root tag, item
 * writes one text element, and end closes the root and flushes. Both return false instead of
 * throwing when serialization fails.
 */
package com.garlatia.utils;

import android.util.Xml;

import com.garlatia.entity.MessageInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/** Writes the files that ReadXML reads. */
public class WriteXML {

	/**
	 * Each MessageInfo becomes one Event element with seven children; Type and New are written as
	 * their string forms, for example 11 and false.
	 */
	public static boolean WriteEvent(List<MessageInfo> list, OutputStreamWriter writer) {
		try {
			XmlSerializer x = start(writer, "EventList");
			for (MessageInfo m : list) {
				x.startTag(null, "Event");
				item(x, "Name", m.getName());
				item(x, "Type", String.valueOf(m.getType()));
				item(x, "Message", m.getMessage());
				item(x, "Time", m.getTime());
				item(x, "ID", m.getId());
				item(x, "AlarmId", m.getAlarmId());
				item(x, "New", String.valueOf(m.isNew()));
				x.endTag(null, "Event");
			}
			end(x, "EventList");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean WriteLocalConfig(int ptzStep, OutputStreamWriter writer) {
		try {
			XmlSerializer x = start(writer, "Config");
			x.startTag(null, "LocalConfig");
			item(x, "ptzStep", String.valueOf(ptzStep));
			x.endTag(null, "LocalConfig");
			end(x, "Config");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static XmlSerializer start(OutputStreamWriter writer, String root) throws IOException {
		XmlSerializer x = Xml.newSerializer();
		x.setOutput(writer);
		// No encoding is declared (null) and the document is marked standalone.
		x.startDocument(null, true);
		x.startTag(null, root);
		return x;
	}

	private static void end(XmlSerializer x, String root) throws IOException {
		x.endTag(null, root);
		x.endDocument();
		// Flushes but does not close the writer, which stays with the caller.
		x.flush();
	}

	private static void item(XmlSerializer x, String tag, String value) throws IOException {
		// A null value is written as an empty element, so each child tag is present even when its
		// field is unset.
		x.startTag(null, tag).text(value == null ? "" : value).endTag(null, tag);
	}
}
