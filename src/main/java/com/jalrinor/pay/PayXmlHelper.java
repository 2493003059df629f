/*
 * Builds and reads the XML messages of a payment channel. Request builders write a channelRequest
 * document with a fixed head, a body taken from the caller's map and a sign block. Response
 * parsers flatten a reply into a map and check its signData. Every channelRequest head carries the
 * first non-loopback local address, a teller id from PosConfig, and a date and time read after the
 * default zone is set to GMT+08. Signatures are CryptoHelper.md5 of concatenated values plus a
 * PosConfig field (md5Key, secretKey or testCardNo), and the methods differ in which values and
 * which field they use. buildXmlList and getXML_ArrayMap are an unsigned pair for a flat list of
 * repeated elements.
 */
package com.jalrinor.pay;

import android.content.res.Resources;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static methods and keeps no state of its own. Each call reads PosConfig.getInstance()
 * afresh, so a change to custId or a key there affects the next message built or checked.
 */
public final class PayXmlHelper {
	
	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the host address
	 * of the first one that is not loopback. That address may be IPv4 or IPv6, depending on that
	 * order. Returns an empty string when none is found or when listing throws SocketException, so
	 * TermCode is then written empty instead of the request failing.
	 */
	private static String getLocalIpAddress(){
		
		try {  
			  for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
				   NetworkInterface intf = en.nextElement();  
				   for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
				    InetAddress inetAddress = enumIpAddr.nextElement();  
				    if (!inetAddress.isLoopbackAddress()) {
				     String ip = inetAddress.getHostAddress();
				     // Keeps the result non-null so serializer.text always receives a string.
				     if (ip == null)
				      ip = "";
				     return ip;
				    }
				   }  
			  }  
		} catch (SocketException ex) {  
		}  
		return "";
	}

	/**
	 * Serializes each non-empty row map as one child element, with one sub-element per key holding
	 * its value as text. Rows follow the XML declaration in list order with no wrapping root, and
	 * an empty row writes nothing. Returns null when rows or child is null, and when any step
	 * throws. Example: rows [{id=7}, {}] with child item give the declaration followed by
	 * <item><id>7</id></item>.
	 */
	public static String buildXmlList(ArrayList rows, String child)
	{
		try
		{
			if (rows == null || child == null)
			{
				return null;
			}
			
			// 把数据写入到ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 得到XmlSerializer对象
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(baos, "utf-8");// 设置文件输出格式
			// The true argument marks the declaration as standalone.
			serializer.startDocument("utf-8", true);// 文件头
			if (!rows.isEmpty())
			{
				for(int i=0;i<rows.size();i++)
				{
					// An element that is not a Map raises ClassCastException here, and the outer
					// catch turns that into a null result.
					Map<String, String> row = (Map<String, String>) rows.get(i);
					if (!row.isEmpty())
					{
						serializer.startTag(null, child);
						
						Iterator<Map.Entry<String, String>> iterator =  row.entrySet().iterator();
						while(iterator.hasNext())
						{
							Map.Entry<String, String> entry = iterator.next();
							String key = entry.getKey();
							// Map keys become element names, so each key must be a legal XML name
							// or the serializer throws.
							serializer.startTag(null, key);
							serializer.text(entry.getValue());
							serializer.endTag(null, key);
						}
						
						serializer.endTag(null, child);
					}
				}
			}
			
			serializer.endDocument();
			// 输出
			baos.flush();
			return baos.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds a channelRequest with head, body and sign. signData is CryptoHelper.md5 of all body
	 * values concatenated in the map's iteration order, followed by PosConfig md5Key. Any
	 * exception, such as a null value or a key that is not a legal element name, makes the method
	 * return an empty string. An empty map omits the body element and signs md5Key alone.
	 */
	public static String buildRequestXml(Map map)
	{
		try
		{
			// 把数据写入到ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 得到XmlSerializer对象
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(baos, "utf-8");// 设置文件输出格式
			serializer.startDocument("utf-8", true);// 文件头
			serializer.startTag(null, "channelRequest");
			//head
			serializer.startTag(null, "head");
			//TermCode
			serializer.startTag(null, "TermCode");
			// TermCode carries the local address, or an empty string when none was found.
			serializer.text(getLocalIpAddress());
			serializer.endTag(null, "TermCode");
			//channelType
			serializer.startTag(null, "channelType");
			// channelType and sysCod are fixed texts, identical in every request builder here.
			serializer.text("APP");
			serializer.endTag(null, "channelType");
			//sysCod
			serializer.startTag(null, "sysCod");
			serializer.text("0004");
			serializer.endTag(null, "sysCod");
			//TellerID
			serializer.startTag(null, "TellerID");
			// An empty custId falls back to versionDate as TellerID. A null custId throws here,
			// and the method then returns an empty string.
			if (PosConfig.getInstance().custId.compareTo("") == 0)
			{
				serializer.text(PosConfig.getInstance().versionDate);
			}else{
				serializer.text(PosConfig.getInstance().custId);
			}
			serializer.endTag(null, "TellerID");
			//TxnDat
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
			// One Calendar feeds both TxnDat and TxnTim, so date and time describe the same
			// instant. For example, 17:30:00 UTC is written as TxnTim 013000, with TxnDat of the
			// following day.
			Calendar ca = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			
			serializer.startTag(null, "TxnDat");
			serializer.text(sdf.format(ca.getTime()));
			serializer.endTag(null, "TxnDat");
			//TxnTim
			SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");

			serializer.startTag(null, "TxnTim");
			serializer.text(sdf1.format(ca.getTime()));
			serializer.endTag(null, "TxnTim");
			serializer.endTag(null, "head");
			
			//body
			String signStr = "";
			// signStr collects raw values with no separators, so the digest depends on iteration
			// order. Values 100 then A1 give md5 of 100A1 plus md5Key, and the receiver has to
			// join them in that same order. For a HashMap argument the order is hash order, not
			// insertion order.
			if (!map.isEmpty())
			{
				serializer.startTag(null, "body");
				Iterator<Map.Entry<String, String>> iterator =  map.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					serializer.startTag(null, key);
					signStr += entry.getValue();
					serializer.text(entry.getValue());
					serializer.endTag(null, key);
				}
				serializer.endTag(null, "body");
			}
			
			//sign
			serializer.startTag(null, "sign");
			
			serializer.startTag(null, "signData");
			// Computed only after the body loop, when signStr already holds every value.
			serializer.text(CryptoHelper.md5(signStr + PosConfig.getInstance().md5Key));
			serializer.endTag(null, "signData");
			
			serializer.endTag(null, "sign");
			
			serializer.endTag(null, "channelRequest");
			serializer.endDocument();
			// 输出
			baos.flush();
			return baos.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			// Failure yields an empty string here, whereas buildXmlList yields null.
			return "";
		}
	}

	/**
	 * Reads back the flat list format. Each start tag named child opens a new HashMap, text seen
	 * while inside it is stored under the latest start-tag name, and the map is appended at the
	 * matching end tag. Returns null only for null arguments. On a parse or read error it prints
	 * the trace and returns the rows completed so far. Example: <item><id>7</id></item> with child
	 * item yields [{id=7}].
	 */
	public static ArrayList getXML_ArrayMap(String data, String child)
	{
		if (data == null || child == null)
			return null;
		
		ArrayList arrlist = new ArrayList();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			Map map = null;
			String currentTag = null;
			boolean mark = false;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();

					// The start tag must equal child exactly, while the end-tag test below ignores
					// case.
					if (currentTag.equals(child))
					{
						map = new HashMap();
						mark = true;
					}
					break;
				case XmlPullParser.END_TAG:
					String endtag = parser.getName();
					if (endtag.equalsIgnoreCase(child))
					{
						arrlist.add(map);
						mark = false;// 该标签结束，标记置为未开始
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();

					// mark is false outside a child element, so text there is dropped rather than
					// stored in a row.
					if(mark) {
						map.put(currentTag, text);
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = parser.next();
			}
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return arrlist;
	}
	
	/**
	 * Flattens a reply into one map keyed by element name. Each TEXT event is stored under the
	 * most recent start tag, so nesting is lost and a repeated name keeps its last text. Text is
	 * also appended to md5body from the body start tag until the sign start tag. The digest of
	 * md5body plus md5Key must then equal the parsed signData.
	 */
	public static Map parseResponse(String result)
	{
		Map map = new HashMap();
		String md5body = "";
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			String tag = null;
			boolean isbody = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// isbody turns on at body and off at sign, and is not reset by the body end
					// tag.
					if (tag.equalsIgnoreCase("body"))
					{
						isbody = true;
					}else if (tag.equalsIgnoreCase("sign"))
					{
						isbody = false;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					map.put(tag, text);
					
					if (isbody)
					{
						md5body += text;
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = parser.next();
			}
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Returning here skips the signature check, so a reply with no text at all yields null
		// instead of the 09990 error map.
		if (map.isEmpty() || (map.size() == 0))
			return null;
		
		String csign = CryptoHelper.md5(md5body + PosConfig.getInstance().md5Key);
		// A missing signData gives null, which equals rejects, so an unsigned reply also becomes
		// the error map. On a mismatch every parsed field is discarded, leaving only RspCod 09990
		// and RspMsg.
		if (!csign.equals((String)map.get("signData")))
		{
			map.clear();
			map.put("RspCod", "09990");
			map.put("RspMsg", "验证错误");
		}
		return map;
	}
	
	/**
	 * Same message shape and same signing of every body value as buildRequestXml. It appends
	 * PosConfig secretKey instead of md5Key before hashing, so the digest only matches a receiver
	 * using that key.
	 */
	public static String buildSignedRequestXml(Map map)
	{
		try
		{
			// 把数据写入到ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 得到XmlSerializer对象
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(baos, "utf-8");// 设置文件输出格式
			serializer.startDocument("utf-8", true);// 文件头
			serializer.startTag(null, "channelRequest");
			//head
			serializer.startTag(null, "head");
			//TermCode
			serializer.startTag(null, "TermCode");
			// The head is rebuilt here exactly as in buildRequestXml, including the time zone
			// change and the TellerID fallback.
			serializer.text(getLocalIpAddress());
			serializer.endTag(null, "TermCode");
			//channelType
			serializer.startTag(null, "channelType");
			serializer.text("APP");
			serializer.endTag(null, "channelType");
			//sysCod
			serializer.startTag(null, "sysCod");
			serializer.text("0004");
			serializer.endTag(null, "sysCod");
			//TellerID
			serializer.startTag(null, "TellerID");
			if (PosConfig.getInstance().custId.compareTo("") == 0)
			{
				serializer.text(PosConfig.getInstance().versionDate);
			}else{
				serializer.text(PosConfig.getInstance().custId);
			}
			serializer.endTag(null, "TellerID");
			//TxnDat
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
			Calendar ca = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			
			serializer.startTag(null, "TxnDat");
			serializer.text(sdf.format(ca.getTime()));
			serializer.endTag(null, "TxnDat");
			//TxnTim
			SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");

			serializer.startTag(null, "TxnTim");
			serializer.text(sdf1.format(ca.getTime()));
			serializer.endTag(null, "TxnTim");
			serializer.endTag(null, "head");
			
			//body
			String signStr = "";
			if (!map.isEmpty())
			{
				serializer.startTag(null, "body");
				Iterator<Map.Entry<String, String>> iterator =  map.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					serializer.startTag(null, key);
					signStr += entry.getValue();
					serializer.text(entry.getValue());
					serializer.endTag(null, key);
				}
				serializer.endTag(null, "body");
			}
			
			//sign
			serializer.startTag(null, "sign");
			serializer.startTag(null, "signData");
			// secretKey is the only difference from buildRequestXml.
			serializer.text(CryptoHelper.md5(signStr + PosConfig.getInstance().secretKey));
			serializer.endTag(null, "signData");
			
			serializer.endTag(null, "sign");
			
			serializer.endTag(null, "channelRequest");
			serializer.endDocument();
			// 输出
			baos.flush();
			return baos.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	
	/**
	 * Parses a reply with repeated Bank elements. Text inside a Bank goes into that bank's own
	 * map, and each closed Bank is appended to one list stored under banks. Other text goes to the
	 * top-level map under the latest tag name. The digest appends secretKey and covers body text,
	 * except text whose latest start tag is bank_new_list, Bank, reg_pact, pos_pact or help_info.
	 */
	public static Map parseBankListResponse(String result)
	{
		Map map = new HashMap();
		ArrayList list = new ArrayList();
		String md5body = "";
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			String tag = null;
			Map bank = null;
			boolean isbank = false;
			boolean isbody = false;
			boolean ismd5body = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase("body"))
					{
						isbody = true;
					}else if (tag.equalsIgnoreCase("sign"))
					{
						isbody = false;
					}
					if (tag.equalsIgnoreCase("Bank"))
					{
						isbank = true;
						bank = new HashMap();
					}
					
					// Recomputed on every start tag, so it reflects only the latest element.
					// Inside body, a child field of a Bank counts toward md5body, but text read
					// right after opening one of the five listed tags does not. Outside body
					// nothing is hashed, so head fields and signData never enter the digest.
					if (isbody)
					{
						if (tag.equalsIgnoreCase("bank_new_list") || tag.equalsIgnoreCase("Bank") || tag.equalsIgnoreCase("reg_pact") || tag.equalsIgnoreCase("pos_pact") || tag.equalsIgnoreCase("help_info"))
						{
							ismd5body = false;
						}else{
							ismd5body = true;
						}
					}else{
						ismd5body = false;
					}
					
					break;
				case XmlPullParser.END_TAG:
					String endtag = parser.getName();
					if (endtag.equalsIgnoreCase("Bank"))
					{
						// The same list object is stored again after each bank, so banks always
						// holds every bank closed so far. With no Bank element the key is absent.
						list.add(bank);
						map.put("banks", list);
						isbank = false;
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					// isbank stays true from a Bank start tag to its end tag, routing all text in
					// between to that bank's map.
					if (isbank)
					{
						bank.put(tag, text);
					}else{
						map.put(tag, text);
					}
					
					if (ismd5body)
					{
						md5body += text;
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = parser.next();
			}
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (map.isEmpty() || (map.size() == 0))
			return null;
		
		String csign = CryptoHelper.md5(md5body + PosConfig.getInstance().secretKey);
		// signData comes after the last Bank has closed, so it lands in the top-level map where
		// this lookup finds it.
		if (!csign.equals((String)map.get("signData")))
		{
			map.clear();
			map.put("RspCod", "09990");
			map.put("RspMsg", "验证错误");
		}
		return map;
	}
	
	/**
	 * Same shape and same signing of every body value as buildRequestXml. The value appended
	 * before hashing is PosConfig testCardNo rather than md5Key.
	 */
	public static String buildSignedBodyXml(Map map)
	{
		try
		{
			// 把数据写入到ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 得到XmlSerializer对象
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(baos, "utf-8");// 设置文件输出格式
			serializer.startDocument("utf-8", true);// 文件头
			serializer.startTag(null, "channelRequest");
			//head
			serializer.startTag(null, "head");
			//TermCode
			serializer.startTag(null, "TermCode");
			serializer.text(getLocalIpAddress());
			serializer.endTag(null, "TermCode");
			//channelType
			serializer.startTag(null, "channelType");
			serializer.text("APP");
			serializer.endTag(null, "channelType");
			//sysCod
			serializer.startTag(null, "sysCod");
			serializer.text("0004");
			serializer.endTag(null, "sysCod");
			//TellerID
			serializer.startTag(null, "TellerID");
			if (PosConfig.getInstance().custId.compareTo("") == 0)
			{
				serializer.text(PosConfig.getInstance().versionDate);
			}else{
				serializer.text(PosConfig.getInstance().custId);
			}
			serializer.endTag(null, "TellerID");
			//TxnDat
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
			Calendar ca = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			
			serializer.startTag(null, "TxnDat");
			serializer.text(sdf.format(ca.getTime()));
			serializer.endTag(null, "TxnDat");
			//TxnTim
			SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");

			serializer.startTag(null, "TxnTim");
			serializer.text(sdf1.format(ca.getTime()));
			serializer.endTag(null, "TxnTim");
			serializer.endTag(null, "head");
			
			//body
			String signStr = "";
			if (!map.isEmpty())
			{
				serializer.startTag(null, "body");
				Iterator<Map.Entry<String, String>> iterator =  map.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					serializer.startTag(null, key);
					signStr += entry.getValue();
					serializer.text(entry.getValue());
					serializer.endTag(null, key);
				}
				serializer.endTag(null, "body");
			}
			
			//sign
			serializer.startTag(null, "sign");
			
			serializer.startTag(null, "signData");
			serializer.text(CryptoHelper.md5(signStr + PosConfig.getInstance().testCardNo));
			serializer.endTag(null, "signData");
			
			serializer.endTag(null, "sign");
			
			serializer.endTag(null, "channelRequest");
			serializer.endDocument();
			// 输出
			baos.flush();
			return baos.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Parses a reply with repeated record elements into per-record maps, listed under the key
	 * record. Text outside records goes to the top-level map. Only the text of cust_id,
	 * record_allnum and record_num outside any record is hashed, in document order, with md5Key
	 * appended. Example: cust_id C1, record_allnum 12 and record_num 5 give md5 of C1125 plus
	 * md5Key.
	 */
	public static Map parseRecordResponse(String result)
	{
		Map map = new HashMap();
		ArrayList list = new ArrayList();
		String md5body = "";
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			String tag = null;
			Map record = null;
			boolean isrecord = false;
			boolean ismd5body = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// Any other start tag clears ismd5body, so each listed field adds only its own
					// text and nothing that follows it.
					if (tag.equalsIgnoreCase("cust_id") || tag.equalsIgnoreCase("record_allnum") || tag.equalsIgnoreCase("record_num")){
						ismd5body = true;
					}else if (tag.equalsIgnoreCase("record")){
						ismd5body = false;
						record = new HashMap();
						isrecord = true;
					}else{
						ismd5body = false;
					}
					break;
				case XmlPullParser.END_TAG:
					String endtag = parser.getName();
					if (endtag.equalsIgnoreCase("record"))
					{
						list.add(record);
						// The same list object is stored again after each record, so record always
						// holds every record closed so far.
						map.put("record", list);
						isrecord = false;
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					// Record fields are never hashed, because ismd5body is only tested on the
					// top-level branch.
					if (isrecord)
					{
						record.put(tag, text);
					}
					else
					{
						map.put(tag, text);
						if (ismd5body)
						{
							md5body += text;
						}
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = parser.next();
			}
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (map.isEmpty() || (map.size() == 0))
			return null;

		// Unlike the bank list parser, this check uses md5Key.
		String csign = CryptoHelper.md5(md5body + PosConfig.getInstance().md5Key);

		if (!csign.equals((String)map.get("signData")))
		{
			map.clear();
			map.put("RspCod", "09990");
			map.put("RspMsg", "验证错误");
		}
		return map;
	}
	
	/**
	 * Writes the standard request but signs only the values of oper_id, cust_id and ord_id,
	 * matched ignoring case and joined in map iteration order, then md5Key. Other body values are
	 * written but not signed. Example: body {oper_id=O1, amt=5, ord_id=R9} iterated in that order
	 * signs O1R9 plus md5Key.
	 */
	public static String buildSignDataXml(Map map)
	{
		try
		{
			// 把数据写入到ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 得到XmlSerializer对象
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(baos, "utf-8");// 设置文件输出格式
			serializer.startDocument("utf-8", true);// 文件头
			serializer.startTag(null, "channelRequest");
			//head
			serializer.startTag(null, "head");
			//TermCode
			serializer.startTag(null, "TermCode");
			serializer.text(getLocalIpAddress());
			serializer.endTag(null, "TermCode");
			//channelType
			serializer.startTag(null, "channelType");
			serializer.text("APP");
			serializer.endTag(null, "channelType");
			//sysCod
			serializer.startTag(null, "sysCod");
			serializer.text("0004");
			serializer.endTag(null, "sysCod");
			//TellerID
			serializer.startTag(null, "TellerID");
			// equals("") tests the same condition as compareTo in the other builders.
			if (PosConfig.getInstance().custId.equals(""))
			{
				serializer.text(PosConfig.getInstance().versionDate);
			}else{
				serializer.text(PosConfig.getInstance().custId);
			}
			serializer.endTag(null, "TellerID");
			//TxnDat
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
			Calendar ca = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			
			serializer.startTag(null, "TxnDat");
			serializer.text(sdf.format(ca.getTime()));
			serializer.endTag(null, "TxnDat");
			//TxnTim
			SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");

			serializer.startTag(null, "TxnTim");
			serializer.text(sdf1.format(ca.getTime()));
			serializer.endTag(null, "TxnTim");
			serializer.endTag(null, "head");
			
			//body
			String signStr = "";
			if (!map.isEmpty())
			{
				serializer.startTag(null, "body");
				Iterator<Map.Entry<String, String>> iterator =  map.entrySet().iterator();
				while(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					String key = entry.getKey();
					serializer.startTag(null, key);
					// Only these three keys feed signStr, so adding a body field does not change
					// the digest.
					if (key.equalsIgnoreCase("oper_id") || key.equalsIgnoreCase("cust_id") || key.equalsIgnoreCase("ord_id") ){
						signStr += entry.getValue();
					}
					serializer.text(entry.getValue());
					serializer.endTag(null, key);	
				}
				serializer.endTag(null, "body");
			}
			
			//sign
			serializer.startTag(null, "sign");
			
			serializer.startTag(null, "signData");
			serializer.text(CryptoHelper.md5(signStr + PosConfig.getInstance().md5Key));
			serializer.endTag(null, "signData");
			
			serializer.endTag(null, "sign");
			
			serializer.endTag(null, "channelRequest");
			serializer.endDocument();
			// 输出
			baos.flush();
			return baos.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Uses the same flattening and body-text hashing as parseResponse. The expected signData is
	 * computed with PosConfig testCardNo appended instead of md5Key.
	 */
	public static Map parseSignDataResponse(String result)
	{
		Map map = new HashMap();
		String md5body = "";
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			String tag = null;
			boolean isbody = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase("body"))
					{
						isbody = true;
					}else if (tag.equalsIgnoreCase("sign"))
					{
						isbody = false;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					map.put(tag, text);

					if(isbody) {
						md5body += text;
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = parser.next();
			}
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (map.isEmpty() || (map.size() == 0))
			return null;

		// testCardNo here matches the field that buildSignedBodyXml appends when signing.
		String csign = CryptoHelper.md5(md5body + PosConfig.getInstance().testCardNo);
		if (!csign.equals((String)map.get("signData")))
		{
			map.clear();
			map.put("RspCod", "09990");
			map.put("RspMsg", "验证错误");
		}
		return map;
	}
	
	/**
	 * Collects each fee element's fields into its own map, listed under the key record, with other
	 * text in the top-level map. Unlike parseRecordResponse, every text from the body start to the
	 * sign start is hashed, including fields inside fee elements. md5Key is appended before
	 * comparing.
	 */
	public static Map parseFeeResponse(String result)
	{
		Map map = new HashMap();
		ArrayList list = new ArrayList();
		String md5body = "";
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			String tag = null;
			Map fee = null;
			boolean isbody = false;
			boolean isfee = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase("body"))
					{
						isbody = true;
					}else if (tag.equalsIgnoreCase("sign"))
					{
						isbody = false;
					}
					// This test is separate from the body and sign checks, so a fee tag also keeps
					// isbody as it was.
					if (tag.equalsIgnoreCase("fee"))
					{
						fee = new HashMap();
						isfee = true;
					}
					
					break;
				case XmlPullParser.END_TAG:
					String endtag = parser.getName();
					if (endtag.equalsIgnoreCase("fee"))
					{
						list.add(fee);
						map.put("record", list);
						isfee = false;
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					
					// Hashing happens before the routing below, so fee fields count toward the
					// digest even though they never reach the top-level map.
					if(isbody) {
						md5body += text;
					}
					
					if (isfee)
					{
						fee.put(tag, text);
					}
					else
					{
						map.put(tag, text);
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = parser.next();
			}
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (map.isEmpty() || (map.size() == 0))
			return null;
		
		// signData follows the last fee end tag, when isfee is false again, so it is read from the
		// top-level map.
		String csign = CryptoHelper.md5(md5body + PosConfig.getInstance().md5Key);
		if (!csign.equals((String)map.get("signData")))
		{
			map.clear();
			map.put("RspCod", "09990");
			map.put("RspMsg", "验证错误");
		}
		return map;
	}

}
