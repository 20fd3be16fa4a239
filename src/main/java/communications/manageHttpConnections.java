package communications;

import filedatabase.fileData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import mediadata.manageMp3Data;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * This class provides http capability for the different Grammafone clients.
 *
 */
public class manageHttpConnections
{

	// private members
	private URL requiredURL;
	
	// private members
	private String tailOfURL = "/sync.php";
	
	// private members
	private String headOfURL;
	
	/**
	 * A pointer to the fileData type object required for the current sync process.
	 */
	private fileData xmlFileData;
	
	/**
	 * Grammafone user name for account.
	 */
	private String gfUserName;
	
	/**
	 * Grammafone password for account.
	 */
	private String gfPassword;
	
	/**
	 * Boolean flag for the output mode required.
	 */
	private boolean verboseOutputMode;
	
	/**
	 * Flag ("true"/"false") for determining if the upload requires structured information to 
	 * be sent with the audio file. If the file needs to be uploaded without structured
	 * information then this flag=false.
	 */
	private String gfUploadStructured = null;

	/**
	 * Provides a handle to the GUI display (if available). If this handle is null, then 
	 * it indicates there is no GUI output to be handled, so all output should be sent
	 * to System.out.print().
	 */
	private JTextArea requiredGuiOutHandle;
	
	/**
	 * Constructor which allows for command line options to be passed.
	 * 
	 * @param commandLineArgs Valid arguments are -dir <xml file>, -url <url>, -usr <username>, -pwd <password>, -v 
	 */
	public manageHttpConnections(String [] commandLineArgs)
	{
		// Index 0 is skipped, so the first element must be the program name or another non-option
		// value; a flag placed there is ignored.

		// Do not process the first argument, as it the program name	
		for(int i=1; i<commandLineArgs.length; i++)
		{
			// Flags match case-insensitively. A flag that takes a value advances i past it, so the
			// value is never read as a flag itself.
			if(commandLineArgs[i].compareToIgnoreCase("-dir") == 0)
			{
				// The next argument should be the XML file
				i++;
				// When the flag is the last argument there is no value, and the field stays unset
				// rather than failing.
				if(i<commandLineArgs.length)
				{
					xmlFileData = new fileData(commandLineArgs[i]);		
				}
			}
			else if(commandLineArgs[i].compareToIgnoreCase("-url") == 0)
			{
				// The following command is the baseURL of the grammafone server
				i++;
				if(i<commandLineArgs.length)
				{
					headOfURL = commandLineArgs[i];		
				}
			}
			else if(commandLineArgs[i].compareToIgnoreCase("-usr") == 0)
			{
				// Username for authentication
				i++;
				if(i<commandLineArgs.length)
				{
					gfUserName = commandLineArgs[i];		
				}
			}
			else if(commandLineArgs[i].compareToIgnoreCase("-pwd") == 0)
			{
				// Password for authentication
				i++;
				if(i<commandLineArgs.length)
				{
					gfPassword = commandLineArgs[i];		
				}
			}
			else if(commandLineArgs[i].compareToIgnoreCase("-v") == 0)
			{
				// Turn on verbose status updates
				verboseOutputMode = true;
			}

			else
			{
				// Any unrecognised argument, including "-h", prints the usage text, and parsing
				// carries on with the next argument.
				System.out.println("Valid arguments for httpConnect");
				System.out.println("\t-dir <XML filename_with_path> : Specifies the filename with full path");
				System.out.println("\t-url http://<url>             : Specifies the URL to the gramamfone server root");
				System.out.println("\t-usr <Gramamfone username>    : Specifies the username for the Grammafone account for uploading");
				System.out.println("\t-pwd <Grammafone password>    : Specifies the password for the Grammafone account for uploading");
				System.out.println("\t-v                            : Verbose output mode for uploads");				
				System.out.println("\t-h                            : This menu");				
			}
		}
		
		// The command line uploads without structured information.
		gfUploadStructured = "false";

		// All Options accepted, now do the instantiation
		initialiseInstance();
	}
	
