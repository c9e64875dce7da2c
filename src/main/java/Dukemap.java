import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JProgressBar;

/**
 * A Build-engine map made from a Doom map, saved as MAP version 7. Build x = Doom x * 16, Build
 * y = -(Doom y * 16) and z = -(height * 256).
 */
public class Dukemap {
	/**
	 * Byte sizes of a sector's and a wall's fields, in the order that a sectors row and a walls row
	 * hold them and MAP version 7 writes them.
	 * Sector: wallptr, wallnum, ceilingz, floorz, ceilingstat, floorstat, ceilingpicnum,
	 * ceilingheinum, ceilingshade, ceilingpal, ceilingxpanning, ceilingypanning, floorpicnum,
	 * floorheinum, floorshade, floorpal, floorxpanning, floorypanning, visibility, filler, lotag,
	 * hitag, extra.
	 * Wall: x, y, point2, nextwall, nextsector, cstat, picnum, overpicnum, shade, pal, xrepeat,
	 * yrepeat, xpanning, ypanning, lotag, hitag, extra.
	 */
	static final int[] SECTOR_FIELDS = {2, 2, 4, 4, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2};
	static final int[] WALL_FIELDS = {4, 4, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2};

	int posx, posy, posz, ang, cursectnum;
	ArrayList<int[]> sectors = new ArrayList<int[]>();
	ArrayList<int[]> walls = new ArrayList<int[]>();

	/**
	 * Each sidedef becomes a wall of its sector: the right side runs v1 to v2, the left side v2 to
	 * v1, so the sector lies on each wall's right once y is flipped. A sector's walls are ordered
	 * into closed loops.
	 */
	public void prepare(Doommap map)
	{
		int lines = map.line_v1.length;
		int[] right_wall = new int[lines];
		int[] left_wall = new int[lines];

		for (int s = 0; s < map.sector_floor.length; s++)
		{
			// A side is its linedef's number times 2, plus 1 for the left side.
			ArrayList<Integer> sides = new ArrayList<Integer>();
			for (int l = 0; l < lines; l++)
			{
				if (map.line_right[l] >= 0 && map.side_sector[map.line_right[l]] == s)
					sides.add(l * 2);
				if (map.line_left[l] >= 0 && map.side_sector[map.line_left[l]] == s)
					sides.add(l * 2 + 1);
			}

			int wallptr = walls.size();
			int shade = (255 - map.sector_light[s]) / 8;
			while (!sides.isEmpty())
			{
				int first = walls.size();
				int side = sides.remove(0);
				int start = vertex(map, side, false);
				while (side >= 0)
				{
					int line = side / 2;
					boolean left = side % 2 == 1;
					int sidedef = left ? map.line_left[line] : map.line_right[line];
					int v1 = vertex(map, side, false);
					int v2 = vertex(map, side, true);
					if (left)
						left_wall[line] = walls.size();
					else
						right_wall[line] = walls.size();

					String texture = map.side_middle[sidedef];
					if (map.line_left[line] >= 0 && map.line_right[line] >= 0)
						texture = map.side_upper[sidedef].equals("-") ? map.side_lower[sidedef] : map.side_upper[sidedef];
					double length = Math.hypot(map.vertex_x[v2] - map.vertex_x[v1], map.vertex_y[v2] - map.vertex_y[v1]);
					int xrepeat = Math.max(1, Math.min(255, (int) (length / 8)));
					walls.add(new int[] {map.vertex_x[v1] * 16, -map.vertex_y[v1] * 16, walls.size() + 1, -1, -1, 0,
						Textures.getTile(texture), 0, shade, 0, xrepeat, 8, 0, 0, 0, 0, -1});

					// The next wall starts where this one ends, until the loop is back at its start.
					side = -1;
					if (!same(map, v2, start))
						for (int next : sides)
							if (same(map, vertex(map, next, false), v2))
								side = next;
					sides.remove((Integer) side);
				}
				walls.get(walls.size() - 1)[2] = first;
			}

			String ceiling = map.sector_ceilingflat[s];
			sectors.add(new int[] {wallptr, walls.size() - wallptr, -map.sector_ceiling[s] * 256, -map.sector_floor[s] * 256,
				ceiling.startsWith("F_SKY") ? 1 : 0, 0, Textures.getTile(ceiling), 0, shade, 0, 0, 0,
				Textures.getTile(map.sector_floorflat[s]), 0, shade, 0, 0, 0, 0, 0, 0, 0, -1});
		}

		// The two walls of a two-sided linedef face each other.
		for (int l = 0; l < lines; l++)
			if (map.line_left[l] >= 0 && map.line_right[l] >= 0)
			{
				int[] right = walls.get(right_wall[l]);
				int[] left = walls.get(left_wall[l]);
				right[3] = left_wall[l];
				right[4] = map.side_sector[map.line_left[l]];
				left[3] = right_wall[l];
				left[4] = map.side_sector[map.line_right[l]];
			}

		for (int t = 0; t < map.thing_type.length; t++)
			if (map.thing_type[t] == 1)
			{
				posx = map.thing_x[t] * 16;
				posy = -map.thing_y[t] * 16;
				ang = (-map.thing_angle[t] * 2048 / 360) & 2047;
				break;
			}
		for (int s = sectors.size() - 1; s >= 0; s--)
			if (inside(s, posx, posy))
				cursectnum = s;
		posz = sectors.get(cursectnum)[3];
	}

