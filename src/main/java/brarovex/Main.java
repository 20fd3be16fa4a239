package brarovex;

import communications.manageHttpConnections;

import filedatabase.configData;
import filedatabase.fileData;

import filesearch.fileList;

import hmi.userInterface;

import java.awt.EventQueue;

public class Main
{
	public static void main(String[] args)
	{
		// Ensure a mode has been requested before any processing is done.
		if (args.length > 0)
		{
			// matches() must cover the whole string, so the mode must equal this text exactly,
			// case included.
			if (args[0].matches("-filelist"))
			{
				// Create file lists to be processed by other parts of the code
				fileList myFileList = new fileList(args);
				myFileList.createFileList();
			}
			else if (args[0].matches("-database"))
			{
				// Process a file list into a database
				fileData myFileData = new fileData(args);
				myFileData.addFileFromList();
				myFileData.closeDatabase (true);
			}
			else if (args[0].matches("-httpConnect"))
			{
				//Open up a file with a list of filenames for upload.
				manageHttpConnections myHttpConnection = new manageHttpConnections(args);

				// All the work is in the call, which repeats until it returns false.
				while (myHttpConnection.uploadNextElementFromXMLFile() == true)
				{
				}
			}
			else if (args[0].matches("-gui"))
			{
				// The frame is built on the Swing event thread. main returns once the task is
				// queued.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						userInterface frame = new userInterface(args);
						frame.setVisible(true);
					}
				});
			}
			else if (args[0].matches("-test"))
			{
				// Prints the value, sets it, then prints again to show the change.
				configData myConfigData = new configData("C:\\mediasync.example\\working\\config.xml");
				System.out.println(myConfigData.getData("server"));
				myConfigData.setData("server", "value");
				System.out.println(myConfigData.getData("server"));
				myConfigData.closeDatabase(true);
			}
			else
			{
				System.out.println("Error: Invalid mode selected");
			}
		}
		else
		{
			System.out.println("Error: No mode selected");
		}
	}
}
