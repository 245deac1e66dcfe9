/* STAND-IN for the WLM schema helper: not the real product. Converts WLM XML documents to and from their JAXB classes. */
package oracle.wlm.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.wlm.schemas.status.WLMSystemStatus;

/**
 * @brief Converts WLM XML documents to and from objects.
 */
public final class WLMSchemaHelper
{
    /**
     * @brief The WLM document kinds, each with its JAXB class.
     */
    public enum WLMSchemaType
    {
        STATUS(WLMSystemStatus.class);

        private final Class<?> m_schemaClass;
        private JAXBContext m_context;

        WLMSchemaType(Class<?> schemaClass)
        {
            m_schemaClass = schemaClass;
        }

        /**
         * @brief The JAXB class of this kind of document.
         */
        public Class<?> getSchemaClass()
        {
            return m_schemaClass;
        }

        /**
         * @brief The JAXB context of this kind, made on first use.
         */
        synchronized JAXBContext getContext() throws JAXBException
        {
            if (m_context == null)
            {
                m_context = JAXBContext.newInstance(m_schemaClass);
            }
            return m_context;
        }
    }

    private WLMSchemaHelper()
    {
    }

    /**
     * @brief Parses a document of the given kind (no DTDs, no external entities).
     */
    public static Object toObj(WLMSchemaType type, String xml) throws JAXBException
    {
        if (xml == null)
        {
            throw new JAXBException("No " + type + " document");
        }
        XMLInputFactory factory = XMLInputFactory.newFactory();

        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try
        {
            XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));

            try
            {
                return type.getContext().createUnmarshaller().unmarshal(reader);
            }
            finally
            {
                reader.close();
            }
        }
        catch (XMLStreamException e)
        {
            throw new JAXBException("Cannot read the " + type + " document: " + e.getMessage(), e);
        }
    }

    /**
     * @brief Writes an object of the given kind as an XML document.
     */
    public static String toXml(WLMSchemaType type, Object obj) throws JAXBException
    {
        Marshaller marshaller = type.getContext().createMarshaller();
        StringWriter out = new StringWriter();

        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(obj, out);
        return out.toString();
    }
}
