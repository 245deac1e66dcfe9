package oracle.cluster.consoleapps.resources;

/**
 * @brief Marks the message bundle of the Cat facility; the keys are the message numbers.
 */
public interface CatMsgID
{
}
