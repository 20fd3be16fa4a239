package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a piece of the program and gives back what it printed to standard output.
 */
public class console
{
	public interface action
	{
		void run() throws Exception;
	}

	public static String capture(action what) throws Exception
	{
		PrintStream original = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			what.run();
		}
		finally
		{
			System.setOut(original);
		}
		return printed.toString();
	}
}
