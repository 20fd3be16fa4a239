package hmi;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser filter that shows folders and the files with one of the given extensions, case
 * ignored.
 */
public class extensionFileFilter extends FileFilter
{
	private FileNameExtensionFilter extensionFilter;

	public extensionFileFilter(String description, String[] extensions)
	{
		extensionFilter = new FileNameExtensionFilter(description, extensions);
	}

	public boolean accept(File file)
	{
		return extensionFilter.accept(file);
	}

	public String getDescription()
	{
		return extensionFilter.getDescription();
	}
}
