/*
 * These tests check that the game loop advances the match counter and both wrestlers, and pin the
 * fixed-point helpers for angles, which use 512 units per turn, and for distances and square roots
 * at arena-sized values.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void theLoopTicksBothWrestlers()
	{
		Phone.ticks(40);
		assertEquals(40, AppTHQWWEX.matchTicks);
		// After 40 ticks, each wrestler's lastUpdateTick reads 37.
		assertEquals(37, Phone.cpu().lastUpdateTick);
		assertEquals(37, Phone.human().lastUpdateTick);
	}

	@Test
	public void anglesWrapAndSnapToTheSides()
	{
		// 10 - 500 = -490, and adding 512 gives 22; reversing the arguments gives -22.
		assertEquals(22, AppTHQWWEX.angleDiff(10, 500));
		assertEquals(-22, AppTHQWWEX.angleDiff(500, 10));
		assertEquals(256, AppTHQWWEX.angleTo(-5, 0));
		assertEquals(384, AppTHQWWEX.angleTo(0, -5));
		assertEquals(64, AppTHQWWEX.angleTo(100, 100));
		// wrapAngle snaps to the nearest multiple of 128: 500 goes to 512, which wraps to 0; 65
		// goes to 128; 300 goes to 256.
		assertEquals(0, AppTHQWWEX.wrapAngle(500));
		assertEquals(128, AppTHQWWEX.wrapAngle(65));
		assertEquals(256, AppTHQWWEX.wrapAngle(300));
	}

	@Test
	public void distancesAndScalesHoldAtTheArenaSize()
	{
		// The corners are 159744 apart on each axis, about 225910 diagonally, which lies between
		// 120000 and 230000.
		assertFalse(AppTHQWWEX.isWithinRange(-79872, -79872, 79872, 79872, 120000));
		assertTrue(AppTHQWWEX.isWithinRange(-79872, -79872, 79872, 79872, 230000));
		assertEquals(-79872, AppTHQWWEX.scaleCosine(256, 79872));
		assertEquals(120000, AppTHQWWEX.scaleSine(128, 120000));
		// 2808² = 7884864 and 2809² = 7890481, so the root rounds down.
		assertEquals(2808, AppTHQWWEX.fixedSqrt(7887672));
	}
}
