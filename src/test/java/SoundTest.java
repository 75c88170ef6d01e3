/*
 * These tests check which sound slot a finisher hands to the effects channel, and that Cell.resume
 * restarts a paused music channel only when musicOn is set, using a Cell whose player hooks only
 * count starts.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SoundTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void theHumansFinisherHandsItsCueToTheEffectsChannel()
	{
		// A full finisher meter lets move 0x800000 be chosen, which puts the human in state 89.
		Phone.human().finisher = 1000;
		Phone.cpuBeside(0);
		Phone.tap(Phone.keyFor(0x800000));
		assertEquals(89, Phone.human().state);
		assertSame(AppTHQWWEX.cueSlots[2], AppTHQWWEX.effects.getSource());
	}

	/**
	 * Its hooks do nothing except count startPlayer calls; it always reports started and returns
	 * itself as the player, so Cell sees a loaded player.
	 */
	static final class CountingCell extends Cell
	{
		int starts;

		protected boolean startPlayer(int level)
		{
			starts++;
			return true;
		}

		protected boolean isPlayerStarted()
		{
			return true;
		}

		protected void applyVolume(int level)
		{
		}

		protected void releasePlayer()
		{
		}

		protected void stopPlayer()
		{
		}

		protected void loadPlayer()
		{
		}

		protected Object getPlayer()
		{
			return this;
		}
	}

	@Test
	public void resumeBringsMusicBackOnlyWhileMusicIsEnabled()
	{
		final CountingCell music = new CountingCell();
		// Type 1 makes the slot looping.
		music.setSource(new CacheSlot("/music.wav", 1));
		music.start(0, 60);
		music.pause(true);
		AppTHQWWEX.musicOn = false;
		music.resume();
		// With musicOn false, resume leaves the count at the first start; turning music on lets
		// the next resume start it again.
		assertEquals(1, music.starts);
		AppTHQWWEX.musicOn = true;
		music.resume();
		assertEquals(2, music.starts);
	}
}
