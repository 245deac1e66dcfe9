/* STAND-IN for the cluster stack's native system: not the real library. Runs "remote" commands locally, since every node is this machine. */
package oracle.ops.mgmt.nativesystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * @brief The operating system of this machine.
 */
public class NativeSystem
{
    NativeSystem()
    {
    }

    /**
     * @brief Whether this is a Unix-like system (not Windows).
     */
    public boolean isUnixSystem()
    {
        return !"WINDOWS".equals(DeterminePlatform.getOSGroup());
    }

    /**
     * @brief Runs a command "on a node": here, on this machine, and waits for it.
     * @param env Entries "NAME=VALUE" added to the environment of the command.
     * @param node Ignored: every node is this machine.
     * @param result Receives the stdout lines, the stderr lines and the exit code; a command that
     * cannot start gives its error text as stderr and the exit code -1.
     * @param flag Ignored.
     */
    public void runRemoteExecCmd(String cmd, String[] params, String[] env, String node, NativeResult result,
        boolean flag)
    {
        List<String> command = new ArrayList<>();
        ProcessBuilder builder = new ProcessBuilder(command);

        command.add(cmd);
        if (params != null)
        {
            command.addAll(Arrays.asList(params));
        }
        if (env != null)
        {
            Map<String, String> environment = builder.environment();

            for (String entry : env)
            {
                int eq = entry.indexOf('=');

                if (eq > 0)
                {
                    environment.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        try
        {
            Process process = builder.start();
            CompletableFuture<String[]> stderr = CompletableFuture.supplyAsync(() -> readLines(process.getErrorStream()));
            String[] stdout = readLines(process.getInputStream());

            result.set(stdout, stderr.join(), process.waitFor());
        }
        catch (IOException e)
        {
            result.set(new String[0], new String[] { "Cannot run " + cmd + ": " + e.getMessage() }, -1);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            result.set(new String[0], new String[] { "Interrupted while running " + cmd }, -1);
        }
    }

    /**
     * @brief All lines of a stream, read to its end.
     */
    static String[] readLines(InputStream in)
    {
        try (InputStream stream = in)
        {
            String text = new String(stream.readAllBytes(), Charset.defaultCharset());

            return text.isEmpty() ? new String[0] : text.split("\\R");
        }
        catch (IOException e)
        {
            return new String[] { "Cannot read the command output: " + e.getMessage() };
        }
    }
}
