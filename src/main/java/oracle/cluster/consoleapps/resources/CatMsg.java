/*
 * Supplies a message catalog as a ListResourceBundle. Each key is a numeric message ID string and
 * each value is a three-string array: the message text with {0}/{1} placeholders, a *Cause line
 * and an *Action line. Keys are grouped in ranges by comment headers: general command-line errors
 * in the 1000s, qosctl in the 1100s, activatepolicy.sh in the 1200s, Watcher in the 1300s, a 1400
 * block, and vmcpu.sh in the 1500s. Key 1003, which QosCtlBase.execute requests for unexpected
 * errors, lives here.
 */
package oracle.cluster.consoleapps.resources;

import java.util.ListResourceBundle;

/**
 * Lookups by key return the String[] entry, so read values with getStringArray or getObject rather
 * than getString, which would fail on the cast to String. The caller then chooses which of the
 * three strings to show.
 */
public class CatMsg extends ListResourceBundle implements CatMsgID
{
  /**
   * Returns the static array itself. ListResourceBundle reads it on first lookup to build its
   * table and rejects null keys or values, so every new row needs a non-null key and the same
   * three-string layout.
   */
  @Override
  public Object[][] getContents()
  {
    return CatMsg.contents;
  }

  // This content will be mapped to resource bundle properties.
  private final static Object[][] contents = new Object[][]
  {
    { "1000", new String[]
        {
          "Invalid command line option {0}",
          "*Cause: The command line option supplied was invalid.",
          "*Action: Review the command usage and use a valid option."
        }
    },
    { "1001", new String[]
        {
          "Incorrect number of arguments for the command line option {0}",
          "*Cause: The number of arguments supplied was invalid for the specified command line option.",
          "*Action: Review the command usage and use the correct syntax."
        }
    },
    { "1002", new String[]
        {
          "Invalid input arguments for the command line option {0}",
          "*Cause: The arguments supplied were invalid for the specified command line option.",
          "*Action: Review the command usage and use the correct input arguments."
        }
    },
    { "1003", new String[]
        {
          "Unexpected error: {0}",
          "*Cause: Command execution failed due to an unexpected error.",
          "*Action: If the error persists, contact Oracle Support Services."
        }
    },
    { "1004", new String[]
        {
          "Cluster Ready Services is not running on the local node",
          "*Cause: Command execution failed due to Cluster Ready Services was not running on the local node.",
          "*Action: Start Cluster Ready Services on the local node and retry the command."
        }
    },
    { "1005", new String[]
        {
          "The {0} is not a valid argument for the command-line option {1}.",
          "*Cause: The argument supplied was invalid for the specified command-line option.",
          "*Action: Review the command usage and use the correct syntax."
        }
    },
    { "1006", new String[]
        {
          "The {0} are required arguments for the command-line option {1}.",
          "*Cause: There were missing arguments for the specified command-line option.",
          "*Action: Review the command usage and use the correct syntax."
        }
    },
    { "1007", new String[]
          {
            "Values for {0} are required for the command-line option {1}.",
            "*Cause: There were arguments without values for the specified command-line option.",
            "*Action: Review the command usage and use the correct syntax."
          }
      },
    { "1008", new String[]
          {
            "The Quality of Service Management (QoS) server is not online.",
            "*Cause: An attempt to switch the active policy found that the Quality of Service Management (QoS) server resource 'qosmserver' was not online.",
            "*Action: Start the Quality of Service Management (QoS) server resource 'qosmserver' using the 'srvctl start qosmserver' command and retry the original command."
          }
      },
    { "1009", new String[]
        {
          "The Quality of Service Management (QoS) server resource 'qosmserver' does not exist.",
          "*Cause: An attempt to switch the active policy found that the Quality of Service Management (QoS) server resource 'qosmserver' does not exist.",
          "*Action: Create the Quality of Service Management (QoS) server resource using the 'srvctl add qosmserver' command."
        }
    },
    { "1010", new String[]
        {
          "The {0} argument must have a valid whole number",
          "*Cause: The argument had an invalid whole number.",
          "*Action: Set a valid whole number to the argument and then re-run the\n"+
          "         command, or re-run the command without this argument."
        }
    },
    /************************************/
    /************ qosctl 1100-1199 ******/
    /************************************/
    { "1100", new String[]
        {
          "Invalid user {0}",
          "*Cause: The authentication failed because the QoS Management user name does not exist.",
          "*Action: Specify an existing QoS Management user name."
        }
    },
    { "1101", new String[]
        {
          "Invalid authentication for user {0}",
          "*Cause: The authentication failed for the specified user.",
          "*Action: Enter the valid password for the specified user."
        }
    },
    { "1102", new String[]
        {
           "User {0} already exists.",
           "*Cause: The request to add a new QoS Management user failed because the user name already exists.",
           "*Action: Specify a new QoS Management user name."
        }
    },
    { "1103", new String[]
        {
          "User {0} does not exist.",
          "*Cause: The request to modify or delete the QoS Management user failed because the user name does not exist.",
          "*Action: Specify an existing QoS Management user name."
        }
    },
    { "1104", new String[]
        {
          "Operation not permitted; {0} is a required user.",
          "*Cause: The request to delete the user failed because required users cannot be deleted.",
          "*Action: Specify a previously added user name."
        }
    },
    { "1105", new String[]
        {
          "Passwords do not match.",
          "*Cause: The passwords supplied did not match each other.",
          "*Action: Enter matching passwords."
        }
    },
    { "1106", new String[]
        {
          "Usage: qosctl [<qos_admin_user> <command>] | -help\n" +
          "\n" +
          "  General:\n" +
          "    This tool should be executed as the Oracle Grid Infrastructure User.\n" +
          "\n" +
          "    <qos_admin_user> - QoS authenticated user. The user's password will be prompted for.\n"+
          "\n" +
          "  Commands are:\n" +
          "    -adduser <username> |\n" +
          "    -listusers |\n" +
          "    -remuser <username> |\n" +
          "    -setpasswd <username> |\n" +
          "    -activatepolicy <policyname> |\n" +
          "    -updatepolicyset |\n" +
          "    -gethistory --start_date 'YYYY-MM-DD HH:mm' --end_date 'YYYY-MM-DD HH:mm' --output_dir <output directory>|\n"+
          "    -startjmx\n" +
          "    -stopjmx\n" +
          "    -help",
          "*Cause: Output message.",
          "*Action: None."

        }
    },

    { "1107", new String[]
        {
          "QoS administrator password: ",
          "*Cause: Output message.",
          "*Action: None."
        }
    },
    { "1108", new String[]
        {
          "New password: ",
          "*Cause: Output message.",
          "*Action: None."
        }
    },
    { "1109", new String[]
        {
          "Confirm new password: ",
          "*Cause: Output message.",
          "*Action: None."
        }
    },
    { "1110", new String[]
        {
          "Enter password: ",
          "*Cause: Output message.",
          "*Action: None."
        }
    },

    { "1111", new String[]
        {
          "User {0} added successfully.",
          "*Cause: Output message.",
          "*Action: None."
        }
    },
    { "1112", new String[]
        {
          "User {0} modified successfully.",
          "*Cause: Output message.",
          "*Action: None."
        }
    },
    { "1113", new String[]
        {
          "User {0} removed successfully.",
          "*Cause: Output message.",
          "*Action: None."
        }
    },
    { "1114", new String[]
        {
          "The credentials for user {0} do not exist.",
          "*Cause: The credentials for the specified user were not found in the shipped system-jazn-data.xml file.",
          "*Action: Contact Oracle Support Services."
        }
    },
    {"1115", new String[]
        {
          "cannot perform the operation because the OC4J resource is running",
          "*Cause: The operation could not be performed because the OC4J resource was running.",
          "*Action: Stop the OC4J resource and then retry the operation."
       }
   },

    { "1120", new String[]
        {
          "QoS Management users generated correctly.",
          "*Cause: Output message.",
          "*Action: None."
        }
    },

    {"1121", new String[]
        {
          "unexpected error generating QoS Management users:\n{0}",
          "*Cause: The QoS Management users were not generated correctly.",
          "*Action: Correct the problem indicated in the accompanying message and then retry."
        }
    },

    {"1122", new String[]
        {
          "Quality of Service Management (QoS) is not supported on this platform.",
          "*Cause: Output message.",
          "*Action: None."
        }
    },

    { "1123", new String[]
        {
          "The current user is not authorized to execute the command line option {0}.",
          "*Cause: The current user executing qosctl was not authorized to execute the\n"+
          "         indicated command line option.",
          "*Action: Retry executing qosctl as the Oracle Grid Infrastructure User."
        }
    },


    /************************************/
    /** activatepolicy.sh 1200-1299 *****/
    /************************************/
    { "1200", new String[]
        {
          "Usage:\n"+
          "    activatepolicy.sh -user <user_name> -policy <policy_name>\n"+
          "Parameters:\n"+
          "    -user      <user_name>   Name of the user.\n"+
          "    -policy    <policy_name> Name of the policy to activate.\n"+
          "                             Policy names containing spaces need to be quoted. \n"+
          "Other options:\n"+
          "    -h, -help  Prints the activatepolicy usage information\n",
          "*Cause: Output message.",
          "*Action: None."
        }
    },
    { "1201", new String[]
        {
          "incorrect number of arguments",
          "*Cause: An incorrect number of command line arguments was specified.",
          "*Action: Review the command usage and use the correct input arguments."
        }
    },
    { "1202", new String[]
        {
          "invalid argument: {0}",
          "*Cause: An invalid command line argument was specified.",
          "*Action: Review the command usage and use the correct input arguments."
        }
    },
    { "1203", new String[]
        {
          "User {0} is not authorized to execute this command.",
          "*Cause: The specified user did not have sufficient privileges to execute the command.",
          "*Action: Specify an existing user in the credential store with sufficient privileges as indicated in the accompanying messages."
        }
    },
    { "1204", new String[]
        {
          "User name {0} does not exist.",
          "*Cause: The specified user was not found in the credential store.",
          "*Action: Specify an existing user in the credential store."
        }
    },
    { "1205", new String[]
        {
          "The credential store APPQOSADMIN does not exist.",
          "*Cause: The credential store type APPQOSADMIN was not found.",
          "*Action: Contact Oracle Support Services for assistance."
        }
    },
    { "1206", new String[]
        {
          "The policy name {0} does not exist.",
          "*Cause: The specified policy name did not exist in the current policy set.",
          "*Action: Specify a policy name that exists within the current policy set."
        }
    },
    { "1207", new String[]
        {
          "The Quality of Service Management (QoS) server is not online.",
          "*Cause: An attempt to switch the active policy found that the Quality of Service Management (QoS) server resource 'qosmserver' was not online.",
          "*Action: Start the Quality of Service Management (QoS) server resource 'qosmserver' using the 'srvctl start qosmserver' command and retry the original command."
        }
    },
    { "1208", new String[]
        {
          "The Quality of Service Management (QoS) server resource 'qosmserver' does not exist.",
          "*Cause: An attempt to switch the active policy found that the Quality of Service Management (QoS) server resource 'qosmserver' does not exist.",
          "*Action: Create the Quality of Service Management (QoS) server resource using the 'srvctl add qosmserver' command."
        }
    },
    { "1209", new String[]
        {
          "The Quality of Service Management (QoS) server is not running in the 'qosmserver' resource.",
          "*Cause: An attempt to switch the active policy found that the Quality of Service Management (QoS) server is not running in the 'qosmserver' resource.",
          "*Action: Contact Oracle Support Services."
        }
    },
    { "1210", new String[]
        {
          "QoS Management server has multiple instances.",
          "*Cause: Multiple Quality of Service Management (QoS) servers were found.",
          "*Action: Contact Oracle Support Services."
        }
    },
    { "1211", new String[]
        {
          "The log level {0} is not valid.",
          "*Cause: An error was encountered during trace logging because the environment variable QOS_TRACE_LEVEL was not set to a valid log level.",
          "*Action: Specify a valid log level in the QOS_TRACE_LEVEL environment variable. "
              + "The valid values are OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, and ALL. "
              + "If the problem persists, contact Oracle Support Services."
        }
    },

    /************************************/
    /** Watcher 1300-1399 ***************/
    /************************************/
    { "1300", new String[]
        {
          "The start datetime argument is not valid.",
          "*Cause: The start datetime specified was not using the format YYYY-MM-DD HH:mm.",
          "*Action: Correct the start datetime argument."
        }
    },
    { "1301", new String[]
        {
          "The end datetime argument is not valid.",
          "*Cause: The end datetime specified was not using the format YYYY-MM-DD HH:mm.",
          "*Action: Correct the end datetime argument."
        }
    },
    { "1302", new String[]
        {
          "The start datetime is after to the end datetime.",
          "*Cause: The start datetime specified was after to the end datetime.",
          "*Action: Specify a start datetime before to the end datetime."
        }
    },
    { "1303", new String[]
        {
          "The output directory is missing.",
          "*Cause: The output directory name was not provided.",
          "*Action: Specify an output directory name."
        }
    },
    { "1305", new String[]
        {
          "The output directory {0} is not empty.",
          "*Cause: The output directory was not empty.",
          "*Action: Specify a different output directory or delete the files in that directory."
        }
    },
    { "1306", new String[]
        {
          "The history metrics generated correctly.",
          "*Cause: Output message.",
          "*Action: None."

        }
    },

    /************************************/
    /** 1400-1499 *********************/
    /**********************************/
    {"1400", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1401", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1402", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1403", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1404", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1405", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1406", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1407", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1408", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1409", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },
    {"1410", new String[]
        {
          "",
          "*Cause:",
          "*Action:"
        }
    },

    /************************************/
    /** vmcpu.sh 1500-1599 *****/
    /************************************/
    {"1501", new String[]
        {
            "Usage: vmcpu  <command>  [<options>]\n"  +
            "    commands: add|update|delete|list|help \n",
            "*Cause: Output message.",
            "*Action: None."
        }
    },
    {"1502", new String[]
        {
            "Requested ''{0}'' operation completed successfully.",
            "*Cause: Output message.",
            "*Action: None."
        }
    },
    {"1503", new String[]
        {
            "Operation ''{0}'' was not performed.",
            "*Cause: The requested operation was rejected either due to a connectivity problem or due to a data discrepancy.",
            "*Action: Examine the logs and if the problem was due to a data discrepancy, issue the ''vmcpu list'' command."
        }
    },
    {"1504", new String[]
        {
            "Missing mandatory option -hostname.\n"+
            "  Usage: vmcpu  delete -hostname <hostname>.",
            "*Cause: An attempt to delete a CPU from a VM host was rejected because the mandatory option -hostname was not specified.",
            "*Action: Reissue the 'vmcpu  delete' command supplying the -hostname option."
        }
    },
     {"1505", new String[]
        {
            "The 'vmcpu' command with  'add' or 'update' should have only these three mandatory options" +
            " -hostname, -cores, and -strands.",
             "*Cause: An attempt to add or update a cpu for a VM host was rejected because the options specified were not appropriate.",
             "*Action: Reissue the command supplying only mandatory options -hostname, -cores, and -strands."
        }
    },
    {"1506", new String[]
        {
            "Number of cores should not be more than number of strands.",
            "*Cause: Number of cores was more than number of strands.",
            "*Action: Reissue the command supplying strands not less than number of cores."
        }
    },
    {"1507", new String[]
        {
            "Mandatory ''{0}'' option is missing.",
            "*Cause: Requested operation was rejected because the indicated mandatory option was not supplied.",
            "*Action: Reissue the command supplying the mandatory options indicated in the ''readme'' file ."
        }
    },
    {"1508", new String[]
        {
            "The value supplied to the {0} option is not a positive integer.",
            "*Cause: An attempt to add or update a cpu for a VM host was rejected because the value specified for"+
            " strands or cores was not a positive number.",
            "*Action: Reissue the command supplying a positive number as value of strands or cores."
        }
    },
    {"1509", new String[]
        {
            "Strand count is not a multiple of core count.",
             "*Cause: An attempt to add or update a cpu for a VM host was rejected because the value specified for strand count"+
             " was not a multiple of that specified for core count.",
             "*Action: Reissue the command specifying strand count as a multiple of core count."
        }
    },
    { "99999",         new String[] {"Dummy message", "Cause", "Action"} }
  };
}
