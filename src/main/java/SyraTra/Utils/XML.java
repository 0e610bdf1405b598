/*
 * Converts between nested maps and XML text. encode writes each map key as an element. "@" keys
 * become attributes of the enclosing element, "#text" becomes its text, lists repeat the element
 * once per item, and nested HashMaps recurse. decode parses with DOM, and nodeToMap builds the map
 * form back, reading the shared static noXML set.
 */
package SyraTra.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XML {
	/**
	 * Names mapped here to a non-null value are left out of decoded results when that element has
	 * child nodes; the map is static, so every decode sees it.
	 */
	public static HashMap noXML = new HashMap();
	
	//将类型转换为string：需要考虑有序性！自己看需求传入就OK了！
	//json
	public static String encode(Object jsonObject){
		// Top-level keys become sibling elements with no wrapper or declaration; a non-HashMap
		// argument fails the cast.
		return toXmlString((HashMap)jsonObject);
	}
	//将string转换为类型
	public static Object decode(String xml) throws IOException,ParserConfigurationException,SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//不加载外部实体和外部DTD
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		//CDATA 作为元素的文本
		factory.setCoalescing(true);
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		StringReader stringReader = new StringReader(xml);
		Document document = documentBuilder.parse(new InputSource(stringReader));
		// The result is a one-entry map from the root element's name to its decoded value.
		Element root = document.getDocumentElement();
		return nodeToMap(root);
	}
	//转化为xml字串
	private static String toXmlString(HashMap jsonObject) {
		StringBuilder itemsSection = new StringBuilder();
		// Output order follows keySet iteration, which a HashMap does not fix.
		for (Object key : jsonObject.keySet()) {

			Object innerObject=jsonObject.get(key);
			String childXml = "";
			// Keys starting with '@' are written as attributes by the parent element, not as child
			// elements.
			//带属性元素的文本
			if ("#text".equals(key)) {
				itemsSection.append(escape(innerObject));
			} else if (!isAttributeName((String)key)) {
				// Type checks use getClass() ==, so only exact ArrayList and HashMap values nest,
				// and anything else, a LinkedHashMap included, is escaped as text. childXml is ""
				// for lists and maps, a self-closing tag for null, and a text element otherwise.
				childXml = (innerObject==null?null:innerObject.getClass()) == ArrayList.class
						                      ?"":innerObject==null
						                    		     					?" <"+key+"/> ":
											    						(innerObject.getClass() == HashMap.class
											    						?"":String.format("<%s>%s</%s>",key, escape(innerObject), key));
				// The reference comparison works because both "" are the same interned literal.
				if (childXml != "") {
					itemsSection.append(childXml);
				} else if(innerObject==null){
					itemsSection.append(" <"+key+"/> ");
				}else if(innerObject.getClass() == ArrayList.class){
					ArrayList arr = (ArrayList)innerObject;
					// Each item is wrapped in a one-key map so the recursion writes it under the
					// same name: {"Task":[a,b]} yields two Task elements.
					for (int i = 0, ii = arr.size(); i < ii; i++) {
						HashMap item = new HashMap();
						item.put(key, arr.get(i));
						childXml += toXmlString(item);
					}
					itemsSection.append(childXml);
				} else{
					// The '@' is removed from attribute names, so "@id" is written as id="...".
					childXml = String.format("<%s %s>",key, attributesToString(innerObject));
					childXml += toXmlString((HashMap)innerObject);
					childXml += String.format("</%s>",key);
                    itemsSection.append(childXml);
				}
			}
		}
		return itemsSection.toString();
	}
	
	//@ name=value...
	private static Object attributesToString(Object element){
		StringBuilder attributesSection = new StringBuilder();
		for (Object key : ((HashMap)element).keySet()) {
			if (isAttributeName(key.toString())) {
				attributesSection.append(String.format(" %s=\"%s\" "
						,key.toString().substring(1)
						,escape(((HashMap)element).get(key)))
						);
			}
		}
		return attributesSection.toString();
	}
	
	//转义 & < > "
	private static String escape(Object value){
		// The ampersand is replaced first so the entities added afterwards are not escaped twice;
		// a null value throws NullPointerException.
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	//@key=value
	private static boolean isAttributeName(String name){
		if(name.charAt(0)=='@')
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	
	
	
	/**
	 * Returns a one-entry map from the node's name to its value, so callers read the result with
	 * get(nodeName).
	 */
	private static HashMap nodeToMap(Node root){
		String nodeName;
		Node child;
		int attributesLength,childNodesLength;
		HashMap result = new HashMap();
		HashMap attributes = new HashMap();
		if ((attributesLength = root.getAttributes().getLength())>0){
			for (int i = 0 ; i < attributesLength; i++ ){
				attributes.put("@"+root.getAttributes().item(i).getNodeName(), getNodeText(root.getAttributes().item(i)));
			}
		}
		//without child node
		if (root.getChildNodes().getLength()==0){
			// An empty element maps to its attributes, or with none to its DOM node value, which
			// is null for elements.
			result.put(root.getNodeName(),attributes.isEmpty()?root.getNodeValue():attributes);
			return result;
		}
		//only text child
		if(root.getChildNodes().getLength()==1 && root.getFirstChild().getNodeName()=="#text"){
			// With attributes, the text goes beside them under "#text".
			if (!attributes.isEmpty())
				attributes.put("#text", getNodeText(root));
			result.put(root.getNodeName(), attributes.isEmpty()?getNodeText(root):attributes);
			return result;
		}
		//many children
		for (int i = 0, ii = root.getChildNodes().getLength(); i < ii; i++ ){
			child = root.getChildNodes().item(i);
			childNodesLength = child.getChildNodes().getLength();
			nodeName = child.getNodeName();
			// Empty elements are gathered below like the others.
			if (childNodesLength==0 && child.getNodeType()!=Node.ELEMENT_NODE){//without child node
				if (nodeName=="#text"){ //ignore
					
				}else{
					attributes.put(nodeName,child.getNodeValue());//json格式
				}
			}else{
				if (childNodesLength>0 && noXML.get(nodeName)!=null){
					continue;
				}
				// A repeated name turns the value into a list: the second occurrence makes [first,
				// second], and later ones are appended.
				if(attributes.containsKey(nodeName)){
					ArrayList arr = new ArrayList();
					if(attributes.get(nodeName)!=null && attributes.get(nodeName).getClass()==ArrayList.class){
						((ArrayList)attributes.get(nodeName)).add(nodeToMap(child).get(nodeName));
						continue;
					}else{
						arr.add(attributes.get(nodeName));
						arr.add(nodeToMap(child).get(nodeName));
						attributes.remove(nodeName);
						attributes.put(nodeName,arr);
					}
				}else{
					attributes.put(nodeName, nodeToMap(child).get(nodeName));
				}
			}
		}
		result.put(root.getNodeName(), attributes);
		return result;
	}
	
	private static Object getNodeText(Object n){
		// Reads the first child's value, so the node must have a child.
		return ((Node)n).getFirstChild().getNodeValue();
	}


}
