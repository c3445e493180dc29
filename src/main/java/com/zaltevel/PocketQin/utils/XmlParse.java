/*
 * Maps XML text onto beans by reflection. getXmlList makes one bean per itemTag element, and
 * getXmlObject fills a single bean from the whole document. Both first call set with a null value
 * to ask whether a tag names a settable String property, and only then read the element's text.
 * Errors are logged and give null, never a partial result.
 */
package com.zaltevel.PocketQin.utils;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML 转 bean：标签名对应 bean 的属性 (setXxx(String) 或同名 String 字段)
 */
public class XmlParse {
	private static final String TAG = "XmlParse";

	/** 每个 itemTag 元素生成一个 bean，由其子标签填充；xml 为 null 或格式错误时返回 null */
	public static <T> List<T> getXmlList(String xml, Class<T> cls, String itemTag) {
		if (xml == null) {
			return null;
		}
		try {
			XmlPullParser parser = newParser(xml);
			ArrayList<T> list = new ArrayList<T>();
			T bean = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (bean == null) {
						if (itemTag.equals(name)) {
							bean = cls.newInstance();
						}
					} else if (!itemTag.equals(name) && set(bean, name, null)) {
						set(bean, name, readText(parser));
					}
				} else if (event == XmlPullParser.END_TAG && bean != null
						&& itemTag.equals(parser.getName())) {
					// Example: <list><item><title>A</title></item></list> with itemTag item gives
					// one bean whose title is A.
					list.add(bean);
					bean = null;
				}
			}
			return list;
		} catch (Exception e) {
			Log.e(TAG, "getXmlList: " + e);
			return null;
		}
	}

	/** 整个文档填一个 bean：每个属性取同名标签第一次出现的文本 */
	public static Object getXmlObject(String xml, Class<?> cls) {
		if (xml == null) {
			return null;
		}
		try {
			XmlPullParser parser = newParser(xml);
			Object bean = cls.newInstance();
			List<String> done = new ArrayList<String>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// done keeps only the first occurrence: for
					// <a><name>x</name><b><name>y</name></b></a> the bean's name is x.
					if (!done.contains(name) && set(bean, name, null)) {
						set(bean, name, readText(parser));
						done.add(name);
					}
				}
			}
			return bean;
		} catch (Exception e) {
			Log.e(TAG, "getXmlObject: " + e);
			return null;
		}
	}

	private static XmlPullParser newParser(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// trim removes leading whitespace, which would otherwise come before an XML declaration,
		// where none is allowed.
		parser.setInput(new StringReader(xml.trim()));
		return parser;
	}

	/** 读当前元素内的全部文本，停在其结束标签 */
	private static String readText(XmlPullParser parser) throws Exception {
		StringBuilder sb = new StringBuilder();
		int depth = parser.getDepth();
		int event;
		// depth is the element's own depth, so END_TAGs of nested children, which sit deeper,
		// don't stop the loop, and the children's text is joined in.
		while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.TEXT) {
				sb.append(parser.getText());
			}
		}
		return sb.toString().trim();
	}

	/** value 为 null 时只查 bean 有无该属性 */
	private static boolean set(Object bean, String name, String value) throws Exception {
		Class<?> cls = bean.getClass();
		// Example: the tag title looks for setTitle(String), and failing that for a String field
		// named title in the class or its superclasses.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			Method m = cls.getMethod(setter, String.class);
			if (value != null) {
				m.invoke(bean, value);
			}
			return true;
		} catch (NoSuchMethodException e) {
			// 无 setter 时用字段
		}
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// A field of another type ends the search with false, without looking any further
				// up.
				if (f.getType() != String.class) {
					return false;
				}
				if (value != null) {
					f.setAccessible(true);
					f.set(bean, value);
				}
				return true;
			} catch (NoSuchFieldException e) {
				// 父类中再找
			}
		}
		return false;
	}
}
