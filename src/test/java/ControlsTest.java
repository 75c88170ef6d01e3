/*
 * These JUnit tests drive the game only through Phone's key presses and ticks, then check wrestler
 * state numbers, durability and flags after grapples, runs, rope crossings, reversals, empty
 * action keys and weapons. Phone.start runs before each test and resets to a new match. cpu() is
 * wrestlers[0] and human() is wrestlers[1].
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class ControlsTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void aHeldGrappleWindsUpAndHurtsTheCpuAfterItsDelay()
	{
		Phone.cpuBeside(0);
		// keyFor counts the human's move bits below 0x200, so the result is that move's position
		// among GAME_A..GAME_D.
		final int key = Phone.keyFor(0x200);
		Phone.press(key);
		Phone.ticks(1);
		assertEquals(8, Phone.human().state);
		Phone.ticks(10);
		Phone.release(key);
		Phone.ticks(1);
		// After the held key is released, the human moves from state 8 to 9 and the CPU to 10, but
		// damage has not landed yet; it comes within the next 12 ticks.
		assertEquals(9, Phone.human().state);
		assertEquals(10, Phone.cpu().state);
		assertEquals(1000, Phone.cpu().durability);
		Phone.ticks(12);
		assertTrue(Phone.cpu().durability < 1000);
	}

	@Test
	public void aDirectionTappedTwiceRunsAndTheStopKeyEndsIt()
	{
		// The second tap of the same direction is what starts the run (state 2), and a plain tick
		// does not end it.
		Phone.tap(Canvas.RIGHT);
		Phone.tap(Canvas.RIGHT);
		Phone.ticks(1);
		assertEquals(2, Phone.human().state);
		Phone.ticks(3);
		assertEquals(2, Phone.human().state);
		// KEY_NUM0 is a raw key code, so it goes to handleKey directly and not through
		// Phone.press, which maps a game action to a key code.
		AppTHQWWEX.handleKey(Canvas.KEY_NUM0);
		Phone.ticks(1);
		assertEquals(0, Phone.human().state);
	}

	@Test
	public void walkingIntoTheRopesCrossesThemOutAndBackIn()
	{
		// Effect 64 and a far stunUntil keep the CPU idle, so only the human's walking moves the
		// scene.
		Phone.cpu().setEffect(64, true);
		Phone.cpu().stunUntil = 100000;
		Phone.press(Canvas.DOWN);
		Phone.ticks(40);
		Phone.release(Canvas.DOWN);
		assertFalse(Phone.human().hasStateFlag(1));
		Phone.press(Canvas.UP);
		Phone.ticks(40);
		Phone.release(Canvas.UP);
		assertTrue(Phone.human().hasStateFlag(1));
	}

	private int cpuWindsUp()
	{
		Phone.ticks(1);
		// Puts the CPU 12288 units beside the human, the same gap that Phone.cpuBeside uses, then
		// waits up to 30 ticks for the CPU to reach state 8.
		Phone.cpu().posX = Phone.human().posX + 12288;
		Phone.cpu().posY = Phone.human().posY;
		AppTHQWWEX.setPlan(1);
		for (int i = 0; i < 30 && Phone.cpu().state != 8; i++)
			Phone.ticks(1);
		assertEquals(8, Phone.cpu().state);
		Phone.ticks(1);
		// After one more tick the CPU's reversalKeys hold the expected answer as a bitmask, with
		// bit n standing for GAME_A + n.
		return Phone.cpu().reversalKeys;
	}

	@Test
	public void theReversalKeysInOrderReverseTheCpusMove()
	{
		final int seed = cpuWindsUp();
		// Taps each key whose bit is set, lowest bit first; for example seed 0b0101 taps GAME_A
		// and then GAME_C.
		for (int bit = 0; bit < 4; bit++)
			if ((seed & (1 << bit)) != 0)
				Phone.tap(Canvas.GAME_A + bit);
		assertEquals(54, Phone.human().state);
		assertEquals(12, Phone.cpu().state);
	}

	@Test
	public void aWrongReversalKeyDoesNotReverse()
	{
		final int seed = cpuWindsUp();
		int wrong = 0;
		// Picks the lowest clear bit as the wrong key; with seed 0b0101 this is bit 1, so GAME_B.
		while ((seed & (1 << wrong)) != 0)
			wrong++;
		Phone.tap(Canvas.GAME_A + wrong);
		for (int bit = 0; bit < 4; bit++)
			if ((seed & (1 << bit)) != 0)
				Phone.tap(Canvas.GAME_A + bit);
		assertFalse(AppTHQWWEX.counterReady);
		assertTrue(Phone.human().state != 54 && Phone.human().state != 11);
	}

	@Test
	public void keysAnsweredDuringTheClimbReverseTheDive()
	{
		Phone.ticks(1);
		Phone.cpu().setState(40);
		Phone.ticks(1);
		// numberOfTrailingZeros picks the lowest set bit, which is the first expected key.
		Phone.tap(Canvas.GAME_A + Integer.numberOfTrailingZeros(Phone.cpu().reversalKeys));
		assertEquals(40, Phone.cpu().state);
		for (int i = 0; i < 200 && Phone.human().state != 43; i++)
			Phone.ticks(1);
		assertEquals(41, Phone.cpu().state);
		Phone.ticks(40);
		assertTrue(Phone.cpu().durability < 1000);
		assertEquals(1000, Phone.human().durability);
	}

	@Test
	public void anActionKeyWithNoMoveDoesNothing()
	{
		Phone.ticks(1);
		// The human starts with exactly one move bit, so the third action key, GAME_C, maps to no
		// move.
		assertEquals(1, AppTHQWWEX.bitCount(Phone.human().actionFlags));
		Phone.tap(Canvas.GAME_C);
		Phone.ticks(2);
		assertEquals(0, Phone.human().state);
		assertEquals(0, Phone.human().finisher);
	}

	@Test
	public void aWeaponIsPickedUpAndBreaksWhenItsLifeRunsOut()
	{
		Phone.cpu().setEffect(64, true);
		Phone.cpu().stunUntil = 100000;
		AppTHQWWEX.dropWeapon(0, Phone.human().posX, Phone.human().posY, Phone.human().floorHeight, false, 0);
		Phone.ticks(2);
		Phone.tap(Phone.keyFor(0x1000));
		Phone.ticks(40);
		assertTrue(Phone.human().hasEffect(4));
		assertEquals(2, AppTHQWWEX.weaponStates[0]);
		// Lowers the held weapon's life so that the single hit below is expected to break it,
		// putting its state back to 0.
		AppTHQWWEX.weaponLife[0] = 100;
		Phone.cpuBeside(0);
		Phone.tap(Phone.keyFor(0x100));
		Phone.ticks(1);
		assertEquals(0, AppTHQWWEX.weaponStates[0]);
		assertFalse(Phone.human().hasEffect(4));
	}
}
