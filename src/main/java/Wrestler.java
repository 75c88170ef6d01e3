/**
 * Simulates one wrestler in a two-wrestler match as a tick-driven state machine, paired with an
 * opponent instance of the same class, with match-wide values kept as statics on AppTHQWWEX. Each
 * tick, update recovers stamina and dizziness, works out which actions are on offer (actionFlags)
 * and a prompt category (pendingState), hands over to AppTHQWWEX.applyControls, and then runs
 * updateState. updateState advances the current state, moves the wrestler and ends in
 * refreshStatus, which recomputes position flags, aim, spacing and rope pushes. Every transition
 * goes through setState, which runs exit and entry side effects and loads an animation and a tick
 * duration from tables read with AppTHQWWEX.readTableValue. Chosen moves enter through applyEvent,
 * which usually sets paired states on both wrestlers, while applyImpact and payMoveCost adjust the
 * meters. Both instances read and write each other's fields directly.
 */
public final class Wrestler
{

    /**
     * Starts with eight zeroed stats, zero dizziness and a reversalKeys value of 5; position,
     * state and meters are filled in later by reset.
     */
    Wrestler(boolean human)
    {
        tempLabel = "temp";
        reversalKeys = 5;
        dizziness = 0;
        // Eight stat slots; indices 0, 1, 3, 4, 5, 6 and 7 are read below, each as a small bonus
        // added in twentieths, thirtieths, fortieths or quarters of a base value.
        stats = new int[8];
        isHuman = human;
    }

    /**
     * Puts the wrestler back into the start-of-match configuration: home position, idle state 0,
     * meters of 1000, empty finisher and all effect bits cleared, keeping only bit 1 of stateBits
     * set.
     */
    final void reset()
    {
        initPosition();
        stateBits = 1;
        effectBits = 0;
        // state is set to -1 first because setState only acts when the new state differs, so this
        // forces a real transition into 0 and loads its animation and duration.
        state = -1;
        setState(0);
        // setState stamped stateStart with the current tick; it is zeroed afterwards and the
        // previous-state fields are copied so prevState also reads 0 instead of -1.
        stateStart = 0;
        prevState = state;
        prevStateStart = stateStart;
        lastHitTime = -1;
        recoverUntil = 0;
        pendingState = 0;
        lastPendingState = 0;
        lastUpdateTick = 0;
        durability = 1000;
        fuel = 1000;
        stamina = 1000;
        reserve = 1000;
        finisher = 0;
        resetCount = 0;
        hitCount = 0;
        dizziness = 0;
        lastDizzyTick = 0;
        stunUntil = 0;
        ready = true;
    }

    /**
     * The human starts at (-15872, 0) with heading 0, and the other wrestler is mirrored to
     * (15872, 0) with heading 256, so the two face each other across the centre. floorHeight 15872
     * is the same value update uses whenever bit 1 of stateBits is set.
     */
    final void initPosition()
    {
        posX = -15872;
        posY = 0;
        floorHeight = 15872;
        if(!isHuman)
        {
            posX = -posX;
            heading = 256;
        } else
        {
            heading = 0;
        }
        // facing is snapped to heading here; during play update only eases facing toward heading,
        // a step at a time.
        facing = heading;
        prevX = posX;
        prevY = posY;
    }

    /**
     * Per-tick driver. The order matters: meters recover first, then the offers are computed from
     * this and the opponent's current states, then applyControls and updateState act on them, and
     * only after that are facing, floor height and velocity updated.
     */
    final void update()
    {
        // The start-of-tick position becomes prevX/prevY at the end, which the run and computer
        // logic compare against to detect a tick with no movement.
        int startX = posX;
        int startY = posY;
        // Recovery runs at most once every 37 ticks, since the test is strictly greater than 36.
        if(AppTHQWWEX.matchTicks - lastUpdateTick > 36)
        {
            lastUpdateTick = AppTHQWWEX.matchTicks;
            // Recovery scales with durability: 1000 gives 70 points, 500 gives 35. Outside states
            // 0 and 1 it is quartered, then stats[7] adds a quarter per point; e.g. 70 quartered
            // is 17, and stats[7] = 2 adds 34 >> 2 = 8 for 25.
            int recovery = (70 * durability) / 1000;
            if(state != 0 && state != 1)
                recovery >>= 2;
            recovery += (recovery * stats[7]) >> 2;
            // At least one point is always added, even at zero durability. Crossing 700 clears
            // effect 32, which payMoveCost and applyImpact set below 200, so the flag has a gap
            // between 200 and 700 where it keeps its last value.
            stamina += AppTHQWWEX.max(1, recovery);
            if(stamina > 700)
                setEffect(32, false);
            if(stamina > 1000)
                stamina = 1000;
        }
        if(AppTHQWWEX.matchTicks - lastDizzyTick > 36)
        {
            lastDizzyTick = AppTHQWWEX.matchTicks;
            // Dizziness decays on its own 36-tick clock by 4 percent of stamina: 40 per step at
            // full stamina, never less than 1, and floored at 0.
            dizziness -= AppTHQWWEX.max(1, (40 * stamina) / 1000);
            if(dizziness < 0)
                dizziness = 0;
        }
        // Effect 64 is dropped once stunUntil has passed; applyImpact sets the two together.
        if(hasEffect(64) && stunUntil < AppTHQWWEX.matchTicks)
            setEffect(64, false);
        // actionFlags and pendingState are rebuilt from scratch every tick; the first matching
        // branch of the chain below decides them.
        actionFlags = 0;
        pendingState = 0;
        // States 61/62 give category 4 and states 57/58 category 5 except in matchType 3, and an
        // opponent in state 3, 8, 39, 40 or 41 gives category 6, which canReverse requires.
        if(state == 61 || state == 62)
        {
            if(AppTHQWWEX.matchType != 3)
                pendingState = 4;
        } else
        if(state == 57 || state == 58)
        {
            if(AppTHQWWEX.matchType != 3)
                pendingState = 5;
        } else
        if(opponent.state == 8 || opponent.state == 39 || opponent.state == 40 || opponent.state == 41 || opponent.state == 3)
        {
            pendingState = 6;
        } else
        if(!hasEffect(64) && recoverUntil <= AppTHQWWEX.matchTicks)
        {
            // Offers are only computed while not stunned and not recovering. States 75, 76 and 79
            // skip the per-state offers and get flag 0x400000 from the else branch further down.
            if(state != 75 && state != 79 && state != 76)
            {
                // From states 0, 1 and 8 the offers depend on what is held and where the opponent
                // stands. With effect 4 set only 0x100 can be offered, needing range flag 0x400,
                // the same bit 1 as the opponent and, for the computer, a grappleable opponent.
                if(state == 0 || state == 1 || state == 8)
                {
                    pendingState = 1;
                    if(hasEffect(4))
                    {
                        // (opponent.stateBits ^ stateBits) & 1 is zero when both wrestlers have
                        // the same bit 1, the flag refreshStatus treats as inside; this same-side
                        // test recurs throughout the class.
                        if(hasStateFlag(1024) && ((opponent.stateBits ^ stateBits) & 1) == 0 && (isHuman || isOpponentGrappleable()))
                            actionFlags |= 0x100;
                    } else
                    if(hasStateFlag(1024) && ((opponent.stateBits ^ stateBits) & 1) == 0)
                    {
                        // Against a standing opponent (effect 1) a grappleable target offers 0x200
                        // plus either 0x800000, when finisher is full and bit 1 is set, or 0x80
                        // otherwise.
                        if(opponent.hasEffect(1))
                        {
                            if(isOpponentGrappleable())
                            {
                                actionFlags |= 0x200;
                                if(finisher >= 1000 && hasStateFlag(1))
                                    actionFlags |= 0x800000;
                                else
                                    actionFlags |= 0x80;
                            }
                        } else
                        if(opponent.state != 30 && opponent.state != 31)
                        {
                            // A non-standing opponent outside states 30 and 31 offers 0x800. Where
                            // the match type and bit 1 allow, 0x10 is added when the opponent is
                            // in state 23 in match types other than 4 and 5, or 0x40 when it is in
                            // state 24.
                            actionFlags |= 0x800;
                            if(AppTHQWWEX.matchType != 6 && (AppTHQWWEX.matchType == 1 || AppTHQWWEX.matchType == 2 || (AppTHQWWEX.matchType == 0 || AppTHQWWEX.matchType == 3 || AppTHQWWEX.matchType == 4 || AppTHQWWEX.matchType == 5 || AppTHQWWEX.matchType == 7 || AppTHQWWEX.matchType == 8) && hasStateFlag(1)))
                                if(((AppTHQWWEX.matchType == 4) || (AppTHQWWEX.matchType == 5)) || (opponent.state != 23))
                                {
                                    if (opponent.state == 24)
                                      actionFlags |= 0x40;
                                } else {
                                  actionFlags |= 0x10;
                                }
                        } else
                        {
                            // An opponent in state 30 or 31 cancels the category altogether, so
                            // nothing is offered.
                            pendingState = 0;
                        }
                    } else
                    if(hasStateFlag(30) && opponent.hasStateFlag(0x4000) && AppTHQWWEX.isWithinRange(opponent.posX, opponent.posY, posX, posY, 53248))
                        actionFlags |= 0x2000;
                    else
                    if(hasStateFlag(0x2000))
                        actionFlags |= 0x1000;
                    else
                    if(opponent.recoverUntil > AppTHQWWEX.matchTicks && (opponent.state == 2 || opponent.state == 7))
                        actionFlags |= 2;
                    else
                    if(!hasEffect(4))
                        actionFlags |= hasEffect(32) ? 4 : 1;
                } else
                if((state == 2 || state == 3 || state == 7) && hasEffect(2) && ((opponent.stateBits ^ stateBits) & 1) == 0 && opponent.state != 35 && opponent.state != 36 && opponent.state != 34 && opponent.state != 37 && opponent.state != 38)
                {
                    // From states 2, 3 and 7, when facing the opponent (effect 2) on the same side
                    // and the opponent is not in states 34 to 38, a standing opponent offers 2 and
                    // 8 and any other opponent 0x1000000.
                    pendingState = 1;
                    if(opponent.hasEffect(1))
                    {
                        actionFlags |= 2;
                        actionFlags |= 8;
                    } else
                    {
                        actionFlags |= 0x1000000;
                    }
                } else
                if(state == 50)
                {
                    // States 50 and 51 offer fixed groups of four bits each (0xf0000 and
                    // 0x30c000), which the computer later picks one from in updateState.
                    pendingState = 2;
                    actionFlags |= 0xf0000;
                } else
                if(state == 51)
                {
                    pendingState = 3;
                    actionFlags |= 0x30c000;
                } else
                if(state == 79)
                {
                    pendingState = 1;
                    actionFlags |= 0x400000;
                } else
                if((state == 23 || state == 24) && opponent.state != 18 && opponent.state != 21)
                {
                    // From states 23 and 24, unless the opponent is in 18 or 21, flag 32 replaces
                    // all others (assignment, not OR) and promptDelay is set to 36.
                    pendingState = 1;
                    actionFlags = 32;
                    AppTHQWWEX.promptDelay = 36;
                }
            } else
            {
                pendingState = 1;
                actionFlags = 0x400000;
            }
        }
        // Category 1 with no flag on offer is dropped back to 0.
        if(actionFlags == 0 && pendingState == 1)
            pendingState = 0;
        // While matchState is not 1 every flag except 0x20 is masked off, and the category goes
        // with them when nothing remains.
        if(AppTHQWWEX.matchState != 1)
        {
            actionFlags &= 0x20;
            if(actionFlags == 0)
                pendingState = 0;
        }
        // On the human side a change of category starts a 4-tick highlight; remembering it in
        // lastPendingState makes the highlight start only once per change.
        if(isHuman && lastPendingState != pendingState)
        {
            AppTHQWWEX.highlightUntil = AppTHQWWEX.matchTicks + 4;
            lastPendingState = pendingState;
        }
        // Controls are applied after the offers are known and before updateState, so input handled
        // this tick sees this tick's actionFlags.
        AppTHQWWEX.applyControls(this);
        updateState();
        // facing eases toward heading by 130/256 of the signed difference each tick, wrapped into
        // 0..511; a gap of 100 closes by 13000 >> 8 = 50, leaving 50.
        facing = facing + (AppTHQWWEX.angleDiff(heading, facing) * 130 >> 8) & 0x1ff;
        // Floor height is 15872 with bit 1 set and 0 without it.
        floorHeight = hasStateFlag(1) ? 15872 : 0;
        if(opponent.hasStateFlag(1) && !hasStateFlag(1) && state == 82)
        {
            floorHeight = (124 * (stateDuration - (AppTHQWWEX.matchTicks - stateStart))) / stateDuration << 7;
            // In state 82 with only the opponent inside, floorHeight ramps instead: with r ticks
            // left of duration d the value is clamp(2r − d/4, 0, d) scaled to 124 << 7, so it
            // stays at the full 15872 until r drops to 5d/8 and reaches 0 once r is d/8.
            floorHeight = (124 * AppTHQWWEX.clamp((2 * (stateDuration - (AppTHQWWEX.matchTicks - stateStart))) - stateDuration + (3 * stateDuration) / 4, 0, stateDuration)) / stateDuration << 7;
        }
        prevX = startX;
        prevY = startY;
        // setAnimation zeroes velocity on every state change; from the second tick in a state it
        // grows by 1024 per tick.
        if(stateStart != AppTHQWWEX.matchTicks)
            velocity += 1024;
        // In state 41 the distance to the opponent, less a reach term (16384, or 0x5000 against a
        // standing opponent), becomes a tick count; animationLength is rebuilt from elapsed ticks
        // plus that count at 36 ticks per 1000, and velocity ends as elapsed ticks shifted left 7
        // and scaled to 70 percent, so 10 ticks give 896.
        if(state == 41)
        {
            int dx = (posX - opponent.posX) >> 2;
            int dy = (posY - opponent.posY) >> 2;
            int reach = 16384;
            if(opponent.hasEffect(1))
                reach = 0x5000;
            int gap = AppTHQWWEX.fixedSqrt(dx * dx + dy * dy) - AppTHQWWEX.fixedSqrt((reach >> 3) * (reach >> 3));
            int lead = (4 * gap) / AppTHQWWEX.fixedSqrt(7887672);
            velocity = (lead + (AppTHQWWEX.matchTicks - stateStart) - lead) << 7;
            animationLength = ((lead + (AppTHQWWEX.matchTicks - stateStart)) * 1000) / 36;
            velocity = (velocity * 700) / 1000;
        }
    }

