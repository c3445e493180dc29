/*
 * Takes the text of the msg element from a reply, but only when a status element with text "1" was
 * read before it. getResult parses the constructor's stream and returns that text, or null when no
 * msg qualified. Unlike SAXParseQuery, status is overwritten by every status element, so a later
 * status decides whether the following msg is taken.
 */
package com.zaltevel.PocketQin.conveniency;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**  
 * 功能描述：使用SAX方式解析XML中的msg内容
 */
public class SaxParserSecret extends DefaultHandler {
	
	private final static String TAG = "SaxParserSecret";
	
	private String node = "";

	private InputStream xml;
	/**
	 * Holds the text of the last msg that was read while status was "1".
	 */
	private String secret;
	private String status;
	
	
	public SaxParserSecret(InputStream xml){

		this.xml = xml;
	}

	public String getResult() throws Exception{
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		//禁止解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		parser.parse(xml, this);
		return secret;
	}

	@Override
	public void startDocument() throws SAXException {
		Log.v("开始解析文档","----");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		node = qName;
		Log.v("开始解析标签",qName);
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		Log.v("当前字符串",str);
	
		if((node.equals("status"))){
			status = str;
		}
		
		// For example, <status>1</status><msg>x</msg> yields "x", while a msg placed before the
		// status is skipped.
		if(node.equals("msg") && "1".equals(status)){
			secret = str;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// text after a closing tag (whitespace of an indented reply) belongs to no tag
		node = "";
		Log.v("结束解析标签",qName);
	}

	@Override
	public void endDocument() throws SAXException {
		Log.v("解析结束","----");

	}

}
