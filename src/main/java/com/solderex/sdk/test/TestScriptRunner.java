package com.solderex.sdk.test;

import com.solderex.sdk.DateParser;
import com.solderex.sdk.SiteLifeClient;
import com.solderex.sdk.model.SdkRequest;
import com.solderex.sdk.model.SdkResponse;
import com.solderex.sdk.wrapper.RequestWrapper;
import com.solderex.sdk.wrapper.ResponseWrapper;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Runs server unit tests from an input XML file.
 */
public class TestScriptRunner
{
	/**
	 * Debugging log.
	 */
	private static final Logger log = Logger.getLogger(TestScriptRunner.class.getName());
	
	/**
	 * Authentication token passed along with submitted test requests.
	 */
	private static String TESTING_AUTH_TOKEN = "%7B00000000-0000-0000-0000-000000000000%7D";

	/**
	 * CLass for array of long.
	 */
	private static Class LONG_ARRAY_CLASS = Array.newInstance(long.class, 0).getClass();

	/**
	 * Class for array string.
	 */
	private static Class STRING_ARRAY_CLASS = Array.newInstance(String.class, 0).getClass();
	
	/**
	 * Number of tests that produced the expected results.
	 */
	private int successCount = 0;
	
	/**
	 * Number of tests that produced unexpected results.
	 */
	private int failureCount = 0;
	
	/**
	 * URL of the Sitelife server to test against.
	 */
	private String _sitelifeUrl;

	/**
	 * Virtual path to the XML script that contains test case definitions.
	 */
	private String _xmlScriptFileName;
	
	/**
	 * Constructs the test script runner using the specified parameters.
	 * 
	 * @param sitelifeUrl	Base URL of the Sitelife server being tested against
	 * @param xmlScriptFileName	Virtual pathname of the XML script from which to
	 *   read test cases.
	 * @param log	Logger to be used to record progress/status of test run.
	 */
	private TestScriptRunner(String sitelifeUrl, String xmlScriptFileName, Logger log)
	{
		// The log argument is not stored; logging goes through the static logger.
		_sitelifeUrl = sitelifeUrl;
		_xmlScriptFileName = xmlScriptFileName;
	}

	@SuppressWarnings("unchecked")
	private void assignEnumSetPropertyFromString(String propertyValue, Object returnValue,
			Class returnValueClass, PropertyDescriptor pd)
		throws NumberFormatException, IllegalArgumentException,
		IllegalAccessException, InvocationTargetException, ParseException,
		SecurityException, NoSuchMethodException
	{
		Type enumSetType = pd.getReadMethod().getGenericReturnType();

		// Convert the enumSetType Type to parameterized type.
		if (!(enumSetType instanceof ParameterizedType))
			throw new IllegalArgumentException("Property type " + enumSetType.toString() + " is not a parameterized type.");
			
		// We should only be assigning enum set for enum type that supports
		// fromFlagsValue to convert int to enum, so we can grab its type from
		// the parameterized type of the enum set.
		Class enumType = (Class)((ParameterizedType)enumSetType).getActualTypeArguments()[0];
		
		Object enumSet = instantiateEnumSet(enumType, propertyValue);
		
		// The set is built by instantiateEnumSet, so the enum class must meet the same
		// fromFlagsValue rule for numeric text.
		pd.getWriteMethod().invoke(returnValue, enumSet);
	}

	private void assignNodeProperties(Node objectNode, Object obj, Class objClass)
		throws IntrospectionException, NumberFormatException, IllegalArgumentException,
		IllegalAccessException, InvocationTargetException, ParseException,
		ClassNotFoundException, InstantiationException, SecurityException, NoSuchMethodException
	{
		// Get map of object's properties.
		PropertyDescriptor[] pds = Introspector.getBeanInfo(objClass).getPropertyDescriptors();
		// Keys are capitalized, so a script names property "userId" as "UserId". Duplicate
		// capitalized names keep whichever descriptor comes last.
		Map<String, PropertyDescriptor> pdMap = new HashMap<String, PropertyDescriptor>(pds.length);
		for (PropertyDescriptor pd : pds)
			pdMap.put(capitalize(pd.getName()), pd);
		
		// Assign each property node.
		for (Node propertyNode : getAllChildElementsNamed(objectNode, "Property"))
		{
			// A Property node without a name attribute yields null, which matches no key, so it
			// fails with "no property named null".
			String propertyName = getNameFromAttribute(propertyNode);
			PropertyDescriptor pd = pdMap.get(propertyName);
			// Unknown property names fail the whole object rather than being skipped, so typos in
			// a script surface as XML errors.
			if (pd == null)
				throw new IllegalArgumentException("Class " + objClass.getCanonicalName() +
					" has no property named " + propertyName + ".");
			
			// A type attribute on the Property node overrides the declared type and allows a
			// subclass or a different representation.
			Class propertyType = getTypeFromAttribute(propertyNode);
			if (propertyType == null)
				propertyType = pd.getPropertyType();

			// Assign the property using the node's child node, if any.
			assignNodeProperty(propertyNode, true, obj, objClass, propertyType, pd);
		}
	}

