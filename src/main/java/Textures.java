import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * The textures data file (.ini): lines NAME=tile associate a Doom texture or flat name with a Build
 * tile; format=N gives the format code. Lines after a header [MAPNAME] apply only to that map;
 * lines before any header apply to every map.
 */
public class Textures {
	static int format;
	static String map_name = "";
	static HashMap<String, Integer> tiles = new HashMap<String, Integer>();

	public static void setName(String name)
	{
		map_name = name;
	}

	public static void loadTextureAssociation(String path) throws Exception
	{
		tiles.clear();
		format = 0;
		boolean applies = true;
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1))
		{
			line = line.trim();
			int equals = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]"))
				applies = line.substring(1, line.length() - 1).trim().equalsIgnoreCase(map_name);
			else if (equals > 0)
			{
				String name = line.substring(0, equals).trim().toUpperCase();
				int value = Integer.parseInt(line.substring(equals + 1).trim());
				if (!applies)
					continue;
				if (name.equals("FORMAT"))
					format = value;
				else
					tiles.put(name, value);
			}
		}
	}

	/**
	 * The Build tile for a Doom texture or flat name; 0 for a name the file does not associate.
	 */
	public static int getTile(String name)
	{
		Integer tile = tiles.get(name.toUpperCase());
		return tile == null ? 0 : tile;
	}
}
