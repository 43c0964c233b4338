package binary.fsi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import netscape.application.Picture;

/**
 * Files on disk in one folder, each named by its key. Pictures are kept under their track id.
 */
public class Cache
{
	private final File folder;

	public Cache(File folder)
	{
		this.folder = folder;
	}

	/** Stores the bytes under the key and returns the file that holds them. */
	public File newCacheItem(String key, byte[] data) throws IOException
	{
		File file = new File(folder, key);
		Files.write(file.toPath(), data);
		return file;
	}

	public boolean isCached(int id)
	{
		return new File(folder, String.valueOf(id)).isFile();
	}

	/** Loads the cached picture and hands it to the receiver, with no server request. */
	public void loadItem(int id, SaveLock item, int messageID, FSIReceiver receiver) throws IOException
	{
		Picture picture = Picture.pictureFromFile(new File(folder, String.valueOf(id)));
		picture.setTrackID(id);
		picture.setDirty(false);
		receiver.Notify(messageID, "OMP request complete", picture);
	}
}
