import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// A sound channel over an MMAPI Player. Each start gets a new Player for its slot:
// a stopped Player is closed (MicroEmulator's close themselves when stopped).
final class PlayerCell extends Cell
{
	private Player player;

	protected final boolean runStep(int level)
	{
		setLevel(level);
		try
		{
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

	protected final boolean canRun()
	{
		return player != null && player.getState() == Player.STARTED;
	}

	protected final void onLevelChanged(int level)
	{
		final VolumeControl volume = player == null ? null : (VolumeControl)player.getControl("VolumeControl");
		if (volume != null)
			volume.setLevel(level);
	}

	protected final void onStart()
	{
		if (player != null)
			player.close();
		player = null;
	}

	protected final void onStop()
	{
		try
		{
			if (player != null)
				player.stop();
		}
		catch (Exception e)
		{
		}
	}

	protected final void onUpdate()
	{
		try
		{
			player = source == null ? null : source.open();
		}
		catch (Throwable e)
		{
			player = null;
		}
	}

	protected final Object getTarget()
	{
		return player;
	}
}