	/**
	 * Allows the passing of all the variables that are required for a HTTP transfer to a GrammaFone server.
	 * @param iXmlFile
	 * @param iheadOfURL
	 * @param igfUserName
	 * @param igfPassword
	 * @param iuploadStructured
	 * @param iverboseOutputMode
	 */
	public manageHttpConnections(String iXmlFile, String iheadOfURL, String igfUserName, 
			String igfPassword, boolean iuploadStructured, boolean iverboseOutputMode)
	{
		// The XML sync list is read here, or an empty SYNC_LIST is created in memory when the file
		// does not exist.
		xmlFileData = new fileData(iXmlFile);
		headOfURL = iheadOfURL;
		gfUserName = igfUserName;
		gfPassword = igfPassword;
		verboseOutputMode = iverboseOutputMode;
		
		// Kept as the text "true" or "false" because it is sent verbatim as the upload_structured
		// form field.
		if(iuploadStructured)
		{
			// The upload is to be done with the plug in.
			gfUploadStructured = "true";
		}
		else
		{
			// the upload is not to be done with the plug in.
			gfUploadStructured = "false";
		}
		
		// All Options accepted, now do the instantiation
		initialiseInstance();
	}

	
	/**
	 * Constructor for this class. Accepts the base URL of the GrammaFone Server desired.
	 * 
	 * @param baseURLOfServerRequested The base URL for creating the connection specification
	 */
	public manageHttpConnections(String baseURLOfServerRequested)
	{

		// Only the server URL is set. xmlFileData, the credentials and gfUploadStructured stay
		// null, so uploadNextElementFromXMLFile and getPercentageComplete need one of the other
		// constructors.
		headOfURL = baseURLOfServerRequested;
		
		// All Options accepted, now do the instantiation
		initialiseInstance();

	}
	
	/**
	 * Builds the one endpoint every request posts to. When headOfURL is null or malformed (the
	 * error is printed), requiredURL stays null, each later request throws inside its own try
	 * block, and the request methods return 0.
	 */
	private void initialiseInstance()
	{
		if(headOfURL != null)
		{
			try
			{
				requiredURL = new URL(headOfURL + tailOfURL);
			} catch(Exception e)
			{
				System.out.println("Invalid server URL:" + headOfURL + ": " + e);
			}			
		}
	}
	
	/**
	 * Handles the authentication of this user for this connection, 
	 * assuming the connection is of https:// type.
	 */
	public void authenticateConnection()
	{

	}

	// TODO: Delink and forget it (Development Purposes only)
	public void connectToURL()
	{
		try
		{
			// Prints the raw reply line by line to System.out. Every exception, including one from
			// a null requiredURL, is swallowed silently.
			URLConnection myConnection = requiredURL.openConnection();
			BufferedReader in = new BufferedReader(
	         new InputStreamReader(
	         myConnection.getInputStream()));
	         String inputLine;

	         while ((inputLine = in.readLine()) != null)
	        	System.out.println(inputLine);
	            in.close();

		} catch(Exception e){}
	}
	
	
	/**
	 * Allows one to add a handle to a JTextArea type object which will appear on the
	 * GUI, so output to the display is from that GUI handle. Without a handle all output 
	 * is instead sent to System.out.print().  
	 * 
	 * @param guiOutHandle
	 */
	public void addGuiOut(JTextArea guiOutHandle, JProgressBar guiProgressBar)
	{
		// Is there a GUI handle available? The answer is yes, 
		//  then assign it to the local handle
		requiredGuiOutHandle = guiOutHandle;
		
	}

	/**
	 * The core of the class. Performs the post command. Assumes a authenticated 
	 * connection exists to the server.
	 * 
	 * @param fileName
	 */
	public int performFileUpLoadPost(String fileName)
	{
		// Codes returned: 1 uploaded, 1005 already on the server, 1001 to 1004 server errors, 9999
		// unrecognised reply, 0 request failed.
		// Step 1: Check if file is a duplicate
		int returnStatus = checkIfDuplicateFileExists(fileName, gfUserName, gfPassword);
		
		// Step 2: If it is not a duplicate, then perform the upload
		switch(returnStatus)
		{
		// Only 1000 (not a duplicate) leads to an upload. The upload result replaces it, so 1000
		// itself never reaches the caller.
		case 1000:
			returnStatus = performFileUpLoadPost(fileName, gfUserName, gfPassword);
			break;
		// A duplicate is returned unchanged; uploadNextElementFromXMLFile records 1005 as synced,
		// the same as a successful upload.
		case 1005:
			break;
		// 9999 and 0 are also passed back unchanged; the caller treats both as a temporary failure
		// and sets the error flag.
		case 9999:
			break;
		default:
			break;
		}
		// Step 3: Return the appropriate return code for the filedatabase system, status of the file.

		return returnStatus;
	}
	