	/**
	 * Assigns an object property from a node; the optional content node of the
	 * node is used if appropriate.
	 * 
	 * @param propertyNode	Node having the content to assign to the object's
	 *   property, possibly using a child of this node.  Cannot be null.
	 * @param searchForContentNode	True to search for the content node of
	 *   this node, false to treat the node itself as the content node.
	 * @param obj	Object whose property is to be assigned from the specified
	 *   node's content.  Cannot be null.
	 * @param objClass	Class of the object whose property is to be assigned
	 *   the node's content.  Cannot be null.
	 * @param actualClass	Class to use for the property assignment, either
	 *   derived from the node's type attribute or the property's type.
	 *   Cannot be null.
	 * @param pd	Descriptor for the property of the object to be assigned
	 *   from the node's content.  Cannot be null.
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IntrospectionException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	private void assignNodeProperty(Node propertyNode, boolean searchForContentNode,
		Object obj, Class objClass, Class actualClass, PropertyDescriptor pd)
		throws NumberFormatException, IllegalArgumentException,
		IllegalAccessException, InvocationTargetException, ParseException,
		ClassNotFoundException, InstantiationException,
		IntrospectionException, SecurityException, NoSuchMethodException
	{
		// The order of these checks matters. String-representable types come first, so a property
		// declared as an array or EnumSet but overridden by a scalar type attribute is still
		// parsed from text.
		if (canBeRepresentedAsString(actualClass))
		{
			// Use property value to construct the object and assign it to
			// the property.
			String propertyValue = getChildTextNodeValue(propertyNode);
			assignPropertyFromString(propertyValue, obj, objClass, actualClass, pd);
		}
		else if (actualClass.isArray())
		{
			assignPropertyFromNode(propertyNode, obj, objClass, actualClass, pd);
		}
		else if (propertyIsEnumSet(pd))
		{
			// The value of the property node is an integer that we can use
			// to instantiate the enum set.
			String propertyValue = getChildTextNodeValue(propertyNode);
			assignEnumSetPropertyFromString(propertyValue, obj, objClass, pd);
		}
		else
		{
			// Use first child element of property node for type to construct
			// the object value.
			Node contentNode = searchForContentNode ?
					getFirstChildElementNamed(propertyNode, capitalize(pd.getName())) :
					null;
			
			// If the property node has no content, then all we need to do is
			// instantiate a new instance of the property's default type and
			// assign it.
			if (contentNode == null)
			{
				List<Node> allContentNodes = getAllChildElements(propertyNode);
				int nAllContentNodes = allContentNodes.size();
				// An empty property node leaves the property unassigned, so it keeps whatever the
				// object's constructor set.
				if (nAllContentNodes == 0)
					return;

				// A single typed child is treated as the value itself. Anything else is read as
				// the property's own fields on a fresh instance, which requires actualClass to
				// have a public no-argument constructor.
				if ((nAllContentNodes == 1) && nodeHasTypeAttribute(allContentNodes.get(0)))
				{
					// Handle the single content node case where the content
					// node has the actual type.
					contentNode = allContentNodes.get(0);
				}
				else
				{
					Object value = actualClass.newInstance();
					assignObjectPropertiesFromNode(propertyNode, value,
							actualClass);
					pd.getWriteMethod().invoke(obj, value);
					return;
				}
			}

			// We have a content node with a class specific to it
			// that is more derived than the property actualClass.
			// Get the class as specified by the content node and use that.
			Class contentNodeClass = getTypeFromAttribute(contentNode);
			// A content node without a type attribute falls back to the class chosen by the
			// caller.
			if (contentNodeClass == null)
				contentNodeClass = actualClass;
			
			assignPropertyFromNode(contentNode, obj, objClass, contentNodeClass, pd);
		}
	}

	/**
	 * Assigns the properties of an object from the child elements of a node;
	 * each child element is named after the property it assigns.
	 * 
	 * @param objectNode	Node whose child elements hold the property values;
	 *   cannot be null.
	 * @param obj	Object whose properties are to be assigned; cannot be null.
	 * @param objClass	Class of the object whose properties are assigned.
	 * @throws IntrospectionException
	 * @throws ClassNotFoundException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws InstantiationException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	private void assignObjectPropertiesFromNode(Node objectNode, Object obj, Class objClass)
		throws IntrospectionException, ClassNotFoundException, NumberFormatException,
		IllegalArgumentException, IllegalAccessException, InvocationTargetException,
		ParseException, InstantiationException, SecurityException, NoSuchMethodException
	{
		// Get map of object's properties.
		PropertyDescriptor[] pds = Introspector.getBeanInfo(objClass).getPropertyDescriptors();
		Map<String, PropertyDescriptor> pdMap = new HashMap<String, PropertyDescriptor>(pds.length);
		for (PropertyDescriptor pd : pds)
			pdMap.put(capitalize(pd.getName()), pd);
		
		// Assign each child element as the property it is named after.
		for (Node propertyNode : getAllChildElements(objectNode))
		{
			// The element name itself is the capitalized property name here, unlike Property
			// nodes, which carry the name in an attribute.
			String propertyName = propertyNode.getNodeName();
			PropertyDescriptor pd = pdMap.get(propertyName);
			if (pd == null)
				throw new IllegalArgumentException("Class " + objClass.getCanonicalName() +
					" has no property named " + propertyName + ".");
			
			Class propertyType = getTypeFromAttribute(propertyNode);
			if (propertyType == null)
				propertyType = pd.getPropertyType();

			// Passing false stops the content-node search, because the child element already is
			// the property node.
			assignNodeProperty(propertyNode, false, obj, objClass, propertyType, pd);
		}
	}
	
	/**
	 * Assigns a node's corresponding object to a property of the specified
	 * type.  If the property type is an array of values, then the
	 * assignment is done element by element.
	 * 
	 * @param node	Node whose corresponding object is to be assigned to the
	 *   specified property.  Cannot be null; cannot be a text node.
	 * @param obj	Object whose class has the property to be assigned. 
	 *   Cannot be null.
	 * @param objClass	Class of the object to which the object is to be
	 *   assigned.
	 * @param classToInstantiate	Class to instantiate from the node, may
	 *   get overridden by type indicated by the node's type attribute.
	 * @param pd	Property descriptor of the property of objClass to which
	 *   the node's corresponding objects will be assigned. 
	 *   Cannot be null.
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws IntrospectionException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 */
	private void assignPropertyFromNode(Node node, Object obj, Class objClass, Class classToInstantiate,
			PropertyDescriptor pd)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, ParseException, IntrospectionException, SecurityException, NoSuchMethodException
	{
		// A type attribute on the node takes precedence over the given class.
		Class classFromNode = getTypeFromAttribute(node);
		// The node's own type attribute wins even over a class that the caller has already derived
		// from a parent node.
		if (classFromNode != null)
			classToInstantiate = classFromNode;
		
		Object propertyValue = null;
		if (classToInstantiate.isArray())
		{
			// Construct array, including instantiating each object as needed.
			propertyValue = instantiateArrayPropertyFromNode(node, obj,
					objClass, classToInstantiate.getComponentType());
		}
		else
		{
			// Construct and populate object properties as needed.
			propertyValue = instantiateScalarPropertyFromNode(node, obj, objClass, classToInstantiate);
		}
		
		// The write method receives the built value as is; a null write method throws a
		// NullPointerException, so read-only properties cannot be scripted.
		pd.getWriteMethod().invoke(obj, propertyValue);
	}

