public final class Board {
    private static byte[][] MAP_IMAGE = {{45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};
    private static int lastState = -1;
    private static boolean initialized = false;
    private static int lastSelection = -1;
    private static Image overlayImage;
    private static Sprite overlaySprite;
    private static int activeGridRows;
    private static int gridColumns;
    private static boolean bombHeld = false;
    private static boolean dashHeld = false;
    private static boolean coinHeld = false;
    private static boolean overlayActive = false;
    private static boolean dialogActive = false;
    private static boolean hintShown = false;
    private static boolean introShown = false;
    private static boolean bonusShown = false;
    private static boolean tutorialShown = false;
    private static int animTick;
    public static int groundLevel = 464;
    private static int combo;
    private static int comboTimer;
    private static int bestCombo;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTimer;
    private static int shakePower;
    private static boolean refreshPending = true;
    public static Image backgroundImage;
    private static Sprite buttonSprite2;
    private static int buttonFrame;
    private static int hitState;
    private static int[][] damageTable = {{0, 0, 0}, {1000, 1500, 1500}, {1000, 1500, 1500}, {1000, 1000, 1000}, {1000, 1000, 1000}};
    private static int[] baseCosts = {0, 2000, 1500, 2000, 3000};
    private static int[] levelXp = {0, 30, 60, 100};
    private static int lastActionId = -1;
    private static Image bossImage;
    private static Image iconSheetImage;
    private static Sprite[] animations = new Sprite[16];
    private static int[] animFrames = new int[16];
    private static Sprite[] spriteSlotsB = new Sprite[16];
    private static int spriteSlotBIndex;
    private static Image effectSheetImage;
    private static Sprite bombAnim;
    private static int bombFrame;
    private static boolean bombActive = false;
    private static boolean bombSpread;
    private static int anchorX;
    private static int anchorY;
    private static int bodyOffsetX;
    private static int bodyOffsetY;
    private static int anchorSlots;
    private static int flashTimer;
    private static boolean dead;
    private static boolean danger = false;
    private static int weakPoint;
    private static int bombPoint;
    private static boolean firing = false;
    private static int rangeScale;
    private static int spreadOffset;
    private static int currentAnim;
    private static int cooldownA;
    private static int cooldownB;
    private static int dangerTimer = 0;
    private static int fireTimer;
    private static int direction = 1;
    private static int nextAnimStep = 0;
    private static int prevAnimStep = 0;
    private static int bombX;
    private static int bombY;
    private static int attackPattern = -1;
    private static boolean blinking = false;
    private static boolean blinkToggle = false;
    private static boolean blinkVisible = false;
    private static int blinkCounter = 0;
    private static int blinkTimer;
    public static boolean debugMode = false;
    public static boolean powerUpActive = false;
    public static int powerUpTimer;
    private static boolean effectVisible = false;
    private static int bodyWidth;
    private static int[] playerSlots = new int[4];
    private static int[] enemySlots = new int[4];
    private static int hitCount = 0;
    private static int[] unitSlotsA = new int[6];
    private static int[] unitSlotsB = new int[6];
    private static int[] buildSlots = new int[2];
    private static int[] researchSlots = new int[2];
    private static int[] frameYs = new int[16];
    private static int[] frameXs = new int[16];
    private static boolean heavyAttack;
    private static boolean hitDeferred;
    private static boolean pauseSoundPlayed = false;

    /**
     * Once the selected slot is used up, switches to slot 2 or 1 when unlocked and filled, else to slot 0.
     */
    private static void chooseAction() {
        // Falls back only when the selected weapon has neither ammo nor stock; later slots are
        // preferred, slot 0 is the last resort.
        if (GameMidlet.getAmmo(GameMidlet.getSelectedWeapon()) == 0 && GameMidlet.getStock(GameMidlet.getSelectedWeapon()) == 0) {
            if (DeviceInfo.isUnlocked(120) && (GameMidlet.getStock(2) > 0 || GameMidlet.getAmmo(2) > 0)) {
                GameMidlet.selectWeapon(2);
            } else if (DeviceInfo.isUnlocked(111) && (GameMidlet.getStock(1) > 0 || GameMidlet.getAmmo(1) > 0)) {
                GameMidlet.selectWeapon(1);
            } else {
                GameMidlet.selectWeapon(0);
            }
        }
    }

    /**
     * The frame getters map the action id, and for actions 2 and 4 the attack pattern, to an
     * animation index; -1 means no such frame.
     */
    private static int getIdleFrame() {
        int frame = -1;
        switch (lastActionId) {
            case 1: frame = 4; break;
            case 2: frame = 10; break;
            case 3: frame = 6; break;
            case 4: frame = 16; break;
        }
        return frame;
    }

    private static int getRunFrame() {
        int frame = -1;
        switch (lastActionId) {
            case 1: frame = 1; break;
            case 2: frame = 7; break;
            case 3: frame = 1; break;
            case 4:
                switch (attackPattern) {
                    case 0: frame = 5; break;
                    case 1: frame = 1; break;
                    case 2: frame = 9; break;
                    case 3: frame = 13; break;
                }
                break;
        }
        return frame;
    }

    private static int getAltFrame() {
        int frame = -1;
        switch (lastActionId) {
            case 3: frame = 2; break;
            case 4:
                switch (attackPattern) {
                    case 0: frame = 5; break;
                    case 1: frame = 1; break;
                    case 2: frame = 9; break;
                    case 3: frame = 13; break;
                }
                break;
        }
        return frame;
    }

    private static int getFrame5() {
        int frame = -1;
        switch (lastActionId) {
            case 3: frame = 5; break;
        }
        return frame;
    }

    private static int getFrame3() {
        int frame = -1;
        switch (lastActionId) {
            case 3: frame = 3; break;
        }
        return frame;
    }

    private static int getHitFrame() {
        int frame = -1;
        switch (lastActionId) {
            case 2:
                switch (attackPattern) {
                    case 0: frame = 4; break;
                    case 1: frame = 5; break;
                    case 2: frame = 6; break;
                    case 3: frame = 4; break;
                }
                break;
        }
        return frame;
    }

    private static int getAttackFrame() {
        int frame = -1;
        switch (lastActionId) {
            case 1: frame = 2; break;
            case 2: frame = 8; break;
            case 3: frame = 1; break;
            case 4:
                switch (attackPattern) {
                    case 0: frame = 7; break;
                    case 1: frame = 3; break;
                    case 2: frame = 11; break;
                    case 3: frame = 15; break;
                }
                break;
        }
        return frame;
    }

    private static int getJumpFrame() {
        int frame = -1;
        switch (lastActionId) {
            case 1: frame = 3; break;
            case 2: frame = 9; break;
            case 3: frame = 4; break;
            case 4:
                switch (attackPattern) {
                    case 0: frame = 6; break;
                    case 1: frame = 2; break;
                    case 2: frame = 10; break;
                    case 3: frame = 14; break;
                }
                break;
        }
        return frame;
    }

    private static int getStandFrame() {
        int frame = -1;
        switch (lastActionId) {
            case 1: frame = 0; break;
            case 2:
                switch (attackPattern) {
                    case 0: frame = 0; break;
                    case 1: frame = 1; break;
                    case 2: frame = 2; break;
                    case 3: frame = 3; break;
                }
                break;
            case 3: frame = 0; break;
            case 4:
                switch (attackPattern) {
                    case 0: frame = 4; break;
                    case 1: frame = 0; break;
                    case 2: frame = 8; break;
                    case 3: frame = 12; break;
                }
                break;
        }
        return frame;
    }

    public static void updateTimer() {
        if (!powerUpActive) {
            return;
        }
        // When the power-up runs out, the selected weapon is refreshed only if its stock is
        // non-negative.
        powerUpTimer -= GameMidlet.frameTime;
        if (powerUpTimer < 0) {
            powerUpActive = false;
            if (GameMidlet.getStock(GameMidlet.getSelectedWeapon()) >= 0) {
                GameMidlet.refreshWeapon(GameMidlet.getSelectedWeapon());
            }
        }
    }

    public static void updateGame() {
        if (lastActionId == 3) effectVisible = false;
        // In debug mode only the dialog is handled; choice 1 resumes play and choice 5 just closes
        // it.
        if (debugMode) {
            if (!GameMidlet.isDialogOpen()) setSelection(6, 13);
            if (GameMidlet.getDialogChoice() == 1) {
                GameMidlet.closeDialog();
                debugMode = false;
                GameMidlet.setScreen(1);
                GameMidlet.stopSound(6);
                // Music restarts on the next update only if it is enabled.
                if (GameMidlet.musicEnabled) GameMidlet.musicPending = true;
                GameMidlet.resumeGame();
                int counter = 0;
                refreshPending = true;
            }
            if (GameMidlet.getDialogChoice() == 5) {
                GameMidlet.closeDialog();
                GameMidlet.stopSound(6);
                debugMode = false;
            }
            return;
        }

        // Blinking uses the whole frame: the timer and toggle advance, and no other update runs
        // until it expires.
        if (blinking) {
            blinkTimer -= GameMidlet.frameTime;
            if (blinkTimer < 0) {
                blinking = false;
                int counter = 0;
                refreshPending = true;
                return;
            }
            blinkToggle = !blinkToggle;
            if (!blinkToggle) {
                blinkCounter++;
                // Visibility is rolled only on every second toggle off, so the body shows at most
                // on alternate blink cycles.
                if (blinkCounter % 2 == 0 && rollChance() == 1) {
                    blinkVisible = true;
                } else {
                    blinkVisible = false;
                }
            }
            return;
        }

        decayHoldTimers();

        if (!dead && GameMidlet.isActionPressed()) {
            // For action 2, pressing the action key snaps the body to the pattern's slot;
            // attackPattern must be 0..3 here since it indexes the 4-entry slot arrays.
            if (lastActionId == 2) {
                anchorX = playerSlots[attackPattern];
                anchorY = enemySlots[attackPattern];
                if (currentAnim != getJumpFrame()) {
                    currentAnim = getStandFrame();
                    return;
                }
            }
        }

        // While paused nothing below runs; the pause sound for action 4 plays once and is resumed
        // on unpause.
        if (GameMidlet.isPaused()) {
            if (lastActionId == 4 && !pauseSoundPlayed) {
                pauseSoundPlayed = true;
                GameMidlet.playSound(8, 1);
            }
            return;
        }

        if (pauseSoundPlayed) {
            GameMidlet.resumeSounds();
            pauseSoundPlayed = false;
        }

        fireTimer -= GameMidlet.frameTime;

        if (firing) {
            buttonFrame = buttonSprite2.update(buttonFrame, GameMidlet.frameTime);
            // fireTimer counts down while firing, so the spread shrinks linearly to zero; e.g.
            // rangeScale 30, fireTimer 750, table value 1500 gives 15.
            spreadOffset = (rangeScale * fireTimer) / damageTable[lastActionId][weakPoint];
            // Once fireTimer goes negative the quotient turns negative, so it is clamped to keep
            // both drawn halves from crossing.
            if (spreadOffset < 0) spreadOffset = 0;
        }

        // Once dead, the update waits for the action key to leave the board; lastActionId is reset
        // to -1 before handleInput.
        if (dead) {
            if (GameMidlet.isActionPressed()) {
                GameMidlet.setPaused(false);
                lastActionId = -1;
                GameMidlet.setScreen(2);
                handleInput();
                tryFireAt(13, lastActionId);
            }
            return;
        }

        if (bombActive) {
            bombFrame = bombAnim.update(bombFrame, GameMidlet.frameTime);
            if (Sprite.remainingLoops(bombFrame) == 0) {
                bombActive = false;
                bombSpread = false;
            }
        }

        // currentAnim must always index a loaded entry in animations, as it is advanced every
        // frame.
        animFrames[currentAnim] = animations[currentAnim].update(animFrames[currentAnim], GameMidlet.frameTime);

        // Cooldowns are frozen while firing so firing does not use up attack or pattern time.
        if (!firing) {
            cooldownA -= GameMidlet.frameTime;
            cooldownB -= GameMidlet.frameTime;
        }

        // Danger timing only runs when a weak point exists and fireTimer has run out; damageTable
        // row 0 is all zeros, so lastActionId must be 1..4 here.
        if (weakPoint > -1 && fireTimer <= 0) {
            dangerTimer -= GameMidlet.frameTime;
            // The unary minus binds before the shift, so this tests dangerTimer below a quarter of
            // the negated table value; e.g. 1000 gives -250.
            if (dangerTimer < -damageTable[lastActionId][weakPoint] >> 2) {
                danger = false;
                updateDanger(true);
            } else if (dangerTimer >= -damageTable[lastActionId][weakPoint] && dangerTimer <= 0) {
                danger = true;
            }
        }

        if (currentAnim != getStandFrame()) {
            // Damage is applied once per attack frame: currentAnim is reset to stand right away so
            // the next frame does not hit again.
            if (currentAnim == getAttackFrame() && !hitDeferred) {
                GameMidlet.onPlayerHit();
                currentAnim = getStandFrame();
                int health = GameMidlet.getHealth();
                int damage = 0;
                // Damage per action: 1 gives 5, 2 gives 10, 3 gives 10 or 20 when heavy, 4 gives
                // 15 or 25 when heavy.
                switch (lastActionId) {
                    case 1: damage = 5; break;
                    case 2: damage = 10; break;
                    case 3:
                        if (heavyAttack) {
                            damage = 20;
                            heavyAttack = false;
                        } else {
                            damage = 10;
                        }
                        break;
                    case 4:
                        if (heavyAttack) {
                            damage = 25;
                            heavyAttack = false;
                        } else {
                            damage = 15;
                        }
                        break;
                }

                GameMidlet.setHealth(health - damage);
                if (GameMidlet.isVibrationOn()) {
                    GameMidlet.vibrate(2000);
                    GameMidlet.showEffect(2);
                }
                hitState = 1;
                // After a hit the next attack waits baseCosts for this action, e.g. 1500 ms for
                // action 2.
                cooldownB = baseCosts[lastActionId];
                // At zero or less health the level ends at once and the rest of this frame is
                // skipped.
                if (GameMidlet.getHealth() <= 0) {
                    endLevel();
                    return;
                }
            } else if (currentAnim != getJumpFrame()) {
                if (currentAnim != getRunFrame() && currentAnim != getAltFrame()) {
                    // A hit animation returns to stand only after its loops finish, restarting the
                    // stand animation at frame 0.
                    if (currentAnim == getHitFrame() && Sprite.remainingLoops(animFrames[currentAnim]) == 0) {
                        currentAnim = getStandFrame();
                        animFrames[currentAnim] = animations[currentAnim].start(0);
                    }
                } else if (lastActionId == 3) {
                    effectVisible = true;
                    if (currentAnim == getAltFrame() && effectVisible) {
                        spriteSlotBIndex = spriteSlotsB[0].update(spriteSlotBIndex, GameMidlet.frameTime);
                    } else {
                        spriteSlotBIndex = spriteSlotsB[1].update(spriteSlotBIndex, GameMidlet.frameTime);
                    }
                    if (Sprite.remainingLoops(spriteSlotBIndex) == 0) {
                        effectVisible = false;
                        currentAnim = getAttackFrame();
                        hitDeferred = false;
                        // Index 1 is stored back as the effect sprite state for the next run.
                        spriteSlotBIndex = 1;
                    }
                } else if (Sprite.remainingLoops(animFrames[currentAnim]) == 0) {
                    currentAnim = getAttackFrame();
                    animFrames[currentAnim] = animations[currentAnim].start(0);
                    GameMidlet.showEffect(0);
                }
            } else {
                if (cooldownA < 0) {
                    GameMidlet.completeLevel(GameMidlet.getLevelIndex());
                    // The boss stage is the one whose level entry has type 4 and stage matching
                    // the current stage; it goes to screen 0 instead of redrawing.
                    if (LevelData.levels[GameMidlet.getLevelIndex()][0] == 4 && LevelData.levels[GameMidlet.getLevelIndex()][1] == GameMidlet.getStageIndex()) {
                        GameMidlet.setScreen(0);
                        handleInput();
                        tryFireAt(13, 4);
                        dead = true;
                        firing = false;
                        powerUpActive = false;
                        return;
                    }
                    requestRedraw();
                    dead = true;
                    firing = false;
                    powerUpActive = false;
                    return;
                }
            }
        }

        switch (lastActionId) {
            case 1:
                if (anchorSlots > 0) {
                    if (cooldownA < 0) {
                        if (rollChance() == 1) {
                            // Every 3000 ms there is a chance to turn around, with a sound on each
                            // turn.
                            direction = -direction;
                            GameMidlet.playSound(6, 1);
                        }
                        cooldownA = 3000;
                    }

                    int offset = 0;
                    if (currentAnim == getStandFrame()) {
                        nextAnimStep = Sprite.frameOf(animFrames[currentAnim]);
                        // The position only moves when the stand animation changes frame, so a
                        // step is taken once per frame change, not per tick.
                        if (nextAnimStep != prevAnimStep) {
                            switch (nextAnimStep) {
                                // Step sizes: frame 1 moves 6 px and frame 2 moves 4 px,
                                // multiplied by direction (+1 or -1).
                                case 1: offset = 6; break;
                                case 2: offset = 4; break;
                            }
                            prevAnimStep = nextAnimStep;
                        }
                    }
                    anchorX += offset * direction;

                    if (cooldownB < 0) {
                        if (!firing && !danger) {
                            if (rollChance() == 1) {
                                currentAnim = getRunFrame();
                                animFrames[currentAnim] = animations[currentAnim].start(0);
                            }
                            cooldownB = baseCosts[lastActionId];
                        }
                    }
                }

                // keep the body inside the screen
                if (anchorX + bodyOffsetX - (bodyWidth >> 1) < 0) {
                    // bodyWidth >> 1 is half the width; e.g. bodyOffsetX 10 and width 40 clamp
                    // anchorX to at least 10.
                    anchorX = -bodyOffsetX + (bodyWidth >> 1);
                }
                if (anchorX + bodyOffsetX + (bodyWidth >> 1) > GameMidlet.screenWidth) {
                    anchorX = GameMidlet.screenWidth - bodyOffsetX - (bodyWidth >> 1);
                }
                break;

            case 2:
                if (anchorSlots > 0) {

                    // The pattern is not rerolled while any run, attack or hit animation, firing
                    // or bomb is in progress; clamping to zero delays the switch by one frame.
                    if ((currentAnim == getRunFrame() || currentAnim == getAltFrame() || currentAnim == getAttackFrame() || currentAnim == getHitFrame() || firing || bombActive) && cooldownA < 0) {
                        cooldownA = 0;
                    }

                    if (attackPattern == 3 && cooldownA < 0) {
                        // Pattern 3 holds the pattern timer at zero until at least three runs have
                        // been started from it.
                        if (hitCount < 3) cooldownA = 0;
                    }

                    if (cooldownA < 0) {
                        GameMidlet.playSound(6, 1);
                        int previousPattern = attackPattern;
                        int roll = -1;
                        // roll until a different pattern comes up
                        while (previousPattern == attackPattern) {
                            roll = GameMidlet.randomInt(0, 100);
                            // With levelXp {0, 30, 60, 100}, rolls 1..29 give pattern 1, 31..59
                            // give 2, 61..99 give 3.
                            if (roll > 0 && roll < levelXp[1]) attackPattern = 1;
                            if (roll > levelXp[1] && roll < levelXp[2]) attackPattern = 2;
                            if (roll > levelXp[2] && roll < levelXp[3]) attackPattern = 3;
                            // Pattern 3 is never reached straight from pattern 0, so from 0 only 1
                            // or 2 can end the loop.
                            if (attackPattern == 3 && previousPattern == 0) attackPattern = previousPattern;
                        }
                        // Entering pattern 3 resets cooldownB and the hit count, so the first run
                        // starts on the next frame and hitCount counts up from zero.
                        if (attackPattern == 3) {
                            cooldownB = 0;
                            hitCount = 0;
                        }
                        cooldownA = 4000;
                        GameMidlet.onPatternChanged();
                        bombActive = false;
                        handleInput();
                    }

                    if (cooldownB < 0) {
                        if (!firing && !danger) {
                            if (attackPattern == 3) {
                                hitCount++;
                                currentAnim = getRunFrame();
                                animFrames[currentAnim] = animations[currentAnim].start(0);
                                cooldownB = baseCosts[lastActionId];
                            }
                        }
                    }
                }
                break;

            case 3:
                if (anchorSlots > 0) {
                    if (currentAnim == getStandFrame() || currentAnim == getFrame3()) {
                        if (cooldownB < 0) {
                            if (!firing && !danger) {
                                // Each idle check: 45% starts a run, then 80% of the rest (44%
                                // overall) pauses in frame 5 for 2500 ms, otherwise frame 3.
                                if (GameMidlet.randomInt(0, 100) < 45) {
                                    // hitDeferred keeps the attack frame from applying damage
                                    // until the effect sprite has finished its loops.
                                    hitDeferred = true;
                                    currentAnim = getRunFrame();
                                    animFrames[currentAnim] = animations[currentAnim].start(0);
                                    cooldownB = baseCosts[lastActionId];
                                } else if (GameMidlet.randomInt(0, 100) < 80) {
                                    currentAnim = getFrame5();
                                    cooldownB = 2500;
                                } else {
                                    currentAnim = getFrame3();
                                    cooldownB = baseCosts[lastActionId];
                                }
                            }
                        }
                    }

                    if (currentAnim == getFrame5()) {
                        // When a bomb has spread during frame 5, the heavy attack is dropped and
                        // the idle timer restarts.
                        if (bombSpread) {
                            currentAnim = getStandFrame();
                            cooldownB = baseCosts[lastActionId];
                        }
                        if (cooldownB < 0) {
                            if (!firing && !danger) {
                                heavyAttack = true;
                                currentAnim = getAltFrame();
                                animFrames[currentAnim] = animations[currentAnim].start(0);
                                cooldownB = baseCosts[lastActionId];
                            }
                        }
                    }

                    if (currentAnim == getFrame3()) {
                        if (cooldownB < 0) {
                            // Leaving frame 3 is a 1-in-31 chance per frame once cooldownB has run
                            // out.
                            if (GameMidlet.randomInt(0, 30) == 0) {
                                if (!firing && !danger) {
                                    currentAnim = getStandFrame();
                                    cooldownB = baseCosts[lastActionId];
                                }
                            }
                        }
                    }

                    // Action 3 places the body from a per-animation position table instead of
                    // moving it.
                    anchorX = unitSlotsA[currentAnim];
                    anchorY = unitSlotsB[currentAnim];
                }
                break;

            case 4:
                if (anchorSlots > 0) {
                    // Same rule as action 2: no pattern change while an attack sequence, firing or
                    // a bomb is active.
                    if ((currentAnim == getRunFrame() || currentAnim == getAltFrame() || currentAnim == getAttackFrame() || currentAnim == getHitFrame() || firing || bombActive) && cooldownA < 0) {
                        cooldownA = 0;
                    }
                    if (cooldownA < 0) {
                        int previousPattern = attackPattern;
                        int roll = -1;
                        // roll until a different pattern comes up
                        while (previousPattern == attackPattern) {
                            // heavyAttack is cleared on every roll so only the roll that ends the
                            // loop on pattern 2 leaves it set.
                            heavyAttack = false;
                            roll = GameMidlet.randomInt(0, 100);
                            // Branches are tested in order and each continue skips the rest, so
                            // 1..19 give pattern 0, 20..49 pattern 2, 50..79 pattern 3 and 80..100
                            // pattern 1; a roll of 0 sets nothing.
                            if (roll > 0 && roll < 20) {
                                attackPattern = 0;
                                continue;
                            }
                            if (roll > 0 && roll < 50) {
                                // A heavy attack is consumed by the damage step, turning 15 damage
                                // into 25 once.
                                heavyAttack = true;
                                attackPattern = 2;
                                continue;
                            }
                            if (roll > 0 && roll < 80) {
                                attackPattern = 3;
                                continue;
                            }
                            if (roll > 0 && roll <= 100) attackPattern = 1;
                        }
                        cooldownA = baseCosts[lastActionId];
                        bombActive = false;
                        handleInput();
                    }
                    if (cooldownB < 0) {
                        if (!firing && !danger) {
                            currentAnim = getRunFrame();
                            animFrames[currentAnim] = animations[currentAnim].start(0);
                            cooldownB = baseCosts[lastActionId];
                        }
                    }
                    // Action 4 also takes its position from per-animation tables, indexed by
                    // currentAnim.
                    anchorX = frameXs[currentAnim];
                    anchorY = frameYs[currentAnim];
                }
                break;
        }
    }

    /**
     * The full-screen flash is drawn every frame until flashTimer runs down, after the background
     * and before the body.
     */
    private static void drawFlash() {
        if (flashTimer > 0) {
            ImageLoader.graphics.setColor(11141120);
            ImageLoader.graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
            flashTimer -= GameMidlet.frameTime;
        }
    }

    public static void render() {
        try {
            if (debugMode) {
                GameMidlet.drawDialog();
                drawItems();
                return;
            }

            // During blinking the body is drawn only on visible ticks; otherwise just the
            // background, and nothing on toggle-on ticks.
            if (blinking) {
                if (!blinkToggle) {
                    if (blinkVisible) {
                        animations[currentAnim].draw(animFrames[currentAnim], bossImage, anchorX, anchorY, 0);
                        return;
                    } else if (LevelData.levels[GameMidlet.getLevelIndex()][0] == 4 && LevelData.levels[GameMidlet.getLevelIndex()][1] == GameMidlet.getStageIndex()) {
                        GameMidlet.drawBossBackground();
                    } else {
                        drawCells();
                    }
                }
                return;
            }

            if (LevelData.levels[GameMidlet.getLevelIndex()][0] == 4 && LevelData.levels[GameMidlet.getLevelIndex()][1] == GameMidlet.getStageIndex()) {
                GameMidlet.drawBossBackground();
            } else {
                drawCells();
            }

            drawFlash();

            // In the attack frame the run pose is still drawn at the body position, and the attack
            // effect is drawn centred 20 px below the screen centre.
            if (currentAnim == getAttackFrame()) {
                animations[getRunFrame()].draw(animFrames[getRunFrame()], bossImage, anchorX, anchorY, 0);
                animations[currentAnim].draw(animFrames[currentAnim], effectSheetImage, GameMidlet.centerX, GameMidlet.centerY + 20, 0);
            } else {
                animations[currentAnim].draw(animFrames[currentAnim], bossImage, anchorX, anchorY, 0);
                if (bombActive) {
                    bombAnim.draw(bombFrame, effectSheetImage, bombX, bombY, 0);
                    if (bombSpread) {
                        // A spread bomb draws four extra copies 15 px left, right, below and above
                        // the bomb point.
                        bombAnim.draw(bombFrame, effectSheetImage, anchorX + bodyOffsetX + offsetXFor(bombPoint) - 15, anchorY + bodyOffsetY + offsetYFor(bombPoint), 0);
                        bombAnim.draw(bombFrame, effectSheetImage, anchorX + bodyOffsetX + offsetXFor(bombPoint) + 15, anchorY + bodyOffsetY + offsetYFor(bombPoint), 0);
                        bombAnim.draw(bombFrame, effectSheetImage, anchorX + bodyOffsetX + offsetXFor(bombPoint), anchorY + bodyOffsetY + offsetYFor(bombPoint) + 15, 0);
                        bombAnim.draw(bombFrame, effectSheetImage, anchorX + bodyOffsetX + offsetXFor(bombPoint), anchorY + bodyOffsetY + offsetYFor(bombPoint) - 15, 0);
                    }
                }
            }

            if (effectVisible && lastActionId == 3) {
                if (currentAnim == getAltFrame()) {
                    spriteSlotsB[0].draw(spriteSlotBIndex, iconSheetImage, buildSlots[0], researchSlots[0], 0);
                } else {
                    spriteSlotsB[1].draw(spriteSlotBIndex, iconSheetImage, buildSlots[1], researchSlots[1], 0);
                }
            }

            // Two button sprites are drawn mirrored around the weak point, separated by twice
            // spreadOffset.
            if (weakPoint > -1 && anchorSlots > 0 && firing) {
                buttonSprite2.draw(buttonFrame, backgroundImage, anchorX + bodyOffsetX + offsetXFor(weakPoint) - spreadOffset, anchorY + bodyOffsetY + offsetYFor(weakPoint), 0);
                buttonSprite2.draw(buttonFrame, backgroundImage, anchorX + bodyOffsetX + offsetXFor(weakPoint) + spreadOffset, anchorY + bodyOffsetY + offsetYFor(weakPoint), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In debug mode key input goes to the dialog instead of the board.
     */
    public static void renderOverlay() {
        if (debugMode) {
            GameMidlet.handleDialogInput();
            return;
        }
        processKeys();
    }
}
