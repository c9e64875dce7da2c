import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TexturesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sectionAppliesToItsOwnMapOnly() throws Exception
	{
		Textures.setName("MAP01");
		Textures.loadTextureAssociation("src/test/resources/test.ini");
		assertEquals(30, Textures.getTile("f_sky1"));
		assertEquals(1, Textures.format);

		Textures.setName("MAP02");
		Textures.loadTextureAssociation("src/test/resources/test.ini");
		assertEquals(21, Textures.getTile("F_SKY1"));
		assertEquals(0, Textures.getTile("NOSUCH"));
	}

	@Test
	public void unreadableFileOrValueThatIsNoNumberThrows() throws Exception
	{
		File bad = folder.newFile("bad.ini");
		Files.write(bad.toPath(), "STARTAN3=ten\n".getBytes());
		for (String path : new String[] {bad.getPath(), folder.getRoot() + "/missing.ini"})
		{
			try {
				Textures.loadTextureAssociation(path);
				fail(path);
			} catch (Exception e) {
			}
		}
	}
}
