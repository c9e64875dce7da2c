/**
 * Times one conversion batch: start() when it begins, result() for the milliseconds since.
 */
public class Timer {
	static long start_time;

	public static void start()
	{
		start_time = System.currentTimeMillis();
	}

	public static long result()
	{
		return System.currentTimeMillis() - start_time;
	}
}
