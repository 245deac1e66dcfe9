/* STAND-IN for the WLM policy-set XML handling: not the real product. Parses and writes policy-set documents for the merge helper and the server. */
package oracle.wlm.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @brief Reads and writes policy-set documents: root {@code <policySet name="..">} holding
 * {@code <performanceClass>} and {@code <policy>} elements.
 */
public final class WLMPolicySetXml
{
    public static final String POLICY_SET = "policySet";
    public static final String PERFORMANCE_CLASS = "performanceClass";
    public static final String POLICY = "policy";
    public static final String OBJECTIVE = "performanceObjective";
    public static final String NAME = "name";

    private WLMPolicySetXml()
    {
    }

    /**
     * @brief Parses a policy set (no DTDs); whitespace-only text is dropped.
     *
     * @param xml The document
     * @param which Which document it is, for the error message
     * @throws WLMValidationException It does not parse (the parse error is the cause) or its root
     * is not a policy set
     */
    public static Document parse(String xml, String which) throws WLMValidationException
    {
        Document doc;

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;

            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(new InputSource(new StringReader(xml == null ? "" : xml)));
        }
        catch (SAXException | IOException | ParserConfigurationException e)
        {
            throw new WLMValidationException("The " + which + " policy set is not valid XML: " + e.getMessage(), e);
        }
        String rootName = doc.getDocumentElement().getNodeName();

        if (!POLICY_SET.equals(rootName))
        {
            String message = "The " + which + " document is not a policy set: its root is <" + rootName + ">";

            throw new WLMValidationException(message);
        }
        dropBlankText(doc.getDocumentElement());
        return doc;
    }

    /**
     * @brief The child elements of parent with the given name, in document order.
     */
    public static List<Element> children(Element parent, String name)
    {
        List<Element> found = new ArrayList<>();

        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
            {
                found.add((Element) n);
            }
        }
        return found;
    }

    /**
     * @brief The document's root element as indented XML, without XML declaration.
     */
    public static String toXml(Document doc) throws WLMValidationException
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter out = new StringWriter();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e)
        {
            throw new WLMValidationException("Cannot write the policy set: " + e.getMessage(), e);
        }
    }

    /**
     * @brief Removes whitespace-only text nodes so the output is indented afresh.
     */
    private static void dropBlankText(Node node)
    {
        Node child = node.getFirstChild();

        while (child != null)
        {
            Node next = child.getNextSibling();

            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
            {
                node.removeChild(child);
            }
            else if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                dropBlankText(child);
            }
            child = next;
        }
    }
}
