/* STAND-IN for the WLM policy-set merge helper: not the real product. Adds to a policy set what a default set has and it lacks. */
package oracle.wlm.policysethelpers;

import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.wlm.util.WLMLoggerImpl;
import oracle.wlm.util.WLMPolicySetXml;
import oracle.wlm.util.WLMValidationException;

/**
 * @brief Merges policy-set documents.
 */
public final class MergePolicySets
{
    private MergePolicySets()
    {
    }

    /**
     * @brief The existing set, plus each top-level element (matched by element name and name
     * attribute) that the default set has and the existing one lacks; an added element goes after
     * the last one of its kind.
     *
     * @param existing The policy set in force
     * @param defaultPS A generated default policy set
     * @param user The user asking for the merge (logged only)
     * @param logger Logger of the caller
     * @return The merged policy set document
     * @throws WLMValidationException A document does not parse or is not a policy set
     */
    public static String mergeExistingPSWithDefaultPS(String existing, String defaultPS, String user,
                                                      WLMLoggerImpl logger)
        throws WLMValidationException
    {
        Document target = WLMPolicySetXml.parse(existing, "existing");
        Element defaultRoot = WLMPolicySetXml.parse(defaultPS, "default").getDocumentElement();
        Element root = target.getDocumentElement();

        for (Node n = defaultRoot.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element candidate = (Element) n;
            String name = candidate.getAttribute(WLMPolicySetXml.NAME);
            Element lastSameKind = null;
            boolean present = false;

            for (Element e : WLMPolicySetXml.children(root, candidate.getNodeName()))
            {
                lastSameKind = e;
                present |= e.getAttribute(WLMPolicySetXml.NAME).equals(name);
            }
            if (!present)
            {
                root.insertBefore(target.importNode(candidate, true),
                                  lastSameKind == null ? null : lastSameKind.getNextSibling());
                if (logger != null)
                {
                    logger.log(Level.FINE, "Policy set merge for " + user + ": added "
                               + candidate.getNodeName() + " " + name);
                }
            }
        }
        return WLMPolicySetXml.toXml(target);
    }
}
