/*
 * Drives Main's window from the test thread while Swing runs on its own thread. main() builds a
 * Main, then picks the wad, the texture file and the output folder through choose(). choose()
 * clicks a Browse button and polls, through dialog(), for the chooser that the click opens.
 * start() clicks Start and returns the message of the dialog that ends the batch. The tests decode
 * the written MAP files at fixed byte offsets, and they check that a bad texture file ends the
 * batch without writing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives Main through its window; needs a display (xvfb-run).
 */
public class MainTest {
	/**
	 * A fresh empty folder for each test, so counting its files counts only that test's output.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Chooses the wad, the texture file and the output folder with the three Browse buttons.
	 */
	Main main(String inipath, int... selected) throws Exception
	{
		Main main = new Main(new String[0]);
		assertFalse(main.StartButton.isEnabled());
		// Button 2 picks the wad; Start stays disabled until the texture file is chosen as well.
		choose(main, 2, new File("src/test/resources/Test.WAD"));
		assertFalse(main.StartButton.isEnabled());
		assertSame(main.map_list, Main.mapScrollPane.getViewport().getView());
		assertEquals(3, main.map_list.getModel().getSize());
		choose(main, 0, new File(inipath));
		assertTrue(main.StartButton.isEnabled());
		choose(main, 1, folder.getRoot());
		// With no indices given, no map is selected.
		main.map_list.setSelectedIndices(selected);
		return main;
	}

	/**
	 * Browse buttons in the order Main adds them: textures, output, wad; path fields: wad,
	 * textures, output.
	 */
	void choose(Main main, int browse, File file) throws Exception
	{
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		ArrayList<JTextField> paths = new ArrayList<JTextField>();
		for (Component component : main.StartButton.getParent().getComponents())
			if (component instanceof JButton && ((JButton) component).getText().equals("Browse"))
				buttons.add((JButton) component);
			else if (component instanceof JTextField)
				paths.add((JTextField) component);
		// The click is queued rather than awaited, so the test thread stays free to find and
		// approve the chooser while the click's handler runs.
		SwingUtilities.invokeLater(buttons.get(browse)::doClick);
		JFileChooser chooser = (JFileChooser) dialog().getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// This empty task runs only after the events queued before it, so the path field has been
		// updated by the time the check below runs.
		SwingUtilities.invokeAndWait(() -> {});
		// Fields follow buttons shifted by one: button 0 (textures) fills field 1, button 1
		// (output) fills field 2, button 2 (wad) fills field 0.
		assertTrue(paths.get((browse + 1) % 3).getText().startsWith(file.getAbsolutePath()));
	}

