/*
 * Parses XML into W3C DOM documents and converts documents between the W3C DOM and dom4j models.
 * Each parse builds its own default DocumentBuilderFactory and DocumentBuilder, so calls share no
 * state. The W3C-to-dom4j direction walks the existing DOM tree with DOMReader. The reverse
 * direction writes the dom4j tree to an XML string and parses it again, so the result is a new
 * tree that is not linked to its source.
 */
package com.zaltevel.PocketQin.gov.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmljxUtils {

	@SuppressWarnings("unused")
	private static final String TAG = "XmlUtils";
	
	/**
	 * resFileName is a path inside the app's assets folder; malformed XML surfaces as SAXException
	 * and a missing asset as IOException.
	 */
	public static Document getDocument(Context context, String resFileName) throws SAXException, IOException, ParserConfigurationException{
				
		// 创建一个新的DocumentBuilderFactory    
		DocumentBuilderFactory   docbuilderFactory = DocumentBuilderFactory.newInstance();     
		// 使用DocumentBuilderFactory创建一个DocumentBuilder    
		DocumentBuilder   documentBuilder = docbuilderFactory.newDocumentBuilder();     
		// 使用DocumentBuilder对XML进行解析    
		Document   doc = documentBuilder.parse(context.getAssets().open(resFileName));     
		// 输出 
		return doc;
	}
	
	/**
	 * The stream is parsed as-is from its current position; callers such as the leader list pass
	 * an HTTP response stream here.
	 */
	public static Document getDocument(InputStream result) throws SAXException, IOException, ParserConfigurationException{
		
		// 创建一个新的DocumentBuilderFactory    
		DocumentBuilderFactory   docbuilderFactory = DocumentBuilderFactory.newInstance();     
		// 使用DocumentBuilderFactory创建一个DocumentBuilder    
		DocumentBuilder   documentBuilder = docbuilderFactory.newDocumentBuilder();     
		// 使用DocumentBuilder对XML进行解析    
		Document   doc = documentBuilder.parse(result);     
		// 输出 
		return doc;
	}
	
	/**
	 * w3c.org Document文档对象转换成dom4j Document文档
	 * @param doc
	 * @return
	 */
	public static org.dom4j.Document parse(Document doc) throws Exception {
		
		// A null input yields null instead of an exception, and the dom4j overload below behaves
		// the same way.
		if(doc == null) {
			return null;
		}
		
		DOMReader xmlReader = new DOMReader();
		return xmlReader.read(doc);
	}

	/**
	 * dom4j Document文档转换成w3c.org Document文档对象
	 * @param doc
	 * @return
	 */
	public static Document parse(org.dom4j.Document doc) throws Exception {
		
		if(doc == null) {
			return null;
		}
		
		// The document is converted through its asXML text rather than node by node, so the whole
		// tree is serialized before it is parsed again.
		StringReader sReader = new StringReader(doc.asXML());
		InputSource inputSource = new InputSource(sReader);
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
		return builder.parse(inputSource);
	}
}