	/**
	 * Performs common work for assigning an object property value that can be
	 * instantiated from a String, e.g., numbers, strings, enums, etc.
	 * 
	 * @param propertyValue	String representation of the value to be assigned
	 *   to the object's property, cannot be null.
	 * @param obj	Object whose property is to be assigned from the string,
	 *   cannot be null.
	 * @param objClass	Class of obj.
	 * @param actualClass	Class of the property of obj.
	 * @param pd	Descriptor of the property of obj.
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws SecurityException 
	 * @throws NoSuchMethodException 
	 */
	@SuppressWarnings("unchecked")
	private void assignPropertyFromString(String propertyValue, Object obj, Class objClass,
			Class actualClass, PropertyDescriptor pd)
		throws NumberFormatException, IllegalArgumentException,
		IllegalAccessException, InvocationTargetException, ParseException, SecurityException, NoSuchMethodException
	{
		if (propertyIsEnumSet(pd))
		{
			Object enumSet = instantiateEnumSet(actualClass, propertyValue);
			pd.getWriteMethod().invoke(obj, enumSet);
		}
		else
		{
			Object objPropertyValue = instantiateValueFromString(propertyValue, actualClass);
			pd.getWriteMethod().invoke(obj, objPropertyValue);
		}
	}
	
	/**
	 * Determines if a string representation of an object of the specified type
	 * can be converted to an actual object; enums are considered as returning
	 * a string for this test.
	 * 
	 * @param type	Type for which to determine if string representation is
	 *   possible.
	 * @return	True if a string representation of an object of the specified
	 *   type can be converted to an actual object, false otherwise.
	 */
	private boolean canBeRepresentedAsString(Class type)
	{
		return (type.isEnum() ||
				(type == int.class) ||
				(type == long.class) ||
				(type == double.class) ||
				(type == boolean.class) ||
				(type == String.class) ||
				(type == Date.class));
	}

