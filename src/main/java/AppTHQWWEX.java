/*
 * Runs a two-wrestler match game as a MIDlet. startApp builds the Engine canvas, lays out the text
 * boxes, shows a start box and starts one thread that calls tick about 36 times a second. Each
 * tick first lets a fire press step or close the open text box. It then advances the match through
 * tickMatch, which covers queued action slots, wrestler updates, struggle decay, challenge
 * deadlines, the result message and the reversal prompt, and finally asks the Engine to render.
 * Key callbacks write static key state that applyControls reads each tick for the human-controlled
 * wrestler. CPU plans and a breadth-first path over a 20 by 20 grid steer the other wrestler. All
 * state is static and shared by the game thread, key callbacks and paintFrame. Angles use 512
 * steps per turn and the sine table is scaled by 65536.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppTHQWWEX extends MIDlet implements Runnable
{
	static AppTHQWWEX instance;
	static Engine engine;
	static boolean running;
	static int matchTicks;
	/**
	 * 1000 / 36 rounds down to 27 ms per tick; addActionSlot uses the same 36 ticks per second
	 * when converting milliseconds.
	 */
	static final int frameDelay = 1000 / 36;
	private static final Clock clock = new Clock(null);
	private static boolean paused;

	static Wrestler[] wrestlers;
	static int matchType;
	static int challenge;
	static boolean musicOn = true;
	/**
	 * Stays 1 while the match is open; decideMatch moves it to 2 or 3 once, and isFinished tests
	 * for anything above 1.
	 */
	static int matchState;
	static int reversalMeter;
	/**
	 * Kept in 0..1000: reset to 500 by newMatch and startPin, raised 40 per mashed press, lowered
	 * by struggleRate each tick for each holding wrestler.
	 */
	static int struggle;
	private static int struggleRate;
	static int pinCount;
	static int finalCountText;
	static int tauntCount;
	static int penaltyCount;
	static int promptDelay;
	static int highlightUntil;
	private static boolean humanWon;
	private static boolean resultDue;
	private static int challengeState;
	private static int challengeHits;
	/**
	 * Match tick at which the challenge outcome is settled; 0 means none is scheduled.
	 */
	private static int deadline;
	private static boolean deadlineWon;

	// keys
	private static final int[] keyMasks = new int[1];
	/**
	 * Direction bits 1 up, 2 left, 4 down, 8 right, copied from keyMasks[0] by updateDirection.
	 */
	static int heldDirections;
	static int stopHeld;
	static int heldAngle;
	/**
	 * Holds the bit of any direction tapped twice within 300 time units; cleared only by
	 * flushKeyBits.
	 */
	static int runKeys;
	private static int lastTapBit;
	private static int lastTapTime;
	private static boolean directionPressed;
	private static int pressedKey;
	private static boolean actionHeld;
	static int eventType;
	static int charge;
	static boolean runAttackChosen;
	static boolean counterReady;
	static int keysHit;

	// queued actions and effects
	private static final Vector actionSlots = new Vector();
	/**
	 * Each element is an Object[] of the text and an Integer expiry time from currentTime;
	 * tickMatch drops expired ones.
	 */
	private static final Vector timedTexts = new Vector();
	private static int timedSerial;
	private static int shakeStart;
	private static int shakeEnd;

	// CPU plans and the path grid
	static int cpuPlan;
	private static int planStart;
	private static int replanAt;
	static int cpuEvent;
	static int targetCell;
	static int pathLength;
	/**
	 * Filled by computePath from the target back to the start cell; 400 is the 20 by 20 grid.
	 */
	static final int[] path = new int[400];
	private static final int[] pathFrom = new int[400];
	private static final int[] pathQueue = new int[400];

	// weapons
	static final int weaponCount = 4;
	static final int[] weaponX = new int[weaponCount];
	static final int[] weaponY = new int[weaponCount];
	private static final int[] weaponZ = new int[weaponCount];
	static final int[] weaponStates = new int[weaponCount];
	static final int[] weaponLife = new int[weaponCount];
	static int nearestWeapon;

	// text boxes
	static String appName;
	static StringBuffer textBuffer = new StringBuffer();
	private static final Config2 startBox = new Config2(0);
	private static final Config2 messageBox = new Config2(2);
	static final Config2 reversalPrompt = new Config2(0);
	private static Config2 screenBox;
	private static Config2 openBox;
	private static String transitionText;
	private static boolean promptDue;
	private static boolean firePressed;
	private static String menuLabel;
	private static boolean labelChanged;
	private static boolean repaintFull;
	private static boolean repaintAny;
	private static boolean fullPaint;
	private static Graphics gfx;
	private static int boxWidth;
	private static int originX;
	private static int originY;

	// sound
	static final Cell music = new PlayerCell();
	static final Cell effects = new PlayerCell();
	private static final CacheSlot musicSlot = new CacheSlot("/music.wav", 1);
	/**
	 * Parallel to cueSlots: playCue finds the id here and plays the slot at the same index.
	 */
	private static final int[] cueIds = { 131, 136, 139 };
	static final CacheSlot[] cueSlots = { new CacheSlot("/131.wav", 0), new CacheSlot("/136.wav", 0), new CacheSlot("/139.wav", 0) };

	// resources
	private static Hashtable tables;
	private static Hashtable strings;
	private static final int[] SIN = new int[512];

	static
	{
		// Index i is the angle i of 512 steps, so 128 is a quarter turn and SIN[128] is 65536.
		for (int i = 0; i < 512; i++)
			SIN[i] = (int)(Math.sin(i * Math.PI / 256) * 65536);
	}

	/**
	 * A later call after pauseApp only resumes. On the first call openStartText sets appName, so
	 * newMatch does not start music yet; the match stays frozen until the start box closes.
	 */
	protected final void startApp()
	{
		if (engine != null)
		{
			resumeGame();
			return;
		}
		instance = this;
		matchType = readSetting("Match-Type");
		challenge = readSetting("Challenge");
		// Music stays on unless the property is exactly "off", including when it is absent.
		musicOn = !"off".equals(getAppProperty("Music"));
		clock.resume();
		engine = new Engine();
		layoutBoxes();
		openStartText();
		newMatch();
		Display.getDisplay(this).setCurrent(engine);
		startGame();
	}

	protected final void pauseApp()
	{
		pauseGame();
	}

	protected final void destroyApp(boolean unconditional)
	{
		running = false;
		pauseGame();
	}

	/**
	 * A missing property makes trim throw, and a non-number makes parseInt throw; both give 0.
	 */
	private final int readSetting(String name)
	{
		try
		{
			return Integer.parseInt(getAppProperty(name).trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	static boolean isMusicEnabled()
	{
		return musicOn;
	}

	static void startGame()
	{
		// The guard keeps a second call from starting another game thread.
		if (running)
			return;
		running = true;
		new Thread(instance).start();
	}

	public final void run()
	{
		while (running)
		{
			// A RuntimeException in one tick is printed and the loop carries on with the next
			// tick.
			try
			{
				tick();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			try
			{
				// The sleep is fixed, so ticks come slower when tick itself takes time.
				Thread.sleep(frameDelay);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	static void tick()
	{
		// While paused, no state advances, but a pending repaint is still drawn.
		if (!paused)
		{
			if (firePressed)
			{
				firePressed = false;
				if (openBox != null && openBox != reversalPrompt)
				{
					// Clearing pressedKey stops the same fire press from also being read as a move
					// by applyControls.
					pressedKey = 0;
					if (openBox == messageBox && (!openBox.isAtEnd() || Config2.isScrollable()))
						openBox.step();
					else
						closeBox();
				}
				else if (isFinished())
				{
					pressedKey = 0;
					newMatch();
				}
			}
			// A non-null appName means the start box is up, so the match does not advance.
			if (appName == null && wrestlers != null)
				tickMatch();
			// A screen text queued by failChallenge waits until no other box is open.
			if (openBox == null && transitionText != null)
			{
				open(screenBox, transitionText);
				screenBox.setActive(true);
				transitionText = null;
			}
			if (openBox != null)
				openBox.processInput();
		}
		if (repaintAny && engine != null)
			engine.renderFrame();
	}

	private static void tickMatch()
	{
		matchTicks++;
		// Slots are int[] of due tick, kind, move, wrestler index and power. i-- after removal
		// keeps the loop from skipping the element that slides into place.
		for (int i = 0; i < actionSlots.size(); i++)
		{
			final int[] slot = (int[])actionSlots.elementAt(i);
			if (slot[0] > matchTicks)
				continue;
			actionSlots.removeElementAt(i--);
			// Kind 1 charges the move's cost; any other kind applies the hit.
			if (slot[1] == 1)
				wrestlers[slot[3]].payMoveCost(slot[2]);
			else
				wrestlers[slot[3]].applyImpact(slot[2], slot[4]);
		}
		wrestlers[0].update();
		wrestlers[1].update();
		// If both wrestlers hold, the decay is applied twice in the tick.
		for (int i = 0; i < 2; i++)
			if (isHolding(wrestlers[i]))
				struggle = clamp(struggle - struggleRate, 0, 1000);
		// The outcome stored by scheduleDeadline is applied once the tick is reached, and the
		// result message is queued for the same tick.
		if (deadline != 0 && matchTicks >= deadline)
		{
			deadline = 0;
			challengeState = deadlineWon ? 1 : 2;
			decideMatch(deadlineWon);
			queueResult();
		}
		if (resultDue)
			showResult();
		// The prompt lists the characters of string 308 for each set bit 0..3 of the reversal
		// keys, for example bits 0 and 2 give the first and third characters. It is inserted at %0
		// of string 304.
		if (promptDue && (openBox == null || openBox == reversalPrompt) && wrestlers[1].pendingState == 6)
		{
			textBuffer.setLength(0);
			for (int i = 0; i < 4; i++)
				if ((wrestlers[0].reversalKeys & (1 << i)) != 0)
					textBuffer.append(getString(308).charAt(i)).append(' ');
			final String keys = textBuffer.toString();
			setTextBuffer(getString(304));
			addTextSlot(textBuffer, 0, keys);
			open(reversalPrompt, textBuffer.toString());
			reversalPrompt.setActive(true);
		}
		// promptDue is cleared every tick, so a request only counts if these conditions hold at
		// the check right after it.
		promptDue = false;
		// The prompt closes as soon as wrestlers[1] leaves pending state 6.
		if (reversalPrompt.isActive() && wrestlers[1].pendingState != 6)
			setReversalPrompt(2);
		if (promptDelay > 0)
			promptDelay--;
		final int now = currentTime();
		// Iterating backwards keeps removal from shifting elements that are still unchecked.
		for (int i = timedTexts.size() - 1; i >= 0; i--)
			if (((Integer)((Object[])timedTexts.elementAt(i))[1]).intValue() < now)
				timedTexts.removeElementAt(i);
		requestRepaint(true);
	}

	static void newMatch()
	{
		if (openBox != null && openBox != startBox)
			closeBox();
		transitionText = null;
		// Each wrestler gets the other as opponent before reset runs, so reset can rely on the
		// link.
		wrestlers = new Wrestler[] { new Wrestler(false), new Wrestler(true) };
		wrestlers[0].opponent = wrestlers[1];
		wrestlers[1].opponent = wrestlers[0];
		matchTicks = 0;
		// Places the weapons around the ring: 0 at (61440, 15360), 1 at (-61440, -15360), 2 at
		// (15360, 61440), 3 at (-15360, -61440).
		for (int i = 0; i < weaponCount; i++)
		{
			final int side = (i & 1) == 0 ? 61440 : -61440;
			weaponX[i] = i < 2 ? side : side >> 2;
			weaponY[i] = i < 2 ? side >> 2 : side;
			weaponZ[i] = 0;
			weaponStates[i] = 1;
			weaponLife[i] = 12288;
		}
		actionSlots.removeAllElements();
		timedTexts.removeAllElements();
		matchState = 1;
		reversalMeter = 100;
		struggle = 500;
		cpuPlan = 0;
		replanAt = 0;
		challengeState = 0;
		challengeHits = 0;
		resultDue = false;
		deadline = 0;
		tauntCount = 0;
		penaltyCount = 0;
		eventType = 0;
		shakeEnd = 0;
		wrestlers[0].reset();
		wrestlers[1].reset();
		if (appName == null && isMusicEnabled())
		{
			music.setSource(musicSlot);
			music.start(0, 60);
		}
		requestRepaint(true);
	}

	static boolean isFinished()
	{
		return matchState > 1;
	}

	/**
	 * Only the first decision while the match is open counts; later calls are ignored.
	 */
	static void decideMatch(boolean humanWins)
	{
		if (matchState != 1)
			return;
		humanWon = humanWins;
		matchState = humanWins ? 2 : 3;
	}

	static void queueResult()
	{
		resultDue = true;
	}

	private static void showResult()
	{
		resultDue = false;
		// String 303 is used when the challenge was won, otherwise 301 or 302 by the winner. %0
		// and %1 receive the taunt and penalty counts.
		setTextBuffer(getString(challengeState == 1 ? 303 : humanWon ? 301 : 302));
		addTextSlot(textBuffer, 0, Integer.toString(tauntCount));
		addTextSlot(textBuffer, 1, Integer.toString(penaltyCount));
		open(messageBox, textBuffer.toString());
	}

	static void startPin(boolean isHuman)
	{
		struggle = 500;
		pinCount = 0;
		final Wrestler victim = wrestlers[isHuman ? 0 : 1];
		// For a human victim with durability 800 the rate is 20 per tick. Otherwise durability 800
		// gives (1000 - 800) / 200 + 1 = 2.
		struggleRate = isHuman ? victim.durability / 40 : (1000 - victim.durability) / 200 + 1;
	}

	static void startSubmission(boolean isHuman)
	{
		startPin(isHuman);
	}

	static boolean isEventLocked(int event)
	{
		// The event is not examined; this becomes true once the challenge is settled either way.
		return challengeState != 0;
	}

	static void scoreChallenge(boolean isHuman, int event, int power)
	{
		// Challenge 5 counts only events in 0x80c000. Challenges 11 and 19 count none. All others
		// count any event outside 0x3025.
		final int mask = challenge == 5 ? 0x80c000 : challenge == 11 || challenge == 19 ? 0 : ~0x3025;
		if (!isHuman || (event & mask) == 0 || deadline != 0)
			return;
		// Two counted hits are needed for challenge 5 and 15 for the rest; the outcome then lands
		// 36 ticks later, about one second.
		if (++challengeHits >= (challenge == 5 ? 2 : 15))
			scheduleDeadline(36);
	}

	static void scheduleDeadline(int ticks)
	{
		deadline = matchTicks + ticks;
		// The outcome is fixed now: a win unless wrestlers[0] is holding at this moment.
		deadlineWon = !isHolding(wrestlers[0]);
	}

	static void failChallenge(int id, int mode)
	{
		challengeState = 2;
		decideMatch(false);
		// A fresh box of the given mode is laid out so its size matches the current screen before
		// the text is queued.
		screenBox = new Config2(mode);
		layoutBox(screenBox);
		transitionText = getString(id);
	}

	static void showMessage(int id)
	{
		open(messageBox, getString(id));
	}

	// ----- keys -----

	static void handleKey(int keyCode)
	{
		// The 0 key is the stop key and is handled before mapping to game actions.
		if (keyCode == Canvas.KEY_NUM0)
		{
			stopHeld = 1;
			return;
		}
		final int action = engine.getGameAction(keyCode);
		switch (action)
		{
		case Canvas.UP:
		case Canvas.LEFT:
		case Canvas.DOWN:
		case Canvas.RIGHT:
		{
			final int bit = directionBit(action);
			final int now = currentTime();
			// A second tap of the same direction within 300 time units of the previous tap marks
			// that direction for running.
			if (bit == lastTapBit && now - lastTapTime < 300)
				runKeys |= bit;
			lastTapBit = bit;
			lastTapTime = now;
			keyMasks[0] |= bit;
			directionPressed = true;
			updateDirection();
			break;
		}
		case Canvas.FIRE:
			firePressed = true;
			pressedKey = 1;
			actionHeld = true;
			break;
		case Canvas.GAME_A:
		case Canvas.GAME_B:
		case Canvas.GAME_C:
		case Canvas.GAME_D:
			// GAME_A to GAME_D are consecutive constants, so they become action numbers 2 to 5
			// while FIRE is 1. These are the press values applyControls passes to nthBit.
			pressedKey = action - Canvas.GAME_A + 1;
			actionHeld = true;
			break;
		default:
			break;
		}
	}

	static void handleKeyRelease(int keyCode)
	{
		if (keyCode == Canvas.KEY_NUM0)
		{
			stopHeld = 0;
			return;
		}
		final int action = engine.getGameAction(keyCode);
		// Any other release clears its direction bit; non-direction keys map to 0 and leave the
		// mask unchanged.
		if (action == Canvas.FIRE || (action >= Canvas.GAME_A && action <= Canvas.GAME_D))
			actionHeld = false;
		else
		{
			keyMasks[0] &= ~directionBit(action);
			updateDirection();
		}
	}

	private static int directionBit(int action)
	{
		switch (action)
		{
		case Canvas.UP:
			return 1;
		case Canvas.LEFT:
			return 2;
		case Canvas.DOWN:
			return 4;
		case Canvas.RIGHT:
			return 8;
		default:
			return 0;
		}
	}

	private static void updateDirection()
	{
		final int held = keyMasks[0];
		heldDirections = held;
		// dx is right minus left and dy is down minus up. Right alone gives angle 0, down gives
		// 128, and up with right gives angleTo(1, -1) = -64 & 511 = 448.
		heldAngle = angleTo(((held >> 3) & 1) - ((held >> 1) & 1), ((held >> 2) & 1) - (held & 1));
	}

	static int getKeyMask(int group)
	{
		return keyMasks[group];
	}

	static int directionForKey(int bit)
	{
		// Right 8 gives 0, down 4 gives 128, left 2 gives 256, and up or any other value gives
		// 384.
		return bit == 8 ? 0 : bit == 4 ? 128 : bit == 2 ? 256 : 384;
	}

	/**
	 * Returns now for a fresh press, consuming it, or when a direction is still held and delay has
	 * passed since last; otherwise -1.
	 */
	static int getKeyRepeatTime(int last, int delay)
	{
		final int now = currentTime();
		if (directionPressed || (keyMasks[0] != 0 && now - last >= delay))
		{
			directionPressed = false;
			return now;
		}
		return -1;
	}

	static void flushKeyBits()
	{
		runKeys = 0;
	}

	static void clearPressedKeys()
	{
		keyMasks[0] = 0;
		heldDirections = 0;
		stopHeld = 0;
		actionHeld = false;
	}

	final void onRunStart()
	{
		eventType = 0;
		charge = 0;
		runAttackChosen = false;
	}

	static int reversalCost(int skill)
	{
		// Skill 3 costs 90 of the reversal meter, and skill 10 or more hits the floor of 20.
		return max(20, 120 - 10 * skill);
	}

	/**
	 * Returns the n-th lowest set bit, counting from 1, or 0 when n is 0 or exceeds the bit count.
	 * For bits 1011b and n 2 this gives 2.
	 */
	private static int nthBit(int bits, int n)
	{
		for (int bit; (bit = bits & -bits) != 0; bits &= ~bit)
			if (--n == 0)
				return bit;
		return 0;
	}

	private static int bitIndex(int bit)
	{
		// For a single bit this is its index, for example 8 gives bitCount(7) = 3.
		return bitCount(bit - 1);
	}

	static void applyControls(Wrestler w)
	{
		if (!w.isHuman)
		{
			// The CPU picks a new plan when it has none or its replan tick has come. It tries a
			// reversal with chance reversalMeter / 8000 per tick and pays reversalCost from the
			// meter.
			if (cpuPlan == 0 || matchTicks >= replanAt)
				pickPlan(w);
			if (w.pendingState == 6 && w.canReverse() && randomBelow(8000) < reversalMeter && w.tryReversal())
				reversalMeter = max(0, reversalMeter - reversalCost(w.stats[6]));
			return;
		}
		final int press = pressedKey;
		pressedKey = 0;
		// outward is a quarter-turn angle from the state bits. Heading that way, rounded by
		// wrapAngle, exits the ring; heading the opposite way (^ 256) enters it.
		final int outward = w.stateBits & 0x180;
		if (w.state == 1 && heldDirections != 0 && w.hasStateFlag(0x800)
				&& (w.canExitRing() && wrapAngle(heldAngle) == outward || w.canEnterRing() && wrapAngle(heldAngle) == (outward ^ 256)))
			w.crossRopes();
		// To reverse, the player presses the action numbers of the opponent's reversal bits in
		// order, lowest first. Bits 0101b need 1 then 3. A wrong press sets keysHit to -1 and
		// ignores further presses.
		if (w.pendingState == 6)
		{
			final int keys = w.opponent.reversalKeys;
			if (counterReady && w.canReverse())
				w.tryReversal();
			if (press == 0 || keysHit < 0 || counterReady)
				return;
			if (bitIndex(nthBit(keys, keysHit + 1)) + 1 != press)
			{
				keysHit = -1;
				return;
			}
			if (++keysHit == bitCount(keys))
			{
				counterReady = true;
				if (w.canReverse())
					w.tryReversal();
			}
			return;
		}
		if (w.pendingState == 4 || w.pendingState == 5)
		{
			if (press != 0)
				struggle += 40;
			return;
		}
		// In state 8, charge grows 24 per tick while the button is held, up to 512, which takes
		// about 22 ticks. Release applies the event with charge << 3, at most 4096.
		if (w.state == 8 && eventType != 0)
		{
			if (actionHeld)
			{
				charge = min(512, charge + 24);
				return;
			}
			final int event = eventType;
			eventType = 0;
			w.applyEvent(event, charge << 3);
			return;
		}
		// Press number k selects the k-th set bit of the available actions; no such bit means
		// nothing happens.
		final int bit = nthBit(w.actionFlags, press);
		if (bit == 0)
			return;
		// While moving in states 2, 3 or 7 the action is stored fully charged as a run attack.
		// Bits in 0xb00 enter the charge state, and the rest apply at once with power 4096.
		if (w.state == 2 || w.state == 3 || w.state == 7)
		{
			eventType = bit;
			charge = 512;
			runAttackChosen = true;
		}
		else if ((bit & 0xb00) != 0)
		{
			eventType = bit;
			charge = 0;
			w.setState(8);
		}
		else
		{
			charge = 512;
			w.applyEvent(bit, 4096);
		}
	}

	static void addActionSlot(int kind, int ms, int move, int who, int power)
	{
		// Milliseconds become ticks: 500 ms is 500 * 36 / 1000 = 18 ticks after now.
		actionSlots.addElement(new int[] { matchTicks + (ms * 36) / 1000, kind, move, who, power });
	}

	static void queueEffect(int delay, int ticks)
	{
		// Sets the screen-shake window that paintFrame checks against matchTicks.
		shakeStart = matchTicks + delay;
		shakeEnd = shakeStart + ticks;
	}

	// ----- CPU plans -----

	private static void pickPlan(Wrestler w)
	{
		final Wrestler human = w.opponent;
		int plan;
		// Conditions are checked in order, so a lower branch applies only when every earlier one
		// failed.
		if (!w.hasEffect(1))
			plan = randomBelow(3) == 0 ? 2 : 1;
		else if (matchState != 1)
			plan = 11;
		else if (w.hasEffect(32) || w.stamina < 600 && randomBelow(2) == 0)
			plan = 8;
		else if (!human.hasEffect(1))
			plan = randomBelow(3) == 0 ? 1 : randomBelow(2) == 0 ? 9 : 10;
		else if (w.finisher >= 1000 || w.hasEffect(4))
			plan = w.hasEffect(4) ? 1 : 5;
		else
		{
			// Plans 1 and 5 appear twice, doubling their chance in this random pick.
			final int[] plans = { 1, 1, 5, 5, 3, 7, 6, 4, 11, 12, 2 };
			plan = plans[randomBelow(plans.length)];
		}
		if (plan == 6)
		{
			// findNearestWeapon leaves the old index when no weapon is in state 1, hence the state
			// check before keeping plan 6.
			findNearestWeapon();
			if (weaponStates[nearestWeapon] != 1)
				plan = 1;
		}
		if (plan == 4)
			walkTo(w.posX < 0 ? -32768 : 32768, w.posY < 0 ? -32768 : 32768, true);
		setPlan(plan);
		// Plans last 108 to 287 ticks, about 3 to 8 seconds, unless setThreshold shortens them.
		replanAt = matchTicks + 108 + randomBelow(180);
	}

	static void setPlan(int plan)
	{
		cpuPlan = plan;
		planStart = matchTicks;
	}

	static void setThreshold(int ticks)
	{
		// Can only bring the replan tick earlier, never push it later.
		replanAt = min(replanAt, matchTicks + ticks);
	}

	static boolean hasTimePassed(int ticks)
	{
		return matchTicks - planStart > ticks;
	}

	static int toWorld(int cells)
	{
		return cells << 11;
	}

	static int toCells(int world)
	{
		return world >> 11;
	}

	/**
	 * The grid has 20 cells of 8192 units covering -81920 to 81919; x 0 gives column 10. Inside
	 * targets clamp to the ring's columns and rows 5..14. An outside point that falls in the ring
	 * moves to column or row 4 or 15 along its larger axis. For example (10000, 2000) goes from
	 * column 11 to column 15.
	 */
	static int cellAt(int x, int y, boolean inside)
	{
		int col = clamp((x + 81920) >> 13, 0, 19);
		int row = clamp((y + 81920) >> 13, 0, 19);
		if (inside)
		{
			col = clamp(col, 5, 14);
			row = clamp(row, 5, 14);
		}
		else if (isInnerCell(row * 20 + col))
		{
			if (abs(x) > abs(y))
				col = x < 0 ? 4 : 15;
			else
				row = y < 0 ? 4 : 15;
		}
		return row * 20 + col;
	}

	static boolean isInnerCell(int cell)
	{
		final int col = cell % 20;
		final int row = cell / 20;
		return col >= 5 && col <= 14 && row >= 5 && row <= 14;
	}

	static void walkTo(int x, int y, boolean inside)
	{
		targetCell = cellAt(x, y, inside);
	}

	static void walkToSameSide(int x, int y)
	{
		walkTo(x, y, wrestlers[0].hasStateFlag(1));
	}

	static void setTarget(int cell)
	{
		targetCell = cell;
	}

	/**
	 * Runs a breadth-first search from wrestlers[0].gridCell and stops once the target is reached.
	 * A step between ring and floor is allowed only toward the goal's side and only through rows
	 * or columns 6..13. If the target is unreachable the path is just the start cell; otherwise
	 * path[0] is the target and the last entry is the start.
	 */
	static void computePath()
	{
		final int start = wrestlers[0].gridCell;
		final boolean goalInside = isInnerCell(targetCell);
		for (int i = 0; i < 400; i++)
			pathFrom[i] = -1;
		pathFrom[start] = start;
		pathQueue[0] = start;
		for (int head = 0, tail = 1; head < tail && pathFrom[targetCell] < 0; head++)
		{
			final int cell = pathQueue[head];
			for (int d = 0; d < 4; d++)
			{
				final int col = cell % 20 + (d == 0 ? 1 : d == 1 ? -1 : 0);
				final int row = cell / 20 + (d == 2 ? 1 : d == 3 ? -1 : 0);
				final int next = row * 20 + col;
				if (col < 0 || col > 19 || row < 0 || row > 19 || pathFrom[next] >= 0)
					continue;
				if (isInnerCell(next) != isInnerCell(cell))
				{
					final int along = d < 2 ? row : col;
					if (isInnerCell(next) != goalInside || along < 6 || along > 13)
						continue;
				}
				pathFrom[next] = cell;
				pathQueue[tail++] = next;
			}
		}
		int cell = pathFrom[targetCell] >= 0 ? targetCell : start;
		pathLength = 0;
		path[pathLength++] = cell;
		while (cell != start)
			path[pathLength++] = cell = pathFrom[cell];
	}

	static long cellCentre(int cell)
	{
		// Column c maps to c * 8192 - 77824, so column 0 is -77824 and column 10 is 4096. x is
		// packed in the high 32 bits and y in the low ones.
		final long x = offRopes((cell % 20) * 8192 - 77824, isInnerCell(cell));
		final long y = offRopes((cell / 20) * 8192 - 77824, isInnerCell(cell));
		return (x << 32) | (y & 0xffffffffL);
	}

	// the centres of the cells beside the ropes move to where a wrestler can stand on that side
	private static int offRopes(int c, boolean inner)
	{
		// Inner edge cells at plus or minus 36864 (columns 5 and 14) move to 34816. Outer cells
		// beside the ring at 45056 (columns 4 and 15) move to 47104.
		final int stand = inner ? 34816 : 47104;
		return abs(c) != (inner ? 36864 : 45056) ? c : c < 0 ? -stand : stand;
	}

	static int highInt(long packed)
	{
		return (int)(packed >> 32);
	}

	static int lowInt(long packed)
	{
		return (int)packed;
	}

	static void findNearestWeapon()
	{
		long best = Long.MAX_VALUE;
		for (int i = 0; i < weaponCount; i++)
		{
			final long dx = weaponX[i] - wrestlers[0].posX;
			final long dy = weaponY[i] - wrestlers[0].posY;
			// Squared distances are computed in long to avoid int overflow, and only weapons in
			// state 1 count.
			if (weaponStates[i] == 1 && dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				nearestWeapon = i;
			}
		}
	}

	static void dropWeapon(int i, int x, int y, int floorHeight, boolean broken, int facing)
	{
		weaponStates[i] = broken ? 0 : 1;
		// The weapon lands 6144 units ahead of the given facing.
		weaponX[i] = x + scaleCosine(facing, 6144);
		weaponY[i] = y + scaleSine(facing, 6144);
		weaponZ[i] = floorHeight;
	}

	// ----- sound -----

	static void playCue(int id)
	{
		// Unknown ids play nothing.
		for (int i = 0; i < cueIds.length; i++)
			if (cueIds[i] == id)
			{
				effects.setSource(cueSlots[i]);
				effects.start(0, 100);
			}
	}

	static void pauseGame()
	{
		paused = true;
		clock.pause();
		music.pause(true);
		effects.pause(true);
	}

	static void resumeGame()
	{
		paused = false;
		clock.resume();
		music.resume();
		effects.resume();
		requestRepaint(true);
	}

	static int currentTime()
	{
		// Elapsed time is in the same units as the timed-text expiries and the 300 double-tap
		// window.
		clock.update();
		return clock.getElapsed();
	}

	// ----- text boxes -----

	static void openStartText()
	{
		appName = instance.getAppProperty("MIDlet-Name");
		if (appName == null)
			appName = getString(307);
		// A leading # makes the first line use the title font, and | forces a line break.
		open(startBox, "#" + appName + "|" + getString(300));
	}

	private static void open(Config2 box, String text)
	{
		// Replacing an open reversal prompt first deactivates it.
		if (openBox == reversalPrompt)
			setReversalPrompt(2);
		openBox = box;
		box.setText(text);
		markChanged();
		requestRepaint(true);
	}

	private static void closeBox()
	{
		// Closing the start box clears appName and starts the first playable match, which also
		// starts the music.
		if (openBox == startBox)
		{
			appName = null;
			newMatch();
		}
		openBox = null;
		Config2.clearText();
		markChanged();
		requestRepaint(true);
	}

	static Config2 shownBox()
	{
		return openBox;
	}

	static void layoutBoxes()
	{
		layoutBox(startBox);
		layoutBox(messageBox);
		layoutBox(reversalPrompt);
		if (screenBox != null)
			layoutBox(screenBox);
		// Setting the current text again makes the open box rewrap it at its new size.
		if (openBox != null)
			openBox.setText(Config2.getText());
	}

	private static void layoutBox(Config2 box)
	{
		// The size is packed with the height in the high 32 bits and width Config.width - 8 in the
		// low bits, matching unpackHeight and unpackWidth.
		box.setup(((long)boxHeight(box) << 32) | (Config.width - 8), 1, 0, 2);
	}

	private static int boxHeight(Config2 box)
	{
		// The message box fits three small-font lines and sits 20 pixels above the bottom. The
		// reversal prompt is one line at y 40, and other boxes fill the screen from y 4.
		if (box == messageBox)
			return 3 * getFontHeight(0) + 4;
		return box == reversalPrompt ? getFontHeight(0) + 4 : Config.height - 24;
	}

	private static int boxTop(Config2 box)
	{
		if (box == messageBox)
			return Config.height - 20 - boxHeight(box);
		return box == reversalPrompt ? 40 : 4;
	}

	static void updateMenuLabel()
	{
		// String 305 shows while more text remains or the box scrolls, and 306 at the end.
		menuLabel = openBox == null || openBox == reversalPrompt ? null
				: getString(Config2.isScrollable() || !openBox.isAtEnd() ? 305 : 306);
	}

	static void markChanged()
	{
		labelChanged = true;
	}

	static void setReversalPrompt(int channel)
	{
		// Channel 1 requests the prompt and resets counterReady; any other value closes it.
		if (channel == 1)
		{
			promptDue = true;
			counterReady = false;
			return;
		}
		reversalPrompt.setActive(false);
		if (openBox == reversalPrompt)
		{
			openBox = null;
			Config2.clearText();
		}
	}

	static void requestRepaint(boolean full)
	{
		// The flags accumulate until paintFrame reads and clears them.
		repaintFull |= full;
		repaintAny = true;
	}

	static boolean isFullPaint()
	{
		return fullPaint;
	}

	static int unpackHeight(long packed)
	{
		return (int)(packed >> 32);
	}

	static int unpackWidth(long packed)
	{
		return (int)packed;
	}

	static void drawPacked(long size, int x, int y)
	{
		boxWidth = unpackWidth(size);
		// The frame is drawn only on full paints. The clip and translation set here must be undone
		// by restoreState.
		if (fullPaint)
		{
			gfx.setColor(0x102040);
			gfx.fillRect(x - 2, y - 2, boxWidth + 4, unpackHeight(size) + 4);
			gfx.setColor(0xffffff);
			gfx.drawRect(x - 2, y - 2, boxWidth + 3, unpackHeight(size) + 3);
		}
		gfx.setClip(x, y, boxWidth, unpackHeight(size));
		gfx.translate(x, y);
		originX = x;
		originY = y;
	}

	static void restoreState()
	{
		gfx.translate(-originX, -originY);
		gfx.setClip(0, 0, Config.width, Config.height);
	}

	private static Font font(int id)
	{
		return Font.getFont(Font.FACE_SYSTEM, id == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, id == 0 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
	}

	static int getFontHeight(int font)
	{
		return font(font).getHeight();
	}

	static int fontAt(int prevFont, String text, int pos, int bodyFont, int titleFont)
	{
		// prevFont is ignored; a line starting with # uses the title font.
		return pos < text.length() && text.charAt(pos) == '#' ? titleFont : bodyFont;
	}

	/**
	 * Returns how many characters from pos form one line: up to and including a |, otherwise up to
	 * just after the last space before the width is exceeded. With no space it ends at the
	 * character that overflowed, so at least one character is always taken.
	 */
	static int measureLine(int font, int width, String text, int pos)
	{
		final Font f = font(font);
		int used = 0;
		int lastSpace = -1;
		int i = pos;
		for (; i < text.length(); i++)
		{
			final char c = text.charAt(i);
			if (c == '|')
				return i + 1 - pos;
			if (c == ' ')
				lastSpace = i;
			used += f.charWidth(c);
			if (used > width && i > pos)
				return (lastSpace >= pos ? lastSpace + 1 : i) - pos;
		}
		return i - pos;
	}

	static int findTagIndex(String text, char tag, int from, int to)
	{
		// Finds a ^ immediately followed by tag, with the tag character before to.
		for (int i = max(0, from); i < to - 1 && i < text.length() - 1; i++)
			if (text.charAt(i) == '^' && text.charAt(i + 1) == tag)
				return i;
		return -1;
	}

	static boolean isRightToLeft(String text)
	{
		return text.indexOf('\u00ad') >= 0;
	}

	static void drawLineRun(Graphics g, int x, int y, String text, int start, short[] lineLengths, int lastChars,
			int firstLine, int count, int bodyFont, int titleFont, int anchor, boolean rtl)
	{
		int pos = start;
		// A negative length ends the run early, and lastChars, when not negative, limits how much
		// of the final line is shown.
		for (int i = 0; i < count && lineLengths[firstLine + i] >= 0; i++)
		{
			final int fontId = fontAt(-1, text, pos, bodyFont, titleFont);
			int end = min(text.length(), pos + (i == count - 1 && lastChars >= 0 ? lastChars : lineLengths[firstLine + i]));
			final int next = pos + lineLengths[firstLine + i];
			if (pos < end && text.charAt(pos) == '#')
				pos++;
			// Trailing | and spaces are trimmed for display, but pos still advances by the full
			// stored length.
			while (end > pos && (text.charAt(end - 1) == '|' || text.charAt(end - 1) == ' '))
				end--;
			final StringBuffer line = new StringBuffer(text.substring(pos, max(pos, end)));
			g.setFont(font(fontId));
			g.setColor(0xffffff);
			// Right-to-left text is reversed and right-aligned at the boxWidth stored by
			// drawPacked.
			if (rtl)
				g.drawString(line.reverse().toString(), x + boxWidth, y, Graphics.TOP | Graphics.RIGHT);
			else
				g.drawString(line.toString(), (anchor & Graphics.HCENTER) != 0 ? x + boxWidth / 2 : x, y, anchor);
			y += getFontHeight(fontId);
			pos = next;
		}
	}

	// ----- strings, data, timed texts -----

	static String getString(int id)
	{
		// Strings are loaded on first use; a missing id gives an empty string.
		if (strings == null)
			strings = readResource("/strings.txt", false);
		final String s = (String)strings.get(new Integer(id));
		return s == null ? "" : s;
	}

	static int readTableValue(int table, int row, int col)
	{
		if (tables == null)
			tables = readResource("/tables.txt", true);
		// Rows are keyed as table * 1000 + row. A missing row or column gives -1.
		final int[] values = (int[])tables.get(new Integer(table * 1000 + row));
		return values == null || col >= values.length ? -1 : values[col];
	}

	/**
	 * Lines are id and text for strings, or table, row and values for tables. Blank lines and
	 * lines starting with # are skipped. Any exception stops reading and returns the entries
	 * parsed so far.
	 */
	private static Hashtable readResource(String name, boolean numbers)
	{
		final Hashtable result = new Hashtable();
		final StringBuffer line = new StringBuffer();
		try
		{
			final InputStream in = AppTHQWWEX.class.getResourceAsStream(name);
			final ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0; )
				data.write(c);
			in.close();
			final String text = new String(data.toByteArray(), "UTF-8");
			for (int i = 0; i <= text.length(); i++)
			{
				// A final virtual newline flushes a last line that has no terminator.
				final char c = i < text.length() ? text.charAt(i) : '\n';
				if (c != '\n')
				{
					line.append(c);
					continue;
				}
				final String entry = line.toString().trim();
				line.setLength(0);
				if (entry.length() == 0 || entry.charAt(0) == '#')
					continue;
				if (!numbers)
				{
					final int space = entry.indexOf(' ');
					result.put(Integer.valueOf(entry.substring(0, space)), entry.substring(space + 1));
					continue;
				}
				final Vector fields = new Vector();
				for (int from = 0, to; from < entry.length(); from = to + 1)
				{
					to = entry.indexOf(' ', from);
					if (to < 0)
						to = entry.length();
					if (to > from)
						fields.addElement(Integer.valueOf(entry.substring(from, to)));
				}
				// The first two fields form the key and the rest become the row's values.
				final int[] values = new int[fields.size() - 2];
				for (int v = 0; v < values.length; v++)
					values[v] = ((Integer)fields.elementAt(v + 2)).intValue();
				result.put(new Integer(((Integer)fields.elementAt(0)).intValue() * 1000 + ((Integer)fields.elementAt(1)).intValue()), values);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	static void setTextBuffer(String s)
	{
		textBuffer = new StringBuffer(s);
	}

	static void addTextSlot(StringBuffer buf, int slot, String value)
	{
		// Only the first %slot marker is replaced; if absent the buffer is unchanged.
		final String marker = "%" + slot;
		final int at = buf.toString().indexOf(marker);
		if (at >= 0)
		{
			buf.delete(at, at + marker.length());
			buf.insert(at, value);
		}
	}

	static int addTimedText(String text, int ms)
	{
		timedTexts.addElement(new Object[] { text, new Integer(currentTime() + ms) });
		// The returned serial only counts calls; removal here is by expiry time.
		return ++timedSerial;
	}

	// ----- maths -----

	static int sin(int a)
	{
		// Masking wraps any int angle, negatives included, into 0..511.
		return SIN[a & 0x1ff];
	}

	static int cos(int a)
	{
		// Cosine is sine shifted a quarter turn of 128 steps.
		return SIN[(a + 128) & 0x1ff];
	}

	static int scaleSine(int a, int r)
	{
		// Scales r by the sine: angle 128 with r 6144 gives 6144.
		return (int)(((long)sin(a) * r) >> 16);
	}

	static int scaleCosine(int a, int r)
	{
		return (int)(((long)cos(a) * r) >> 16);
	}

	static int angleTo(int dx, int dy)
	{
		final long x = abs(dx);
		final long y = abs(dy);
		int lo = 0;
		int hi = 128;
		// Binary search over 0..128 for the smallest first-quadrant angle with sin * x >= cos * y,
		// which is then mirrored by the signs of dx and dy. (0, 0) gives 0.
		while (lo < hi)
		{
			final int mid = (lo + hi) >> 1;
			if (sin(mid) * x < cos(mid) * y)
				lo = mid + 1;
			else
				hi = mid;
		}
		if (dx < 0)
			lo = 256 - lo;
		if (dy < 0)
			lo = -lo;
		return lo & 0x1ff;
	}

	static int angleDiff(int a, int b)
	{
		// Signed difference in -256..255: a 10 and b 500 give 22.
		return ((a - b + 256) & 0x1ff) - 256;
	}

	static int wrapAngle(int a)
	{
		// Rounds to the nearest quarter turn: 190 gives 128 and 200 gives 256.
		return (a + 64) & 0x180;
	}

	static int clamp(int v, int lo, int hi)
	{
		return v < lo ? lo : v > hi ? hi : v;
	}

	static int max(int a, int b)
	{
		return a > b ? a : b;
	}

	static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	static int abs(int a)
	{
		return a < 0 ? -a : a;
	}

	static int fixedSqrt(int n)
	{
		// Plain integer square root, with 0 for non-positive input.
		return n <= 0 ? 0 : (int)Math.sqrt(n);
	}

	static boolean isWithinRange(int x1, int y1, int x2, int y2, int r)
	{
		final long dx = x1 - x2;
		final long dy = y1 - y2;
		// Long arithmetic keeps squares of large coordinates from overflowing.
		return dx * dx + dy * dy < (long)r * r;
	}

	static int randomBelow(int n)
	{
		// The unsigned shift keeps the value non-negative before the modulo; n must be positive.
		return (Clock.nextBits() >>> 1) % n;
	}

	static int bitCount(int n)
	{
		int count = 0;
		for (; n != 0; n &= n - 1)
			count++;
		return count;
	}

	static int withFlag(int bits, int mask, boolean on)
	{
		return on ? bits | mask : bits & ~mask;
	}

	static int fractionOf(int x)
	{
		// Clamps to 0..4096, the range applyControls uses for full power.
		return clamp(x, 0, 4096);
	}

	// ----- drawing -----

	private static int scale;

	private static int sx(int x)
	{
		// World units to pixels with scale in 16.16, centred on the screen.
		return Config.width / 2 + (int)(((long)x * scale) >> 16);
	}

	private static int sy(int y, int z)
	{
		// Height z lifts the point up the screen, and the centre sits 4 pixels lower.
		return Config.height / 2 + 4 + (int)(((long)(y - z) * scale) >> 16);
	}

	static void paintFrame(Graphics g, int w, int h)
	{
		gfx = g;
		if (labelChanged)
		{
			labelChanged = false;
			updateMenuLabel();
		}
		fullPaint = repaintFull;
		repaintFull = false;
		repaintAny = false;
		if (fullPaint && wrestlers != null)
		{
			// Fits the 163840-unit grid into the smaller of width and height minus 56. A 176 by
			// 208 screen gives 152 * 65536 / 163840 = 60, so the ring half-size r is 40960 * 60 >>
			// 16 = 37 pixels.
			scale = (min(w, h - 56) << 16) / 163840;
			// During a shake window the view moves between -2 and +2 pixels on alternate ticks.
			final int shake = matchTicks >= shakeStart && matchTicks < shakeEnd ? ((matchTicks & 1) << 2) - 2 : 0;
			g.translate(shake, 0);
			g.setColor(0x202020);
			g.fillRect(-4, 0, w + 8, h);
			final int r = (40960 * scale) >> 16;
			final int lift = (15872 * scale) >> 16;
			g.setColor(0x505050);
			g.fillRect(sx(0) - r, sy(0, 0) - r, 2 * r, 2 * r);
			g.setColor(0x3060a0);
			g.fillRect(sx(0) - r, sy(0, 0) - r - lift, 2 * r, 2 * r);
			g.setColor(0xffffff);
			g.drawRect(sx(0) - r, sy(0, 0) - r - lift, 2 * r, 2 * r);
			g.drawRect(sx(0) - r + 2, sy(0, 0) - r - lift + 2, 2 * r - 4, 2 * r - 4);
			for (int i = 0; i < weaponCount; i++)
				if (weaponStates[i] == 1)
					drawWeapon(g, sx(weaponX[i]), sy(weaponY[i], weaponZ[i]));
			// The holding wrestler is drawn last so it appears on top.
			final int holder = isHolding(wrestlers[0]) ? 0 : 1;
			drawWrestler(g, wrestlers[1 - holder]);
			drawWrestler(g, wrestlers[holder]);
			g.translate(-shake, 0);
			drawHud(g, w, h);
		}
		if (openBox != null)
			openBox.paint(g, 4, boxTop(openBox));
		if (menuLabel != null && fullPaint)
		{
			g.setFont(font(0));
			g.setColor(0xffffff);
			g.drawString(menuLabel, w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private static void drawWeapon(Graphics g, int x, int y)
	{
		g.setColor(0xc0c0c0);
		g.fillRect(x - 3, y - 1, 7, 3);
	}

	private static boolean isHolding(Wrestler w)
	{
		return w.state == 57 || w.state == 61;
	}

	private static void drawWrestler(Graphics g, Wrestler w)
	{
		final int r = max(3, (6144 * scale) >> 16);
		final int x = sx(w.posX);
		final int y = sy(w.posY, w.floorHeight) - (isHolding(w) ? r : 0);
		g.setColor(w.isHuman ? 0x3399ff : 0xff4040);
		// Effect 1 draws a disc with a facing line; otherwise a flat ellipse twice as wide.
		if (w.hasEffect(1))
		{
			g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
			g.setColor(0xffffff);
			g.drawLine(x, y, x + scaleCosine(w.facing, 2 * r), y + scaleSine(w.facing, 2 * r));
		}
		else
			g.fillArc(x - 2 * r, y - r / 2, 4 * r, r, 0, 360);
		if (w.hasEffect(4))
			drawWeapon(g, x + scaleCosine(w.facing + 128, r + 2), y + scaleSine(w.facing + 128, r + 2));
		if (w.hasEffect(64))
		{
			g.setColor(0xffff00);
			g.drawArc(x - r - 2, y - r - 2, 2 * r + 4, 2 * r + 4, 0, 360);
		}
	}

	private static void drawBars(Graphics g, Wrestler w, int x)
	{
		final int[] values = { w.durability, w.stamina, w.finisher };
		final int[] colors = { 0xe03030, 0xe0e030, 0x30a0ff };
		for (int i = 0; i < 3; i++)
		{
			g.setColor(0x404040);
			g.fillRect(x, 4 + 6 * i, 60, 4);
			g.setColor(colors[i]);
			// Values 0..1000 fill a 60-pixel bar: 500 gives 30 pixels.
			g.fillRect(x, 4 + 6 * i, clamp(values[i], 0, 1000) * 60 / 1000, 4);
		}
	}

	private static void drawHud(Graphics g, int w, int h)
	{
		drawBars(g, wrestlers[1], 4);
		drawBars(g, wrestlers[0], w - 64);
		final Wrestler human = wrestlers[1];
		g.setFont(font(0));
		g.setColor(matchTicks < highlightUntil ? 0xffff00 : 0xffffff);
		String prompt = null;
		// Pending state 1 lists each available action as its key character and the name from
		// string 400 plus its bit index. States 4 and above show string 310 plus the state.
		if (human.pendingState == 1)
		{
			textBuffer.setLength(0);
			for (int k = 1; k <= 4; k++)
			{
				final int bit = nthBit(human.actionFlags, k);
				if (bit != 0)
					textBuffer.append(getString(308).charAt(k - 1)).append(':').append(getString(400 + bitIndex(bit))).append(' ');
			}
			prompt = textBuffer.toString();
		}
		else if (human.pendingState >= 4)
			prompt = getString(310 + human.pendingState);
		else if (promptDelay > 0 && !human.hasEffect(1))
			prompt = getString(405);
		if (prompt != null)
			g.drawString(prompt, 2, h - 14, Graphics.TOP | Graphics.LEFT);
		if (human.pendingState == 4 || human.pendingState == 5)
		{
			g.setColor(0x404040);
			g.fillRect(w / 2 - 40, h - 22, 80, 5);
			g.setColor(0x30ff30);
			g.fillRect(w / 2 - 40, h - 22, struggle * 80 / 1000, 5);
		}
		g.setFont(font(1));
		g.setColor(0xffff00);
		for (int i = 0; i < timedTexts.size(); i++)
			g.drawString((String)((Object[])timedTexts.elementAt(i))[0], w / 2, h / 3 + i * getFontHeight(1), Graphics.TOP | Graphics.HCENTER);
	}
}