    /**
     * Pulls this wrestler, and optionally the opponent, toward points 6144 either side of their
     * midpoint along aimAngle, and turns heading by half its difference from aimAngle. amount is
     * out of 256: 256 snaps fully, while 70 moves a wrestler 1000 units off target by 273.
     */
    private void pushPair(int amount, boolean moveOpponent)
    {
        // The sum is halved, not just opponent.posX, since + binds tighter than >>.
        int centerX = posX + opponent.posX >> 1;
        int centerY = posY + opponent.posY >> 1;
        int ownX = centerX - AppTHQWWEX.scaleCosine(aimAngle, 6144);
        int ownY = centerY - AppTHQWWEX.scaleSine(aimAngle, 6144);
        posX += (((ownX - posX) * amount) >> 8);
        posY += (((ownY - posY) * amount) >> 8);
        int otherX = centerX + AppTHQWWEX.scaleCosine(aimAngle, 6144);
        int otherY = centerY + AppTHQWWEX.scaleSine(aimAngle, 6144);
        int turn = AppTHQWWEX.angleDiff(aimAngle, heading) >> 1;
        heading += (turn * amount) >> 8;
        heading &= 0x1ff;
        if(moveOpponent)
        {
            opponent.posX += (((otherX - opponent.posX) * amount) >> 8);
            opponent.posY += (((otherY - opponent.posY) * amount) >> 8);
            int otherTurn = AppTHQWWEX.angleDiff(opponent.aimAngle, opponent.heading) >> 1;
            opponent.heading += (otherTurn * amount) >> 8;
            opponent.heading &= 0x1ff;
        }
    }

