package filedatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The purpose of the <code>fileData</code> class is to offer a virtual interface to translate any
 * events that will modify the state of an underlying XML file Tree. 
 *
 * <br>Essentially, it offers GUI such as Java-apps to configure the complete database without
 * need to interact with the underlying file database.
 *
 * <br><br> The class provides common functionality in one location, without polluting the 
 *  classes that use them.
 * <br><br>
 */
public class fileData
{
    /**
     * Pointer to the underlying XML Document, which allows access to each of the elements.
     *
     */
    private Document doc;

    /**
     * Filename of database provided through command line. 
     */
    private String databaseName;

    /**
     * Filename of list of file names to be loaded. 
     */
    private String fileListName;

    /**
     * Flag to indicate if document has been used.
     */
    private boolean databaseDocumentAvailable = false;

    /**
     * Current location in the document
     */
    private Element currentContentLocation=null;

    /**
     * Size of list
     */
    private int sizeOfListOfFilesToSync=0;

    /**
     * Current file being synced
     */
    private int currentFileInSync=0;

    /**
     *  The purpose of this variable is to move through the Valid list of files which need to be synced.
     */
    Iterator listOfFilesIterator=null;

    XMLOutputter printer = new XMLOutputter();


    /**
     * Main Constructor which allows command line options to be passed.  
     * @param commandLineArgs Valid arguments are -d <datbasename>, -l <filelist name>
     */
    public fileData(String [] commandLineArgs)
    {
        // Step 1: Identify any of the parameters
        for (int i = 1; i <(commandLineArgs.length -1); i++ )
        {
            // The loop stops before the last argument, so a flag always has a following value.
            // Index 0 and a lone final argument are never examined.
            if (commandLineArgs[i].compareToIgnoreCase("-d") == 0)
            {
                i++;
                databaseName = commandLineArgs[i];
            }
            else if (commandLineArgs[i].compareToIgnoreCase("-l") == 0)
            {
                i++;
                fileListName = commandLineArgs[i];
            }
            else
            {
                // Unknown arguments only print a message; parsing continues.
                System.out.println("Error: Incorrect arguments");
            }
        }

        // Step 2: Check if we have been relayed an XML filename
        if(databaseName != null)
            createInstance();

    }

    /**
     * Constructor which allows XML filename to be passed.
     *
     * @param xmlFilenameAndPath Filename with path of the XML database
     */
    public fileData(String xmlFilenameAndPath)
    {
        // Step 1: Check if we have been relayed an XML filename
        databaseName = xmlFilenameAndPath;

        // Step 2: Create instance of the file data available
        if(databaseName != null)
            createInstance();

    }

    /**
     * Function essentially builds the document if and only if a filename has actually been provided. 
     * 
     */
    void createInstance()
    {
        // Check if an argument for the database has been provided.
        // Must run only with a non-null databaseName; both constructors check this first.
        File databaseFile = new File(databaseName);
        try
        {
            
            
            // An existing file is parsed. Otherwise an empty SYNC_LIST root exists in memory only,
            // until writeDatabase or closeDatabase(true) saves it.
            if(databaseFile.exists())
            {
                // The file exists, hence read an existing xml data file
                SAXBuilder parser = new SAXBuilder();
                // Do not resolve external entities
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                doc = parser.build(databaseFile);  
            }
            else
            {

                // Add in the required parameters for the database
                doc= new Document(new Element("SYNC_LIST"));               
                
            }
            // Set only on success. While false, every public method here does nothing or returns 0
            // or null.
            databaseDocumentAvailable = true;
        }
        catch (JDOMException e )
        { 
            System.out.println("Error with XML Document named"+databaseName);
            System.out.println(e.getMessage());
        }
        catch (IOException ex)
        { 
            System.out.println("Input or Output error:"+databaseName +": "+ex);
        }

    }

    /**
     * Initialises the listOfFilesIterator to point to the top of the list
     *  in the DOM tree.
     */
    private void initialiseFileIterator()
    {
        // Runs only before any entry has been taken. It leaves listOfFilesIterator null and the
        // size 0 when the root is not SYNC_LIST, the list is empty, or the first child is not
        // FILE. Callers then retry it on every call.
        if(databaseDocumentAvailable && currentContentLocation == null )
        {
            // iterate through the elements corresponding to every element
            // Get the root of the document
            if(doc.getRootElement().getName().matches("SYNC_LIST"))
            {
            
                // the document is valid, and we are looking for the children of the root, which will be a list of file children
                List listOfFiles = doc.getRootElement().getChildren();
    
                // An empty list has nothing to iterate
                if(listOfFiles.isEmpty())
                    return;

                // Check if this is a correct node by the type of the first element
                Element firstNode = (Element)listOfFiles.get(0);
                // Only the first child is checked. Later children are assumed to be FILE entries
                // with filename, status, modify and errors children.
                if(firstNode.getName().matches("FILE"))
                {
                    // The file is valid, hence it can be iterated
                    listOfFilesIterator = listOfFiles.iterator();
                    
                    // get size 
                    sizeOfListOfFilesToSync = listOfFiles.size();
                    
                }
            }
        }
    }

