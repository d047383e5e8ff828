/*
 * Reads values from XML streams and from the app's manifest metadata. ReadoutEventXML turns Event
 * elements into a list of MessageInfo objects, and ReadLocalConfig pulls the PTZ step out of
 * LocalConfig elements. Each parses the whole stream with a DOM builder and closes it when done.
 * Both fall back to defaults on bad input rather than throwing: missing or malformed fields get
 * placeholder values, and a failed parse yields the events read so far or the step 5.
 * ReadAppMetaData looks up one string in the application's metadata bundle.
 */
package com.garlatia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garlatia.entity.MessageInfo;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXML {

	/**
	 * Each Event element becomes one MessageInfo; unknown child names are ignored. A parse error
	 * returns the events collected so far, and the stream is closed either way.
	 */
	public static ArrayList<MessageInfo> ReadoutEventXML(FileInputStream s) {
		ArrayList<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(s);
			Element rootElement = doc.getDocumentElement();
			// getElementsByTagName matches Event elements at any depth below the root, in document
			// order, not only direct children.
			NodeList settings = rootElement.getElementsByTagName("Event");
			for (int j = 0; j < settings.getLength(); j++) {
				MessageInfo messageInfo = new MessageInfo();
				Element setting = (Element) settings.item(j);
				NodeList configinfo = setting.getChildNodes();
				for (int i = 0; i < configinfo.getLength(); i++) {
					Node node = configinfo.item(i);

					// Only element children are read; whitespace text and comments between them
					// are skipped.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) node;
						if ("Name".equals(childElement.getNodeName())) {
							// An empty element has no first child, so getNodeValue throws and the
							// field falls back to an empty string; the other string fields below
							// work the same way.
							try {
								messageInfo.setName(childElement.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								messageInfo.setName("");
							}
						} else if ("Type".equals(childElement.getNodeName())) {
							// Non-numeric text such as "abc" throws NumberFormatException and
							// stores -1, and so does an empty Type element.
							try {
								messageInfo.setType(Integer
										.parseInt(childElement.getFirstChild()
												.getNodeValue()));
							} catch (Exception e) {
								messageInfo.setType(-1);
							}
						} else if ("Message".equals(childElement.getNodeName())) {
							try {
								messageInfo.setMessage(childElement
										.getFirstChild().getNodeValue());
							} catch (Exception e) {
								messageInfo.setMessage("");
							}
						} else if ("Time".equals(childElement.getNodeName())) {
							try {
								messageInfo.setTime(childElement
										.getFirstChild().getNodeValue());
							} catch (Exception e) {
								messageInfo.setTime("");
							}
						} else if ("ID".equals(childElement.getNodeName())) {
							try {
								messageInfo.setId(childElement.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								messageInfo.setId("");
							}
						} else if ("AlarmId".equals(childElement.getNodeName())) {
							try {
								messageInfo.setAlarmId(childElement
										.getFirstChild().getNodeValue());
							} catch (Exception e) {
								messageInfo.setAlarmId("");
							}
						} else if ("New".equals(childElement.getNodeName())) {
							// parseBoolean gives true only for "true" in any letter case; other
							// text such as "yes" gives false without throwing, so the catch runs
							// only for an empty element.
							try {
								messageInfo.setNew(Boolean
										.parseBoolean(childElement
												.getFirstChild().getNodeValue()));
							} catch (Exception e) {
								messageInfo.setNew(false);
							}
						}
					}
				}
				// An Event is added even when it has no recognised children and keeps its
				// defaults; a repeated child name overwrites the earlier value.
				messageInfos.add(messageInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}

		return messageInfos;
	}

	public static String ReadAppMetaData(Context ctx, String key) {
		// A null context or an empty key returns null before any package lookup.
		if (ctx == null || key.equals("")) {
			return null;
		}

		String resultData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						// Bundle.getString returns null when the key is absent or its value is not
						// a string, for example an integer meta-data value.
						resultData = applicationInfo.metaData.getString(key);
					}
				}

			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return resultData;
	}
	public static int ReadLocalConfig(FileInputStream s){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(s);
			Element rootElement = doc.getDocumentElement();
			NodeList settings = rootElement.getElementsByTagName("LocalConfig");
			// The last ptzStep found wins; 5 is the default step
			int step = 5;
			for(int j =0;j<settings.getLength();j++){
				Element setting = (Element) settings.item(j);
				NodeList configinfo = setting.getChildNodes();
				for(int i =0;i<configinfo.getLength();i++){
					Node node = configinfo.item(i);
					if(node.getNodeType() == Node.ELEMENT_NODE){
						Element childElement = (Element)node;
						if("ptzStep".equals(childElement.getNodeName())){
							try{
								step = Integer.parseInt(childElement.getFirstChild().getNodeValue());
							}catch(Exception e){
								// A ptzStep that is empty or not an integer returns 5 at once,
								// even if an earlier ptzStep parsed; for example 8 then "x" gives
								// 5, while 8 then 12 gives 12.
								return 5;
							}
						}
					}
				}
			}
			return step;
		} catch (Exception e) {
			// Parser errors also return 5; the finally block closes the stream before either
			// return completes.
			return 5;
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}
}
