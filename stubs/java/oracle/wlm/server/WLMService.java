/* STAND-IN for the QoS server's WLM service: not the real product. Holds a policy set and a current policy, and computes metrics. */
package oracle.wlm.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import oracle.cluster.util.ClusterSettings;
import oracle.wlm.schemas.status.WLMSystemStatus;
import oracle.wlm.util.WLMPolicySetXml;
import oracle.wlm.util.WLMSchemaHelper;

/**
 * @brief The WLM service MBean: policy set, current policy and computed historical metrics.
 */
public class WLMService implements WLMServiceMBean
{
    public static final int API_MAJOR = 1;
    public static final String POLICY_SET_RESOURCE = "policyset.xml";

    private static final String POLICY_SET_NAME = "Default";
    private static final String DEFAULT_POLICY = "Default";
    private static final String SERVER_POOL = "Generic";
    private static final long STEP_MILLIS = 5000L;
    private static final long MAX_STEPS = 24L * 3600L * 1000L / STEP_MILLIS;
    private static final long LAST_MILLIS = 253402300799999L;
    private static final double DEFAULT_OBJECTIVE = 0.005;
    private static final ObjectMapper s_mapper = new ObjectMapper();

    private String m_policySet;
    private String m_curPolicy;

    /**
     * @brief A service holding the packaged policy set, its first policy current.
     */
    public WLMService() throws Exception
    {
        try (InputStream in = WLMService.class.getResourceAsStream(POLICY_SET_RESOURCE))
        {
            if (in == null)
            {
                throw new IllegalStateException("No " + POLICY_SET_RESOURCE + " beside " + WLMService.class.getName());
            }
            Document doc = WLMPolicySetXml.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), "packaged");
            List<String> policies = policyNames(doc);