	/**
	 * Waits for a dialog to show.
	 */
	JDialog dialog() throws Exception
	{
		// 400 polls of 50 ms each, about 20 seconds, before the test fails.
		for (int i = 0; i < 400; i++)
		{
			Thread.sleep(50);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					return (JDialog) window;
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Clicks Start, which stays disabled until the batch ends, and returns the message of the
	 * dialog that ends the batch.
	 */
	String start(Main main) throws Exception
	{
		SwingUtilities.invokeAndWait(main.StartButton::doClick);
		assertFalse(main.StartButton.isEnabled());
		JDialog dialog = dialog();
		String message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage().toString();
		dialog.dispose();
		assertFalse(Main.savingframe.isVisible());
		// Start is re-enabled after the dialog is dismissed, so this polls for up to about 5
		// seconds.
		for (int i = 0; i < 100 && !main.StartButton.isEnabled(); i++)
			Thread.sleep(50);
		assertTrue(main.StartButton.isEnabled());
		return message;
	}

	@Test
	public void convertsSelectedMapsIntoOutputFolder() throws Exception
	{
		assertTrue(start(main("src/test/resources/test.ini", 0, 1, 2)).matches("Conversion complete in \\d+ ms"));
		assertEquals(3, folder.getRoot().list().length);

		ByteBuffer map = ByteBuffer.wrap(Files.readAllBytes(new File(folder.getRoot(), "test_map01.map").toPath()));
		map.order(ByteOrder.LITTLE_ENDIAN);
		// Header: version, posx, posy, posz, ang (16), cursectnum (18), sector count (20); a Doom
		// start at x 128 gives 128 * 16 = 2048, and a floor of 32 gives -32 * 256.
		assertEquals(7, map.getInt(0));
		assertEquals(2048, map.getInt(4));
		assertEquals(-2048, map.getInt(8));
		assertEquals(-32 * 256, map.getInt(12));
		// An angle of 90 becomes (-90 * 2048 / 360) & 2047 = -512 & 2047 = 1536.
		assertEquals(1536, map.getShort(16));
		assertEquals(2, map.getShort(18));
		assertEquals(3, map.getShort(20));
		// The first room: sky ceiling from the map's own section of the .ini.
		assertEquals(1, map.getShort(22 + 12));
		// In the 40-byte sector row, offset 12 is ceilingstat, 16 is ceilingpicnum and 24 is
		// floorpicnum.
		assertEquals(30, map.getShort(22 + 16));
		assertEquals(20, map.getShort(22 + 24));

		// The wall count follows the three 40-byte sector rows.
		int walls = 22 + 3 * 40;
		int numwalls = map.getShort(walls);
		assertEquals(16, numwalls);
		int[] sector_of = new int[numwalls];
		int[] reached = new int[numwalls];
		for (int s = 0; s < 3; s++)
		{
			int wallptr = map.getShort(22 + s * 40);
			for (int w = wallptr; w < wallptr + map.getShort(22 + s * 40 + 2); w++)
				sector_of[w] = s;
		}
		int[] picnum = {0, 0, 0, 0};
		for (int w = 0; w < numwalls; w++)
		{
			// Wall rows are 32 bytes after the 2-byte count: point2 at 8, nextwall at 10,
			// nextsector at 12, picnum at 16.
			int at = walls + 2 + w * 32;
			int point2 = map.getShort(at + 8);
			int nextwall = map.getShort(at + 10);
			int nextsector = map.getShort(at + 12);
			assertEquals(sector_of[w], sector_of[point2]);
			// Each wall must be the point2 of exactly one wall, which holds only if every sector's
			// walls form closed loops without branches.
			reached[point2]++;
			if (nextwall >= 0)
			{
				int other = walls + 2 + nextwall * 32;
				assertEquals(w, map.getShort(other + 10));
				assertEquals(nextsector, sector_of[nextwall]);
				// The paired wall starts where this wall ends, so the two walls run in opposite
				// directions.
				assertEquals(map.getInt(walls + 2 + point2 * 32), map.getInt(other));
				assertEquals(map.getInt(walls + 2 + point2 * 32 + 4), map.getInt(other + 4));
			}
			if (sector_of[w] == 0)
				picnum[nextsector + 1] = map.getShort(at + 16);
		}
		for (int w = 0; w < numwalls; w++)
			assertEquals(1, reached[w]);
		// One-sided: middle texture; to the second room: lower (upper is "-"); to the platform: upper.
		assertEquals(10, picnum[0]);
		assertEquals(12, picnum[2]);
		assertEquals(13, picnum[3]);

		map = ByteBuffer.wrap(Files.readAllBytes(new File(folder.getRoot(), "test_map02.map").toPath()));
		map.order(ByteOrder.LITTLE_ENDIAN);
		// An angle of 180 gives -1024 & 2047 = 1024.
		assertEquals(1024, map.getShort(16));
		assertEquals(2, map.getShort(18));
	}

	@Test
	public void batchEndsWithoutWriting() throws Exception
	{
		// With no map selected, the batch still ends with the completion message.
		assertTrue(start(main("src/test/resources/test.ini")).startsWith("Conversion complete"));

		File bad = folder.newFile("bad.ini");
		// The value is not a number.
		Files.write(bad.toPath(), "STARTAN3=ten\n".getBytes());
		assertEquals("Wrong texture format DOOM2!", start(main(bad.getPath(), 1)));
		// The single file is bad.ini itself, so no map was written.
		assertEquals(1, folder.getRoot().list().length);
	}
}