	private String capitalize(String value)
	{
		// Assumes a non-empty name; an empty string throws StringIndexOutOfBoundsException from
		// charAt(0).
		return new StringBuffer().append(Character.toUpperCase(value.charAt(0))).
			append(value, 1, value.length()).toString();
	}

	/**
	 * Gets a list of all elements that are children of the specified node.
	 * 
	 * @param node	Node for which children are requested; cannot be null.
	 * @return	List of all element nodes that are children of the node.
	 */
	private List<Node> getAllChildElements(Node node)
	{
		ArrayList<Node> childElements = new ArrayList<Node>();
		
		NodeList children = node.getChildNodes();
		for (int i = 0, n = children.getLength(); i < n; i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				childElements.add(child);
		}
		
		return childElements;
	}
	
	/**
	 * Gets list child element nodes of the specified node having a specified
	 * name.
	 * 
	 * @param node	Node for which children are to be searched; cannot be
	 *   null.
	 * @param name	Name of the child nodes to be found.
	 * @return	List of child nodes of the specified node having the specified
	 *   name.
	 */
	private List<Node> getAllChildElementsNamed(Node node, String name)
	{
		ArrayList<Node> pNodes = new ArrayList<Node>();

		NodeList nl = node.getChildNodes();
		for (int i = 0, n = nl.getLength(); i < n; i++)
		{
			Node candidateNode = nl.item(i);
			if ((candidateNode.getNodeType() == Node.ELEMENT_NODE) &&
				candidateNode.getNodeName().equals(name))
			{
				pNodes.add(candidateNode);
			}
		}

		return pNodes;
	}

	/**
	 * Gets the value of the optional child text node of a specified node.
	 * 
	 * @param node	Node for which the value of the first optional child text
	 *   node requested; cannot be null.
	 * @return	Trimmed text of the first child text node, or null if the node
	 *   has no child text node.
	 */
	private String getChildTextNodeValue(Node node)
	{
		NodeList children = node.getChildNodes();
		for (int i = 0, n = children.getLength(); i < n; i++)
		{
			Node child = children.item(i);
			// Only the first text child counts, so text split by a comment or CDATA section is
			// truncated. Surrounding whitespace is trimmed.
			if (child.getNodeType() == Node.TEXT_NODE)
				return child.getNodeValue().trim();
		}
		
		return null;
	}

	/**
	 * Gets the first child document element of the specified node having a
	 * specific name.
	 * 
	 * @param node	Node for which children are to be searched; cannot be
	 *   null.
	 * @param name	Name of the first child node to be found.
	 * @return	Node that is the first child of node having the specified
	 *   name, or null if the node has no child node having the name.
	 */
	private Node getFirstChildElementNamed(Node node, String name)
	{
		NodeList nl = node.getChildNodes();
		for (int i = 0, n = nl.getLength(); i < n; i++)
		{
			Node candidateNode = nl.item(i);
			if ((candidateNode.getNodeType() == Node.ELEMENT_NODE) &&
				candidateNode.getNodeName().equals(name))
			{
				return candidateNode;
			}
		}

		return null;
	}
	
	/**
	 * Gets "name" attribute value from the specified node.
	 * 
	 * @param node	Node from which the attribute is to be gotten; cannot
	 *   not be null.
	 * @return	Value of the name attribute, or null if the node does not
	 *   have a name attribute.
	 */
	private String getNameFromAttribute(Node node)
	{
		Node nameAttribute = node.getAttributes().getNamedItem("name");
		return (nameAttribute == null) ? null : nameAttribute.getNodeValue();
	}
	
	private Class getTypeFromAttribute(Node node)
			throws ClassNotFoundException
	{
		Node typeNode = node.getAttributes().getNamedItem("type");
		// A missing type attribute returns null, and callers fall back to the declared property or
		// element type.
		if (typeNode == null)	// Maybe no type attribute for node
			return null;
		
		String typeValue = typeNode.getNodeValue();
		
		// Type names prefixed with "Pluck.SiteLife.SDK." are mapped onto
		// the "com.solderex.sdk" package.
		if (typeValue.startsWith("Pluck.SiteLife.SDK."))
			typeValue = "com.solderex.sdk" + typeValue.substring(18);
		else
		{
			// Handle C# built-in type aliases; unsigned types map to signed ones.
			if (typeValue.equals("UInt32") || typeValue.equals("Int32"))
				return int.class;
			if (typeValue.equals("UInt64") || typeValue.equals("Int64"))
				return long.class;
			if (typeValue.equals("Double"))
				return double.class;
			if (typeValue.equals("Boolean"))
				return boolean.class;
			if (typeValue.equals("String") || typeValue.equals("Guid"))
				return String.class;
			if (typeValue.equals("DateTime"))
				return Date.class;
			// These two array aliases have to be checked before the generic "[]" handling below,
			// because Class.forName cannot resolve "Int64" or "String" as class names.
			if (typeValue.equals("Int64[]"))
				return LONG_ARRAY_CLASS;
			if (typeValue.equals("String[]"))
				return STRING_ARRAY_CLASS;
		}
		
		// Any other "[]" suffix is stripped and resolved as a fully qualified class; for example
		// "com.solderex.sdk.Model.Foo[]" yields Foo[].class through a zero-length array instance.
		if (typeValue.endsWith("[]"))
		{
			Class elementType = Class.forName(typeValue.substring(0, typeValue.length() - 2));
			return Array.newInstance(elementType, 0).getClass();				
		}
		
		// Unprefixed, unaliased names must already be fully qualified Java class names, or
		// ClassNotFoundException propagates to the caller.
		return Class.forName(typeValue);
	}

