/**
 * Abstract sound channel that keeps a state code and the last requested level around a player
 * object that subclasses supply through the protected hooks. State 0 means stopped, 2 means
 * started, and 4 means paused with a restart pending. The hooks run in a fixed order: setSource
 * loads the player, start starts it, and stop stops and then releases it. pause keeps state 4 only
 * for looping sources of nonzero type, so that resume can restart them later with the saved value.
 */
abstract class Cell
{
	private int state;
	private int level;
	private int startTime;
	private int duration;
	private int value;
	protected CacheSlot source;
	
	public final void setSource(CacheSlot source)
	{
		// A non-null source releases the current player before the new one is loaded; with null,
		// only loadPlayer runs.
		if (source != null)
			releasePlayer();
		this.source = source;
		loadPlayer();
	}
	
	public final void pause(boolean immediate)
	{ 
		if (source == null)
			return;
		
		// The state defaults to stopped. State 4 is kept only for a looping source of nonzero type
		// that was neither stopped nor in state 3.
		int newState = 0;
		if (source.getType() != 0 && source.isLooping() && state != 3 && state != 0)
			newState = 4;
		
		// stop resets the state to 0, so the state chosen above has to be written after it.
		stop();
		state = newState;
	}
	
	public final void resume()
	{
		if ((state == 4) && (source != null))
		{
			int sourceType = source.getType();
			// Type 1 sources stay paused while music is disabled, and state 4 is left as it is, so
			// a later resume tries again.
			if (sourceType == 1 && !AppTHQWWEX.isMusicEnabled())
				return;
			start(0, value);
		}
	}
	
	public final void setVolume(int level)
	{
		// For an unchanged level, only the value and the state change and no volume is applied;
		// level 0 counts as stopped.
		if (this.level == level)
		{
			value = level;
			state = (level == 0) ? 0 : 2;
			return;
		}
		
		if (state == 4)
		{
			this.level = level;
			return;
		}
		
		state = 2;
		setLevel(level);
		value = level;
	}
	
	public final boolean start(int duration, int level)
	{
		value = level;
		// A player released by stop is loaded again here before starting.
		if (getPlayer() == null)
			setSource(source);
		
		state = 2;
		this.level = level;
		boolean result = tryStartPlayer(this.level);
		startTime = AppTHQWWEX.currentTime();
		this.duration = duration;
		return result;
	}
	
	private boolean tryStartPlayer(int level)
	{
		try
		{
			return startPlayer(level);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public final boolean isPlaying(boolean force)
	{
		if (source != null &&
			(state == 4 || 
			(state != 0 && source.isLooping()) || 
			(getPlayer() != null && isPlayerStarted())))
			return true;
		
		return false;
	}
	
	public final void stop()
	{
		if (state == 0)
			return;
		
		// A pending restart has no live player, so it is cleared without calling the hooks.
		if (state == 4)
		{
			state = 0;
			return;
		}
		
		state = 0;
		
		// Failures while stopping or releasing are ignored; the state is already 0.
		try
		{
			level = 0;
			stopPlayer();
			releasePlayer();
		}
		catch (Exception e)
		{
		}
	}
	
	public final int getPosition()
	{
		if (state == 0)
			return 0;
		
		// In state 3, the position reads 0 once half the duration has passed. For example, a start
		// at 5000 with duration 1000 gives 0 after 5500.
		if ((state == 3) && (AppTHQWWEX.currentTime() > startTime + (duration >> 1)))
			return 0;
		
		return source.getPosition();
	}
	
	public final CacheSlot getSource() { return source; }
	public final int getValue() { return value; }
	
	protected final void setLevel(int level)
	{
		this.level = level;
		// The level is stored unclamped, but the subclass only sees 1..100, so 0 is applied as 1.
		applyVolume(AppTHQWWEX.clamp(level, 1, 100));
	}
	
	protected abstract boolean startPlayer(int level);
	protected abstract boolean isPlayerStarted();
	protected abstract void applyVolume(int level);
	protected abstract void releasePlayer();
	protected abstract void stopPlayer();
	protected abstract void loadPlayer();
	protected abstract Object getPlayer();
}
