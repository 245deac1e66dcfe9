package oracle.cluster.consoleapps.helpers;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @brief Reads secrets without echo from the terminal. Where there is no terminal, the prompt is
 * printed and one line is read from standard input.
 */
public class HiddenSecretConsoleImpl implements ConsoleInterface
{
    /**
     * One reader for the whole run, so a line buffered by one read is not lost to the next.
     */
    private static BufferedReader s_stdin;

    @Override
    public char[] readPassword(String prompt)
    {
        // System.console() is null when standard input or output is not a terminal, as when input
        // is piped or a test runs the tool. The secret is then read with echo.
        Console console = System.console();

        if (console != null)
        {
            // The prompt goes in as an argument to "%s", so a '%' in it is not read as a format
            // specifier.
            return console.readPassword("%s", prompt);
        }

        System.out.print(prompt);
        // print() adds no newline and may leave the prompt buffered. Flushing shows it before the
        // read blocks.
        System.out.flush();

        try
        {
            String line = getStdin().readLine();

            return line == null ? null : line.toCharArray();
        }
        catch (IOException e)
        {
            // A read error gives null, the same result as end of input.
            return null;
        }
    }

    private static synchronized BufferedReader getStdin()
    {
        if (s_stdin == null)
        {
            s_stdin = new BufferedReader(new InputStreamReader(System.in));
        }
        return s_stdin;
    }
}
