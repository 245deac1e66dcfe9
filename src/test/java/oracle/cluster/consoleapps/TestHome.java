/*
 * Prepares the CRS home the tests run against, which is the directory named by ORACLE_HOME. reset
 * wipes the home and writes crs.properties, and set then rewrites one key of it. addUser stores a
 * credential in the dbwlm domain. jar packs built classes into jlib, and jmxSwitcher and tlsKey
 * add what the JMX and TLS tests need. reset must run first, since set reads back the file reset
 * writes and the other builders write under the home. The static methods share only the HOME and
 * CLASSES paths.
 */
package oracle.cluster.consoleapps;

import java.io.IOException;
import java.io.OutputStream;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.cluster.jwccred.users.CRSCredManager;
import oracle.cluster.jwccred.users.CredentialsControl;
import oracle.cluster.jwccred.users.CredentialsCtlImpl;
import oracle.cluster.util.ClusterSettings;

/**
 * The CRS home of the tests: $ORACLE_HOME, which the build sets to target/test-crshome.
 */
public final class TestHome
{
    /**
     * Read once, when the class loads; if ORACLE_HOME is unset, Paths.get(null) throws and the
     * class fails to initialise.
     */
    public static final Path HOME = Paths.get(System.getenv("ORACLE_HOME"));
    /**
     * Relative path, so it resolves against the working directory the tests are started from.
     */
    public static final Path CLASSES = Paths.get("target", "classes");

    private TestHome()
    {
    }

    /**
     * Empties the home and writes its settings: a cluster on this node with a free server port;
     * key/value pairs given override them.
     */
    public static void reset(String... settings) throws IOException
    {
        // On a first run there is nothing to delete, and Files.walk on a missing path would throw.
        if (Files.exists(HOME))
        {
            try (Stream<Path> paths = Files.walk(HOME))
            {
                // Reverse order puts children before their parents, for example HOME/stubdata/x,
                // then HOME/stubdata, then HOME, so each directory is empty when it is deleted;
                // the paths are collected first so the tree isn't changed while the walk is open.
                for (Path p : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                {
                    Files.delete(p);
                }
            }
        }
        // HOME itself was deleted too; this recreates it along with stubdata, where tlsKey writes
        // the key store.
        Files.createDirectories(HOME.resolve("stubdata"));
        Properties p = new Properties();
        // Port 0 makes the OS pick a free port; the socket closes when the try ends, which leaves
        // the port free for the server to bind.
        try (ServerSocket socket = new ServerSocket(0))
        {
            p.setProperty("qosmserver.port", String.valueOf(socket.getLocalPort()));
        }
        p.setProperty("cluster.name", "testcluster");
        p.setProperty("node.name", "localhost");
        p.setProperty("oracle.base", HOME.resolve("base").toString());
        p.setProperty("version", "19.0.0.0.0");
        p.setProperty("qos.databases", "sales,hr,crm");
        p.setProperty("gimr.running", "true");
        p.setProperty("tls.keystore.password", "changeit");
        // Settings come as key, value pairs, and setProperty replaces a default with the same key,
        // as in reset("qosmserver.tls", "true"). An odd count makes settings[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2)
        {
            p.setProperty(settings[i], settings[i + 1]);
        }
        try (OutputStream out = Files.newOutputStream(HOME.resolve("crs.properties")))
        {
            p.store(out, null);
        }
    }

    /**
     * Changes one setting.
     */
    public static void set(String key, String value) throws IOException
    {
        // The whole set returned here is written back, so every loaded key except this one keeps
        // its value.
        Properties p = ClusterSettings.load(HOME);
        p.setProperty(key, value);
        try (OutputStream out = Files.newOutputStream(HOME.resolve("crs.properties")))
        {
            p.store(out, null);
        }
    }

    public static CredentialsControl credentials()
    {
        // Credentials live in the dbwlm domain; the empty array stands for no command-line
        // arguments.
        return new CredentialsCtlImpl(new CRSCredManager("dbwlm"), new String[0]);
    }

    public static void addUser(String user, String password) throws Exception
    {
        credentials().addCredential(new PasswordAuthentication(user, password.toCharArray()));
    }

    /**
     * Builds $ORACLE_HOME/jlib/name from the built classes under the prefix, folder entries
     * included, as Maven builds a jar.
     */
    public static void jar(String name, String prefix) throws IOException
    {
        // Jars land in $ORACLE_HOME/jlib, where JARHelper and the JMX switcher tests look for
        // them.
        Path jar = HOME.resolve("jlib").resolve(name);
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             Stream<Path> paths = Files.walk(CLASSES.resolve(prefix)))
        {
            // Sorting puts a folder before the paths under it (a path sorts before longer paths
            // that start with it), which gives the folder-then-file order the listing test
            // expects.
            List<Path> entries = paths.sorted().collect(Collectors.toList());
            for (Path p : entries)
            {
                // Entry names are relative to target/classes, so they start with the package path;
                // backslashes become '/' because jar entry names always use '/'.
                String entry = CLASSES.relativize(p).toString().replace('\\', '/');
                // A trailing '/' is what makes the entry a directory entry, so folders show up in
                // listings as, for example, ".../historic/".
                out.putNextEntry(new JarEntry(Files.isDirectory(p) ? entry + "/" : entry));
                if (!Files.isDirectory(p))
                {
                    // Only files carry content; directory entries stay empty.
                    Files.copy(p, out);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Links $ORACLE_HOME/jdk to the running JDK and builds jwc-admin.jar, for the JMX switcher.
     */
    public static void jmxSwitcher() throws IOException
    {
        // createSymbolicLink throws if jdk already exists, so this needs a home fresh from reset.
        Files.createSymbolicLink(HOME.resolve("jdk"), Paths.get(System.getProperty("java.home")));
        jar("jwc-admin.jar", "oracle/cluster/jwc");
    }

    /**
     * Makes the server's TLS key and the certificate clients trust, as the set-up does.
     */
    public static void tlsKey() throws Exception
    {
        // Uses the keytool of the JDK running the tests.
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String store = HOME.resolve("stubdata/qosmserver.p12").toString();
        // The RSA 2048 key goes into a PKCS12 store under stubdata with CN=localhost, the
        // node.name reset writes. It uses the store password reset writes as tls.keystore.password
        // and is valid for 2 days.
        run(keytool, "-genkeypair", "-alias", "qosmserver", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
            "-keystore", store, "-storepass", "changeit", "-dname", "CN=localhost", "-validity", "2");
        // Exports the certificate in PEM form (-rfc) to qosmserver.cer for the client side.
        run(keytool, "-exportcert", "-rfc", "-alias", "qosmserver", "-keystore", store, "-storepass", "changeit",
            "-file", HOME.resolve("stubdata/qosmserver.cer").toString());
    }

    private static void run(String... command) throws Exception
    {
        // Merging stderr into stdout leaves one stream to drain.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        process.getInputStream().readAllBytes();
        // A non-zero exit fails the set-up and names the whole command.
        if (process.waitFor() != 0)
        {
            throw new IOException("Failed: " + String.join(" ", command));
        }
    }
}
