package filedatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The purpose of the <code>configData</code> is to offer a way to store configuration data, such as the 
 * information necessary to connect to the server, namely the username and password combination, as well as
 * main media directory and initial filelist which must be synced.
 */
public class configData
{
    /**
     * Pointer to the underlying XML Document, which allows access to each of the elements.
     */
    private Document doc;

    /**
     * Filename from which data needs to be derived.
     */
    private String configDataFileName;

    /**
     * Filename from which initial list of files to be scanned in database creation.
     */
    private String fileListName;

    /**
     * Flag to indicate if document has been used.
     */
    private boolean configDocumentAvailable = false;

    /**
     *  The purpose of this variable is to move through the Valid list of files which need to be synced.
     */
    private Iterator iteratorLocation;

    XMLOutputter printer = new XMLOutputter();

    /**
     * With a null file name no document is built, so getData, setData and saveDatabase have no
     * document to work on.
     */
    public configData(String requiredConfigDataFileName)
    {
        // Step 1: Check if we have been relayed an XML filename
        configDataFileName = requiredConfigDataFileName;

        // Step 2: Create instance of the file data available
        if(configDataFileName != null)
            createInstance();

    }

    /**
     * Function essentially builds the document if and only if a filename has actually been provided. 
     * 
     */
    private void createInstance()
    {
        // Check if an argument for the database has been provided.
        File configDataFile = new File(configDataFileName);
        try
        {
            // An existing file is parsed. Otherwise a template is built in memory only, and it
            // reaches disk only through closeDatabase(true) or saveDatabase.
            if(configDataFile.exists())
            {
                // The file exists, hence read an existing xml data file
                SAXBuilder parser = new SAXBuilder();
                // Do not resolve external entities
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                doc = parser.build(configDataFile);  
            }
            else
            {
                // Flag that it the filename does not exist
                if(configDataFileName == null)
                    throw new fileDataExceptions("XML File does not exist");

                // File does not exist, so create the root element for the document,
                doc= new Document();
                // getData and setData look up children of this root by these exact names, e.g.
                // getData("server"). A missing name makes getChild return null and the call throw.
                Element configDataElement= new Element("CONFIG");

                // Create the elements
                Element usernameElement = new Element("username");
                Element passwordElement = new Element("password");
                Element serverElement = new Element("server");
                Element musicLocationElement = new Element("musicLocation");
                Element repositoryElement = new Element("repository");
                Element uploadElement = new Element("uploadFormatted");

                // Add content 
                usernameElement.addContent("myUserName");
                passwordElement.addContent("passWord");
                serverElement.addContent("http://demo.musicserver.example");
                musicLocationElement.addContent("specify location for music");
                repositoryElement.addContent("specify location for sync file");
                // These are placeholder values for the user to replace; uploadFormatted defaults
                // to "true".
                uploadElement.addContent("true");

                // Add the elements into the main location
                configDataElement.addContent(usernameElement);
                configDataElement.addContent(passwordElement);
                configDataElement.addContent(serverElement);
                configDataElement.addContent(musicLocationElement);
                configDataElement.addContent(repositoryElement);
                configDataElement.addContent(uploadElement);

                // Add to the document
                doc.addContent(configDataElement);               
                
            }
            // Set only when parsing or template building succeeded. After a parse error doc stays
            // null and closeDatabase writes nothing.
            configDocumentAvailable = true;
        }
        catch (JDOMException e )
        { 
            System.out.println("Error with XML Document named"+configDataFileName);
            System.out.println(e.getMessage());
        }
        catch (IOException ex)
        { 
            System.out.println("Input or Output error:"+configDataFileName +": "+ex);
        }
        catch (fileDataExceptions ex)
        { 
            System.out.println("File Data Exception: "+configDataFileName +": "+ex);
        }
    }

    /**
     * Allows retreival of the current Input filename 
     * @return filename of current database currently connected to, or null if there is no connection
     */
    public String getDataFileName()
    {
        return configDataFileName;
    }

    /**
     * Allows the setting of the input file name variable <code>dataFileName</code>.
     * @param newDataFileName Provide the internal variable for the filename containing the list of files. This variable does not connect to the specified file.
     */
    public void setDataFileName(String newDataFileName)
    {
        // Does not reload anything; a later closeDatabase(true) writes the current document under
        // the new name.
        configDataFileName = newDataFileName;
    }

    /**
     * Allows the retrieval of data from within the file
     * @return String containing the text
     */
    public String getData(String requireElement)
    {

        // Get the root of the document
        Element root = doc.getRootElement();

        // Get the element required
        Element child = root.getChild(requireElement);

        // Return its text
        return child.getText();
    }

    /**
     * Allows the updation of data from within the file
     *
     * @param requireElement
     * @param newValue
     */
    public void setData(String requireElement, String newValue)
    {

        // Get the root of the document
        Element root = doc.getRootElement();

        // Get the element required
        Element child = root.getChild(requireElement);

        // Set the value
        child.setText(newValue);
    }

    /**
     * Close database
     */
    public void closeDatabase(boolean closeAndUpdate)
    {
        // With false nothing is written, and in-memory changes are discarded.
        if(configDocumentAvailable)
        {
            try
            {
                XMLOutputter serializer = new XMLOutputter();

                if(closeAndUpdate)
                {
                    // Overwrites the whole file with the current document.
                    FileOutputStream outFile = new FileOutputStream(configDataFileName);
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
     * Save Database as new database with the name specified.
     * NOTE: It is assumed that user knows what he is doing.
     *
     * @param saveFileName
     */
    public void saveDatabase(String saveFileName)
    {
        // The new name is kept, so a later closeDatabase(true) writes to it as well.
        // configDocumentAvailable is not checked here; with no document the write fails and only
        // "Exception Close" is printed.
        configDataFileName = saveFileName;
        try
        {
            XMLOutputter serializer = new XMLOutputter();

            FileOutputStream outFile = new FileOutputStream(saveFileName);
            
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