    /**
     * Close database, and write file data to document if required
     */
    public void closeDatabase(boolean closeAndUpdate)
    {
        if(databaseDocumentAvailable)
        {
            try
            {
                XMLOutputter serializer = new XMLOutputter();

                if(closeAndUpdate)
                {
                    // Rewrites the whole database file from the in-memory document.
                    FileOutputStream outFile = new FileOutputStream(databaseName);
                    serializer.setFormat(Format.getPrettyFormat().setEncoding("ISO-8859-1"));
                    serializer.output(doc,outFile);                    
                    outFile.close();
                }

            }
            catch(Exception e)  
            {
                System.out.println("Exception Close");
            }
        }
    }

    /**
     * Write database
     */
    public void writeDatabase()
    {
        // Called by updateFileData after every change, so each recorded outcome is on disk before
        // the next file is processed.
        if(databaseDocumentAvailable)
        {
            try
            {
                XMLOutputter serializer = new XMLOutputter();

                FileOutputStream outFile = new FileOutputStream(databaseName);

                serializer.setFormat(Format.getPrettyFormat().setEncoding("ISO-8859-1"));
                serializer.output(doc,outFile);                    
                outFile.close();

            }
            catch(Exception e)  
            {
                System.out.println("Exception Close");
            }
        }
    }


    /**
     *  Add File data to the database. 
     *
     * @param fileNameWithPath Relative Filename to that can be found from the current working directory.
     */
    public void addFileData(String fileNameWithPath)
    {
        // Missing files are skipped without notice, and no duplicate check is made: adding the
        // same path twice gives two FILE entries.
        if(databaseDocumentAvailable)
        {
            try
            {

                // Reference to the file object
                File file = new File(fileNameWithPath);

                // Only existing files are stored
                if (file.exists())
                {
                    // Create XML syntax for this file name
                    Element newFile = new Element("FILE");

                    // Store the filename
                    Element fileName = new Element("filename");
                    // Stored exactly as given, so a relative path is resolved against the working
                    // directory at sync time.
                    fileName.addContent(fileNameWithPath);

                    // Store the current sync status False = unsynced, true = synced
                    Element syncStatus = new Element("status");
                    syncStatus.addContent("false");

                    // Store the last modification time of the file
                    Element fileModifyDateTime = new Element("modify");
                    // The modification time is stored as milliseconds since the epoch in decimal
                    // text. getNextUnSyncedFileDataElement compares it as text with
                    // File.lastModified().
                    fileModifyDateTime.addContent(Long.toString(file.lastModified()));

                    // Store the error flag
                    Element errorsDetected = new Element("errors");
                    errorsDetected.addContent("false");

                    // Add the items below
                    newFile.addContent(fileName);
                    newFile.addContent(syncStatus);
                    newFile.addContent(fileModifyDateTime);
                    newFile.addContent(errorsDetected);

                    // Add the elements into the main location
                    doc.getRootElement().addContent(newFile);

                }
            }
            catch(Exception e)
            {
                System.out.println("Exception Add");
            }
        }
    }


    /**
     * Overides the filelist name specified and reads a file with name newFileListName.
     *
     * @param newFileListName
     */
    public void addFileFromList(String newFileListName)
    {
        // Replaces the stored list name, so a later addFileFromList() reads this file again.
        fileListName = newFileListName;
        addFileFromList();
    }


    /**
     * Read through the list of filenames listed in the fileListName and add the list.
     */
    public void addFileFromList()
    {
        // The list holds one path per line, and each is passed to addFileData unchanged; blank
        // lines name no existing file and are skipped. A missing list file adds nothing, and a
        // null name only prints the message below.
        if(databaseDocumentAvailable)
        {
            try
            {
                // Reference to the file object containing the list of files
                File listOfFileName = new File(fileListName);

                // Verify if the file containing the list of file names exists                
                if (listOfFileName.exists())
                {
                    // Open the file for reading and read through to get the list of files
                    // prepare a buffered reader
                    BufferedReader handle = new BufferedReader(new FileReader(listOfFileName));

                    // get each line from the file.
                    String fileNameWithPath;
                    while ((fileNameWithPath=handle.readLine()) != null)
                    {
                        // now populate the database with this file name.
                        addFileData(fileNameWithPath);
                    }
                    handle.close();
                }
            }
            catch(Exception e)
            {
                System.out.println("Exception addFileFromList");
            }
        }
    }

    /**
     * Remove the file name specified from the list of files for sync.
     * @param fileName Filename to be removed
     */
    public void removeFileData(String fileName)
    {
        if(databaseDocumentAvailable)
        { 
            // Take every FILE entry holding this file name out of the document; closeDatabase(true)
            // writes the change.
            Iterator fileIterator = doc.getRootElement().getChildren("FILE").iterator();
            while (fileIterator.hasNext())
            {
                Element fileEntry = (Element)fileIterator.next();
                if(fileName.equals(fileEntry.getChildText("filename")))
                {
                    fileIterator.remove();
                }
            }
        }
    }

