import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class WadTest {
	/**
	 * Test.WAD: a lump DEMO1, then E1M1 and MAP01 in Doom's layout and MAP02 in Hexen's, each with
	 * a monster and then the player 1 start.
	 */
	@Test
	public void listsMapsAndLoadsEachLayout()
	{
		Wad wad = new Wad("Test.WAD", "src/test/resources/Test.WAD");
		assertEquals(Arrays.asList("E1M1", "MAP01", "MAP02"), wad.maps_name);

		int[][] expected = {{0, 120, 150, 270}, {1, 128, 128, 90}, {5, 160, 100, 180}};
		for (int i = 0; i < 3; i++)
		{
			Doommap map = wad.loadmap(wad.maps_name.get(i));
			assertEquals(wad.maps_name.get(i), map.name);
			assertEquals(expected[i][0], map.format);
			assertEquals(1, map.thing_type[1]);
			assertEquals(expected[i][1], map.thing_x[1]);
			assertEquals(expected[i][2], map.thing_y[1]);
			assertEquals(expected[i][3], map.thing_angle[1]);
		}
	}

	/**
	 * Closing one handle leaves the others on their own files.
	 */
	@Test
	public void closeKeepsOtherHandles()
	{
		IOStream stream = new IOStream();
		int first = stream.open("src/test/resources/Test.WAD");
		int second = stream.open("src/test/resources/Test.WAD");
		stream.close(first);
		byte[] id = new byte[4];
		assertEquals(4, stream.read(second, id, 4));
		assertEquals("PWAD", new String(id));
	}
}
