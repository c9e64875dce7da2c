/*
 * Decodes one map's VERTEXES, SECTORS, SIDEDEFS, LINEDEFS and THINGS lumps into parallel int and
 * String arrays. Each lump is cut into fixed-size records, and each field is read from a fixed
 * offset with stream.read_short or Wad.lumpname. Whether a BEHAVIOR lump is present picks the
 * format code and also the record layout of linedefs and things. Dukemap reads these arrays by
 * index.
 */
import java.util.HashMap;

/**
 * One map of a wad, decoded from its lumps: what the conversion reads of it.
 * Format: 0 DOOM (ExMy), 1 DOOM2 (MAPxx), 5 HEXEN (has a BEHAVIOR lump).
 */
public class Doommap {
	String name;
	int format;

	/**
	 * Within each group, index i of every array describes the same vertex, linedef, sidedef,
	 * sector or thing; line_right and line_left hold sidedef numbers, which Dukemap treats as
	 * absent when negative, and side_sector holds sector numbers.
	 */
	int[] vertex_x, vertex_y;
	int[] line_v1, line_v2, line_right, line_left;
	String[] side_upper, side_lower, side_middle;
	int[] side_sector;
	int[] sector_floor, sector_ceiling, sector_light;
	String[] sector_floorflat, sector_ceilingflat;
	int[] thing_x, thing_y, thing_angle, thing_type;

	public Doommap(String name, HashMap<String, byte[]> lumps, IOStream stream)
	{
		this.name = name;
		boolean hexen = lumps.containsKey("BEHAVIOR");
		// BEHAVIOR is tested first, so a Hexen map named MAP02 gets 5 rather than 1; E1M1 fails
		// the MAPxx pattern and gets 0.
		format = hexen ? 5 : name.matches("MAP\\d\\d") ? 1 : 0;

		byte[] data = lumps.get("VERTEXES");
		// Integer division drops a trailing partial record; a map without this lump makes data
		// null, and the constructor throws NullPointerException.
		int count = data.length / 4;
		vertex_x = new int[count];
		vertex_y = new int[count];
		for (int i = 0; i < count; i++)
		{
			vertex_x[i] = stream.read_short(data, i * 4);
			vertex_y[i] = stream.read_short(data, i * 4 + 2);
		}

		data = lumps.get("SECTORS");
		count = data.length / 26;
		sector_floor = new int[count];
		sector_ceiling = new int[count];
		sector_floorflat = new String[count];
		sector_ceilingflat = new String[count];
		sector_light = new int[count];
		for (int i = 0; i < count; i++)
		{
			sector_floor[i] = stream.read_short(data, i * 26);
			sector_ceiling[i] = stream.read_short(data, i * 26 + 2);
			// Flat names are 8-byte fields at offsets 4 and 12, cut at their first NUL.
			sector_floorflat[i] = Wad.lumpname(data, i * 26 + 4);
			sector_ceilingflat[i] = Wad.lumpname(data, i * 26 + 12);
			sector_light[i] = stream.read_short(data, i * 26 + 20);
		}

		data = lumps.get("SIDEDEFS");
		count = data.length / 30;
		side_upper = new String[count];
		side_lower = new String[count];
		side_middle = new String[count];
		side_sector = new int[count];
		for (int i = 0; i < count; i++)
		{
			side_upper[i] = Wad.lumpname(data, i * 30 + 4);
			side_lower[i] = Wad.lumpname(data, i * 30 + 12);
			side_middle[i] = Wad.lumpname(data, i * 30 + 20);
			side_sector[i] = stream.read_short(data, i * 30 + 28);
		}

		// Hexen linedefs are 16 bytes, sides at 12 and 14; Doom's are 14, sides at 10 and 12.
		int size = hexen ? 16 : 14;
		data = lumps.get("LINEDEFS");
		count = data.length / size;
		line_v1 = new int[count];
		line_v2 = new int[count];
		line_right = new int[count];
		line_left = new int[count];
		for (int i = 0; i < count; i++)
		{
			line_v1[i] = stream.read_short(data, i * size);
			line_v2[i] = stream.read_short(data, i * size + 2);
			// size - 4 and size - 2 give 12 and 14 for a 16-byte record and 10 and 12 for a
			// 14-byte one, so one expression serves both layouts.
			line_right[i] = stream.read_short(data, i * size + size - 4);
			line_left[i] = stream.read_short(data, i * size + size - 2);
		}

		// Hexen things are 20 bytes: tid, x, y, z, angle, type; Doom's are 10: x, y, angle, type.
		size = hexen ? 20 : 10;
		int xpos = hexen ? 2 : 0;
		int anglepos = hexen ? 8 : 4;
		data = lumps.get("THINGS");
		count = data.length / size;
		thing_x = new int[count];
		thing_y = new int[count];
		thing_angle = new int[count];
		thing_type = new int[count];
		for (int i = 0; i < count; i++)
		{
			// For Hexen thing 1 the reads fall at 20 + 2 = 22 (x), 24 (y), 20 + 8 = 28 (angle) and
			// 30 (type).
			thing_x[i] = stream.read_short(data, i * size + xpos);
			thing_y[i] = stream.read_short(data, i * size + xpos + 2);
			thing_angle[i] = stream.read_short(data, i * size + anglepos);
			thing_type[i] = stream.read_short(data, i * size + anglepos + 2);
		}
	}
}
