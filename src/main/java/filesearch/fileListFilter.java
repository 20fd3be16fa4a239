package filesearch;

import java.util.ArrayList;

/**
 * EXTENSION_ONLY matches on the path's ending, and FULL_NAME matches the text anywhere in the
 * path.
 */
public class fileListFilter
{
	

	public enum tSearchType {EXTENSION_ONLY,	// e.g .pdf or .jpg
							 FULL_NAME};		// e.g. details.txt

	private ArrayList<String> filterList;
	private tSearchType searchType;
	
	public fileListFilter(ArrayList<String> requiredFilterList, tSearchType requiredSearchType)
	{
		// This keeps the caller's list itself, so later changes to it affect matching.
		filterList = requiredFilterList;
		searchType = requiredSearchType;
	}
	
	/**
	 * returns true if a search of the whole path result in a match in the filterlist
	 */
	public boolean isFileOnFilterList(String pathFileName)
	{
		// Matching is case-sensitive and stops at the first hit. An empty filter list matches no
		// path.
		boolean isItFound = false;
		int i;
		switch (searchType)
		{
			case EXTENSION_ONLY:
				i=0;
				while ((i<filterList.size()) && (isItFound == false))
				{
					if(pathFileName.endsWith(filterList.get(i)))
					{
						isItFound = true;
					}
					i++;
				}
				break;
			case FULL_NAME:
				i=0;
				while ((i<filterList.size()) && (isItFound == false))
				{
					if(pathFileName.contains(filterList.get(i)))
						isItFound = true;
					i++;
				}

				break;
			default:
				break;
		}
		

		return isItFound;
	}
	/**
	 * Debug function to see what the file match list is.
	 */
	public void _debugDumpFilterList()
	{
		System.out.println("Filter List Debug -- START");
		for (int i=0;i<filterList.size();i++)
		{
			System.out.println(filterList.get(i));
		}
		System.out.println("Filter List Debug -- END");
	}
}
