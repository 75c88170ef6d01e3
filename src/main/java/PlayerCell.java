import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// A sound channel over an MMAPI Player. Each start gets a new Player for its slot:
// a stopped Player is closed (MicroEmulator's close themselves when stopped).
final class PlayerCell extends Cell
{
	private Player player;

	/**
	 * The level is set before anything can fail. Returns false if there is no player or the start
	 * throws.
	 */
	protected final boolean startPlayer(int level)
	{
		setLevel(level);
		try
		{
			// A loop count of -1 repeats without end. MMAPI only allows this on a Player that is
			// not STARTED, so it must come before start.
			if (source.isLooping())
				player.setLoopCount(-1);
			player.start();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	protected final boolean isPlayerStarted()
	{
		return player != null && player.getState() == Player.STARTED;
	}

	protected final void applyVolume(int level)
	{
		final VolumeControl volume = player == null ? null : (VolumeControl)player.getControl("VolumeControl");
		if (volume != null)
			volume.setLevel(level);
	}

	protected final void releasePlayer()
	{
		if (player != null)
			player.close();
		// Cleared even when already null, so the next loadPlayer always sets it anew.
		player = null;
	}

	protected final void stopPlayer()
	{
		try
		{
			// Stop failures are swallowed, so callers never see one.
			if (player != null)
				player.stop();
		}
		catch (Exception e)
		{
		}
	}

	protected final void loadPlayer()
	{
		try
		{
			// With no source, or any failure while opening, there is no player. Later calls then
			// do nothing or return false.
			player = source == null ? null : source.open();
		}
		catch (Throwable e)
		{
			player = null;
		}
	}

	protected final Object getPlayer()
	{
		return player;
	}
}