    /**
     * Advances the current state by one tick. Most cases wait for hasElapsed(stateDuration) and
     * then call setState, and movement cases add fixed steps along heading or aimAngle. Every case
     * breaks out to refreshStatus and the effect 2 update at the end.
     */
    private void updateState()
    {
        switch(state)
        {
        case 0: // '\0'
            // Idle refreshes its animation every tick because animationFor(0) changes with stun,
            // recovery and stamina.
            animation = animationFor(state);
            // While stunned or recovering an idle wrestler does nothing else.
            if(hasEffect(64) || recoverUntil > AppTHQWWEX.matchTicks)
                break;
            if(isHuman)
            {
                if(AppTHQWWEX.heldDirections != 0)
                {
                    setState(1);
                    break;
                }
                if(!hasEffect(36) && AppTHQWWEX.runKeys != 0)
                {
                    // runKeys & -runKeys keeps only the lowest set key bit, so with two run keys
                    // held exactly one direction is taken.
                    heading = AppTHQWWEX.directionForKey(AppTHQWWEX.runKeys & -AppTHQWWEX.runKeys);
                    setState(2);
                    AppTHQWWEX.instance.onRunStart();
                    AppTHQWWEX.flushKeyBits();
                    AppTHQWWEX.clearPressedKeys();
                }
                break;
            }
            // Computer: the idle behaviour comes from the shared cpuPlan.
            switch(AppTHQWWEX.cpuPlan)
            {
            case 1: // '\001'
                // Plan 1 waits 9 ticks, then either commits to the offered 0x100, 0x200 or 0x800
                // bits through state 8, with cpuEvent remembering which, or goes back to walking.
                if(hasElapsed(9))
                {
                    if(hasStateFlag(1024) && (actionFlags & 0xb00) != 0)
                    {
                        AppTHQWWEX.cpuEvent = actionFlags & 0xb00;
                        setState(8);
                        // When the two low random bits are both zero the threshold is set to 108.
                        if((Clock.nextBits() & 3) == 0)
                            AppTHQWWEX.setThreshold(108);
                        AppTHQWWEX.setPlan(0);
                        break;
                    }
                    setState(1);
                }
                break;

            case 3: // '\003'
            case 4: // '\004'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
                // Plan 7 right after walking takes action 1 if offered or sets a threshold of 36;
                // these plans otherwise resume walking.
                if(AppTHQWWEX.cpuPlan == 7 && prevState == 1)
                {
                    if((actionFlags & 1) != 0)
                    {
                        applyEvent(1, 4096);
                        break;
                    }
                    AppTHQWWEX.setThreshold(36);
                }
                setState(1);
                break;

            case 5: // '\005'
                // Plan 5 in range commits to 0x80 with a threshold of 72, or to 0x800000 when that
                // is offered; in range with neither offered it stays idle, and out of range it
                // walks.
                if(hasElapsed(9))
                {
                    if(hasStateFlag(1024))
                    {
                        if((actionFlags & 0x80) != 0)
                        {
                            AppTHQWWEX.cpuEvent = 128;
                            setState(8);
                            AppTHQWWEX.setThreshold(72);
                            AppTHQWWEX.setPlan(0);
                            break;
                        }
                        if((actionFlags & 0x800000) != 0)
                        {
                            AppTHQWWEX.cpuEvent = 0x800000;
                            setState(8);
                            AppTHQWWEX.setPlan(0);
                        }
                        break;
                    }
                    setState(1);
                }
                break;

            case 12: // '\f'
                // Plan 12 walks toward (toWorld(4), 0), switching to walking while away from the
                // target cell, and once there faces heading 256 unless in range of the opponent.
                AppTHQWWEX.walkTo(AppTHQWWEX.toWorld(4), 0, true);
                if(AppTHQWWEX.targetCell != gridCell)
                {
                    setState(1);
                    break;
                }
                if(!hasStateFlag(1024))
                    heading = 256;
                break;

            default:
                break;
            }
            break;

        case 1: // '\001'
        {
            // Walking: a direction of -1 means no step is taken this tick.
            int direction = -1;
            if(isHuman)
            {
                if(AppTHQWWEX.heldDirections != 0)
                {
                    // heldAngle is used as given here and only masked when assigned to heading
                    // below.
                    direction = AppTHQWWEX.heldAngle;
                } else
                if(!hasEffect(36) && AppTHQWWEX.runKeys != 0)
                {
                    heading = AppTHQWWEX.directionForKey(AppTHQWWEX.runKeys & -AppTHQWWEX.runKeys);
                    setState(2);
                    AppTHQWWEX.instance.onRunStart();
                    AppTHQWWEX.flushKeyBits();
                    AppTHQWWEX.clearPressedKeys();
                } else
                {
                    setState(0);
                }
            } else
            {
                switch(AppTHQWWEX.cpuPlan)
                {
                case 0: // '\0'
                    setState(0);
                    break;

                case 1: // '\001'
                case 5: // '\005'
                    // Plans 1 and 5 stop once in contact (0x200) and otherwise aim pathfinding at
                    // the opponent's grid cell.
                    if(hasStateFlag(512))
                    {
                        setState(0);
                        break;
                    }
                    AppTHQWWEX.setTarget(opponent.gridCell);
                    break;

                case 2: // '\002'
                {
                    // Plan 2 walks toward a point 24576 away at aimAngle + 256, on the far side
                    // from the opponent.
                    int offsetX = AppTHQWWEX.scaleCosine(aimAngle + 256, 24576);
                    int offsetY = AppTHQWWEX.scaleSine(aimAngle + 256, 24576);
                    AppTHQWWEX.walkToSameSide(posX + offsetX, posY + offsetY);
                    break;
                }

                case 3: // '\003'
                    // Plan 3 in the centre square (0x4000) backs off when in contact and otherwise
                    // starts a run, first turning away from the opponent when inside; outside the
                    // centre it walks to the origin and sets a threshold of 36 on arrival.
                    if(hasStateFlag(0x4000))
                    {
                        if(hasStateFlag(512))
                        {
                            int offsetX = AppTHQWWEX.scaleCosine(aimAngle + 256, 24576);
                            int offsetY = AppTHQWWEX.scaleSine(aimAngle + 256, 24576);
                            AppTHQWWEX.walkToSameSide(posX + offsetX, posY + offsetY);
                            break;
                        }
                        if(hasStateFlag(1))
                            heading = AppTHQWWEX.wrapAngle(aimAngle + 256) & 0x1ff;
                        setState(2);
                        break;
                    }
                    AppTHQWWEX.walkTo(0, 0, true);
                    if(AppTHQWWEX.targetCell == gridCell)
                        AppTHQWWEX.setThreshold(36);
                    break;

                case 4: // '\004'
                    // Plan 4 near a corner (mask 30) takes 0x2000 if offered with a threshold of
                    // 180; otherwise it takes action 1 when randomBelow(100) is under 40 and it is
                    // offered, then sets threshold 72.
                    if(hasStateFlag(30))
                    {
                        if((actionFlags & 0x2000) != 0)
                        {
                            applyEvent(0x2000, 4096);
                            AppTHQWWEX.setThreshold(180);
                            break;
                        }
                        if(AppTHQWWEX.randomBelow(100) < 40 && (actionFlags & 1) != 0)
                            applyEvent(1, 4096);
                        AppTHQWWEX.setThreshold(72);
                    }
                    break;

                case 6: // '\006'
                    // Plan 6 picks up an in-reach weapon through event 4096, or walks to the
                    // nearest one located by findNearestWeapon.
                    if(hasStateFlag(0x2000))
                    {
                        if((actionFlags & 0x1000) != 0)
                        {
                            applyEvent(4096, 4096);
                            break;
                        }
                        AppTHQWWEX.setThreshold(72);
                        break;
                    }
                    AppTHQWWEX.findNearestWeapon();
                    AppTHQWWEX.walkTo(AppTHQWWEX.weaponX[AppTHQWWEX.nearestWeapon], AppTHQWWEX.weaponY[AppTHQWWEX.nearestWeapon], false);
                    break;

                case 7: // '\007'
                case 8: // '\b'
                {
                    // Plans 7 and 8 measure the distance in cells; once hasTimePassed(9) with a
                    // stunned opponent, or when farther than 10 cells (squared distance above
                    // 100), they fire event 1 or 4 if offered, set threshold 252 and clear the
                    // plan, and otherwise back away toward a point 49152 beyond themselves.
                    int cellsX = AppTHQWWEX.toCells(posX - opponent.posX);
                    int cellsY = AppTHQWWEX.toCells(posY - opponent.posY);
                    if(AppTHQWWEX.hasTimePassed(9) && opponent.hasEffect(64) || cellsX * cellsX + cellsY * cellsY > 100)
                    {
                        int event = AppTHQWWEX.cpuPlan == 7 ? 1 : 4;
                        if((actionFlags & event) != 0)
                            applyEvent(event, 4096);
                        AppTHQWWEX.setThreshold(252);
                        AppTHQWWEX.setPlan(0);
                        break;
                    }
                    int offsetX = AppTHQWWEX.scaleCosine(aimAngle + 256, 49152);
                    int offsetY = AppTHQWWEX.scaleSine(aimAngle + 256, 49152);
                    AppTHQWWEX.walkToSameSide(posX + offsetX, posY + offsetY);
                    break;
                }

                case 9: // '\t'
                case 10: // '\n'
                    // Plans 9 and 10 fire any offered 0x10/0x40 bits in range and face the
                    // opponent. Plan 10 against a standing opponent takes its direction from the
                    // offset between itself and a point 6144 behind the opponent; otherwise the
                    // direction is aimAngle.
                    if(hasStateFlag(1024) && (actionFlags & 0x50) != 0)
                    {
                        applyEvent(actionFlags & 0x50, 4096);
                        AppTHQWWEX.setPlan(0);
                        heading = AppTHQWWEX.angleTo(opponent.posX - posX, opponent.posY - posY);
                    } else
                    if(AppTHQWWEX.cpuPlan == 10 && opponent.hasEffect(1))
                    {
                        int behindX = opponent.posX + AppTHQWWEX.scaleCosine(opponent.heading + 256, 6144);
                        int behindY = opponent.posY + AppTHQWWEX.scaleSine(opponent.heading + 256, 6144);
                        direction = AppTHQWWEX.angleTo(posX - behindX, posY - behindY);
                    } else
                    {
                        direction = aimAngle;
                    }
                    AppTHQWWEX.setTarget(opponent.gridCell);
                    break;

                case 11: // '\013'
                    AppTHQWWEX.walkTo(0, 0, true);
                    break;

                case 12: // '\f'
                    AppTHQWWEX.walkTo(AppTHQWWEX.toWorld(4), 0, true);
                    break;

                default:
                    break;
                }
            }
            // For the computer still walking, the path overrides any direction chosen above: it
            // steers to the centre of path entry pathLength − 2 (entry 0 for paths shorter than
            // 2), which computePath has just filled.
            if(!isHuman && state == 1)
            {
                AppTHQWWEX.computePath();
                int step = AppTHQWWEX.pathLength < 2 ? 0 : AppTHQWWEX.pathLength - 2;
                long waypoint = AppTHQWWEX.cellCentre(AppTHQWWEX.path[step]);
                int deltaX = AppTHQWWEX.highInt(waypoint) - posX;
                int deltaY = AppTHQWWEX.lowInt(waypoint) - posY;
                direction = AppTHQWWEX.angleTo(deltaX, deltaY);
                // When that cell's inside flag differs from this wrestler's bit 1 and a rope
                // crossing is currently allowed, crossRopes starts one.
                if(AppTHQWWEX.isInnerCell(AppTHQWWEX.path[step]) ^ hasStateFlag(1) && (canEnterRing() || canExitRing()))
                    crossRopes();
                // Arriving within a squared distance of 4101081 (about 2025 units) of the waypoint
                // stops the walk, except in plan 6.
                if(deltaX * deltaX + deltaY * deltaY < 4101081 && AppTHQWWEX.cpuPlan != 6)
                {
                    setState(0);
                    direction = -1;
                    AppTHQWWEX.setThreshold(36);
                }
            }
            if(direction != -1)
            {
                // The base step is 3034. When both are standing in range on the same side, the
                // wrestler keeps facing aimAngle and strafes, dropping to 2417 when moving more
                // than 128 steps away from the aim; animations 6 and 7 mark sideways steps and
                // swap when backing away.
                int speed = 3034;
                if(hasStateFlag(1024) && hasEffect(1) && opponent.hasEffect(1) && ((opponent.stateBits ^ stateBits) & 1) == 0)
                {
                    if(AppTHQWWEX.abs(AppTHQWWEX.angleDiff(direction, aimAngle)) > 128)
                        speed = 2417;
                    animation = 5;
                    int turn = AppTHQWWEX.angleDiff(direction, aimAngle);
                    if(turn > 64)
                        animation = speed == 2417 ? 7 : 6;
                    if(turn < -64)
                        animation = speed == 2417 ? 6 : 7;
                    heading = aimAngle;
                } else
                {
                    heading = direction & 0x1ff;
                    animation = 5;
                }
                // With low stamina (effect 32) the step is three quarters of speed plus up to
                // another quarter in proportion to stamina/700: at 350 stamina, 3034 becomes 2276
                // + 379 = 2655. Otherwise stats[1] adds a fortieth per point, so 4 gives 3337.
                int stride = hasEffect(32) ? speed - (speed >> 2) + stamina * (speed >> 2) / 700 : speed + speed * stats[1] / 40;
                posX += AppTHQWWEX.scaleCosine(direction, stride);
                posY += AppTHQWWEX.scaleSine(direction, stride);
                // When the stepped position equals prevX/prevY the computer drops its plan.
                if(posX == prevX && posY == prevY && !isHuman)
                    AppTHQWWEX.setPlan(0);
            }
            break;
        }

        // Running states 2 and 3. recovering is read once at the top, so recovery ending during
        // this tick only takes effect next tick.
        case 2: // '\002'
        case 3: // '\003'
        {
            boolean recovering = recoverUntil > AppTHQWWEX.matchTicks;
            // Animation 11 is the recovering run animation chosen by animationFor; it is swapped
            // for 8 once recovery is over.
            if(animation == 11 && !recovering)
                setAnimation(8);
            // State 3 needs effect 2 and the same side as the opponent; losing either drops back
            // to state 2.
            if((!hasEffect(2) || ((opponent.stateBits ^ stateBits) & 1) != 0) && state == 3)
                setState(2);
            // Effect 16 is set by the second rope rebound (see setState leaving 7), so the run
            // ends 36 ticks after re-entering state 2 from that rebound.
            if(!recovering && hasEffect(16) && hasElapsed(36))
            {
                if(!isHuman)
                    AppTHQWWEX.setPlan(0);
                setState(0);
            } else
            if(!recovering && hasStateFlag(512) && prevX == posX && prevY == posY && stateStart > AppTHQWWEX.matchTicks - 8)
            {
                if(!isHuman)
                    AppTHQWWEX.setPlan(0);
                setState(0);
            } else
            if(hasStateFlag(512) && (prevX >> 10) == (posX >> 10) && (prevY >> 10) == (posY >> 10) && state != 3)
            {
                // A run in contact that has not moved within its first 8 ticks stops in the branch
                // above; here state 2 stops when in contact and still inside the same 1024-unit
                // cell as last tick.
                setState(0);
            } else
            if(hasStateFlag(1))
            {
                // Inside, reaching the edge (0x800) while heading straight at that side rebounds
                // into state 7 within the 0x20 band, or else stops, with a recovering runner
                // stunned until recovery ends.
                if(hasStateFlag(2048) && sideBits() == heading)
                {
                    if(hasStateFlag(32))
                    {
                        setState(7);
                    } else
                    {
                        if(recovering)
                            stunUntil = recoverUntil;
                        setState(0);
                    }
                }
            } else
            if(hasStateFlag(4096) && sideBits() == heading || hasStateFlag(2048) && (sideBits() + 256 & 0x1ff) == heading)
            {
                // Outside, heading outward at the outer limit (0x1000), or inward at the edge
                // (0x800), stops the run; a recovering runner instead goes to state 91 and is
                // stunned until recovery ends.
                if(recovering)
                {
                    stunUntil = recoverUntil;
                    setState(91);
                } else
                {
                    setState(0);
                }
            }
            // Any transition above ends the running logic for this tick.
            if(state != 2 && state != 3)
                break;
            if(!recovering)
            {
                if(isHuman)
                {
                    if(AppTHQWWEX.heldDirections != 0)
                    {
                        setState(1);
                        heading = AppTHQWWEX.heldAngle;
                        break;
                    }
                    if(AppTHQWWEX.stopHeld != 0)
                    {
                        setState(0);
                        break;
                    }
                } else
                {
                    // Computer: plan 0 stops, plan 3 keeps running and acts, and every other
                    // listed plan switches to walking.
                    switch(AppTHQWWEX.cpuPlan)
                    {
                    case 0: // '\0'
                        setState(0);
                        break;

                    case 1: // '\001'
                    case 2: // '\002'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                    case 11: // '\013'
                    case 12: // '\f'
                        setState(1);
                        break;

                    case 3: // '\003'
                        // In range and facing the opponent, plan 3 fires 0x1000000 plus 8 (when
                        // randomBelow(100) is under 20) or 2, masked by what actionFlags offers;
                        // when Clock.nextBits() has its low bit clear the threshold becomes 288.
                        if(hasStateFlag(1024) && hasEffect(2))
                        {
                            if((actionFlags & 0x1000002) != 0)
                            {
                                applyEvent(actionFlags & (0x1000000 | (AppTHQWWEX.randomBelow(100) < 20 ? 8 : 2)), 4096);
                                if((Clock.nextBits() & 1) == 0)
                                    AppTHQWWEX.setThreshold(288);
                            }
                            break;
                        }
                        // Facing the opponent on the same side upgrades the run to state 3.
                        if(hasEffect(2) && ((opponent.stateBits ^ stateBits) & 1) == 0)
                            setState(3);
                        break;

                    default:
                        break;
                    }
                }
            }
            if(state != 2 && state != 3)
                break;
            // Without a run attack on offer the runner moves 5617 along heading; with one it homes
            // along aimAngle and faces the opponent, falling back to state 2 once it no longer
            // faces it.
            if((actionFlags & 0x1000002) == 0)
            {
                posX += AppTHQWWEX.scaleCosine(heading, 5617);
                posY += AppTHQWWEX.scaleSine(heading, 5617);
            } else
            {
                posX += AppTHQWWEX.scaleCosine(aimAngle, 5617);
                posY += AppTHQWWEX.scaleSine(aimAngle, 5617);
                facing = aimAngle;
                if(!hasEffect(2))
                    setState(2);
            }
            // Contact while not recovering resolves the run. The computer strikes with 8 or 2
            // against a standing opponent and 0x1000000 otherwise; for the human, no chosen event
            // lets the opponent try a reversal, and a chosen run attack fires with strength charge
            // shifted left 4 for 0x1000000 or 3 for others, then eventType is cleared.
            if(hasStateFlag(512) && !recovering)
            {
                if(!isHuman)
                {
                    if(opponent.hasEffect(1))
                    {
                        applyEvent(AppTHQWWEX.randomBelow(100) < 20 ? 8 : 2, 4096);
                        break;
                    }
                    applyEvent(0x1000000, 4096);
                    break;
                }
                if(AppTHQWWEX.eventType == 0)
                {
                    opponent.tryReversal();
                    break;
                }
                if(AppTHQWWEX.runAttackChosen)
                {
                    applyEvent(AppTHQWWEX.eventType, AppTHQWWEX.charge << ((AppTHQWWEX.eventType & 0x1000000) != 0 ? 4 : 3));
                    AppTHQWWEX.eventType = 0;
                }
            }
            break;
        }

        // States 4 to 6 wait for range flag 0x400, then start a pair: 4 turns away from the
        // opponent's heading and starts 73/74, 5 starts 25 with the opponent in 21, and 6 starts
        // 29 with the opponent in 21.
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
            if(hasStateFlag(1024))
            {
                if(state == 4)
                {
                    heading = opponent.heading + 256 & 0x1ff;
                    setState(73);
                    opponent.setState(74);
                    break;
                }
                if(state == 5)
                {
                    setState(25);
                    opponent.setState(21);
                    break;
                }
                if(state == 6)
                {
                    setState(29);
                    opponent.setState(21);
                }
                break;
            }
            // Out of range, state 4 keeps its heading opposite to the opponent's every tick.
            if(state == 4)
                heading = opponent.heading + 256 & 0x1ff;
            break;

        case 7: // '\007'
            // Rope rebound: after the duration the runner turns round, steps 5617 and resumes
            // running; leaving 7 updates the rebound count in setState.
            if(hasElapsed(stateDuration))
            {
                setHeading(heading + 256 & 0x1ff);
                posX += AppTHQWWEX.scaleCosine(heading, 6144 - 527);
                posY += AppTHQWWEX.scaleSine(heading, 6144 - 527);
                setState(2);
            }
            break;

        case 8: // '\b'
            // The computer in state 8 faces the opponent and fires cpuEvent once the duration
            // passes, or gives up as soon as cpuEvent is no longer offered; the human gives up as
            // soon as eventType is no longer offered.
            if(!isHuman)
            {
                heading = aimAngle;
                if((AppTHQWWEX.cpuEvent & actionFlags) == 0)
                {
                    setState(0);
                } else
                if(hasElapsed(stateDuration))
                {
                    applyEvent(AppTHQWWEX.cpuEvent, 4096);
                }
            } else
            if((AppTHQWWEX.eventType & actionFlags) == 0)
            {
                setState(0);
            }
            // Against a standing opponent in range, the pair is eased 70/256 of the way toward
            // their spacing each tick, moving the opponent too only while it is idle.
            if(opponent.hasEffect(1) && hasStateFlag(1024))
                pushPair(70, opponent.state == 0);
            break;

        case 9: // '\t'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 10: // '\n'
            // After the duration, state 10 goes down to 23 and steps back 6144 when the opponent
            // holds a weapon or animation 3 was chosen; otherwise it returns to idle.
            if(hasElapsed(stateDuration))
                if(opponent.hasEffect(4) || animation == 3)
                {
                    setState(23);
                    posX -= AppTHQWWEX.scaleCosine(heading, 6144);
                    posY -= AppTHQWWEX.scaleSine(heading, 6144);
                } else
                {
                    setState(0);
                }
            break;

        case 11: // '\013'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 12: // '\f'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 13: // '\r'
        case 18: // '\022'
        case 63: // '?'
            // States 13, 18 and 63 close in at 5617 along aimAngle and fire their move on contact:
            // 0x1000000 from 18, 2 from 13 and 8 from 63. The human's strength is charge shifted
            // left 3, the computer's the fixed 4096.
            posX += AppTHQWWEX.scaleCosine(aimAngle, 6144 - 527);
            posY += AppTHQWWEX.scaleSine(aimAngle, 6144 - 527);
            facing = aimAngle;
            if(hasStateFlag(512))
                applyEvent(state == 18 ? 0x1000000 : state == 13 ? 2 : 8, isHuman ? AppTHQWWEX.charge << 3 : 4096);
            break;

        case 14: // '\016'
        case 19: // '\023'
        case 20: // '\024'
        case 64: // '@'
            // The receiving states hold while the opponent is in state 3; after that 14 and 64
            // return to idle, and 19 and 20 go down into 23 and 24.
            if(opponent.state == 3)
                break;
            switch(state)
            {
            case 14: // '\016'
            case 64: // '@'
                setState(0);
                break;

            case 19: // '\023'
                setState(23);
                break;

            case 20: // '\024'
                setState(24);
                break;

            default:
                break;
            }
            break;

        case 15: // '\017'
            // State 15 moves forward until its duration passes, then queues effect 4 and returns
            // to running only when it came from 2, 3 or 13 and stamina is not low.
            if(hasElapsed(stateDuration))
            {
                AppTHQWWEX.queueEffect(4, 9);
                if(prevState != 2 && prevState != 3 && prevState != 13 || hasEffect(32))
                {
                    setState(0);
                    break;
                }
                setState(2);
                break;
            }
            posX += AppTHQWWEX.scaleCosine(heading, 6144 - 527);
            posY += AppTHQWWEX.scaleSine(heading, 6144 - 527);
            break;

        case 16: // '\020'
            // After the duration, state 16 goes down to 23 and steps back 3072.
            if(hasElapsed(stateDuration))
            {
                setState(23);
                posX -= AppTHQWWEX.scaleCosine(heading, 3072);
                posY -= AppTHQWWEX.scaleSine(heading, 3072);
            }
            break;

        case 17: // '\021'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 21: // '\025'
            // State 21 moves forward at 2808 for the first half of its duration and goes into 28
            // at the end; the computer's plan is cleared every tick meanwhile.
            if(hasElapsed(stateDuration))
            {
                setState(28);
            } else
            if(!hasElapsed(stateDuration >> 1))
            {
                posX += AppTHQWWEX.scaleCosine(heading, 2808);
                posY += AppTHQWWEX.scaleSine(heading, 2808);
            }
            if(!isHuman)
                AppTHQWWEX.setPlan(0);
            break;

        case 22: // '\026'
            // State 22 returns to whichever state was active before it, which is why applyImpact
            // can enter it and later hand control back.
            if(hasElapsed(stateDuration))
                setState(prevState);
            break;

        case 23: // '\027'
        case 24: // '\030'
        {
            // Down states 23 and 24 refresh their animation, which changes with stun and recovery,
            // and do nothing more while either lasts.
            animation = animationFor(state);
            if(hasEffect(64) || recoverUntil > AppTHQWWEX.matchTicks)
                break;
            if(isHuman)
            {
                if(!hasEffect(64) && AppTHQWWEX.heldDirections != 0)
                {
                    // A human turns a held direction between 60 and 198 steps off heading into a
                    // sideways roll: 25 for a negative difference and 29 for a positive one.
                    int turn = AppTHQWWEX.angleDiff(AppTHQWWEX.heldAngle, heading);
                    int turnSize = AppTHQWWEX.abs(turn);
                    if(turnSize >= 60 && turnSize <= 198)
                        setState(turn < 0 ? 25 : 29);
                }
                break;
            }
            // Only some AI modes go on to roll away while down
            boolean chooseRoll = false;
            switch(AppTHQWWEX.cpuPlan)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 11: // '\013'
            case 12: // '\f'
                if((actionFlags & 0x20) != 0)
                    applyEvent(32, 4096);
                break;

            case 2: // '\002'
                chooseRoll = true;
                break;

            case 10: // '\n'
                chooseRoll = state != 24;
                break;

            default:
                break;
            }
            if(!chooseRoll)
                break;
            // Plan 2 takes the offered 0x20 action when Clock.nextBits() has its low bit clear,
            // before considering a roll.
            if(AppTHQWWEX.cpuPlan == 2 && (Clock.nextBits() & 1) == 0 && (actionFlags & 0x20) != 0)
            {
                applyEvent(32, 4096);
                break;
            }
            // After 36 ticks down, the computer measures the opponent's distance from points
            // toWorld(1) away at heading − 128 and heading + 128 and rolls with 29 when the −128
            // point is nearer, else 25. State 25 moves along heading − 128 and 29 along heading +
            // 128, so the roll goes toward the point farther from the opponent.
            if(hasElapsed(36))
            {
                int leftX = opponent.posX - (posX + AppTHQWWEX.scaleCosine(heading - 128, AppTHQWWEX.toWorld(1)));
                int leftY = opponent.posY - (posY + AppTHQWWEX.scaleSine(heading - 128, AppTHQWWEX.toWorld(1)));
                int rightX = opponent.posX - (posX + AppTHQWWEX.scaleCosine(heading + 128, AppTHQWWEX.toWorld(1)));
                int rightY = opponent.posY - (posY + AppTHQWWEX.scaleSine(heading + 128, AppTHQWWEX.toWorld(1)));
                setState(leftX * leftX + leftY * leftY < rightX * rightX + rightY * rightY ? 29 : 25);
            }
            break;
        }

        case 25: // '\031'
        case 29: // '\035'
        {
            // A roll that began from 23 or 5 ends in 24; one from any other state ends in 23.
            if(hasElapsed(stateDuration))
            {
                setState(prevState != 23 && prevState != 5 ? 23 : 24);
                break;
            }
            // The roll spreads toWorld(15) over the state's duration, so a longer duration gives a
            // smaller step per tick.
            int rollSpeed = AppTHQWWEX.toWorld(15) / stateDuration << 2 >> 2;
            int rollAngle = heading + (state == 25 ? -128 : 128) & 0x1ff;
            posX += AppTHQWWEX.scaleCosine(rollAngle, rollSpeed);
            posY += AppTHQWWEX.scaleSine(rollAngle, rollSpeed);
            break;
        }

        case 26: // '\032'
        {
            // State 26 ends in 23 with 72 ticks of recovery, rolling along heading − 128 until
            // then.
            if(hasElapsed(stateDuration))
            {
                setState(23);
                recoverUntil = AppTHQWWEX.matchTicks + 72;
                break;
            }
            int rollSpeed = AppTHQWWEX.toWorld(15) / stateDuration << 2 >> 2;
            int rollAngle = heading - 128 & 0x1ff;
            posX += AppTHQWWEX.scaleCosine(rollAngle, rollSpeed);
            posY += AppTHQWWEX.scaleSine(rollAngle, rollSpeed);
            break;
        }

        case 27: // '\033'
        {
            if(hasElapsed(stateDuration))
            {
                // State 27 ends the same way, except a human in challenge 11 goes straight into
                // the 0x20 move with no recovery set.
                if(isHuman && AppTHQWWEX.challenge == 11)
                {
                    setState(23);
                    applyEvent(32, 4096);
                    break;
                }
                setState(23);
                recoverUntil = AppTHQWWEX.matchTicks + 72;
                break;
            }
            int rollSpeed = AppTHQWWEX.toWorld(15) / stateDuration << 2 >> 2;
            int rollAngle = heading - 128 & 0x1ff;
            posX += AppTHQWWEX.scaleCosine(rollAngle, rollSpeed);
            posY += AppTHQWWEX.scaleSine(rollAngle, rollSpeed);
            break;
        }

        case 28: // '\034'
        {
            // State 28 rolls along heading − 128 and ends in 24.
            if(hasElapsed(stateDuration))
            {
                setState(24);
                break;
            }
            int rollSpeed = AppTHQWWEX.toWorld(15) / stateDuration << 2 >> 2;
            int rollAngle = heading - 128 & 0x1ff;
            posX += AppTHQWWEX.scaleCosine(rollAngle, rollSpeed);
            posY += AppTHQWWEX.scaleSine(rollAngle, rollSpeed);
            break;
        }

        case 30: // '\036'
            // States 30, 31 and 32 simply return to idle once their duration passes.
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 31: // '\037'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 32: // ' '
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 33: // '!'
            // Like state 22, state 33 returns to the state that preceded it.
            if(hasElapsed(stateDuration))
                setState(prevState);
            break;

        case 34: // '"'
        {
            // Rope approach: the target is the rope line on this wrestler's side, at (0x14000 +
            // offset) / 2 from the centre, which is 34816 from inside (offset −12288) and 47104
            // from outside (offset 12288), matching the limits refreshStatus enforces.
            int side = sideBits();
            int targetX = posX;
            int targetY = posY;
            int offset = -12288;
            if(!hasStateFlag(1))
                offset = 12288;
            // side >> 7 turns the masked side bits back into the index 0..3 for +X, +Y, −X and −Y.
            switch(side >> 7)
            {
            case 0: // '\0'
                targetX = (offset + 0x14000) >> 1;
                break;

            case 1: // '\001'
                targetY = (offset + 0x14000) >> 1;
                break;

            case 2: // '\002'
                targetX = -((offset + 0x14000) >> 1);
                break;

            case 3: // '\003'
                targetY = -((offset + 0x14000) >> 1);
                break;

            default:
                break;
            }
            // On arrival the wrestler faces the side direction, turned round when coming from
            // outside, and starts crossing state 36 from inside or 35 from outside.
            if(tryMoveTo(targetX, targetY, stateDuration))
            {
                if(offset > 0)
                    side = side + 256 & 0x1ff;
                heading = side;
                setState(hasStateFlag(1) ? 36 : 35);
            }
            break;
        }

        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
        case 38: // '&'
            // A crossing ends by stepping 6144 along the side direction, facing the opposite way,
            // going idle and flipping bit 1, so the inside flag changes only at the end.
            if(hasElapsed(stateDuration))
            {
                int side = sideBits();
                posX += AppTHQWWEX.scaleCosine(side, 6144);
                posY += AppTHQWWEX.scaleSine(side, 6144);
                setHeading(side + 256 & 0x1ff);
                setState(0);
                stateBits ^= 1;
            }
            break;

        case 39: // '''
        {
            // While moving to a corner the opponent's stunUntil is pushed out by 4 every tick.
            opponent.stunUntil += 4;
            int cornerX = 0x8000;
            int cornerY = 0x8000;
            // The corner follows the corner bits from refreshStatus (2 gives −,−; 4 gives +,−; 8
            // gives −,+), with +,+ for bit 16 or no bit; the target is ±0x8000 on each axis.
            switch(stateBits & 0x1e)
            {
            case 2: // '\002'
                cornerX = -0x8000;
                cornerY = -0x8000;
                break;

            case 4: // '\004'
                cornerY = -0x8000;
                break;

            case 8: // '\b'
                cornerX = -0x8000;
                break;

            default:
                break;
            }
            if(tryMoveTo(cornerX, cornerY, stateDuration))
            {
                heading = AppTHQWWEX.angleTo(cornerX, cornerY);
                setState(40);
            }
            break;
        }

        // State 40 keeps extending the opponent's stun; after the duration the opponent takes this
        // wrestler's wrapped heading and state 41 starts.
        case 40: // '('
            opponent.stunUntil += 4;
            if(hasElapsed(stateDuration))
            {
                opponent.heading = AppTHQWWEX.wrapAngle(heading);
                setState(41);
            }
            break;

        case 41: // ')'
            // State 41 charges along aimAngle; on contact it switches to 45, turns round and sets
            // velocity 4147 before the reversal check.
            if(hasStateFlag(512))
            {
                setState(45);
                heading = heading + 256 & 0x1ff;
                velocity = 4147;
                boolean countered = false;
                // The computer is countered when the opponent has already entered 43 through
                // tryReversal. The human's attack is countered when the opponent has neither
                // effect 4 nor 64 (mask 68), is not recovering, and reversalMeter beats
                // randomBelow(500), which also pays reversalCost of the opponent's stats[6]; a
                // failed roll adds 15 to the meter.
                if(!isHuman && opponent.state == 43)
                    countered = true;
                else
                if(isHuman)
                    if(!opponent.hasEffect(68) && opponent.recoverUntil <= AppTHQWWEX.matchTicks && AppTHQWWEX.reversalMeter > AppTHQWWEX.randomBelow(1000 / 2))
                    {
                        AppTHQWWEX.reversalMeter -= AppTHQWWEX.reversalCost(opponent.stats[6]);
                        countered = true;
                    } else
                    {
                        AppTHQWWEX.reversalMeter += 15;
                    }
                if(countered)
                {
                    // A countering opponent recovers with 44 when standing or a random roll
                    // otherwise, and both action slots use row 28 with the roles reversed from the
                    // landed path below.
                    if(opponent.hasEffect(1))
                        opponent.setState(44);
                    else
                        opponent.setState(AppTHQWWEX.randomBelow(100) >= 50 ? 29 : 25);
                    int amount = AppTHQWWEX.readTableValue(12, 28, 0);
                    AppTHQWWEX.addActionSlot(1, amount, 28, isHuman ? 0 : 1, 4096);
                    AppTHQWWEX.addActionSlot(2, amount, 28, isHuman ? 1 : 0, 4096);
                    AppTHQWWEX.queueEffect(0, 9 * 2);
                    break;
                }
                // A landed attack knocks any held weapon loose at the opponent's position before
                // the opponent goes to 42 or 33.
                if(opponent.hasEffect(4))
                {
                    opponent.setEffect(4, false);
                    AppTHQWWEX.dropWeapon(opponent.weaponIndex, opponent.posX, opponent.posY, opponent.floorHeight, false, opponent.facing);
                }
                if(opponent.hasEffect(1))
                    opponent.setState(42);
                else
                    opponent.setState(33);
                int amount = AppTHQWWEX.readTableValue(12, 8, 0);
                AppTHQWWEX.addActionSlot(1, amount, 8, isHuman ? 1 : 0, 4096);
                AppTHQWWEX.addActionSlot(2, amount, 8, isHuman ? 0 : 1, 4096);
                AppTHQWWEX.queueEffect(0, 9 * 2);
                break;
            }
            posX += AppTHQWWEX.scaleCosine(aimAngle, 6144 - 527);
            posY += AppTHQWWEX.scaleSine(aimAngle, 6144 - 527);
            break;

        case 42: // '*'
            if(hasElapsed(stateDuration))
                setState(23);
            break;

        case 44: // ','
        {
            // State 44 drifts 3034 per tick at heading + 80 until its duration passes.
            int angle = heading + (90 - 10);
            posX += AppTHQWWEX.scaleCosine(angle, 3034);
            posY += AppTHQWWEX.scaleSine(angle, 3034);
            if(hasElapsed(stateDuration))
                setState(0);
            break;
        }

        case 45: // '-'
            // State 45 keeps moving along aimAngle, which refreshStatus does not update during 45,
            // and ends in 24 turned by 90 steps.
            if(hasElapsed(stateDuration))
            {
                setHeading(heading + 90);
                setState(24);
                break;
            }
            posX += AppTHQWWEX.scaleCosine(aimAngle, 6144 - 527);
            posY += AppTHQWWEX.scaleSine(aimAngle, 6144 - 527);
            break;

        case 46: // '.'
            // State 46 adds 32 stamina a tick, clearing the low flag above 700, and ends at 1000
            // or after its duration, capping stamina at 1000.
            stamina += 32;
            if(stamina > 700)
                setEffect(32, false);
            if(stamina >= 1000 || hasElapsed(stateDuration))
            {
                stamina = AppTHQWWEX.min(stamina, 1000);
                setState(0);
            }
            break;

        case 47: // '/'
            // State 47 adds finisher every tick until full: with table value g the gain is
            // (g·(stats[3] + 2) / 4 / 10)·2; e.g. g = 20 and stats[3] = 1 give 60/4 = 15, then 1,
            // so 2 per tick, capped at 1000.
            if(finisher != 1000)
            {
                int gain = AppTHQWWEX.readTableValue(12, 5, 4);
                finisher += (((gain + gain * (stats[3] + 1)) >> 2) / 10) << 2 >> 1;
                if(finisher > 1000)
                    finisher = 1000;
            }
            if(hasElapsed(stateDuration))
            {
                if(isHuman)
                    AppTHQWWEX.tauntCount++;
                setState(0);
            }
            break;

        case 48: // '0'
            // While picking up, the wrestler turns toward weaponIndex, found by refreshStatus; at
            // the end effect 4 is set and that weapon's state becomes 2.
            heading = AppTHQWWEX.angleTo(AppTHQWWEX.weaponX[weaponIndex] - posX, AppTHQWWEX.weaponY[weaponIndex] - posY);
            if(hasElapsed(stateDuration))
            {
                setEffect(4, true);
                AppTHQWWEX.weaponStates[weaponIndex] = 2;
                setState(0);
            }
            break;

        case 49: // '1'
            if(hasElapsed(stateDuration))
            {
                setEffect(4, false);
                // The drop uses the wrestler's position, floorHeight and facing.
                AppTHQWWEX.dropWeapon(weaponIndex, posX, posY, floorHeight, false, facing);
                setState(0);
            }
            break;

        case 50: // '2'
        case 51: // '3'
            // The computer picks one offered bit by index: pick counts down while the loop peels
            // off the lowest set bit, so actionFlags 0xf0000 with pick 2 fires 0x40000. With no
            // flags offered the loop body never runs.
            if(!isHuman && hasElapsed(stateDuration))
            {
                int pick = actionFlags != 0 ? AppTHQWWEX.randomBelow(AppTHQWWEX.bitCount(actionFlags)) : state != 50 ? 0x10000 : 0x80000;
                int remaining = actionFlags;
                int lowest;
                for(; (lowest = remaining & -remaining) != 0; remaining &= ~lowest)
                    if(pick-- == 0)
                    {
                        applyEvent(lowest, 4096);
                        break;
                    }

            }
            break;

        case 52: // '4'
            // The computer in state 52 tries a reversal once 108 ticks have passed.
            if(!isHuman && hasElapsed(4 * 27))
            {
                tryReversal();
                if(AppTHQWWEX.challenge == 5)
                    AppTHQWWEX.showMessage(244);
            }
            break;

        case 53: // '5'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 54: // '6'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 55: // '7'
        {
            // States 55 and 59 ease 80/256 of the way each tick toward a point 12288 in front of
            // the opponent while turning toward its reverse heading, then start the paired states
            // 57/58 or 61/62.
            int targetX = opponent.posX + AppTHQWWEX.scaleCosine(opponent.heading, 12288);
            int targetY = opponent.posY + AppTHQWWEX.scaleSine(opponent.heading, 12288);
            posX += ((targetX - posX) * 80) >> 8;
            posY += ((targetY - posY) * 80) >> 8;
            int facingBack = opponent.heading + 256 & 0x1ff;
            heading = heading + ((AppTHQWWEX.angleDiff(facingBack, heading) * 80) >> 8) & 0x1ff;
            if(hasElapsed(stateDuration))
            {
                setState(57);
                opponent.setState(58);
            }
            break;
        }

        case 57: // '9'
            // Match types 3 and 5 end the hold at once, with this wrestler in 26 and the opponent
            // down in 24 for 72 ticks of recovery.
            if(AppTHQWWEX.matchType == 3 || (AppTHQWWEX.matchType == 5))
            {
                setState(26);
                opponent.setState(24);
                opponent.recoverUntil = AppTHQWWEX.matchTicks + 2 * 36;
                break;
            }
            // The shared struggle value decides: 1000 favours the human and 0 the computer. The
            // holder winning ends the match through decideMatch and queueResult, or schedules a
            // 72-tick deadline in challenge 19; the holder losing just releases the hold, failing
            // challenge 19.
            if(isHuman && AppTHQWWEX.struggle >= 1000 || !isHuman && AppTHQWWEX.struggle <= 0)
            {
                if(AppTHQWWEX.challenge == 19)
                {
                    AppTHQWWEX.scheduleDeadline(2 * 36);
                } else
                {
                    AppTHQWWEX.decideMatch(isHuman);
                    AppTHQWWEX.queueResult();
                }
                setState(26);
                opponent.setState(24);
                opponent.recoverUntil = AppTHQWWEX.matchTicks + 2 * 36;
            } else
            if(!isHuman && AppTHQWWEX.struggle >= 1000 || isHuman && AppTHQWWEX.struggle <= 0)
            {
                setState(26);
                opponent.setState(24);
                opponent.recoverUntil = AppTHQWWEX.matchTicks + 2 * 36;
                if(AppTHQWWEX.challenge == 19)
                {
                    AppTHQWWEX.failChallenge(287, 1);
                    AppTHQWWEX.showMessage(289);
                }
            }
            break;

        case 59: // ';'
        {
            int targetX = opponent.posX + AppTHQWWEX.scaleCosine(opponent.heading, 12288);
            int targetY = opponent.posY + AppTHQWWEX.scaleSine(opponent.heading, 12288);
            posX += ((targetX - posX) * 80) >> 8;
            posY += ((targetY - posY) * 80) >> 8;
            int facingBack = opponent.heading + 256 & 0x1ff;
            heading = heading + ((AppTHQWWEX.angleDiff(facingBack, heading) * 80) >> 8) & 0x1ff;
            if(hasElapsed(stateDuration))
            {
                setState(61);
                opponent.setState(62);
            }
            break;
        }

        case 61: // '='
            // Match type 3 releases the pin at once.
            if(AppTHQWWEX.matchType == 3)
            {
                setState(27);
                opponent.setState(23);
                opponent.recoverUntil = AppTHQWWEX.matchTicks + 2 * 36;
                break;
            }
            // The count shows string 171 with 1, 2 and 3 at one third, two thirds and the full
            // duration; the shared pinCount moves the count forward, and the last text's handle is
            // kept in finalCountText.
            if(AppTHQWWEX.pinCount == 0)
            {
                if(hasElapsed(stateDuration / 3))
                {
                    AppTHQWWEX.setTextBuffer(AppTHQWWEX.getString(171));
                    AppTHQWWEX.addTextSlot(AppTHQWWEX.textBuffer, 0, Integer.toString(1));
                    AppTHQWWEX.addTimedText(AppTHQWWEX.textBuffer.toString(), 1300);
                    AppTHQWWEX.pinCount++;
                }
            } else
            if(AppTHQWWEX.pinCount == 1)
            {
                if(hasElapsed((stateDuration / 3) << 1))
                {
                    AppTHQWWEX.setTextBuffer(AppTHQWWEX.getString(171));
                    AppTHQWWEX.addTextSlot(AppTHQWWEX.textBuffer, 0, Integer.toString(2));
                    AppTHQWWEX.addTimedText(AppTHQWWEX.textBuffer.toString(), 1300);
                    AppTHQWWEX.pinCount++;
                }
            } else
            if(AppTHQWWEX.pinCount == 2 && hasElapsed(stateDuration))
            {
                AppTHQWWEX.setTextBuffer(AppTHQWWEX.getString(171));
                AppTHQWWEX.addTextSlot(AppTHQWWEX.textBuffer, 0, Integer.toString(3));
                AppTHQWWEX.finalCountText = AppTHQWWEX.addTimedText(AppTHQWWEX.textBuffer.toString(), 1300);
            }
            // A struggle result against the pinner breaks the pin into 27/23 and fails challenge
            // 11; surviving the full duration decides the match, or in challenge 11 schedules a
            // 72-tick deadline.
            if((isHuman && AppTHQWWEX.struggle <= 0) || (!isHuman && AppTHQWWEX.struggle >= 1000))
            {
                setState(27);
                opponent.setState(23);
                if(AppTHQWWEX.challenge == 11)
                {
                    AppTHQWWEX.failChallenge(258, 1);
                    AppTHQWWEX.showMessage(260);
                }
                opponent.recoverUntil = AppTHQWWEX.matchTicks + 2 * 36;
            } else
            if(hasElapsed(stateDuration))
            {
                if(AppTHQWWEX.challenge == 11)
                {
                    AppTHQWWEX.scheduleDeadline(2 * 36);
                } else
                {
                    AppTHQWWEX.decideMatch(isHuman);
                    AppTHQWWEX.queueResult();
                }
                setState(27);
                opponent.setState(23);
                opponent.recoverUntil = AppTHQWWEX.matchTicks + 2 * 36;
            }
            break;

        case 65: // 'A'
            // State 65 moves forward at 5617 and ends down in 24.
            posX += AppTHQWWEX.scaleCosine(heading, 6144 - 527);
            posY += AppTHQWWEX.scaleSine(heading, 6144 - 527);
            if(hasElapsed(stateDuration))
                setState(24);
            break;

        case 66: // 'B'
            // States 66 and 91 end in 23 after stepping back 6144.
            if(hasElapsed(stateDuration))
            {
                setState(23);
                posX -= AppTHQWWEX.scaleCosine(heading, 6144);
                posY -= AppTHQWWEX.scaleSine(heading, 6144);
            }
            break;

        case 67: // 'C'
        case 68: // 'D'
        case 69: // 'E'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 70: // 'F'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 71: // 'G'
        case 72: // 'H'
        case 73: // 'I'
        case 74: // 'J'
        case 75: // 'K'
        case 76: // 'L'
        case 77: // 'M'
        case 78: // 'N'
        case 79: // 'O'
        case 80: // 'P'
        case 81: // 'Q'
        case 82: // 'R'
        case 83: // 'S'
            if(hasElapsed(stateDuration))
                setState(0);
            break;

        case 84: // 'T'
            // State 84 turns 256 steps and goes down into 23.
            if(hasElapsed(stateDuration))
            {
                setHeading(heading + 256);
                setState(23);
            }
            break;

        // States 85 to 89 return to idle and step 6144 forward along heading.
        case 85: // 'U'
        case 86: // 'V'
        case 87: // 'W'
        case 88: // 'X'
        case 89: // 'Y'
            if(hasElapsed(stateDuration))
            {
                setState(0);
                posX += AppTHQWWEX.scaleCosine(heading, 6144);
                posY += AppTHQWWEX.scaleSine(heading, 6144);
            }
            break;

        case 90: // 'Z'
            // State 90 goes down into 23 turned back by 128 steps.
            if(hasElapsed(stateDuration))
            {
                setState(23);
                setHeading(heading - 128);
            }
            break;

        case 91: // '['
            if(hasElapsed(stateDuration))
            {
                setState(23);
                posX -= AppTHQWWEX.scaleCosine(heading, 6144);
                posY -= AppTHQWWEX.scaleSine(heading, 6144);
            }
            break;

        default:
            break;
        }
        // Flags, clamps and spacing are recomputed after the state logic so the next tick's offers
        // see them, and effect 2 then records whether heading is within 50 steps of aimAngle.
        refreshStatus();
        setEffect(2, AppTHQWWEX.abs(AppTHQWWEX.angleDiff(heading, aimAngle)) < 50);
    }

    /**
     * Rebuilds stateBits from position, keeping only bit 1, clamps the position to the inside or
     * floor area, looks up the grid cell, and resolves spacing against the opponent and the rope
     * line. aimAngle is also refreshed here, except in the scripted states excluded below.
     */
    private void refreshStatus()
    {
        stateBits &= 1;
        int absX = AppTHQWWEX.abs(posX);
        int absY = AppTHQWWEX.abs(posY);
        // Side index by the larger axis: 0 for +X, 1 for +Y, 2 for −X and 3 for −Y, with ties
        // going to Y; e.g. (−20000, 5000) gives 2, stored as 0x100.
        int side = absX > absY ? posX < 0 ? 2 : 0 : posY < 0 ? 3 : 1;
        stateBits |= side << 7;
        // 0x4000 marks the centre square, within 30720 on both axes.
        if(absX < 30720 && absY < 30720)
            stateBits |= 0x4000;
        // Corner bits 2, 4, 8 and 16 mark nearness to (−,−), (+,−), (−,+) and (+,+) at 40960 on
        // each axis.
        if(AppTHQWWEX.isWithinRange(-40960, -40960, posX, posY, 20480))
            stateBits |= 2;
        if(AppTHQWWEX.isWithinRange(40960, -40960, posX, posY, 20480))
            stateBits |= 4;
        if(AppTHQWWEX.isWithinRange(-40960, 40960, posX, posY, 20480))
            stateBits |= 8;
        if(AppTHQWWEX.isWithinRange(40960, 40960, posX, posY, 20480))
            stateBits |= 0x10;
        // Without a weapon in hand, the first weapon with state 1 within range becomes weaponIndex
        // and sets 0x2000.
        if(!hasEffect(4))
        {
            for(int weapon = 0; weapon < AppTHQWWEX.weaponCount; weapon++)
                if(AppTHQWWEX.weaponStates[weapon] == 1 && AppTHQWWEX.isWithinRange(AppTHQWWEX.weaponX[weapon], AppTHQWWEX.weaponY[weapon], posX, posY, 8192))
                {
                    weaponIndex = weapon;
                    stateBits |= 0x2000;
                    break;
                }

        }
        // 0x20 marks a band: exactly one axis under 30720, both under 49152, and at least one at
        // 32768 or more; canEnterRing and canExitRing both require it.
        if(((absX < 30720 ? 1 : 0) ^ (absY < 30720 ? 1 : 0)) != 0 && absX < 49152 && absY < 49152 && (absX >= 32768 || absY >= 32768))
            stateBits |= 0x20;
        // Inside, position is clamped to ±34816, and 0x800 marks reaching it, tested on the values
        // from before the clamp.
        if(hasStateFlag(1))
        {
            posX = AppTHQWWEX.clamp(posX, -34816, 34816);
            posY = AppTHQWWEX.clamp(posY, -34816, 34816);
            if(absX >= 34816 || absY >= 34816)
                stateBits |= 0x800;
        } else
        {
            // Outside, the corner bits are cleared and position is clamped to ±79872; 0x40 marks
            // 77824 or beyond and 0x1000 the outer clamp, while anyone inside the ±47104 square is
            // pushed out to 47104 on their side with 0x800 set.
            posX = AppTHQWWEX.clamp(posX, -79872, 79872);
            posY = AppTHQWWEX.clamp(posY, -79872, 79872);
            stateBits &= ~0x1e;
            if(absX >= 77824 || absY >= 77824)
                stateBits |= 0x40;
            if(absX < 79872 && absY < 79872)
            {
                if(absX < 47104 && absY < 47104)
                {
                    switch(side)
                    {
                    case 0: // '\0'
                        posX = 47104;
                        break;

                    case 1: // '\001'
                        posY = 47104;
                        break;

                    case 2: // '\002'
                        posX = -47104;
                        break;

                    case 3: // '\003'
                        posY = -47104;
                        break;

                    default:
                        break;
                    }
                    stateBits |= 0x800;
                }
            } else
            {
                stateBits |= 0x1000;
            }
        }
        // During crossings 35 to 38 the grid cell is taken from the other side, since bit 1 only
        // flips when the crossing ends.
        boolean inside = hasStateFlag(1);
        switch(state)
        {
        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
        case 38: // '&'
            inside = !inside;
            break;

        default:
            break;
        }
        gridCell = AppTHQWWEX.cellAt(posX, posY, inside);
        // Opponent spacing, aiming and the rope push are skipped while either wrestler is in one
        // of the scripted pairing, roll or crossing states listed here.
        if(state != 15 && state != 65 && state != 21 && state != 16 && state != 66 && state != 22 && state != 59 && state != 60 && state != 55 && state != 56
                && state != 61 && state != 57 && state != 62 && state != 58 && state != 36 && state != 37 && state != 38 && state != 35 && opponent.state != 36
                && opponent.state != 37 && opponent.state != 38 && opponent.state != 35 && state != 45 && opponent.state != 45 && state != 26 && opponent.state != 26 && state != 27
                && opponent.state != 27 && state != 28 && opponent.state != 28)
        {
            int deltaX = opponent.posX - posX;
            int deltaY = opponent.posY - posY;
            int reachX = 49152;
            int reachY = 49152;
            // When either is running and the opponent's wrapped heading is a multiple of 256, the
            // X gap counts double and reachX halves to 24576; otherwise the Y gap and reachY do.
            if(state == 2 || opponent.state == 2 || state == 3 || opponent.state == 3)
            {
                if((AppTHQWWEX.wrapAngle(opponent.heading) & 0xff) == 0)
                {
                    deltaX <<= 1;
                    reachX = 24576;
                } else
                {
                    deltaY <<= 1;
                    reachY = 24576;
                }
            }
            // States 77 and 80 lock this wrestler 12288 in front of the opponent and skip the
            // rest; 76 and 79 just skip it.
            if(state == 77 || state == 80)
            {
                posX = opponent.posX + AppTHQWWEX.scaleCosine(opponent.heading, 12288);
                posY = opponent.posY + AppTHQWWEX.scaleSine(opponent.heading, 12288);
                return;
            }
            if(state == 76 || state == 79)
                return;
            aimAngle = AppTHQWWEX.angleTo(deltaX, deltaY);
            int distanceSq = deltaX * deltaX + deltaY * deltaY;
            // Same side and within 20480 on each axis and in straight-line distance sets range
            // flag 0x400, unless either is crossing. Within 12288 (150994944 is 12288²), with the
            // opponent not on animation 96, contact flag 0x200 is set and, outside states 18 and
            // 21, this wrestler is re-placed on the line back from the opponent at a spacing taken
            // from reachX and reachY.
            if(((stateBits ^ opponent.stateBits) & 1) == 0 && AppTHQWWEX.abs(deltaX) < 20480 && AppTHQWWEX.abs(deltaY) < 20480 && distanceSq < 20480 * 20480)
            {
                if(state != 36 && state != 37 && state != 38 && state != 35 && opponent.state != 36 && opponent.state != 37 && opponent.state != 38 && opponent.state != 35)
                    stateBits |= 0x400;
                if(distanceSq < 150994944 && opponent.animation != 96)
                {
                    stateBits |= 0x200;
                    if(state != 18 && opponent.state != 18 && state != 21 && opponent.state != 21)
                    {
                        posX = opponent.posX + ((AppTHQWWEX.cos(aimAngle + 256) >> 6) * reachX >> 12);
                        posY = opponent.posY + ((AppTHQWWEX.sin(aimAngle + 256) >> 6) * reachY >> 12);
                    }
                }
            }
            // Rope push, skipped right after state 35: with a margin of 6144, an inside wrestler
            // is pushed back by half its overshoot beyond 34816, and an outside one is pushed out
            // by half its intrusion within 47104 on both axes; in contact the opponent moves by
            // the same amount.
            if(prevState != 35)
            {
                int margin = (inside ? 12288 : -12288) >> 1;
                int overX = absX - 40960 + margin;
                int overY = absY - 40960 + margin;
                if(inside && (overX > 0 || overY > 0) || !inside && overX < 0 && overY < 0)
                {
                    int outward = AppTHQWWEX.wrapAngle(AppTHQWWEX.angleTo(posX, posY));
                    int pushX = AppTHQWWEX.scaleCosine(outward, overX) >> 1;
                    int pushY = AppTHQWWEX.scaleSine(outward, overY) >> 1;
                    posX -= pushX;
                    posY -= pushY;
                    if(hasStateFlag(512))
                    {
                        opponent.posX -= pushX;
                        opponent.posY -= pushY;
                    }
                }
            }
        }
    }

    /**
     * True once more than ticks have passed since stateStart; with ticks 18 it first holds on the
     * 19th tick after entry.
     */
    private boolean hasElapsed(int ticks)
    {
        if(AppTHQWWEX.matchTicks - stateStart > ticks)
            return true;
        return false;
    }

    /**
     * Elapsed ticks as a 12-bit fraction of ticks (4096 at the end), passed through fractionOf;
     * ticks must not be zero.
     */
    final int stateProgress(int ticks)
    {
        return AppTHQWWEX.fractionOf(((AppTHQWWEX.matchTicks - stateStart) << 12) / ticks);
    }

    /**
     * Changes state only when it differs and returns whether it did. Exit effects keyed on the old
     * state run before the new state's animation and duration are loaded and entry effects after,
     * and leaving some states can chain into a second, nested setState.
     */
    final boolean setState(int newState)
    {
        if(state != newState)
        {
            prevState = state;
            prevStateStart = stateStart;
            state = newState;
            stateStart = AppTHQWWEX.matchTicks;
            switch(prevState)
            {
            case 2: // '\002'
            case 3: // '\003'
                // Leaving a run for anything but a rebound clears effects 8 and 16 (mask 24),
                // resetting the rebound count.
                if(newState != 7)
                    setEffect(24, false);
                break;

            case 7: // '\007'
            {
                // Each rebound toggles effect 8 and copies its old value into 16: the first sets
                // 8, the second clears 8 and sets 16, which ends the run 36 ticks later in
                // updateState.
                boolean flag = hasEffect(8);
                setEffect(8, !flag);
                setEffect(16, flag);
                break;
            }

            case 8: // '\b'
                // A computer leaving state 8 while the reversal prompt is active sets the prompt
                // to 2.
                if(!isHuman && AppTHQWWEX.reversalPrompt.isActive())
                {
                    AppTHQWWEX.setReversalPrompt(2);
                }
                break;

            case 41: // ')'
                heading = heading + 256 & 0x1ff;
                break;

            case 42: // '*'
                posX -= AppTHQWWEX.scaleCosine(heading, 6144);
                posY -= AppTHQWWEX.scaleSine(heading, 6144);
                break;

            case 57: // '9'
                heading = heading + 256 & 0x1ff;
                break;

            case 58: // ':'
            case 62: // '>'
                if(isHuman)
                    AppTHQWWEX.penaltyCount++;
                break;

            case 61: // '='
                heading = heading + 256 & 0x1ff;
                break;

            case 65: // 'A'
                setHeading(heading + 90 * 2);
                break;

            case 72: // 'H'
                posX += AppTHQWWEX.scaleCosine(heading, 6144);
                posY += AppTHQWWEX.scaleSine(heading, 6144);
                break;

            case 82: // 'R'
                setHeading(heading + 128);
                break;

            case 88: // 'X'
                posX -= AppTHQWWEX.scaleCosine(heading, 6144);
                posY -= AppTHQWWEX.scaleSine(heading, 6144);
                break;

            case 89: // 'Y'
                posX -= AppTHQWWEX.scaleCosine(heading, 6144);
                posY -= AppTHQWWEX.scaleSine(heading, 6144);
                break;

            default:
                break;
            }
            // Effect 1 follows isStandingState for every new state except 43, which keeps the
            // previous value.
            if(newState != 43 && (isStandingState(newState) != hasEffect(1)))
                setEffect(1, isStandingState(newState));
            setAnimation(animationFor(newState));
            int duration;
            // Duration is table 14 column 1 for the state, or animationLength when that reads −1,
            // converted at 36 per 1000 with a floor of 1 tick: 500 becomes 18.
            if((duration = AppTHQWWEX.readTableValue(14, newState, 1)) == -1)
                duration = animationLength;
            stateDuration = AppTHQWWEX.max(1, (duration * 36) / 1000);
            switch(newState)
            {
            case 2: // '\002'
                heading = AppTHQWWEX.wrapAngle(heading);
                break;

            case 3: // '\003'
                // Entering 3 sends an opponent waiting in state 4 back to its previous state and
                // rolls one reversal key.
                if(opponent.state == 4)
                    opponent.setState(opponent.prevState);
                rollRandom(1);
                break;

            case 8: // '\b'
                // Entering 8 faces the opponent and rolls two reversal keys; the computer's
                // duration is cut to 2, 3 or 4 quarters at random, so 20 ticks becomes 10, 15 or
                // 20.
                heading = aimAngle;
                rollRandom(2);
                if(!isHuman)
                    stateDuration = AppTHQWWEX.max(1, stateDuration * (2 + AppTHQWWEX.randomBelow(3)) >> 2);
                break;

            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 66: // 'B'
                // These states snap both wrestlers straight to their paired spacing.
                pushPair(256, true);
                break;

            case 25: // '\031'
            case 26: // '\032'
            case 27: // '\033'
            case 28: // '\034'
            case 29: // '\035'
                if(newState == 27)
                {
                    // Entering 27 moves onto the opponent's exact position.
                    posX = opponent.posX;
                    posY = opponent.posY;
                }
                break;

            case 37: // '%'
                // Entering 37 or 38 faces 128 steps to one side or the other of the side
                // direction.
                heading = sideBits() - 128 & 0x1ff;
                break;

            case 38: // '&'
                heading = sideBits() + 128 & 0x1ff;
                break;

            case 40: // '('
                rollRandom(1);
                break;

            case 50: // '2'
                // The computer gets half the duration in 50 and 51.
                if(!isHuman)
                    stateDuration >>= 1;
                pushPair(256, true);
                break;

            case 51: // '3'
                if(!isHuman)
                    stateDuration >>= 1;
                pushPair(256, true);
                break;

            case 57: // '9'
                // Entering 57 takes the opponent's position facing against its heading and calls
                // startSubmission; entering 61 calls startPin.
                heading = opponent.heading + 256 & 0x1ff;
                posX = opponent.posX;
                posY = opponent.posY;
                AppTHQWWEX.startSubmission(isHuman);
                break;

            case 61: // '='
                AppTHQWWEX.startPin(isHuman);
                break;

            case 89: // 'Y'
            case 90: // 'Z'
                pushPair(256, true);
                break;

            default:
                break;
            }
            switch(prevState)
            {
            case 82: // 'R'
            case 84: // 'T'
            case 86: // 'V'
            case 88: // 'X'
                // Leaving 82, 84, 86 or 88, when randomBelow(100) is under 50, chains into a
                // random roll through a nested setState.
                if(AppTHQWWEX.randomBelow(100) < 50)
                    setState(AppTHQWWEX.randomBelow(100) >= 50 ? 29 : 25);
                break;

            default:
                break;
            }
            return true;
        }
        return false;
    }

    /**
     * Charges the mover for table 12 row move: column 3 ×10 drains stamina (floor 0, low flag
     * below 200, cleared above 700), column 6 ×10 adds dizziness up to 1000, and column 8
     * converted at 36 per 1000 sets recoverUntil.
     */
    final void payMoveCost(int move)
    {
        stamina -= AppTHQWWEX.readTableValue(12, move, 3) * 10;
        if(stamina < 0)
            stamina = 0;
        if(stamina < 200)
            setEffect(32, true);
        else
        if(stamina > 700)
            setEffect(32, false);
        int dizzyGain;
        if((dizzyGain = AppTHQWWEX.readTableValue(12, move, 6) * 10) != 0)
        {
            dizziness += dizzyGain;
            if(dizziness > 1000)
                dizziness = 1000;
        }
        recoverUntil = AppTHQWWEX.matchTicks + (AppTHQWWEX.readTableValue(12, move, 8) * 36) / 1000;
    }

    /**
     * Applies a hit to this wrestler from table 12 row move: it queues effects for some moves,
     * credits the opponent's finisher, scales power (4096 is ×1) up by the opponent's stats and
     * down by this wrestler's stats[4], then takes durability and stamina and adds dizziness and a
     * possible stun.
     */
    final void applyImpact(int move, int power)
    {
        switch(move)
        {
        case 19: // '\023'
            AppTHQWWEX.queueEffect(2, 9 * 2);
            break;

        case 20: // '\024'
            AppTHQWWEX.queueEffect(9, 9 * 2);
            break;

        case 21: // '\025'
            AppTHQWWEX.queueEffect(13, 9 * 2);
            break;

        case 23: // '\027'
            AppTHQWWEX.queueEffect(18, 4 * 9);
            break;

        case 24: // '\030'
            // Move 24 also enters state 22, which returns to the prior state when its duration
            // ends.
            setState(22);
            AppTHQWWEX.queueEffect(0, 9);
            break;

        default:
            break;
        }
        int finisherGain = AppTHQWWEX.readTableValue(12, move, 4) * 10;
        if(opponent.finisher != 1000)
        {
            // Finisher gain is column 4 ×10 plus a thirtieth per point of the opponent's stats[3],
            // scaled by power/4096; 50 with stats[3] = 3 at full power gives 55.
            opponent.finisher += (finisherGain + (finisherGain * opponent.stats[3]) / 30) * power >> 12;
            if(opponent.finisher > 1000)
                opponent.finisher = 1000;
        }
        // When already stunned, dizziness is quartered before this hit adds more.
        if(hasEffect(64))
            dizziness >>= 2;
        // Power changes in twentieths: plus opponent stats[0], plus stats[5] for move 2 or when
        // this wrestler is outside, plus stats[6]/30 for moves 25 to 27, minus this wrestler's
        // stats[4]. E.g. 4096 with stats[0] = 2 becomes 4505, then stats[4] = 3 takes it to 3830.
        power += (opponent.stats[0] * power) / 20;
        if(move == 2 || !hasStateFlag(1))
            power += (opponent.stats[5] * power) / 20;
        switch(move)
        {
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
            power += (opponent.stats[6] * power) / 30;
            break;

        default:
            break;
        }
        power -= (stats[4] * power) / 20;
        // Against a low-stamina opponent power is halved, then gets back up to a quarter in
        // proportion to that opponent's stamina/700.
        if(opponent.hasEffect(32))
            power = (power >> 1) + (opponent.stamina * (power >> 2)) / 700;
        int damage = AppTHQWWEX.readTableValue(12, move, 1) * 10;
        // Damage is column 1 ×10 scaled by power/4096: a table value of 5 (50) at power 3830 takes
        // 46 durability.
        durability -= (damage * power) >> 12;
        if(durability < 0)
            durability = 0;
        int drain = AppTHQWWEX.readTableValue(12, move, 2) * 10;
        stamina -= (drain * power) >> 12;
        if(stamina < 0)
            stamina = 0;
        if(stamina < 200)
            setEffect(32, true);
        else
        if(stamina > 700)
            setEffect(32, false);
        int daze = AppTHQWWEX.readTableValue(12, move, 5) * 10;
        int dizzyGain = (daze * power) >> 12;
        // matchType 9 with challenge 21 adds 200 dizziness on every hit.
        if(AppTHQWWEX.matchType == 9 && AppTHQWWEX.challenge == 21)
            dizzyGain += 200;
        if(dizzyGain != 0)
        {
            dizziness += dizzyGain;
            if(dizziness > 1000)
                dizziness = 1000;
            if(!hasEffect(64))
            {
                // The stun chance grows with the square of dizziness: at 500, 250000 is compared
                // against randomBelow(1000000). Stun length is column 7 in ticks plus up to three
                // times that again at zero stamina ((1000 − stamina)/333), with 72 more in
                // matchType 9.
                if(dizziness * dizziness > AppTHQWWEX.randomBelow(1000000))
                {
                    setEffect(64, true);
                    int stunTicks = (AppTHQWWEX.readTableValue(12, move, 7) * 36) / 1000;
                    stunUntil = AppTHQWWEX.matchTicks + stunTicks + (stunTicks * (1000 - stamina)) / 333;
                    if(AppTHQWWEX.matchType == 9)
                        stunUntil += 2 * 36;
                }
            } else
            {
                // A dizzying hit while already stunned clears the stun instead of extending it.
                setEffect(64, false);
            }
        }
        // Recovery is set from column 7 on every hit, whether or not a stun started.
        recoverUntil = AppTHQWWEX.matchTicks + (AppTHQWWEX.readTableValue(12, move, 7) * 36) / 1000;
    }

    /**
     * Builds a reversal key pattern with exactly bits of the low four bits set by XOR-ing random
     * nibbles until the count matches, after setting the reversal prompt to 1 and before clearing
     * keysHit.
     */
    private void rollRandom(int bits)
    {
        AppTHQWWEX.setReversalPrompt(1);
        reversalKeys = 0;
        do
        {
            reversalKeys ^= Clock.nextBits() & 0xf;
        } while(AppTHQWWEX.bitCount(reversalKeys) != bits);
        AppTHQWWEX.keysHit = 0;
    }

    /**
     * Maps a state to an animation number; idle, run, down and some attack states vary with stun,
     * recovery, stamina, a held weapon and whether the opponent stands. States 42 and 43 reuse the
     * previous state's mapping when that state is not standing, which is why the switch sits in a
     * loop.
     */
    private int animationFor(int forState)
    {
        while(true)
        {
            switch(forState)
            {
            case 0: // '\0'
                // Idle shows 1 while stunned or recovering, 2 when low on stamina, and 0
                // otherwise.
                return hasEffect(64) || recoverUntil > AppTHQWWEX.matchTicks ? 1 : !hasEffect(32) ? 0 : 2;

            case 1: // '\001'
                return 5;

            case 2: // '\002'
                return recoverUntil <= AppTHQWWEX.matchTicks ? 8 : 11;

            case 3: // '\003'
            case 13: // '\r'
            case 18: // '\022'
            case 63: // '?'
                return 9;

            case 4: // '\004'
                return 0;

            case 5: // '\005'
                return 12;

            case 6: // '\006'
                return 14;

            case 7: // '\007'
                return 10;

            case 8: // '\b'
                return !hasEffect(4) ? !opponent.hasEffect(1) ? 29 : 24 : 37;

            case 9: // '\t'
                return !hasEffect(4) ? 25 : !opponent.hasEffect(1) ? 39 : 38;

            case 10: // '\n'
                return !opponent.hasEffect(4) || !hasEffect(1) ? 26 : 3;

            case 11: // '\013'
                return 27;

            case 12: // '\f'
                return 28;

            case 14: // '\016'
            case 64: // '@'
                return 0;

            case 15: // '\017'
                return 33;

            case 16: // '\020'
                return 36;

            case 17: // '\021'
                return 0;

            case 19: // '\023'
                return 12;

            case 20: // '\024'
                return 14;

            case 21: // '\025'
                return 34;

            case 22: // '\026'
                return prevState != 23 ? 23 : 22;

            case 23: // '\027'
                return !hasEffect(64) && recoverUntil <= AppTHQWWEX.matchTicks ? 12 : 13;

            case 24: // '\030'
                return !hasEffect(64) && recoverUntil <= AppTHQWWEX.matchTicks ? 14 : 15;

            case 25: // '\031'
                return prevState != 23 && prevState != 5 ? 18 : 16;

            case 26: // '\032'
                return 18;

            case 27: // '\033'
                return 18;

            case 28: // '\034'
                return 16;

            case 29: // '\035'
                return prevState != 23 && prevState != 5 ? 19 : 17;

            case 30: // '\036'
                return 20;

            case 31: // '\037'
                return 21;

            case 32: // ' '
                return !hasEffect(4) ? 30 : 39;

            case 33: // '!'
                return prevState != 23 ? 23 : 22;

            case 34: // '"'
                return 5;

            case 35: // '#'
                return 68;

            case 36: // '$'
                return 69;

            case 37: // '%'
                return 70;

            case 38: // '&'
                return 71;

            case 39: // '''
                return 5;

            case 40: // '('
                return 40;

            case 41: // ')'
            case 45: // '-'
                return 41;

            case 42: // '*'
                if(isStandingState(prevState))
                    return 3;
                forState = prevState;
                continue;

            case 43: // '+'
                if(isStandingState(prevState))
                    return 0;
                forState = prevState;
                continue;

            case 44: // ','
                return 7;

            case 46: // '.'
                return 31;

            case 47: // '/'
                return 32;

            case 48: // '0'
                return 1;

            case 49: // '1'
                return 1;

            case 50: // '2'
            case 51: // '3'
                return 42;

            case 52: // '4'
                return 43;

            case 53: // '5'
                return 52;

            case 54: // '6'
                return 53;

            case 55: // '7'
                return 76;

            case 56: // '8'
                return 77;

            case 57: // '9'
                return 78;

            case 58: // ':'
                return 79;

            case 59: // ';'
                return 72;

            case 60: // '<'
                return 73;

            case 61: // '='
                return 74;

            case 62: // '>'
                return 75;

            case 65: // 'A'
                return 35;

            case 66: // 'B'
                return 3;

            case 67: // 'C'
                return 44;

            case 68: // 'D'
                return 45;

            case 69: // 'E'
                return 46;

            case 70: // 'F'
                return 52;

            case 71: // 'G'
                return 48;

            case 72: // 'H'
                return 49;

            case 73: // 'I'
                return 50;

            case 74: // 'J'
                return 51;

            case 75: // 'K'
                return 54;

            case 76: // 'L'
                return 56;

            case 77: // 'M'
                return 57;

            case 78: // 'N'
                return 55;

            case 79: // 'O'
                return 58;

            case 80: // 'P'
                return 59;

            case 81: // 'Q'
                return 60;

            case 82: // 'R'
                return 61;

            case 83: // 'S'
                return 62;

            case 84: // 'T'
                return 63;

            case 85: // 'U'
                return 64;

            case 86: // 'V'
                return 65;

            case 87: // 'W'
                return 66;

            case 88: // 'X'
                return 67;

            case 89: // 'Y'
                return 89;

            case 90: // 'Z'
                return 90;

            case 91: // '['
                return 4;

            default:
                // Unlisted states show 0 while standing and 12 otherwise.
                return !hasEffect(1) ? 12 : 0;
            }
        }
    }

    /**
     * Loads the animation's length from table 10 column 1 and fastTurn from column 2 equal to 1,
     * and restarts velocity at 0 for update to grow.
     */
    public final void setAnimation(int i)
    {
        animation = i;
        animationLength = AppTHQWWEX.readTableValue(10, animation, 1);
        fastTurn = AppTHQWWEX.readTableValue(10, animation, 2) == 1;
        velocity = 0;
        if(AppTHQWWEX.isFinished())
            lastSample = AppTHQWWEX.currentTime();
    }

    /**
     * Steps 3034 toward a target while facing it, and reports arrival; it snaps onto the target
     * within 2048 units (4194304 is 2048²) or once ticks have passed, with −1 disabling the time
     * limit.
     */
    private boolean tryMoveTo(int targetX, int targetY, int ticks)
    {
        if(ticks != -1 && hasElapsed(ticks))
        {
            posX = targetX;
            posY = targetY;
            return true;
        }
        int deltaX = targetX - posX;
        int deltaY = targetY - posY;
        if(deltaX * deltaX + deltaY * deltaY < 4194304)
        {
            posX = targetX;
            posY = targetY;
            return true;
        }
        int direction = AppTHQWWEX.angleTo(deltaX, deltaY);
        heading = direction;
        posX += AppTHQWWEX.scaleCosine(direction, 3034);
        posY += AppTHQWWEX.scaleSine(direction, 3034);
        return false;
    }

    /**
     * The side index from refreshStatus sits in bits 7 and 8, so the masked value is already 0,
     * 128, 256 or 384 and is compared with and used as a heading directly.
     */
    private int sideBits()
    {
        return stateBits & 0x180;
    }

    /**
     * True if any bit of mask is set, so a mask like 30 tests for any of several flags at once.
     */
    final boolean hasStateFlag(int mask)
    {
        if((stateBits & mask) != 0)
            return true;
        return false;
    }

    /**
     * Sets or clears the effect bits given by i through AppTHQWWEX.withFlag.
     */
    final void setEffect(int i, boolean flag)
    {
        effectBits = AppTHQWWEX.withFlag(effectBits, i, flag);
    }

    /**
     * Any bit of i counts, so hasEffect(68) is true with effect 4, effect 64 or both.
     */
    final boolean hasEffect(int i)
    {
        if((effectBits & i) != 0)
            return true;
        return false;
    }

    /**
     * Turns one chosen action bit into state changes for both wrestlers, with power being strength
     * floored at 409 (4096 is full). Events locked by the current challenge are ignored. After the
     * switch, table 14 column 0 of the new state gives the action slots for this wrestler and,
     * when hitsOpponent, for the opponent.
     */
    final void applyEvent(int event, int strength)
    {
        if(event == 0)
            return;
        int power = AppTHQWWEX.max(strength, 409);
        boolean hitsOpponent = false;
        if(AppTHQWWEX.challenge != 0 && AppTHQWWEX.isEventLocked(event))
            return;
        switch(event)
        {
        case 1: // '\001'
        {
            setState(47);
            break;
        }

        case 2: // '\002'
            // In contact a human's move 2 can be reversed: when the opponent canReverse and
            // reversalMeter beats randomBelow(500), both go into 73/74, the meter pays
            // reversalCost and nothing else is recorded; otherwise the hit lands and the meter
            // gains 15. Out of contact the wrestler faces the opponent and starts the approach
            // pair 13/14.
            if(hasStateFlag(512))
            {
                if(isHuman && opponent.canReverse() && AppTHQWWEX.reversalMeter > AppTHQWWEX.randomBelow(1000 / 2))
                {
                    opponent.heading = heading + 256 & 0x1ff;
                    opponent.setState(73);
                    setState(74);
                    AppTHQWWEX.reversalMeter -= AppTHQWWEX.reversalCost(opponent.stats[6]);
                    AppTHQWWEX.counterReady = AppTHQWWEX.runAttackChosen = false;
                    return;
                }
                setState(15);
                opponent.setState(16);
                opponent.heading = heading + 256 & 0x1ff;
                hitsOpponent = true;
                AppTHQWWEX.counterReady = AppTHQWWEX.runAttackChosen = false;
                AppTHQWWEX.reversalMeter += 15;
                break;
            }
            heading = AppTHQWWEX.wrapAngle(AppTHQWWEX.angleTo(opponent.posX - posX, opponent.posY - posY));
            setState(13);
            opponent.setState(14);
            break;

        case 4: // '\004'
            setState(46);
            break;

        case 8: // '\b'
            // Move 8 follows the same pattern in range flag 0x400, landing as 65/66 or starting
            // the approach pair 63/64.
            if(hasStateFlag(1024))
            {
                if(isHuman && opponent.canReverse() && AppTHQWWEX.reversalMeter > AppTHQWWEX.randomBelow(1000 / 2))
                {
                    opponent.heading = heading + 256 & 0x1ff;
                    opponent.setState(73);
                    setState(74);
                    AppTHQWWEX.reversalMeter -= AppTHQWWEX.reversalCost(opponent.stats[6]);
                    AppTHQWWEX.counterReady = AppTHQWWEX.runAttackChosen = false;
                    return;
                }
                setState(65);
                opponent.setState(66);
                hitsOpponent = true;
                AppTHQWWEX.counterReady = AppTHQWWEX.runAttackChosen = false;
                AppTHQWWEX.reversalMeter += 15;
                AppTHQWWEX.queueEffect(22, 9);
                break;
            }
            setState(63);
            opponent.setState(64);
            break;

        case 16: // '\020'
            hitCount++;
            setState(59);
            opponent.setState(60);
            hitsOpponent = true;
            break;

        case 32: // ' '
            setState(state != 23 ? 31 : 30);
            if(isHuman)
                AppTHQWWEX.clearPressedKeys();
            break;

        case 64: // '@'
            hitCount++;
            setState(55);
            opponent.setState(56);
            hitsOpponent = true;
            break;

        case 128:
            // Move 128 picks 0x100000 against a stunned or recovering opponent and 0x80000
            // otherwise through a nested applyEvent, then turns each wrestler to its own aimAngle.
            if(isOpponentBusy())
                applyEvent(0x100000, 4096);
            else
                applyEvent(0x80000, 4096);
            heading = aimAngle;
            opponent.heading = opponent.aimAngle;
            break;

        case 256:
            // In range the strike uses up weapon life and drops the weapon once it reaches zero;
            // out of range it only enters state 9.
            if(hasStateFlag(0x400))
            {
                if(opponent.hasEffect(1))
                {
                    opponent.setState(10);
                    setState(9);
                } else
                {
                    opponent.setState(33);
                    setState(32);
                }
                hitsOpponent = true;
                // Each hit removes half the power plus 2048, so a full 4096 hit costs 4096.
                AppTHQWWEX.weaponLife[weaponIndex] -= (power >> 1) + 2048;
                if(AppTHQWWEX.weaponLife[weaponIndex] <= 0)
                {
                    setEffect(4, false);
                    AppTHQWWEX.dropWeapon(weaponIndex, posX, posY, floorHeight, true, facing);
                }
                break;
            }
            setState(9);
            break;

        case 512:
            setState(9);
            heading = aimAngle;
            opponent.setState(10);
            hitsOpponent = true;
            opponent.heading = opponent.aimAngle;
            break;

        case 2048:
            setState(32);
            heading = aimAngle;
            if(isOpponentGrappleable())
            {
                opponent.setState(33);
                hitsOpponent = true;
            }
            break;

        case 4096:
            setState(48);
            break;

        case 8192:
            setState(39);
            return;

        // The finisher moves empty finisher and resetCount and play cue 139 for the human.
        case 16384:
        case 32768:
        case 8388608:
            if(isHuman)
                AppTHQWWEX.playCue(139);
            finisher = 0;
            resetCount = 0;
            hitsOpponent = true;
            setState(89);
            opponent.setState(90);
            break;

        case 65536:
        case 131072:
        case 1048576:
        case 2097152:
        case 4194304:
            if(isHuman)
                AppTHQWWEX.playCue(136);
            setState(83);
            opponent.setState(84);
            hitsOpponent = true;
            break;

        case 262144:
        case 524288:
            if(isHuman)
                AppTHQWWEX.playCue(131);
            setState(69);
            opponent.setState(70);
            hitsOpponent = true;
            break;

        case 16777216:
            // In contact 0x1000000 can be reversed through the opponent's tryReversal, paying the
            // meter; otherwise the opponent goes to 19 from state 23 or 20 from any other state.
            if(hasStateFlag(512))
            {
                AppTHQWWEX.counterReady = AppTHQWWEX.runAttackChosen = false;
                setState(21);
                if(isHuman && opponent.canReverse() && AppTHQWWEX.reversalMeter > AppTHQWWEX.randomBelow(1000 / 2))
                {
                    opponent.tryReversal();
                    AppTHQWWEX.reversalMeter -= AppTHQWWEX.reversalCost(opponent.stats[6]);
                    return;
                }
                opponent.setState(opponent.state == 23 ? 19 : 20);
                hitsOpponent = true;
                AppTHQWWEX.reversalMeter += 15;
                break;
            }
            setState(18);
            opponent.setState(opponent.state == 23 ? 19 : 20);
            break;

        default:
            break;
        }
        int tableRow;
        if((tableRow = AppTHQWWEX.readTableValue(14, state, 0)) != -1)
        {
            // Rows 0 and 1 become row 2 while holding a weapon, and event 0x800000 uses a fixed
            // amount of 2900 instead of the table.
            if((tableRow == 0 || tableRow == 1) && hasEffect(4))
                tableRow = 2;
            int amount = event == 0x800000 ? 2900 : AppTHQWWEX.readTableValue(12, tableRow, 0);
            AppTHQWWEX.addActionSlot(1, amount, tableRow, !isHuman ? 0 : 1, power);
            if(hitsOpponent)
                AppTHQWWEX.addActionSlot(2, amount, tableRow, !isHuman ? 1 : 0, power);
        }
        // Under a challenge, every event that got this far is scored with its power.
        if(AppTHQWWEX.challenge != 0)
            AppTHQWWEX.scoreChallenge(isHuman, event, power);
    }

    /**
     * True while the opponent is stunned or still recovering.
     */
    final boolean isOpponentBusy()
    {
        if(opponent.hasEffect(64) || opponent.recoverUntil > AppTHQWWEX.matchTicks)
            return true;
        return false;
    }

    /**
     * Picks a counter from the opponent's state and returns false when none applies. Against 8 a
     * standing wrestler goes to 54 (counterReady) or 11 and sends the opponent to 12, and a downed
     * one rolls away and sends it to 32; against 50/51 it is 69/53; against 41 it enters 43, which
     * state 41 checks; against 3, 18 or 21 it enters 5, 6 or 4 from 23, 24 or elsewhere and holds
     * the opponent in recovery for 108 ticks.
     */
    final boolean tryReversal()
    {
        if(opponent.state == 8)
        {
            if(hasEffect(1))
            {
                if(AppTHQWWEX.counterReady)
                    setState(54);
                else
                    setState(11);
                int amount = AppTHQWWEX.readTableValue(12, 25, 0);
                AppTHQWWEX.addActionSlot(1, amount, 25, isHuman ? 1 : 0, 4096);
                AppTHQWWEX.addActionSlot(2, amount, 25, isHuman ? 0 : 1, 4096);
                opponent.setState(12);
            } else
            {
                int amount = AppTHQWWEX.readTableValue(12, 27, 0);
                AppTHQWWEX.addActionSlot(1, amount, 27, isHuman ? 1 : 0, 4096);
                AppTHQWWEX.addActionSlot(2, amount, 27, isHuman ? 0 : 1, 4096);
                setState(AppTHQWWEX.randomBelow(20) >= 10 ? 29 : 25);
                opponent.setState(32);
            }
        } else
        if(opponent.state == 50 || opponent.state == 51)
        {
            setState(69);
            opponent.setState(53);
            int amount = AppTHQWWEX.readTableValue(12, 26, 0);
            AppTHQWWEX.addActionSlot(1, amount, 26, !isHuman ? 0 : 1, 4096);
            AppTHQWWEX.addActionSlot(2, amount, 26, !isHuman ? 1 : 0, 4096);
        } else
        if(opponent.state == 41)
        {
            System.err.println("previous state for reverse turnbuckle: " + state);
            setState(43);
        } else
        if(opponent.state == 3 || opponent.state == 18 || opponent.state == 21)
        {
            if(state == 23)
            {
                setState(5);
                AppTHQWWEX.queueEffect(5 * 9, 9);
            } else
            if(state == 24)
            {
                setState(6);
                AppTHQWWEX.queueEffect(5 * 9, 9);
            } else
            {
                setState(4);
            }
            opponent.recoverUntil = AppTHQWWEX.matchTicks + 3 * 9 * 4;
        } else
        {
            return false;
        }
        return true;
    }

    /**
     * A reversal is possible whenever AppTHQWWEX.isFinished() is true; otherwise it needs category
     * 6, neither effect 4 nor 64, no recovery, an unarmed opponent, and neither side in the listed
     * excluded states.
     */
    final boolean canReverse()
    {
        if(AppTHQWWEX.isFinished())
            return true;
        if(pendingState == 6 && !hasEffect(68) && recoverUntil <= AppTHQWWEX.matchTicks && !opponent.hasEffect(4))
        {
            switch(state)
            {
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 43: // '+'
            case 46: // '.'
            case 47: // '/'
                return false;

            default:
                switch(opponent.state)
                {
                case 39: // '''
                case 40: // '('
                case 50: // '2'
                case 51: // '3'
                    return false;

                default:
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * (stateBits & 0x21) == 32 means in the 0x20 band with bit 1 clear. It also needs idle,
     * walking or running without category 6, stun, or recovery lasting to the current tick.
     */
    final boolean canEnterRing()
    {
        if((stateBits & 0x21) != 32)
            return false;
        switch(state)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
            if(pendingState != 6 && !hasEffect(64) && recoverUntil < AppTHQWWEX.matchTicks)
                return true;
            break;
        }
        return false;
    }

    /**
     * The same check for leaving: the 0x20 band and bit 1 both set give 33.
     */
    final boolean canExitRing()
    {
        if((stateBits & 0x21) != 33)
            return false;
        switch(state)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
            if(pendingState != 6 && !hasEffect(64) && recoverUntil < AppTHQWWEX.matchTicks)
                return true;
            break;
        }
        return false;
    }

    /**
     * From down state 24 the crossing is 37 or 38, depending on which side of the side direction
     * heading lies; from any other state it starts the approach state 34.
     */
    final void crossRopes()
    {
        if(state == 24)
            setState(AppTHQWWEX.angleDiff(heading, sideBits()) < 0 ? 37 : 38);
        else
            setState(34);
    }

    /**
     * States not listed count as standing; the listed states clear effect 1 when setState enters
     * them.
     */
    private static boolean isStandingState(int i)
    {
        switch(i)
        {
        default:
            return true;

        case 5: // '\005'
        case 6: // '\006'
        case 42: // '*'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
            return false;

        case 33: // '!'
            return false;

        case 19: // '\023'
            return false;

        case 22: // '\026'
        case 37: // '%'
        case 38: // '&'
        case 20: // '\024'
            return false;

        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 29: // '\035'
            return false;

        case 91: // '['
            return false;

        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
        case 58: // ':'
        case 59: // ';'
        case 60: // '<'
        case 61: // '='
        case 62: // '>'
            return false;
        }
    }

    /**
     * Needs range flag 0x400 and the opponent in state 0, 1, 2, 3, 8, 23, 24, 46, 47 or 52; every
     * other state returns false.
     */
    private boolean isOpponentGrappleable()
    {
        if(!hasStateFlag(0x400))
            return false;
        switch(opponent.state)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 47: // '/'
        case 23: // '\027'
        case 24: // '\030'
        case 8: // '\b'
        case 46: // '.'
        case 52: // '4'
            return true;

        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: // '"'
        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 43: // '+'
        case 44: // ','
        case 45: // '-'
        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        default:
            return false;
        }
    }

    /**
     * Sets heading and facing together, bypassing the easing update applies to facing.
     */
    final void setHeading(int i)
    {
        i &= 0x1ff;
        heading = i;
        facing = i;
    }

    /**
     * The other wrestler; update and most methods read and write its fields, so it must be
     * assigned before update runs.
     */
    Wrestler opponent;
    int stateTimer;
    /**
     * Category from update: 1 when something is offered, 2 and 3 in states 50 and 51, 4 in 61/62,
     * 5 in 57/58, 6 while the opponent is in 3, 8 or 39 to 41.
     */
    int pendingState;
    private int lastPendingState;
    /**
     * Bitmask of events offered this tick; every bit update sets matches a case in applyEvent.
     */
    int actionFlags;
    /**
     * Centred on the ring: inside positions are held within ±34816 and the whole floor within
     * ±79872.
     */
    int posX;
    int posY;
    int floorHeight;
    int gridCell;
    int prevX;
    int prevY;
    /**
     * heading is the direction of motion in 0..511; facing eases toward it in update.
     */
    int heading;
    int facing;
    /**
     * Angle toward the opponent, refreshed in refreshStatus outside the excluded states.
     */
    private int aimAngle;
    /**
     * Bit 1 is the only bit refreshStatus keeps (the inside flag, flipped when a crossing ends);
     * the side, corner, centre, band, edge, weapon, range and contact bits are rebuilt every tick.
     */
    int stateBits;
    int state;
    int stateStart;
    int animation;
    int animationLength;
    boolean fastTurn;
    int velocity;
    /**
     * Ticks the current state lasts, at least 1, set by setState.
     */
    int stateDuration;
    private int prevState;
    private int prevStateStart;
    /**
     * Flags kept across ticks: 1 standing, 2 facing the opponent, 4 weapon held, 8 and 16 rebound
     * count, 32 low stamina, 64 stunned until stunUntil.
     */
    private int effectBits;
    boolean isHuman;
    int reversalKeys;
    /**
     * Held within 0..1000 by update, payMoveCost and applyImpact.
     */
    private int dizziness;
    int weaponIndex;
    int stunUntil;
    int lastHitTime;
    int lastUpdateTick;
    private int lastDizzyTick;
    /**
     * Match tick until which this wrestler is recovering; most actions and offers wait until it
     * has passed.
     */
    int recoverUntil;
    int durability;
    int fuel;
    /**
     * Stamina, durability and finisher all start at 0 or 1000 in reset and are capped at 1000.
     */
    int stamina;
    int reserve;
    int finisher;
    int resetCount;
    int hitCount;
    boolean ready;
    int scratch;
    int pathHistory[];
    int auxValue;
    int lastSample;
    int stats[];
    byte surfaceType;
    byte surfaceFlag;
    int auxCount;
    int trail[];
    int pendingIndex;
    String tempLabel;
    int auxIndex;

    static 
    {
        int values[] = {
            2900, 2100, 1350, 1900, 1300, 1950, 2600, 2400, 1950, 2700, 
            2350
        };
    }
}