	/**
	 * Creates an array of objects using children of a node that provide
	 * objects for the array elements.
	 * 
	 * @param node	Node for which objects for array element are to be added;
	 *    cannot be null.
	 * @param obj	Object whose properties are to be set from the node values
	 *    or node children; cannot be null, but maybe unused.
	 * @param objClass	Class of the object whose properties are to be set.
	 * @param elementType	Element type for array objects.
	 * @return	Array of the specified type.  The length of the array is
	 *   number of children of the specified node.
	 * @throws InstantiationException
	 * @throws IllegalAccessException 
	 * @throws ParseException 
	 * @throws NumberFormatException 
	 * @throws IllegalArgumentException 
	 * @throws IntrospectionException 
	 * @throws ClassNotFoundException 
	 * @throws InvocationTargetException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 */
	private Object instantiateArrayPropertyFromNode(Node node, Object obj,
			Class objClass, Class elementType)
			throws InstantiationException, IllegalAccessException,
			ParseException, NumberFormatException, IllegalArgumentException,
			IntrospectionException, ClassNotFoundException,
			InvocationTargetException, SecurityException, NoSuchMethodException
	{
		// Holds objects of the type specified by class.
		ArrayList<Object> objCollection = new ArrayList<Object>();
	
		// Array length equals the number of child elements; for example three <Item> children
		// yield a length-3 array. Text and comments between them are ignored.
		List<Node> nodes = getAllChildElements(node);
		
		for (Node n : nodes)
		{
			Object elementObj = null;
			if (canBeRepresentedAsString(elementType))
			{
				// Instantiate value based on node's text value.
				String elementValue = getChildTextNodeValue(n);
				// A child without text passes null, which fails in the numeric and enum
				// conversions; a String element stays null.
				elementObj = instantiateValueFromString(elementValue, elementType);
			}
			else
			{
				// See if the node has a type and if so, use that type for
				// instantiation, if not, use the array element type.
				Class contentNodeClass = getTypeFromAttribute(n);
				if (contentNodeClass == null)
					contentNodeClass = elementType;

				// Typed elements may be subclasses of elementType. Array.set below rejects
				// anything that is not assignable to it.
				elementObj = contentNodeClass.newInstance();
				
				// We have to instantiate the object properties.
				assignObjectPropertiesFromNode(n, elementObj, contentNodeClass);
			}
		
			objCollection.add(elementObj);
		}
		
		// Array.newInstance with a primitive elementType creates a primitive array, and Array.set
		// unboxes each collected wrapper into it.
		Object arrayObj = Array.newInstance(elementType, objCollection.size());
		
		int i = 0;
		for (Object obj1 : objCollection)
			Array.set(arrayObj, i++, obj1);

		return arrayObj;
	}

	@SuppressWarnings("unchecked")
	private Object instantiateEnumSet(Class enumClass, String propertyValue)
		throws SecurityException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException, ParseException
	{
		Object enumSet;
		
		// See if value is supposed to be an int value for a flags enum by
		// trialing conversion of the string to an int and falling back to
		// treating the property value as a comma-separated list of enums.
		try
		{
			// A value that parses as an int is taken as a flags value, so the enum class must
			// declare a public static fromFlagsValue(int). Otherwise NoSuchMethodException
			// propagates, and the comma-list fallback is not tried.
			int flagsValue = Integer.parseInt(propertyValue);
			Method mFromFlagsValue = enumClass.getMethod("fromFlagsValue", int.class);
			// The target argument is ignored for a static method, so passing the class here is
			// harmless.
			enumSet = mFromFlagsValue.invoke(enumClass, flagsValue);
		}
		catch (NumberFormatException e)
		{
			// Handle as a comma-separated list.
			enumSet = EnumSet.class.getMethod("noneOf", Class.class).invoke(EnumSet.class, enumClass);
			Method mAdd = EnumSet.class.getMethod("add", Object.class);
			// Duplicate names in the list collapse silently, because EnumSet.add ignores repeats.
			String[] stringValues = propertyValue.split(",");
			for (int i = 0; i < stringValues.length; i++)
				mAdd.invoke(enumSet, instantiateValueFromString(stringValues[i].trim(), enumClass));
		}
		
		return enumSet;
	}
	
