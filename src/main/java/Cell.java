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
		if (source != null)
			onStart();
		this.source = source;
		onUpdate();
	}
	
	public final void finish(boolean immediate)
	{ 
		if (source == null)
			return;
		
		int newState = 0;
		if (source.getType() != 0 && source.isLooping() && state != 3 && state != 0)
			newState = 4;
		
		halt();
		state = newState;
	}
	
	public final void resume()
	{
		if ((state == 4) && (source != null))
		{
			int sourceType = source.getType();
			if (sourceType == 1 && !AppTHQWWEX.isMusicEnabled())
				return;
			start(0, value);
		}
	}
	
	public final void setTarget(int level)
	{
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
		if (getTarget() == null)
			setSource(source);
		
		state = 2;
		this.level = level;
		boolean result = invokeStep(this.level);
		startTime = AppTHQWWEX.currentTime();
		this.duration = duration;
		return result;
	}
	
	private boolean invokeStep(int level)
	{
		try
		{
			return runStep(level);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public final boolean isReady(boolean force)
	{
		if (source != null &&
			(state == 4 || 
			(state != 0 && source.isLooping()) || 
			(getTarget() != null && canRun())))
			return true;
		
		return false;
	}
	
	public final void halt()
	{
		if (state == 0)
			return;
		
		if (state == 4)
		{
			state = 0;
			return;
		}
		
		state = 0;
		
		try
		{
			level = 0;
			onStop();
			onStart();
		}
		catch (Exception e)
		{
		}
	}
	
	public final int getProgress()
	{
		if (state == 0)
			return 0;
		
		if ((state == 3) && (AppTHQWWEX.currentTime() > startTime + (duration >> 1)))
			return 0;
		
		return source.getPosition();
	}
	
	public final CacheSlot getSource() { return source; }
	public final int getValue() { return value; }
	
	protected final void setLevel(int level)
	{
		this.level = level;
		onLevelChanged(AppTHQWWEX.clamp((level * 100) / 100, 1, 100));
	}
	
	protected abstract boolean runStep(int level);
	protected abstract boolean canRun();
	protected abstract void onLevelChanged(int level);
	protected abstract void onStart();
	protected abstract void onStop();
	protected abstract void onUpdate();
	protected abstract Object getTarget();
}
