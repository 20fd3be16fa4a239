/*
 * Walks directory trees and writes the absolute path of each file or directory whose path ends
 * with a requested extension to an output list. One constructor takes ready-made lists and the
 * other parses -D, -F, -L and -H options from the command line. Either way, the filter and output
 * are built first; createFileList then recurses from each requested directory in the order given.
 */
package filesearch;

import java.io.File;
import java.util.ArrayList;

public class fileList
{
	public String COMMAND_LINE_OPTION = "-filelist";
	private fileListFilter listFilter;
	private fileListOutput listOutput;

	ArrayList<String> requestedDirectoryList = new ArrayList<String>();

	// constructor for GUI using
	public fileList(ArrayList<String> filterList, ArrayList<String> searchDirectory, ArrayList<String> outputFile)
	{
		// If any list is null, the filter and output stay null and the directory list stays empty,
		// so createFileList visits nothing.
		if ((filterList != null) && (outputFile != null) && (searchDirectory !=null))
		{
			listFilter = new fileListFilter(filterList, fileListFilter.tSearchType.EXTENSION_ONLY);
			listOutput = new fileListOutput(outputFile);
			// Keeps the caller's list object, so later changes to it show up here.
			requestedDirectoryList = searchDirectory;
		}
	}

	// constructor for using command line
	public fileList(String[] args)
	{
		ArrayList<String> requestedFilterList = new ArrayList<String>();
		ArrayList<String> requestedOutputFileList = new ArrayList<String>();

		if (args.length > 0)
		{
			// args[0] holds the mode, so option parsing starts at index 1
			for(int i=1; i<args.length; i++)
			{
				// Options ignore case, so -f equals -F. Each option consumes the next argument
				// even when that argument is dropped for starting with "-"; for "-F -D x", "-D" is
				// skipped as a value and "x" is then reported as an incorrect option.
				if (args[i].equalsIgnoreCase("-F"))
				{
					i++;
					if ((i<args.length) && (args[i].startsWith("-")==false))
						requestedFilterList.add(args[i]);
				}
				else if (args[i].equalsIgnoreCase("-D"))
				{
					i++;
					if ((i<args.length) && (args[i].startsWith("-")==false))
						requestedDirectoryList.add(args[i]);
				}
				else if (args[i].equalsIgnoreCase("-L"))
				{
					i++;
					if ((i<args.length) && (args[i].startsWith("-")==false))
						requestedOutputFileList.add(args[i]);
				}
				else if (args[i].equalsIgnoreCase("-H"))
				{
					System.out.println("filesearch Help\n" +
							"\t-d/D <\"search directory\">- Search directories\n" +
							"\t-l/L <filename> - Output results to <filename>\n" +
							"\t-f/F <extension> - Only display files with <extension>\n" +
							"\t-h/H - Filesearch Help");
				}
				else
				{
					System.out.println(args[i] + " is an incorrect option\n Please use brarovex -h for usage information\n");
				}
			}

			// Now create the lists for filtering and outputting the data.
			listFilter=new fileListFilter(requestedFilterList, fileListFilter.tSearchType.EXTENSION_ONLY);
			// These are built even from empty lists; an empty filter matches nothing, so nothing
			// gets written.
			listOutput=new fileListOutput(requestedOutputFileList);
		}
	}

	// This is for getting a single file list which includes directories
	private void visitAllDirsAndFiles(File dir)
	{
		// The filter runs before the directory test, so a directory whose path ends with a
		// requested extension is written too.
		if (listFilter.isFileOnFilterList(dir.getAbsoluteFile().toString()))
		{
			listOutput.write(dir.getAbsoluteFile().toString());
		}
		try
		{
			if (dir.isDirectory())
			{
				String[] children = dir.list();
				// dir.list() returns null when a directory cannot be read; the resulting
				// NullPointerException is caught below and only that subtree is skipped.
				for (int i=0; i<children.length; i++)
				{
					visitAllDirsAndFiles(new File(dir, children[i]));
				}
			}
		}
		catch(NullPointerException e)
		{
			System.out.println("Exception caught" + e.getMessage());
		}

	}

	// This is for getting a separate directory list
	public void visitAllDirs(File dir)
	{
		// Non-directories are ignored entirely, so only directory paths can be written here.
		if (dir.isDirectory())
		{
			if (listFilter.isFileOnFilterList(dir.getAbsoluteFile().toString()))
			{
				listOutput.write(dir.getAbsoluteFile().toString());
			}
			try
			{

				if (dir.isDirectory())
				{
					String[] children = dir.list();
					for (int i=0; i<children.length; i++)
					{
						visitAllDirs(new File(dir, children[i]));
					}
				}
			}
			catch(NullPointerException e)
			{
				System.out.println("Exception caught" + e.getMessage());
			}
		}

	}

	public void createFileList()
	{
		// Parsing should now be complete
		// Process requested files.
		for(int i=0;i<requestedDirectoryList.size();i++)
		{
			File fileHandle = new File(requestedDirectoryList.get(i));
			// now recursively scan until all sub-dirs & their files have been scanned.
			visitAllDirsAndFiles(fileHandle);
		}

	}

}