            m_policySet = WLMPolicySetXml.toXml(doc);
            m_curPolicy = policies.isEmpty() ? null : policies.get(0);
        }
    }

    @Override
    public int exchangeAPIVersionInfo(int clientApiMajor, int clientApiMinor)
    {
        return Math.min(clientApiMajor, API_MAJOR);
    }

    @Override
    public synchronized String fetchPolicySet()
    {
        return m_policySet;
    }

    @Override
    public synchronized String fetchStatus() throws Exception
    {
        WLMSystemStatus status = new WLMSystemStatus();

        status.setCurPolicy(m_curPolicy);
        return WLMSchemaHelper.toXml(WLMSchemaHelper.WLMSchemaType.STATUS, status);
    }

    @Override
    public synchronized void activatePolicy(String policyName) throws Exception
    {
        if (!policyNames(WLMPolicySetXml.parse(m_policySet, "current")).contains(policyName))
        {
            throw policyNotFound(policyName);
        }
        m_curPolicy = policyName;
    }

    @Override
    public String generateDefaultPolicySet() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(WLMPolicySetXml.POLICY_SET);
        Element policy = doc.createElement(WLMPolicySetXml.POLICY);
        String databases = ClusterSettings.get(ClusterSettings.DATABASES, "");

        root.setAttribute(WLMPolicySetXml.NAME, POLICY_SET_NAME);
        doc.appendChild(root);
        policy.setAttribute(WLMPolicySetXml.NAME, DEFAULT_POLICY);
        for (String db : databases.split(","))
        {
            String database = db.trim();

            if (database.isEmpty())
            {
                continue;
            }
            Element pc = doc.createElement(WLMPolicySetXml.PERFORMANCE_CLASS);
            Element objective = doc.createElement(WLMPolicySetXml.OBJECTIVE);

            pc.setAttribute(WLMPolicySetXml.NAME, database + "_pc");
            pc.setAttribute("database", database);
            pc.setAttribute("serverPool", SERVER_POOL);
            root.appendChild(pc);
            objective.setAttribute(WLMPolicySetXml.PERFORMANCE_CLASS, database + "_pc");
            objective.setAttribute("rank", "Medium");
            objective.setAttribute("responseTime", Double.toString(DEFAULT_OBJECTIVE));
            policy.appendChild(objective);
        }
        root.appendChild(policy);
        return WLMPolicySetXml.toXml(doc);
    }

    @Override
    public synchronized void enablePolicySet(String policySet, String policyName) throws Exception
    {
        Document doc = WLMPolicySetXml.parse(policySet, "new");

        if (!policyNames(doc).contains(policyName))
        {
            throw policyNotFound(policyName);
        }
        m_policySet = WLMPolicySetXml.toXml(doc);
        m_curPolicy = policyName;
    }

    @Override
    public String fetchHistoricalDataJson(long startMillis, long endMillis) throws Exception
    {
        if ("false".equalsIgnoreCase(ClusterSettings.get(ClusterSettings.GIMR_RUNNING, "true")))
        {
            throw new Exception("WLMF-3028: The Grid Infrastructure Management Repository is not available");
        }
        if (startMillis < 0 || endMillis < 0 || startMillis > LAST_MILLIS || endMillis > LAST_MILLIS)
        {
            throw new Exception("The requested range " + startMillis + " to " + endMillis + " is not valid");
        }
        long first = -Math.floorDiv(-startMillis, STEP_MILLIS) * STEP_MILLIS;

        if (endMillis > first && (endMillis - first - 1) / STEP_MILLIS >= MAX_STEPS)
        {
            throw new Exception("The requested range " + utc(startMillis) + " to " + utc(endMillis)
                                + " is longer than 24 hours");
        }
        List<Element> classes;
        Map<String, Double> objectives = new HashMap<>();

        synchronized (this)
        {
            Element root = WLMPolicySetXml.parse(m_policySet, "current").getDocumentElement();

            classes = WLMPolicySetXml.children(root, WLMPolicySetXml.PERFORMANCE_CLASS);
            for (Element policy : WLMPolicySetXml.children(root, WLMPolicySetXml.POLICY))
            {
                if (policy.getAttribute(WLMPolicySetXml.NAME).equals(m_curPolicy))
                {
                    for (Element o : WLMPolicySetXml.children(policy, WLMPolicySetXml.OBJECTIVE))
                    {
                        objectives.put(o.getAttribute(WLMPolicySetXml.PERFORMANCE_CLASS), objective(o));
                    }
                }
            }
        }
        ObjectNode json = s_mapper.createObjectNode();
        ArrayNode md;

        json.put("startTime", utc(startMillis));
        json.put("endTime", utc(endMillis));
        md = json.putArray("MD");
        for (long t = first; t < endMillis; t += STEP_MILLIS)
        {
            for (Element pc : classes)
            {
                String name = pc.getAttribute(WLMPolicySetXml.NAME);

                addSample(md, t, name, pc.getAttribute("database"), pc.getAttribute("serverPool"),
                          objectives.getOrDefault(name, DEFAULT_OBJECTIVE));
            }
        }
        return s_mapper.writeValueAsString(json);
    }

    /**
     * @brief Adds the class entry and the resource entry of one performance class at time t.
     * Values are smooth functions of the time and the class name.
     */
    private static void addSample(ArrayNode md, long t, String pc, String db, String pool, double rco)
    {
        double seconds = t / 1000.0;
        double phase = (pc.hashCode() & 0xffff) / 65536.0 * 2.0 * Math.PI;
        double wave = Math.sin(2.0 * Math.PI * seconds / 3600.0 + phase);
        double ripple = Math.sin(2.0 * Math.PI * seconds / 300.0 + 2.0 * phase);
        double av = rco * (0.7 + 0.4 * (1.0 + wave) / 2.0 + 0.05 * ripple);
        double rcs = av * (1.0 + 0.1 * ripple);
        double psm = Math.max(-1.0, Math.min(1.0, (rco - av) / rco));
        String ts = Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC).toString();
        ObjectNode entry = md.addObject();
        ObjectNode sm = entry.put("keyRef", pc).put("TS", ts).putObject("SM");

        sm.put("PSM", psm).put("AV", av).put("RCS", rcs).put("RCO", rco);
        entry = md.addObject();
        sm = entry.put("keyRef", db + "#" + pc + "#" + pool).put("TS", ts).putObject("SM");
        sm.put("RCS", rcs).put("AV", av).put("RCO", rco).put("LAT", av * (0.08 + 0.02 * wave));

        ArrayNode rm = entry.putArray("RM");

        rm.addObject().put("RN", "cpu").put("RU", av * (0.45 + 0.1 * ripple)).put("RW", av * (0.15 + 0.05 * wave));
        rm.addObject().put("RN", "gc").put("RU", av * 0.05).put("RW", av * (0.02 + 0.01 * ripple));
        rm.addObject().put("RN", "io").put("RU", av * (0.2 + 0.05 * wave)).put("RW", av * 0.08);
    }

    /**
     * @brief The responseTime of an objective, or the default when absent or not a positive number.
     */
    private static double objective(Element o)
    {
        try
        {
            double value = Double.parseDouble(o.getAttribute("responseTime"));

            return value > 0 && !Double.isInfinite(value) ? value : DEFAULT_OBJECTIVE;
        }
        catch (NumberFormatException e)
        {
            return DEFAULT_OBJECTIVE;
        }
    }

    /**
     * @brief The names of the policies of a set, in document order.
     */
    private static List<String> policyNames(Document doc)
    {
        List<String> names = new ArrayList<>();

        for (Element p : WLMPolicySetXml.children(doc.getDocumentElement(), WLMPolicySetXml.POLICY))
        {
            names.add(p.getAttribute(WLMPolicySetXml.NAME));
        }
        return names;
    }

    /**
     * @brief The WLMF-3008 error for a policy the set lacks.
     */
    private static Exception policyNotFound(String policyName)
    {
        return new Exception("WLMF-3008: The policy " + policyName + " does not exist in the policy set");
    }

    /**
     * @brief A time as ISO-8601 in UTC.
     */
    private static String utc(long millis)
    {
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toString();
    }
}
