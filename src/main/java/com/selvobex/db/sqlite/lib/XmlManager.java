/*
 * Loads table definitions from XML files in the app's assets into TableCash. readXmlConfig takes
 * the Context from DBEngine, clears the cache, then passes each asset whose name
 * DbTool.isXmlAndFixStartWith accepts to parserInputStream. parserInputStream builds one
 * TableEntity per file from the root's name and bean attributes, with one FiledEntity per child
 * element. The DBEngine context must be set before the call; with a null context nothing is loaded
 * and the cache keeps its old contents.
 */
package com.selvobex.db.sqlite.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 解析配置文件
 * 
 */
public class XmlManager {
	/**
	 * Throws so that no instance can be built; every entry point is static.
	 */
	private XmlManager(){
		throw new AssertionError("not instance XmlManger");
	}
	public static void startParseXml(){
		readXmlConfig();
	}

	public static void readXmlConfig() {
		Context cxt = DBEngine.getInstace().getmContext();
		try {
			if (cxt==null) {
				return;
			}
			// Lists only the top level of the assets folder, so files in subfolders are not
			// scanned.
			String[] sArray = cxt.getAssets().list("");

			// Cleared only after the listing succeeds, so each run replaces earlier tables rather
			// than adding to them; an IOException from list leaves the cache as it was.
			TableCash.getCash().clear();
			for (String name : sArray) {
				if (name != null && DbTool.isXmlAndFixStartWith(name)) {
					InputStream is_temp = null;
					try {
						is_temp = cxt.getAssets().open(name);
						parserInputStream(is_temp);
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if (is_temp!=null) {
							is_temp.close();
						}
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static void parserInputStream(InputStream stream) {

		if (stream != null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(stream);
				Element root = document.getDocumentElement();
				TableEntity tableEntity = new TableEntity();
				tableEntity.setName(root.getAttribute("name"));
				tableEntity.setBeanClassPath(root.getAttribute("bean"));

				ArrayList<FiledEntity> fs = new ArrayList<FiledEntity>();

				NodeList items = root.getChildNodes();

				for (int i = 0; i < items.getLength(); i++) {
					Node childs = items.item(i);
					// Only element children become fields; whitespace text and comments between
					// them fail this node type test.
					if (childs.getNodeType() == Node.ELEMENT_NODE) {
						FiledEntity filedEntity = new FiledEntity();
						Element item = (Element) childs;
						// The child's tag name becomes the field name, e.g.
						// <age><type>INTEGER</type></age> gives a field named age of type INTEGER.
						filedEntity.setName(item.getNodeName());
						NodeList list_item = item.getChildNodes();
						for (int j = 0; j < list_item.getLength(); j++) {
							Node item_item = list_item.item(j);
							if (item_item.getNodeType() == Node.ELEMENT_NODE) {
								Element attr_item_Element = (Element) item_item;
								String tagName = attr_item_Element.getNodeName();
								String tagValue = attr_item_Element.getTextContent();
								// Tags other than these five are ignored, and if a tag repeats,
								// the later value wins.
								if ("type".equals(tagName)) {
									filedEntity.setType(tagValue);
								} else if ("size".equals(tagName)) {
									try {
										filedEntity.setSize(Integer.parseInt(tagValue));
									} catch (Exception ex) {
										// A size that is not an integer, e.g. "abc", falls back to
										// 10.
										filedEntity.setSize(10);
									}
								} else if ("null".equals(tagName)) {
									// Only the exact lowercase "true" sets the flag; "TRUE" or
									// "yes" give false.
									if ("true".equals(tagValue)) {
										filedEntity.setNull(true);
									} else {
										filedEntity.setNull(false);
									}
								} else if ("default-value".equals(tagName)) {
									filedEntity.setDefaultValue(tagValue);
								} else if ("primary".equals(tagName)) {
									filedEntity.setPrimary(tagValue);
								}

							}
						}
						fs.add(filedEntity);
					}
				}
				
				tableEntity.setFiledEntities(fs);
				// Added only after the whole file has been read, so a parse error leaves no
				// partial table in the cache.
				TableCash.getCash().addTable(tableEntity);

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
