/*
 * Parses a service reply with SAX into a map. The "status" key is stored from the first status
 * element that has text, and "reply" and "title" are stored only once that status is "1".
 * getResult parses the stream given to the constructor, with this object receiving the callbacks,
 * and returns the filled map. The callbacks share node (the open element name), status and
 * statusFlag.
 */
package com.zaltevel.PocketQin.conveniency;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**  
 * 功能描述：  使用SAX方式解析XML
 */
public class SAXParseQuery extends DefaultHandler {
	
	
	private final static String TAG = "SAXParseQuery";
	
	/**
	 * Name of the element whose text is being read; it is empty between an end tag and the next
	 * start tag.
	 */
	private String node = "";

	private InputStream xml;
	private String status;
	private String title;
	private String reply = "";
	
	/**
	 * Only the first status text counts: with <status>1</status> followed later by
	 * <status>0</status>, status stays "1".
	 */
	private boolean statusFlag = false;
	//存储解析到的数据，使用HashMap  
	private HashMap<String,String> resultMap;


	//构造函数
	public SAXParseQuery(InputStream xml){

		this.xml = xml;
		resultMap = new HashMap<String, String>();
	}

	/** 
	 * @return resultMap 返回解析结果
	 * @throws Exception
	 */
	public HashMap<String, String> getResult() throws Exception{
		//创建默认的XML解析工厂对象
		SAXParserFactory factory = SAXParserFactory.newInstance();
		//禁止解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		//使用解析工程对象创建Sax解析对象，并调用parse方法解析
		SAXParser parser = factory.newSAXParser();
		// The parse callbacks fill resultMap, and a malformed document makes this call throw
		// instead of returning.
		parser.parse(xml, this);
		return resultMap;
	}

	/** 
	 * 该方法是在解析XML刚开始时候执行的
	 */  
	@Override
	public void startDocument() throws SAXException {
		Log.v("开始解析文档","----");
	}

	/**
	 * 当读到一个开始标签的时候，会触发该方法   
	 * uri表示命名空间，localName表示不带命名空间的名称，
	 * qName表示带命名空间的名称，attributes表示节点属性。 
	 */  
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// node is cleared at end tags, so text after a closing tag, such as whitespace, is
		// matched against no tag.
		node = qName;
		Log.v("开始解析标签",qName);
	}
	/** 
	 * 读到标签内的文本时触发该方法，根据当前标签保存对应的值   
	 */  
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		Log.v("当前字符串",str);

		Log.v("0开始",new String(ch, 0, length));

		if((node.equals("status"))&& !statusFlag){
			
			status = str;
			resultMap.put("status",str);
			statusFlag = true;
		}

		// Status must come before reply and title in the document; a reply that appears before the
		// status element is not recorded.
		if("1".equals(status)){
			if(node.equals("reply")){
				resultMap.put("reply",str);
			}
	
			if(node.equals("title")){
				resultMap.put("title",str);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Without this reset, whitespace after </status> would be taken as status text.
		node = "";
		Log.v("结束解析标签",qName);
	}

	@Override
	public void endDocument() throws SAXException {
		Log.v("解析结束","----");
		if(resultMap.containsKey("title")){
			Log.v("结果title",resultMap.get("title"));
		}
	}

}