	/**
	 * The vertex a side starts at, or ends at when end is true.
	 */
	static int vertex(Doommap map, int side, boolean end)
	{
		return (side % 2 == 1) != end ? map.line_v2[side / 2] : map.line_v1[side / 2];
	}

	static boolean same(Doommap map, int a, int b)
	{
		return map.vertex_x[a] == map.vertex_x[b] && map.vertex_y[a] == map.vertex_y[b];
	}

	/**
	 * Counts the crossings of a ray from the point over all of the sector's loops: odd is inside.
	 */
	boolean inside(int sector, int x, int y)
	{
		boolean inside = false;
		int wallptr = sectors.get(sector)[0];
		for (int w = wallptr; w < wallptr + sectors.get(sector)[1]; w++)
		{
			int[] a = walls.get(w);
			int[] b = walls.get(a[2]);
			if ((a[1] > y) != (b[1] > y) && x < a[0] + (double) (y - a[1]) * (b[0] - a[0]) / (b[1] - a[1]))
				inside = !inside;
		}
		return inside;
	}

	/**
	 * Moves the batch's shared progress bar on by 100 / count as the rows are written.
	 */
	public void save(String filename, JProgressBar progressBar, int count)
	{
		ByteBuffer buffer = ByteBuffer.allocate(26 + sectors.size() * 40 + walls.size() * 32);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(7).putInt(posx).putInt(posy).putInt(posz).putShort((short) ang).putShort((short) cursectnum);

		int start = progressBar.getValue();
		int written = 0;
		int total = sectors.size() + walls.size();
		buffer.putShort((short) sectors.size());
		for (int[] sector : sectors)
		{
			put(buffer, sector, SECTOR_FIELDS);
			progressBar.setValue(start + 100 / count * ++written / total);
		}
		buffer.putShort((short) walls.size());
		for (int[] wall : walls)
		{
			put(buffer, wall, WALL_FIELDS);
			progressBar.setValue(start + 100 / count * ++written / total);
		}
		buffer.putShort((short) 0);

		try (FileOutputStream file = new FileOutputStream(filename)) {
			file.write(buffer.array());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void put(ByteBuffer buffer, int[] row, int[] fields)
	{
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] == 1)
				buffer.put((byte) row[i]);
			else if (fields[i] == 2)
				buffer.putShort((short) row[i]);
			else
				buffer.putInt(row[i]);
		}
	}
}
