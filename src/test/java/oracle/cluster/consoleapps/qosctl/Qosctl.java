package oracle.cluster.consoleapps.qosctl;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Runs qosctl as its main does, answering its prompts from a list; past its end, the input ends.
 */
final class Qosctl
{
    private Qosctl()
    {
    }

    static QosCtlImpl run(String[] answers, String... args)
    {
        Deque<String> input = new ArrayDeque<>(Arrays.asList(answers));
        QosCtlImpl qosCtl = new QosCtlImpl();
        // Past the last answer the prompt gets null, as a console read does at the end of input.
        qosCtl.m_console = prompt -> input.isEmpty() ? null : input.poll().toCharArray();
        qosCtl.execute(args);
        return qosCtl;
    }

    static String[] answers(String... answers)
    {
        return answers;
    }
}
