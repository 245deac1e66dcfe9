package oracle.cluster.consoleapps.policyseteditor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;
import javax.xml.bind.JAXBException;

import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.consoleapps.common.WLMCommandClient;
import oracle.cluster.consoleapps.common.WLMCommandException;
import oracle.cluster.consoleapps.helpers.LoggerFactory;
import oracle.cluster.consoleapps.helpers.WLMXmlDocHelper;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.wlm.policysethelpers.MergePolicySets;
import oracle.wlm.util.WLMLoggerImpl;
import oracle.wlm.util.WLMValidationException;

/**
 * Merges the cluster's existing policy set with a freshly generated default one and enables the
 * result, keeping whichever policy was active.
 */
public class WLMCommandUpdatePolicySet {
    private static final String WLM_POLNOTFOUD = "WLMF-3008";
    private static final String NL = System.getProperty("line.separator");
    private static Logger s_logger =
        LoggerFactory.getLogger(WLMCommandUpdatePolicySet.class.getName());

    /**
     * Updates the policy set with the default policy set.
     *
     * This method will attempt to:
     * 1. Get the current policy from the status.
     * 2. Fetch the existing policy set and generate the default policy set.
     * 3. Merge them.
     * 4. Enable the merged policy set, keeping the current policy.
     *
     * @param userName user name to be passed for connect
     *
     * @throws WLMCommandException if the operation was not allowed
     *
     */
    public static void updatePolicySet(String userName)
            throws WLMCommandException {
        s_logger.log(Level.FINE,
            "The user " + userName +
            " is trying to update the policy set");
        WLMCommandClient client = null;
        try {
            // initialize the logger for policy set helpers
            WLMLoggerImpl logger =
                new WLMLoggerImpl(WLMCommandUpdatePolicySet.class.getName());
            // connect to the WLM Container
            client = new WLMCommandClient(userName);
            // The API version handshake must succeed before any fetch or enable call on this
            // client.
            client.exchangeAPIVersionInfo(1, 1);
            // fetch status xml in order to get current policy
            String statusXML = client.fetchStatus();
            // The current policy is read before enabling, so the merged set can be activated
            // without switching the active policy.
            String currentPolicy =
                    WLMXmlDocHelper.getCurrentPolicyFromStatus(statusXML);
            s_logger.log(Level.FINEST,
                    "Current policy : " + currentPolicy);
            // fetch existing PS, generate default PS and merge them
            String newPolicySet =
                    MergePolicySets.mergeExistingPSWithDefaultPS(client.fetchPolicySet(),
                            client.generateDefaultPolicySet(), userName, logger);
            s_logger.log(Level.FINEST,
                    "New policy set:" + NL + newPolicySet);
            // Enabling with currentPolicy keeps the same policy active under the merged set.
            client.enablePolicySet(newPolicySet, currentPolicy);
            s_logger.log(Level.FINE,
                "The policy was updated");
        } catch (MBeanException e) {
            s_logger.log(Level.SEVERE,
                         e.getMessage(), e);
            // The WLMF-3008 code may sit at any depth of the cause chain, so every nested cause is
            // checked; the first match becomes error 1206.
            for (Throwable innerException = e.getCause();
                 innerException != null;
                 innerException = innerException.getCause()) {
                // check by error code
                String message = innerException.getMessage();
                if (message != null && message.contains(WLM_POLNOTFOUD)) {
                    throw new WLMCommandException("1206");
                }
            }
            // The message is the underlying cause's, or the exception's own when it has none.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new WLMCommandException("1003", cause, cause.getMessage());
        } catch (WLMValidationException | JAXBException | NodeException | ReflectionException | ManageableEntityException | IOException | MalformedObjectNameException | InstanceNotFoundException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            // Likewise, the cause's message, or e's own when it has no cause.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new WLMCommandException("1003", cause, cause.getMessage());
        } catch (IllegalArgumentException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WLMCommandException("1003", e);
        } catch (WLMCommandException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            // Re-wrapped so callers always receive an exception created in this method.
            throw new WLMCommandException(e);
        } finally {
            if (client != null) {
                // Disconnect runs on success and on every failure path; client stays null if the
                // constructor itself threw.
                client.disconnect();
            }
        }
    }
}