	/**
	 * Creates a request object from the attributes and child properties
	 * of a Request node.
	 * 
	 * @param requestNode	Request node to be parsed; cannot be null.
	 * @return	Newly created instance of the SdkRequest object with the
	 *   request node properties assigned.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws SecurityException 
	 * @throws NoSuchMethodException 
	 */
	private Object instantiateRequestNode(Node requestNode)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException, IntrospectionException,
			NumberFormatException, IllegalArgumentException,
			InvocationTargetException, ParseException, SecurityException, NoSuchMethodException
	{
		// A Request node must carry a type attribute; without one, requestClass is null and
		// newInstance throws a NullPointerException, which is reported as an XML error.
		Class requestClass = getTypeFromAttribute(requestNode);
		Object request = requestClass.newInstance();
		
		assignNodeProperties(requestNode, request, requestClass);
		
		return request;
	}
	
	/**
	 * Creates a response from the attributes and child properties of a
	 * Response node.
	 * 
	 * @param responseNode	Response node to be parsed; cannot be null.
	 * @return	Newly created instance of the SdkResponse object with the
	 *   response node properties assigned.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws SecurityException 
	 * @throws NoSuchMethodException 
	 */
	private Object instantiateResponseNode(Node responseNode)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException, IntrospectionException,
			NumberFormatException, IllegalArgumentException,
			InvocationTargetException, ParseException, SecurityException, NoSuchMethodException
	{
		// The same rule holds for Response nodes: the type attribute names the concrete response
		// class.
		Class responseClass = getTypeFromAttribute(responseNode);
		Object response = responseClass.newInstance();
		
		assignNodeProperties(responseNode, response, responseClass);
		
		return response;
	}

	/**
	 * Constructs an object of the specified type from a node, assigning
	 * properties as needed until the object is ready to be assigned to a
	 * property of another object.
	 * 
	 * Assumes the object has no directly assigned properties.
	 * 
	 * @param propertyNode	Node having the content to assign to the object's
	 *   property, possibly using a child of this node.  Cannot be null.
	 * @param obj	Object whose property is to be assigned from the specified
	 *   node's content.  Cannot be null.
	 * @param objClass	Class of obj.
	 * @param actualClass	Class to instantiate from the node.
	 * @return	Newly created object with its properties assigned from the
	 *   node.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IntrospectionException
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws SecurityException 
	 * @throws NoSuchMethodException 
	 */
	private Object instantiateScalarPropertyFromNode(Node propertyNode, Object obj, Class objClass,
			Class actualClass)
			throws InstantiationException, IllegalAccessException,
			NumberFormatException, IllegalArgumentException,
			IntrospectionException, ClassNotFoundException,
			InvocationTargetException, ParseException, SecurityException, NoSuchMethodException
	{
		// Construct and populate object properties as needed.
		Object propertyValue = actualClass.newInstance();
		assignObjectPropertiesFromNode(propertyNode, propertyValue, actualClass);
		return propertyValue;
	}

	/**
	 * Gets an object value for a string representation, including enums, when
	 * possible.
	 * 
	 * @param s	String to be converted to the specified type.  Cannot be null.
	 * @param type	Type to which the string is to be converted.
	 * @return	Value for the string of the specified type.
	 */
	private Object instantiateValueFromString(String s, Class type)
			throws ParseException
	{
		Object value = s;
		
		// Enum names are matched exactly and are case-sensitive.
		if (type.isEnum())
			value = Enum.valueOf(type, s);
		else if (type == int.class)
			value = Integer.decode(s);
		else if (type == long.class)
			value = Long.decode(s);
		else if (type == double.class)
			value = Double.valueOf(s);
		else if (type == boolean.class)
			value = Boolean.valueOf(s);
		else if (type == Date.class)
		{
			// Date text must match DateParser.DateFormatter, or ParseException is thrown.
			value = DateParser.DateFormatter.parse(s);
		}
		else if (type != String.class)
		{
			// This is reached only for types that canBeRepresentedAsString does not list, or for
			// types reached directly through instantiateEnumSet.
			throw new RuntimeException("Unrecognized value type " + type.getName() +
					" for converting string value " + s + ".");
		}

		return value;
	}