	// TODO: Need to delink from performFileUpLoadPost(), as it relies on something that must be present off the main method.

	/**
	 * 
	 * Checks to see if the given file exists on the server previously.
	 *  
	 * @param fileName
	 * @param userName
	 * @param password
	 * @return 1005 if a duplicate exists on the server, 1000 if not, 9999 on an unknown reply.
	 */
	public int checkIfDuplicateFileExists(String fileName, String userName, String password)
	{
		// Stays 0 when anything before or during the reply throws, or when the status code is -1.
		int returnCode=0;
		
		// Declare the status outputs
		StringBuffer outputStringForDisplay = new StringBuffer("");
		
		try 
		{
	         HttpClient client = new HttpClient();
	         PostMethod method = new PostMethod(requiredURL.toString());
	         
	         // Only the base name goes to the server, so "/music/a/song.mp3" sends "song.mp3". The
	         // file is not read, so it need not exist for this check.
	         File fileNameHandle = new File(fileName);
	
	         // Sends the whole multipart body at once instead of first waiting for an interim 100
	         // Continue reply.
	         method.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	         
	        // The field names and the mode value are what sync.php reads. The password is sent in
	        // the body of every request.
	        Part[] parts = {
	                new StringPart("audioFileName",fileNameHandle.getName()),
	                new StringPart("mode", "IS_IT_A_DUPLICATE"),	
	                new StringPart("username", userName),
	                new StringPart("password", password)	        		
	        };
	        
	        method.setRequestEntity(
	                new MultipartRequestEntity(parts, method.getParams())
	                );

	        outputStringForDisplay.append("Checking if Duplicate for File [" + fileNameHandle.getName() + "] to grammafone server [" + requiredURL.toString() + "]");
	
		    // Any HTTP status, error statuses included, goes on to body parsing; the reply text
		    // alone decides the result.
		    int statusCode = client.executeMethod(method);
	
		    if (statusCode != -1) 
		    {
		    	// Starts empty so that a failed body read falls through to the unknown-reply
		    	// branch and yields 9999.
		    	String contents = "";
	        	
	        	try
	        	{
		        	contents = slurp(method.getResponseBodyAsStream());

	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        	
	        	// This is a prefix match, so "true" followed by a newline still counts. An empty
	        	// or any other reply gives 9999.
	        	if(contents.startsWith("true"))
	        	{
	        		outputStringForDisplay.append("... Duplicate found");
	        		returnCode = 1005;
	        	}
	        	else if(contents.startsWith("false"))
	        	{
	        		outputStringForDisplay.append("... no Duplicate found");
	        		returnCode = 1000;
	        	}
	        	else
	        	{
	        		outputStringForDisplay.append("... UNKOWN ERROR during Duplicate check:");
	        		outputStringForDisplay.append(contents);
	        		returnCode = 9999;
	        	}
	        	// Here the newline is always added; in the upload method it is added only for GUI
	        	// output.
	        	outputStringForDisplay.append("\n");

	        	// Check if the display is handled from the GUI or just from the Command-line
    			if(requiredGuiOutHandle != null)
    			{
    				// Inserting at offset 0 keeps the newest message at the top of the text area.
    				requiredGuiOutHandle.insert(outputStringForDisplay.toString(), 0);
    				
    			}
    			else
    			{
    				System.out.print(outputStringForDisplay.toString());
    			}
    			
		             method.releaseConnection();
	        }

	   } 
	   catch (Exception e) 
	   {
	         e.printStackTrace();
	   }
	
	   return returnCode;

	}

    /**
     * Reads to the end of the stream in 4096-byte chunks and decodes each chunk with the platform
     * default charset. An empty stream gives "". The stream is left open; the caller releases the
     * connection.
     */
    public static String slurp (InputStream in) throws IOException 
    {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        // n is the count actually read, so only the filled part of the buffer is appended.
        for (int n; (n = in.read(b)) != -1;) 
        {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }
	

	/**
	 * 
	 * The core of the class. Performs the post command. Assumes a authenticated 
	 * connection exists to the server.
	 * 
	 * @param fileName
	 */
	public int performFileUpLoadPost(String fileName, String userName, String password)
	{
		// Stays 0 when the request fails before a reply is parsed, for example when FilePart
		// cannot open the file.
		int returnCode=0;
		
		// Declare the status outputs
		StringBuffer outputStringForDisplay = new StringBuffer("");
		
		try 
		{
	         HttpClient client = new HttpClient();
	         PostMethod method = new PostMethod(requiredURL.toString());
	         
	         File fileNameHandle = new File(fileName);
	
	         method.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	         
	        Part[] parts = {
	                new FilePart("audioFile",fileNameHandle),
	                new StringPart("audioFileName",fileNameHandle.getName()),
	                new StringPart("mode", "FILE_UPLOAD"),	
	                new StringPart("upload_structured", gfUploadStructured),	
	                new StringPart("username", userName),
	                new StringPart("password", password)	        		
	        };
	        
	        method.setRequestEntity(
	                new MultipartRequestEntity(parts, method.getParams())
	                );

	        outputStringForDisplay.append("Uploading File [" + fileNameHandle.getName() + "] to grammafone server [" + requiredURL.toString() + "]");
	
		    int statusCode = client.executeMethod(method);
	
		    if (statusCode != -1) 
		    {
		    	String contents = "";
	        	
	        	try
	        	{
		        	contents = slurp(method.getResponseBodyAsStream());

	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        	
	        	// A server "1000" is mapped to 1 and not kept as 1000, because 1000 already means
	        	// "not a duplicate" in performFileUpLoadPost(String). The caller's switch marks
	        	// success on 1.
	        	if(contents.startsWith("1000"))
	        	{
	        		outputStringForDisplay.append("... Done");
	        		returnCode = 1;
	        	}	        	
	        	else if(contents.startsWith("1001"))
	        	{
	        		outputStringForDisplay.append("... ERROR_CODE_AUTHENTICATION_FAILED");
	        		returnCode = 1001;
	        	}
	        	else if(contents.startsWith("1002"))
	        	{
	        		outputStringForDisplay.append("... ERROR_CODE_PERMISSION_DENIED");
	        		returnCode = 1002;
	        	}
	        	else if(contents.startsWith("1003"))
	        	{
	        		// Only this failure appends the server reply, so its detail text reaches the
	        		// display.
	        		outputStringForDisplay.append("... ERROR_CODE_UPLOAD_FAILED");
	        		outputStringForDisplay.append(contents);
	        		returnCode = 1003;
	        	}
	        	else if(contents.startsWith("1004"))
	        	{
	        		outputStringForDisplay.append("... ERROR_CODE_INVALID_MODE");
	        		returnCode = 1004;
	        	}
	        	else if(contents.startsWith("1005"))
	        	{
	        		outputStringForDisplay.append("... ERROR_CODE_DUPLICATE_FILE");
	        		returnCode = 1005;
	        	}
	        	else
	        	{
	        		outputStringForDisplay.append("... UNKOWN ERROR:");
	        		outputStringForDisplay.append(contents);
	        		returnCode = 9999;
	        	}
	        	
    			// In console mode no newline is appended, so the next printed text continues on
    			// the same line.
    			if(requiredGuiOutHandle != null)
    			{
    				outputStringForDisplay.append("\n");
    			}

	        	// Check if the display is handled from the GUI or just from the Command-line
    			if(requiredGuiOutHandle != null)
    			{
    				requiredGuiOutHandle.insert(outputStringForDisplay.toString(), 0);
    				
    			}
    			else
    			{
    				System.out.print(outputStringForDisplay.toString());
    			}
    			
		             method.releaseConnection();
	        }

	   } 
	   catch (Exception e) 
	   {
	         e.printStackTrace();
	   }
	
	   return returnCode;
	}

	/**
	 * Handles one list entry per call. It returns true whenever an entry was taken, even if that
	 * entry was skipped or failed, and false only when the list is exhausted, so callers loop
	 * until false. The entry's outcome is written back to the XML file before returning.
	 */
	public boolean uploadNextElementFromXMLFile()
	{
		// Initialise
		int returnStatus = 0;
		// Stays false if the header check throws, so a file whose tags cannot be read is never
		// uploaded.
		boolean okToUpload = false;
		/* assume so nothing goes up */ 

		// Get the next element from the filedata class
		String nextFilename = xmlFileData.getNextUnSyncedFileDataElement();
	
		// Check if the file data is available, if it is, then upload it
		if(nextFilename != null)
		{
			// Step 1: Check that the file exists
			File fileNameHandle = new File(nextFilename);
			
			// Step 2: Check if it exists, then upload it
			if(fileNameHandle.exists())
			{
				StringBuffer outputStringForDisplay = new StringBuffer("");
				outputStringForDisplay.append(nextFilename + " ");

				// Step 2.0: Check that the mp3 file has the appropriate header parameters.

				try
				{

					// TODO: Fix in case of empty tags

					// An exception from here on leaves okToUpload false and returnStatus 0, which
					// falls to the default case below.
					manageMp3Data mp3DataHandle = new manageMp3Data(nextFilename);
					
					// Step 2.0.0: Get the the header 1 values, if they exist (used for display pupose)
					mp3DataHandle.getID();
					
					// Step 2.0.1: Check if header is complete
					if(mp3DataHandle.isIDComplete())
					{
						// The MP3 header is already complete
						outputStringForDisplay.append("MP3 Header is complete");
						okToUpload = true;
					}
					else
					{
						// The MP3 header is incomplete
						// Attempt to autofix the data
						if(mp3DataHandle.fixIDData())
						{
							// The autofix was successful
							outputStringForDisplay.append("MP3 Header is incomplete, it has been autofixed");
							okToUpload = true;
						}
						else
						{
							// Cannot perform an upload for this file 
							outputStringForDisplay.append("MP3 Header is incomplete, and could not be autofixed");
							okToUpload = false;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();				
				}

			    if(requiredGuiOutHandle != null)
			    {
				    outputStringForDisplay.append("\n");
				}
    			
				// Step 2.1: Display any status
    			if(requiredGuiOutHandle != null)
    			{
    				requiredGuiOutHandle.insert(outputStringForDisplay.toString(), 0);
    				
    			}
    			else
    			{
    				System.out.print(outputStringForDisplay.toString());
    			}

    			// upload only if it is really OK to upload
    			if(okToUpload)
    			{
    				// Step 2.2: Perform the upload of the file data
    				returnStatus = performFileUpLoadPost(nextFilename);
    			}
			}

			// Step 3: Check if successful upload
			switch(returnStatus)
			{
				// Success and server duplicates both mark the entry synced with the file's current
				// modification time and clear its error flag.
				case 1:
					// success 
					xmlFileData.updateFileData(nextFilename, true, fileNameHandle.lastModified(), false);
					break;
				case 1005:
					// success
					xmlFileData.updateFileData(nextFilename, true, fileNameHandle.lastModified(), false);
					break;

				// Authentication failure leaves the entry untouched, so its status stays false and
				// it is offered again on a later run.
				case 1001:
					// fail - authentication fail; permanently fail
					//  Do nothing here, this scenario is handled in the outer class
					break;
				// Covers 0 (file missing, header not fixable, or request failed), 9999, and 1002
				// to 1004. The error flag plus the current modification time make
				// getNextUnSyncedFileDataElement skip the entry until the file changes on disk.
				// For a missing file, File.lastModified() gives 0.
				default:
					// any other reason of failure is temporary, 
					//  hence modify the file internally and clear 
					//  the flag.
					xmlFileData.updateFileData(nextFilename, false, fileNameHandle.lastModified(), true);
					break;
				
			}
			
			// Step 3.1: Return true (upload attempt made)
			return true;
		}
		
		// NO more files to upload
		return false;
	}
	
	/**
	 * Returns a fraction from 0 to 1, not a percentage: 3 of 12 entries scanned gives 0.25. The
	 * count includes entries skipped as already synced.
	 */
	public float getPercentageComplete()
	{
		float percentageComplete = 0;
		
		// An empty or invalid list has a total of 0, so 1 is returned instead of dividing by zero,
		// which shows the sync as finished.
		if(xmlFileData.getTotalFilesToSync() != 0)
		{
			percentageComplete = ((float)xmlFileData.getCurrentFileInSync() / xmlFileData.getTotalFilesToSync());
		}
		else
		{
			percentageComplete = 1;
		}
			
		return percentageComplete;
	}
	
}
