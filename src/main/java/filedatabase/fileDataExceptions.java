package filedatabase;

/**
 * Generates exceptions for fileData class
 */
public class fileDataExceptions extends Exception
{

    /**
     * Generate empty generic exception
     */
    fileDataExceptions()
    {
        // The constructors are package-private, so only filedatabase classes can create this
        // exception.
        super();
    }

    /**
     * Generate exceptions from fileData class
     * @param msg
     */
    fileDataExceptions(String msg)
    {
        super(msg);
    }

}
