package filesearch;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes each path it is given, one a line, to every output file, or to standard output when no
 * output file was requested.
 */
public class fileListOutput
{
	private ArrayList<String> outputFileList;

	public fileListOutput(ArrayList<String> requiredOutputFileList)
	{
		outputFileList = requiredOutputFileList;

		// Each output file starts empty.
		for (int i=0; i<outputFileList.size(); i++)
		{
			writeToFile(outputFileList.get(i), "", false);
		}
	}

	public void write(String pathFileName)
	{
		if (outputFileList.isEmpty())
		{
			System.out.println(pathFileName);
		}
		for (int i=0; i<outputFileList.size(); i++)
		{
			writeToFile(outputFileList.get(i), pathFileName + System.getProperty("line.separator"), true);
		}
	}

	// The file is closed after every line, so the list on disk is complete as soon as the walk ends.
	private void writeToFile(String outputFileName, String text, boolean append)
	{
		try
		{
			FileWriter outFile = new FileWriter(outputFileName, append);
			outFile.write(text);
			outFile.close();
		}
		catch (IOException e)
		{
			System.out.println("Input or Output error:" + outputFileName + ": " + e);
		}
	}
}