    /**
     * Allows one to get the next filename which an agent needs to sync. Scans 
     * through the current content location to find the next content to sync, 
     * and if nothing is found then returns the null value
     *
     * @return String containing the name of the next valid file, or null as an indicator
     *                of no more files available
     */
    public String getNextUnSyncedFileDataElement()
    {
        // Resumes where the previous call stopped, so each entry is offered at most once per
        // instance; once the end is reached, every later call returns null. currentContentLocation
        // is left on the returned entry for updateFileData.
        if(databaseDocumentAvailable)
        { 
            // Get the next listOfFilesIterator

            // check if this is the first time the iterator is being initialised
            if(listOfFilesIterator == null)
            {
                // Initialise the list of files for loading
                initialiseFileIterator();
            }

            // scan through the list for any filenames which have not been synced
            // if a match is found, then return it
            // if no more files found, then return a null value
            if(listOfFilesIterator != null)
            {
                // currentFileInSync counts every entry visited, including those skipped below, and
                // drives getPercentageComplete.
                while (listOfFilesIterator.hasNext())
                {
                    // Move into the next file
                    currentFileInSync++;

                    // Get the next action
                    currentContentLocation = (Element)listOfFilesIterator.next();

                    // Check the status of the file currently.
                    if(currentContentLocation.getChild("status").getValue().matches("false") )
                    {
                        // The file has not yet been synced, hence consider this file
                        // Check if the file exists, if it dies not exist, then skip it.
                        File fileHandle =new File(currentContentLocation.getChild("filename").getValue());
                        // Entries are skipped when they are synced, when their file is missing,
                        // when their errors value is neither "true" nor "false", or when they
                        // failed and the stored modify text still equals the file's time.
                        if(fileHandle.exists())
                        {
                            // Step 4.1: Check if it has an unsynced error flag
                            if(currentContentLocation.getChild("errors").getValue().matches("false"))
                            {
                                // There is no error reported, so just upload as fresh info
                                
                                // get the filename 
                                String nextFilename = currentContentLocation.getChild("filename").getValue();
                                return nextFilename;
                            }
                            else if(currentContentLocation.getChild("errors").getValue().matches("true"))
                            {
                                // get the filename 
                                String nextFilename = currentContentLocation.getChild("filename").getValue();
                                // open the file, and check if date info has been modified, and then return the value.
                                if(currentContentLocation.getChild("modify").getValue().matches(Long.toString(fileHandle.lastModified())))
                                {
                                    // no change, hence do nothing
                                }
                                else
                                {
                                    // date has been changed, hence try allowing file to try and sync again.
                                    return nextFilename;
                                }
                            }                            
                        }

                    }

                }
            }
        }

        // No more valid files found, return that you have reached the end.
        return null;
    }
    
    /**
     * allows one to update the file data information for a particular file 
     * reference.
     * 
     * @param fileName
     * @param syncStatus
     * @param modifyDateTime
     * @param errorsDetected
     */
    public void updateFileData(String fileName, boolean syncStatus, long modifyDateTime, boolean errorsDetected)
    {
        // Acts only on the entry last returned by getNextUnSyncedFileDataElement; other names are
        // ignored. The check is a substring test, so "song.mp3" matches a stored
        // "/music/a/song.mp3".
        if(databaseDocumentAvailable && currentContentLocation != null)
        { 
            // the goal is to check whether the fileName matches the current content location
            String currentFileName = currentContentLocation.getChild("filename").getValue();

            // check if there is a match, only then update it
            if(currentFileName.contains(fileName))
            {
                // store the new status for this file
                currentContentLocation.getChild("status").setText(Boolean.toString(syncStatus));

                // store the new modification time for this file
                currentContentLocation.getChild("modify").setText(Long.toString(modifyDateTime));
                
                // store the new error status
                currentContentLocation.getChild("errors").setText(Boolean.toString(errorsDetected));

                // write the database to disk
                writeDatabase();

            }
        }
    }

    /**
     * Get files to sync total
     * @return total number of files in the list
     */
    public int getTotalFilesToSync()
    {
        // check if there is a first time initialisation
        if(listOfFilesIterator == null)
        {
            // Must first initiale the total/current number of files
            initialiseFileIterator();
        }

        // Fixed when the iterator is first built; entries added afterwards are not counted.
        return sizeOfListOfFilesToSync;
    }

    /**
     * Get the position of the file currently being synced
     * @return number of files scanned so far
     */
    public int getCurrentFileInSync()
    {
        // check if there is a first time initialisation
        if(listOfFilesIterator == null)
        {
            // Must first initiale the total/current number of files
            initialiseFileIterator();
        }

        return currentFileInSync;
    }

}
