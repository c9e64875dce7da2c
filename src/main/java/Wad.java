import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Doom-engine WAD file: its lump directory, and the maps found in it.
 */
public class Wad {
	String name;
	String path;
	IOStream stream = new IOStream();
	ArrayList<String> lumps_name = new ArrayList<String>();
	ArrayList<Integer> lumps_offset = new ArrayList<Integer>();
	ArrayList<Integer> lumps_size = new ArrayList<Integer>();
	ArrayList<String> maps_name = new ArrayList<String>();

	/**
	 * Reads the directory; a lump directly followed by a THINGS lump is a map marker.
	 */
	public Wad(String name, String path)
	{
		this.name = name;
		this.path = path;
		int handle = stream.open(path);
		byte[] header = new byte[12];
		stream.read(handle, header, 12);
		int count = stream.read_int(header, 4);
		byte[] directory = new byte[count * 16];
		stream.seek(handle, stream.read_int(header, 8));
		stream.read(handle, directory, directory.length);
		stream.close(handle);

		for (int i = 0; i < count; i++)
		{
			lumps_offset.add(stream.read_int(directory, i * 16));
			lumps_size.add(stream.read_int(directory, i * 16 + 4));
			lumps_name.add(lumpname(directory, i * 16 + 8));
		}
		for (int i = 0; i < count; i++)
			if (isMarker(i))
				maps_name.add(lumps_name.get(i));
	}

	boolean isMarker(int lump)
	{
		return lump + 1 < lumps_name.size() && lumps_name.get(lump + 1).equals("THINGS");
	}

	/**
	 * An 8-byte name, ended by its first NUL byte, in upper case.
	 */
	static String lumpname(byte[] buf, int start)
	{
		int end = start;
		while (end < start + 8 && buf[end] != 0)
			end++;
		return new String(buf, start, end - start).toUpperCase();
	}

	/**
	 * Reads the lumps from the map's marker up to the next marker.
	 */
	public Doommap loadmap(String mapname)
	{
		int marker = 0;
		while (!(lumps_name.get(marker).equals(mapname) && isMarker(marker)))
			marker++;

		HashMap<String, byte[]> lumps = new HashMap<String, byte[]>();
		int handle = stream.open(path);
		for (int i = marker + 1; i < lumps_name.size() && !isMarker(i); i++)
		{
			byte[] data = new byte[lumps_size.get(i)];
			stream.seek(handle, lumps_offset.get(i));
			stream.read(handle, data, data.length);
			lumps.put(lumps_name.get(i), data);
		}
		stream.close(handle);
		return new Doommap(mapname, lumps, stream);
	}
}
