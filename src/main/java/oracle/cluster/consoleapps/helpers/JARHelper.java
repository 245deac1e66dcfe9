package oracle.cluster.consoleapps.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

public class JARHelper 
{
    /**
     * Separator used both for the paths built below and for the path cuts in the getListOfPackages
     * methods.
     */
    public static final String PKG_SEP = "/";
    
    /**
     * @brief The resource in JAR that we want and its path in JAR
     * 
     * @param packagePath The path from root dir to get the resource
     * @return InputStream The resource
     */
    public static InputStream getFileInJar(String packagePath)
    {
        // A path without a leading "/" resolves relative to this class's package. A missing
        // resource gives null.
        return JARHelper.class.getResourceAsStream(packagePath);
    }
    
    /**
     * @brief Read all lines from the resource as a Java string
     * 
     * @param packagePath The path from root dir to get the resource
     * @return String The resource content
     * @throws IOException 
     */
    public static String readFileInJar(String packagePath) throws IOException
    {
        // A missing resource gives a null stream, and the reader fails with a
        // NullPointerException.
        InputStream inputStream = JARHelper.getFileInJar(packagePath);
        StringBuilder resultString = new StringBuilder();
        
        // Uses the platform default charset. Every line, including the last, ends with the
        // platform separator.
        try( BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream)))
        {
            String line;
        
             while ((line = bufferedReader.readLine()) != null)
             {
                 // Original line endings are replaced, so CRLF content read on Unix comes back
                 // with LF.
                 resultString.append(line).append(System.lineSeparator());
             }
        }
        
        // An empty resource gives an empty string.
        return resultString.toString();
    }
    
    /**
     * @brief Get a list of all packages in JAR from folder
     * 
     * @param folder The folder to get the list of all packages
     * @return List <String> The list of packages
     * @throws URISyntaxException 
     */
    public static List <String> getListOfPackages(String folder) throws URISyntaxException
    {               
        // We get the list of files and "remove back" the file name and separator to have only the last layer(package)
        List <String> listPackages = JARHelper.getListOfFiles(folder).stream().
                                    map(elem -> elem.substring(0, elem.lastIndexOf(PKG_SEP))).
                                    collect(Collectors.toList());
        
        // Duplicates are kept: a folder holding three files appears three times. For example,
        // "a/b/x.txt" becomes "a/b", with no trailing slash.
        Collections.sort(listPackages);
        
        return listPackages;
    }
    
   /**
    * 
    * @brief Get a list of all packages in JAR from folder
    * 
    * @param jarPath The absolute path of the jar file
    * @param packageUnderRoot The root folder to find packages 
    * @return List <String> the list of packages of elements in the <b>jarPath</b> with prefix <b>packageUnderRoot</b>
    */
    public static List <String> getListOfPackages(Path jarPath, String packageUnderRoot) throws IOException
    {              
        // We get the list of files listed alphabetically, and for each file path we get the path until the last folder
        List <String> listPackages = JARHelper.getListOfFiles(jarPath, packageUnderRoot).stream().sorted().
                                    map(elem -> elem.substring(0, elem.lastIndexOf(PKG_SEP) + 1)).    // Remove back the file name
                                    distinct().                                                   // Remove duplicates
                                    collect(Collectors.toList());
                                    
        // Unlike the other overload, this one removes duplicates and keeps the trailing slash. For
        // example, "a/b/x.txt" becomes "a/b/".
        Collections.sort(listPackages);
        
        return listPackages;
    }
    
    /**
     * @brief List all files included into a package, in JAR
     * 
     * @param folder The folder in which is included the files
     * @return List <String> List of all files in the folder
     * @throws URISyntaxException 
     */
    public static List <String> getListOfFiles(String folder) throws URISyntaxException
    {      
        // Initialize the list to return
        List <String> listFiles = new ArrayList<>();
        
        // If for some reason JARHelper.class.getClassLoader() is null(In a specific case for example), we get instead the classloader of the current thread
        ClassLoader loader = JARHelper.class.getClassLoader() == null ? Thread.currentThread().getContextClassLoader() : JARHelper.class.getClassLoader();
        
        // Get folder path in jar
        URL url = loader.getResource(folder);
        
        // From a packaged JAR the URL is "jar:file:<jar>!/<folder>", which is no file URI, so the
        // JAR's own entries under the folder are listed instead, folder entries left out
        if ("jar".equals(url.getProtocol()))
        {
            Path jarPath = Paths.get(new URI(url.getPath().substring(0, url.getPath().indexOf("!/"))));
            String packageUnderRoot = folder.endsWith(PKG_SEP) ? folder : folder + PKG_SEP;
            try
            {
                return JARHelper.getListOfFiles(jarPath, packageUnderRoot).stream().
                                 filter(elem -> !elem.endsWith(PKG_SEP)).
                                 collect(Collectors.toList());
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        
        // Get the folder in jar
        File file = new File(url.toURI());

        // Browse the package
        for(File current:file.listFiles())
        {
            // To compute full path of current file
            String pathCurrentFile = folder.endsWith(PKG_SEP) ? folder + current.getName() : folder + PKG_SEP + current.getName();
            
            // If it's a directory we browse it recursively too
            if(current.isDirectory())
            {
                // We add to the listFiles the list of files in @current
                listFiles.addAll(JARHelper.getListOfFiles(pathCurrentFile));
            }
            else
            {
                // Only regular files are listed; directories contribute only their contents.
                listFiles.add(pathCurrentFile);
            }
        }
        
        // Each recursion level sorts its own list, and the top-level sort gives the final order.
        Collections.sort(listFiles);
                
        return listFiles;
    }
    
   /**
    * @brief List all files included into a package, in JAR
    * 
    * The difference with previous usage of the method is that it is using JAR File to parse JAR and to retrieve the list of files
    * Since the parsing have to be inside the JAR File, we use <b>packageUnderRoot</b> paramater to allow parsing only files under that directory
    * 
    * @param jarPath The absolute path of the jar file
    * @param packageUnderRoot The root folder . We retrieve the list of resources that are in <b>packageUnderRoot</b>
    * @return List <String> List of all files in the folder
    * @throws IOException 
    */
    public static List <String> getListOfFiles(Path jarPath, String packageUnderRoot) throws IOException
   {
       //list of files in the folder
      List <String> listFiles = new ArrayList<>();
      
      // To parse the jar
      try ( JarFile jar = new JarFile(new File(jarPath.toString())))
      {
          // We parse the jar to retrieve the list of entries under packageUnderRoot
          Enumeration<JarEntry> enumeration = jar.entries(); 

          // The match is a plain prefix test, so "pkg" also matches "pkg2/...". Directory entries
          // are included too.
          while (enumeration.hasMoreElements())
          {
              String nameOfEntry = enumeration.nextElement().getName();
              if (nameOfEntry.startsWith(packageUnderRoot))
              {
                  // A directory entry such as "pkg/" maps to itself in getListOfPackages because
                  // it ends with the separator.
                  listFiles.add(nameOfEntry);
              }
          }
      }
      
      Collections.sort(listFiles);

      return listFiles;
   }
}
