/*
 * Keeps a sound resource path and its type, and opens it as a realized, prefetched WAV Player;
 * type 1 marks the sound as looping.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class CacheSlot
{
	private final String resource;
	private final int type;
	private Player player;

	CacheSlot(String resource, int type)
	{
		this.resource = resource;
		this.type = type;
	}

	final int getType()
	{
		return type;
	}

	final boolean isLooping()
	{
		return type == 1;
	}

	final int getPosition()
	{
		// MMAPI media time is in microseconds, so dividing by 1000 gives milliseconds; this is 0
		// until open has run.
		return player == null ? 0 : (int)(player.getMediaTime() / 1000L);
	}

	final Player open() throws Exception
	{
		player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/x-wav");
		player.realize();
		player.prefetch();
		return player;
	}
}
