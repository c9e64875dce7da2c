/*
 * Checks that a [MAPNAME] section applies only to the map named by setName, which must be called
 * before loading, and that an unreadable file throws.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TexturesTest {
	@Test
	public void sectionAppliesToItsOwnMapOnly() throws Exception
	{
		Textures.setName("MAP01");
		Textures.loadTextureAssociation("src/test/resources/test.ini");
		// Lookup upper-cases the name, so the lower-case query matches.
		assertEquals(30, Textures.getTile("f_sky1"));
		assertEquals(1, Textures.format);

		Textures.setName("MAP02");
		Textures.loadTextureAssociation("src/test/resources/test.ini");
		assertEquals(21, Textures.getTile("F_SKY1"));
		assertEquals(0, Textures.getTile("NOSUCH"));
	}

	@Test(expected = Exception.class)
	public void unreadableFileThrows() throws Exception
	{
		Textures.loadTextureAssociation("src/test/resources/missing.ini");
	}
}
