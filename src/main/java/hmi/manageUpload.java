/*
 * Runs an upload loop on its own thread, passing each entry of the repository's outputFiles.xml to
 * manageHttpConnections and mirroring progress into optional Swing widgets. initialiseConnections
 * must be called before run; initialiseGuiHandles is optional, and without it run only uploads.
 * The bar, label and text area are updated directly from the worker thread.
 */
package hmi;

import communications.manageHttpConnections;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class manageUpload implements Runnable
{
	private manageHttpConnections gfHttpConnection;
	private javax.swing.JTextArea outputFromExe = null;
	private javax.swing.JProgressBar guiProgressBar = null;
	private javax.swing.JLabel guiLabelPercentage = null;

	/**
	 * Prints the message prefixed with the current thread's name, e.g. "Thread-0: started".
	 */
	static void threadMessage(String message)
	{
		String threadName =
				Thread.currentThread().getName();
		System.out.format("%s: %s%n",
				threadName,
				message);
	}

	/**
	 * The bar and label are treated as a pair: run checks only the bar before also writing the
	 * label.
	 */
	void initialiseGuiHandles(JTextArea requiredOut, JProgressBar jUploadProgressBar, JLabel jLabelPercentage)
	{
		outputFromExe = requiredOut;
		guiProgressBar = jUploadProgressBar;
		guiLabelPercentage = jLabelPercentage;
	}

	void initialiseConnections(String irepositoryDirectory,
			String iheadOfURL,
			String igfUserName,
			String igfPassword,
			boolean igfUploadStructured,
			boolean iverboseOutputMode)
	{
		// irepositoryDirectory names a folder, e.g. "C:\work" gives "C:\work//outputFiles.xml". This
		// must be called before run.
		gfHttpConnection = new manageHttpConnections(irepositoryDirectory + "//outputFiles.xml",
				iheadOfURL,
				igfUserName,
				igfPassword,
				igfUploadStructured,
				iverboseOutputMode);
	}

	public void run()
	{
		Float percentageComplete = 0.0f;
		// Shows 0.0% before the first upload.
		if (guiProgressBar != null)
		{
			guiProgressBar.setValue(percentageComplete.intValue());
			guiLabelPercentage.setText(percentageComplete.toString()+"%");
		}
		
		if (outputFromExe != null)
		{
			outputFromExe.insert("\n\n============================ Synchronisation STARTED ===========================\n", 0);
			gfHttpConnection.addGuiOut(outputFromExe, guiProgressBar);
		}

		try
		{
			{
				// Each call handles one element; the loop runs until a call returns false, and
				// that normal end prints no banner.
				while (gfHttpConnection.uploadNextElementFromXMLFile() == true)
				{
					if (guiProgressBar != null)
					{
						// The returned value is scaled by 100, so 0.25 becomes 25.0, the bar gets
						// 25 and the label reads "25.0%".
						percentageComplete = gfHttpConnection.getPercentageComplete() * 100;
						guiProgressBar.setValue(percentageComplete.intValue());
						guiLabelPercentage.setText(percentageComplete.toString()+"%");
					}

					
					if (outputFromExe != null)
					{
						// Text is inserted at position 0, so the log reads newest first.
						outputFromExe.insert("\n", 0);
					}
					
					// Pauses one second between uploads; an interrupt during this sleep ends the
					// loop through the catch below.
					Thread.sleep(1000);
				}
			}
		}
		catch(InterruptedException e)
		{
			if (outputFromExe != null)
			{
				outputFromExe.insert("\n============================ Synchronisation STOPPED ===========================\n\n\n", 0);
			}
		}

	}
}
