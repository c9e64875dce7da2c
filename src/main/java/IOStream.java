/*
 * Keeps a list of open file input streams addressed by integer handles, with positioned reads and
 * little-endian decoding of raw bytes. A caller opens a file to get a handle, seeks and reads
 * through it, then closes it. read_int and read_short only decode a buffer that has already been
 * filled and do not touch any stream.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IOStream {
	/**
	 * Slot i holds the stream for handle i+1. Closed slots become null and are never removed, so
	 * every handle keeps its number.
	 */
	List<FileInputStream> opened_files = new ArrayList<>();

	public int open(String filename)
	{
		int result = -1;
		try {
			this.opened_files.add(new FileInputStream(filename));
			// The handle is the list size after the add, so the first file opened gets 1. A failed
			// open leaves -1 and adds nothing.
			result = this.opened_files.size();
		} catch (IOException e) {
		}
		return result;
	}

	public int close(int handle)
	{
		int result = -1;

		FileInputStream file = this.opened_files.get(handle-1);

		try {
			if (file != null) {
				file.close();
				// Nulling the slot makes a second close of the same handle return -1.
				this.opened_files.set(handle-1, null);
				result = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

    public int seek(int handle, long offset)
    {
    	int result = -1;

    	FileInputStream fis = this.opened_files.get(handle-1);

        long current;
        long delta;
        try {
            current = fis.getChannel().position();
            // skip moves relative to the current position, so the absolute offset becomes a
            // distance: offset 100 from position 40 gives 60.
            delta = offset - current;
            fis.skip(delta);
            result = (int) fis.getChannel().position();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load file " + handle);
        }
        return result;
    }

    public int read(int handle, byte[] buf, int len )
    {
    	int result = -1;

    	FileInputStream fis = this.opened_files.get(handle-1);

    	try {
			result = fis.read(buf, 0, len);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load file " + handle);
		}

        return result;
    }

    public int read_int(byte[] buf, int start)
    {
    	byte buffer[] = Arrays.copyOfRange(buf, start, start+4);
    	ByteBuffer bb = ByteBuffer.wrap(buffer);
    	// Bytes are taken least significant first, so 01 00 00 00 decodes to 1.
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	return bb.getInt();
    }

    public short read_short(byte[] buf, int start)
    {
    	byte buffer[] = Arrays.copyOfRange(buf, start, start+2);
    	ByteBuffer bb = ByteBuffer.wrap(buffer);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	return bb.getShort();
    }
}