	/**
	 * Runs server unit tests from an input XML file.
	 * 
	 * @param args	<XML test script name> <Sitelife URL> <Result output file>
	 */
	public static void main(String[] args)
	{
		// Exactly three arguments are required, in the order script, URL, result file.
		if (args.length != 3)
		{
			System.out.println("Usage: TestScriptRunner <XML script> <url> <result file>");
			System.exit(1);
		}
		
		String xmlScriptFileName = args[0];
		String sitelifeUrl = args[1];
		String testResultFileName = args[2];
		
		// Configure log.
		BasicConfigurator.configure();
		
		// Run test suite from the script.
		TestScriptRunner runner = new TestScriptRunner(sitelifeUrl, xmlScriptFileName, log);

		log.info("Running test cases from " + xmlScriptFileName + " against " + sitelifeUrl);

		FileWriter fw = null;
		try
		{
			// The result file is truncated on open, so each run replaces earlier results.
			fw = new FileWriter(testResultFileName);
			
			try
			{
				// Script-level errors are logged here, but the writer is still closed in the
				// finally block.
				runner.runTestScript(fw);
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
				log.fatal("Error while running test cases", e);
			}
			
			log.info("Finished running test cases from " + xmlScriptFileName + " against " + sitelifeUrl);
		}
		catch (IOException e)
		{
			log.error("Error writing to result file", e);
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
					log.error("Error closing result file", e);
				}
			}
		}
	}

	/**
	 * Determines if a node has an attribute named "type".
	 * 
	 * @param child	Node to check for type attribute.
	 * @return	True if the specified node has an attribute named type, false
	 *   otherwise.
	 */
	private boolean nodeHasTypeAttribute(Node child)
	{
		return (child.getAttributes().getNamedItem("type") != null);
	}

	@SuppressWarnings("unchecked")
	private boolean propertyIsEnumSet(PropertyDescriptor pd)
	{
		Type enumSetType = pd.getReadMethod().getGenericReturnType();
		// The raw type is compared by name, so subclasses or other Set types are not treated as
		// enum sets. A property with no read method throws a NullPointerException here.
		return (enumSetType instanceof ParameterizedType) &&
			((Class)((ParameterizedType)enumSetType).getRawType()).getName().equals("java.util.EnumSet");
	}

	/**
	 * Writes information about a request submission exception to the test
	 * result file and logs the test failure.
	 * 
	 * @param fw	FileWriter to which response exception error information
	 *   is to be written; cannot be null.
	 * @param request	Request that elicited the response exception.
	 * @param response	Response having the exception; cannot be null.
	 * @param e	Request submission exception that occurred; cannot be null.
	 * @throws IOException
	 */
	private void reportRequestSubmissionException(FileWriter fw, SdkRequest request, SdkResponse response, Exception e)
			throws IOException
	{
		// A null request name is printed as "null".
		String logMessage = e.getClass().getName() + " while submitting " + request.getRequestName();
		log.error(logMessage, e);
		fw.write(logMessage + "; see log file for details.\n");
	}

	/**
	 * Writes information about an exception creating or populating a request
	 * to the test result file and logs the test failure.
	 * 
	 * @param fw	FileWriter to which response exception error information
	 *   is to be written; cannot be null.
	 * @param requestNode	Request node that was being parsed that resulted
	 *   in an exception.
	 * @param e	Response parse exception to be recorded.
	 * @throws IOException
	 */
	private void reportRequestXmlException(FileWriter fw, Node requestNode, Exception e)
			throws IOException
	{
		String nodeName = getNameFromAttribute(requestNode);
		
		String logMessage = e.getClass().getName() + " while reading request node " + nodeName + " from XML";
		log.error(logMessage, e);
		fw.write(logMessage + "; see log file for details.\n");
	}
	
	/**
	 * Writes information about a response mismatch to the test result file and
	 * logs the test failure.
	 * 
	 * @param fw	FileWriter to which response mismatch information is to be
	 *   written; cannot be null.
	 * @param request	Request whose response does not match the expectation.
	 * @param actualResponse	Actual response received; cannot be null.
	 * @param expectedResponse	Expected response; cannot be null.
	 * @throws IOException
	 * @throws JSONException
	 */
	private void reportResponseMismatch(FileWriter fw, SdkRequest request, SdkResponse actualResponse, SdkResponse expectedResponse)
			throws JSONException, IOException
	{
		String logMessage = "FAILED: Responses don't match for " + request.toString() +
								"\nRequest:\n" + request.getRequestJson() +
								"\nExpected Response:\n" + expectedResponse.getResponseJson() +
								"\nActual Response:\n" + actualResponse.getResponseJson();
	
		log.error(logMessage);
		fw.write(logMessage);
		fw.write('\n');
	}
	
	/**
	 * Writes information about an exception creating or populating a response
	 * to the test result file and logs the test failure.
	 * 
	 * @param fw	FileWriter to which response exception error information
	 *   is to be written; cannot be null.
	 * @param responseNode	Node that was being parsed that resulted in an
	 *   exception.
	 * @param e	Response parse exception to be recorded.
	 * @throws IOException
	 */
	private void reportResponseXmlException(FileWriter fw, Node responseNode, Exception e)
			throws IOException
	{
		String nodeName = getNameFromAttribute(responseNode);

		String logMessage = e.getClass().getName() + " while reading response node " + nodeName + " from XML";
		log.error(logMessage, e);
		fw.write(logMessage + "; see log file for details.\n");
	}

	/**
	 * Constructs a test request and response from child nodes of a
	 * specified test node, and runs the test case.
	 * 
	 * @param client	Client to use to submit test requests; cannot be null.
	 * @param testNode	Test node whose request/response child nodes are to be
	 *   used to construct/submit a request and verify a response; cannot be
	 *   null.
	 * @param fw	FileWriter to which failures are written.
	 * @throws JSONException
	 * @throws IOException
	 * @throws IntrospectionException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws SecurityException 
	 * @throws NoSuchMethodException 
	 */
	private void runNodeTest(SiteLifeClient client, Node testNode, FileWriter fw)
			throws JSONException, IOException,
			InstantiationException, IllegalAccessException,
			ClassNotFoundException, IntrospectionException,
			NumberFormatException, IllegalArgumentException,
			InvocationTargetException, ParseException, SecurityException,
			NoSuchMethodException
	{
		Node requestNode = getFirstChildElementNamed(testNode, "Request");
		if (requestNode == null)
			throw new IllegalArgumentException("Expected Request child node.");
	
		Node responseNode = getFirstChildElementNamed(testNode, "Response");
		if (responseNode == null)
			throw new IllegalArgumentException("Expected Response child node.");
	
		// Instantiate request object using request node.
		SdkRequest request;
		try
		{
			// Each test's failures are counted separately, so one bad request or response node
			// does not stop later tests.
			request = (SdkRequest) instantiateRequestNode(requestNode);
		}
		catch (Exception e)
		{
			reportRequestXmlException(fw, requestNode, e);
			// Each early return counts exactly one failure per test, so successCount plus
			// failureCount equals the tests that were attempted.
			failureCount++;
			return;
		}
	
		// Instantiate response object from response node.
		SdkResponse expectedResponse;
		try
		{
			expectedResponse = (SdkResponse) instantiateResponseNode(responseNode);
		}
		catch (Exception e)
		{
			reportResponseXmlException(fw, responseNode, e);
			failureCount++;
			return;
		}
		
		try
		{
			SdkResponse actualResponse = submitRequest(client, request);
			// Pass or fail depends entirely on SdkResponse.equals between the server's reply and
			// the response built from XML.
			if (actualResponse.equals(expectedResponse))
			{
				log.info("PASSED: Responses match for " + request.toString());
				successCount++;
			}
			else
			{
				reportResponseMismatch(fw, request, actualResponse, expectedResponse);
				failureCount++;
			}
		}
		catch (Exception e)
		{
			reportRequestSubmissionException(fw, request, expectedResponse, e);
			failureCount++;
			return;
		}
	}

	/**
	 * Runs server unit tests from an input XML file.
	 * 
	 * @param fw	The file to which to output the result of running the test
	 *   cases.
	 */
	private void runTestScript(FileWriter fw)
		throws ParserConfigurationException, JSONException, IOException,
		SAXException, InstantiationException, IllegalAccessException,
		ClassNotFoundException, IntrospectionException, NumberFormatException,
		IllegalArgumentException, InvocationTargetException, ParseException,
		SecurityException, NoSuchMethodException
	{
		// Load script file for parsing; external entities are not resolved.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning off external entities keeps script parsing from reading other files or network
		// resources named in a DOCTYPE.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc	=	builder.parse(new File(_xmlScriptFileName));

		Node unitTestNode = doc.getDocumentElement();
		// The root must be SdkUnitTest; only its direct Test children are run, in document order.
		if (!unitTestNode.getNodeName().equals("SdkUnitTest"))
			throw new IllegalArgumentException("Expected SdkUnitTest root node.");
		
		List<Node> testNodes = getAllChildElementsNamed(unitTestNode, "Test");
		
		try
		{
			// One client is shared by all tests and closed even if a test throws.
			SiteLifeClient client	=	new SiteLifeClient(_sitelifeUrl);
			
			try
			{
				for (Node testNode : testNodes)
					runNodeTest(client, testNode, fw);
			}
			finally
			{
				client.close();
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		log.info("Summary test results: " + successCount + " passed, " +
			failureCount + " failed. ");
	}

	/**
	 * Submits a request to the server and returns the first response in the
	 * response list.  The response may be checked for success/failure
	 * using the status received from the operation.
	 * 
	 * @param client	Client used to submit the request.
	 * @param request	Request to be submitted.
	 * @return	Actual response received from the server resulting from
	 *   submitting the request.
	 * @throws IOException 
	 * @throws ParseException 
	 * @throws JSONException 
	 */
	private SdkResponse submitRequest(SiteLifeClient client, SdkRequest request)
		throws JSONException, ParseException, IOException
	{
		RequestWrapper requestWrapper	=	new RequestWrapper();
		requestWrapper.setRequest(request);
				
		// Only the first result is used and cast to ResponseWrapper; an empty result list throws,
		// and the resulting exception counts as a failure in runNodeTest.
		return ((ResponseWrapper) client.submit(requestWrapper, TESTING_AUTH_TOKEN, "at").getResults().get(0)).getResponse();
	}
}
