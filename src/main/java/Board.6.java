public final class Board {
    private static int lastState = -1;
    private static boolean flagM = false;
    private static int keyCodeF = -1;
    private static int countV;
    private static Sprite bottomLayer;
    private static int countW;
    private static int countX;
    private static int countY;
    private static int countZ;
    private static Image cursorImage;
    private static Sprite hudSprite;
    private static int animFrame;
    private static int countB;
    private static Image bannerImage;
    private static Sprite bannerSprite2;
    private static int animTick;
    private static Image footerWidget;
    private static int[] dimensions = {0x1ce, 0x1a0};
    private static int countS2;
    private static int countV2;
    private static int countW2;
    private static int countX2;
    private static int viewState;
    private static int hintIndex;
    private static int mapAnimIndex;
    private static int previousState;
    private static boolean pendingPause = false;
    private static int touchX;
    private static int touchY;
    private static int cursorDrawX;
    private static int cursorDrawY;
    private static int hintX;
    private static int hintY;
    private static int cameraX;
    private static int cameraY;
    private static int speedX;
    private static int speedY;
    private static long holdTimeX;
    private static long holdTimeY;
    private static boolean movedX;
    private static boolean movedY;
    private static int maxBarHeight;
    private static boolean visible = true;
    public static Image backgroundImage;
    private static Image mapImage;
    public static Sprite backgroundSprite;
    private static Sprite mapSprite;
    private static Sprite buttonSprite2;
    private static int backgroundFrame;
    private static int mapFrame;
    private static int buttonFrame;
    private static Image hpBarImage;
    private static Sprite hpBarSprite;
    private static int hpBarFrame;
    private static Image mpBarImage;
    private static Sprite mpBarSprite;
    private static int mpBarFrame;
    private static Image thirdBarImage;
    private static Sprite thirdBarSprite;
    private static int thirdBarFrame;
    private static Image statusImage;
    private static Sprite statusSprite;
    private static int statusFrame;
    private static Image extraBarImage;
    private static Sprite extraBarSprite;
    private static int extraBarFrame;
    private static Image counterImage;
    private static Sprite leftCounterSprite;
    private static int leftCounterFrame;
    private static Sprite secondCounterSprite;
    private static int secondCounterFrame;
    private static Sprite centerCounterSprite;
    private static int centerCounterFrame;
    private static int mapWidth;
    private static int mapHeight;
    private static int textHeight;
    private static boolean blockLeft = false;
    private static boolean blockRight = false;
    private static boolean blockUp = false;
    private static boolean blockDown = false;
    private static int bandTop;
    private static int bandBottom;
    private static boolean actionDone = false;
    private static int offsetX;
    private static int offsetY;
    private static int targetOffsetX;
    private static int centerCounterWidth;
    public static int targetOffsetY;
    private static int[] boundsBuffer = new int[4];
    private static int secondCounterWidth;
    private static int leftCounterWidth;
    private static int marginX;
    private static int marginY;
    private static short[] frameIndexTable = {475, 475, 0x1a7, 424, 0x1a9, 0x1aa, 0x1ab, 430, 430, 431, 431, 1, 475, 475, 475, 1};
    private static int[][] idPairsC = {{16777597, 16777270}, {16777628, 16777309}};
    private static int[] mainStats = {2, 1, 1};
    private static boolean firing = false;
    private static int driftX;
    private static int driftY;
    public static boolean debugMode = false;
    public static boolean powerUpActive = false;
    public static int activeMode = -1;

    public static void initScene() {
        GameMidlet.selectFont(0);
        textHeight = GameMidlet.fontHeight;
        try {
            backgroundImage = ImageLoader.load(idPairsC[0][0], false);
            backgroundSprite = Sprite.loadSprite(idPairsC[0][1], 1);
            backgroundFrame = 0;
            Sprite.loadSprite(16777268, 1);
            buttonSprite2 = Sprite.loadSprite(16777269, 1);
            buttonFrame = 1;
        } catch (Exception e1) {
            ErrorLog.log(e1.getMessage());
        }
        try {
            mapImage = ImageLoader.load(idPairsC[1][0], false);
            mapSprite = Sprite.loadSprite(idPairsC[1][1], 1);
            mapFrame = 0;
            hpBarImage = ImageLoader.load(16777578, false);
            hpBarSprite = Sprite.loadSprite(16777229, 1);
            hpBarFrame = 1;
            // Index 3 of the measured bounds is taken as the bar height. maxBarHeight keeps the
            // tallest HUD bar. It is only raised here, never reset, so repeated calls keep the
            // largest value seen.
            hpBarSprite.measure(hpBarImage, 0, boundsBuffer, 0);
            if (boundsBuffer[3] > maxBarHeight) {
                maxBarHeight = boundsBuffer[3];
            }
            mpBarImage = ImageLoader.load(16777643, false);
            mpBarSprite = Sprite.loadSprite(16777320, 1);
            mpBarFrame = 1;
            mpBarSprite.measure(mpBarImage, 0, boundsBuffer, 0);
            if (boundsBuffer[3] > maxBarHeight) {
                maxBarHeight = boundsBuffer[3];
            }
            thirdBarImage = ImageLoader.load(16777644, false);
            thirdBarSprite = Sprite.loadSprite(16777321, 1);
            thirdBarFrame = 1;
            thirdBarSprite.measure(thirdBarImage, 0, boundsBuffer, 0);
            if (boundsBuffer[3] > maxBarHeight) {
                maxBarHeight = boundsBuffer[3];
            }
            statusImage = ImageLoader.load(16777645, false);
            statusSprite = Sprite.loadSprite(16777322, 0);
            statusFrame = 0;
            statusSprite.measure(statusImage, 0, boundsBuffer, 0);
            if (boundsBuffer[3] > maxBarHeight) {
                maxBarHeight = boundsBuffer[3];
            }
            extraBarImage = ImageLoader.load(16777646, false);
            extraBarSprite = Sprite.loadSprite(16777323, 0);
            extraBarFrame = 0;
            extraBarSprite.measure(extraBarImage, 0, boundsBuffer, 0);
            if (boundsBuffer[3] > maxBarHeight) {
                maxBarHeight = boundsBuffer[3];
            }
            counterImage = ImageLoader.load(16777573, false);
            leftCounterSprite = Sprite.loadSprite(16777222, 1);
            leftCounterFrame = 1;
            secondCounterSprite = Sprite.loadSprite(16777223, 1);
            secondCounterFrame = 1;
            centerCounterSprite = Sprite.loadSprite(16777224, 1);
            centerCounterFrame = 1;
        } catch (Exception e1) {
            ErrorLog.log(e1.getMessage());
        }
        // These measurements run outside the try blocks, so they rely on the second block having
        // loaded the map and counter sprites. Indices 2-0 and 3-1 give width and height.
        mapSprite.measure(mapImage, 0, boundsBuffer, 0);
        mapWidth = boundsBuffer[2] - boundsBuffer[0];
        mapHeight = boundsBuffer[3] - boundsBuffer[1];
        centerCounterSprite.measure(counterImage, 0, boundsBuffer, 0);
        centerCounterWidth = boundsBuffer[2] - boundsBuffer[0];
        leftCounterSprite.measure(counterImage, 0, boundsBuffer, 0);
        leftCounterWidth = boundsBuffer[2] - boundsBuffer[0];
        secondCounterSprite.measure(counterImage, 0, boundsBuffer, 0);
        secondCounterWidth = boundsBuffer[2] - boundsBuffer[0];
        viewState = 0;
        setState2(0);
        mapAnimIndex = 2;
        touchX = GameMidlet.screenWidth >> 1;
        touchY = GameMidlet.screenHeight >> 1;
        cursorDrawX = touchX;
        cursorDrawY = touchY;
        cameraX = touchX;
        cameraY = touchY;
        hintX = touchX;
        hintY = touchY;
        // The offset starts at its target so there is no easing on the first frame.
        recalcTarget();
        offsetX = targetOffsetX;
        offsetY = targetOffsetY;
        bandTop = 1;
        bandBottom = GameMidlet.screenHeight - 1;
        speedX = 2;
        speedY = 2;
        holdTimeX = 0L;
        holdTimeY = 0L;
        movedX = false;
        movedY = false;
        visible = true;
        // Margins are half the difference from a 360x320 layout. For example, a 240-wide screen
        // gives marginX 60. Screens larger than the layout give negative margins.
        marginX = (360 - GameMidlet.screenWidth) / 2;
        marginY = (320 - GameMidlet.screenHeight) / 2;
        initOnce();
        // The selection depends on game mode 3 and device flag 121.
        if (GameMidlet.getGameMode() != 3) {
            if (DeviceInfo.hasFlag(121)) {
                setSelection(16, 11);
            } else {
                setSelection(20, 11);
            }
        } else {
            setSelection(20, 9);
        }
        // initOnce and setSelection run before this input pass, so it sees the final setup.
        handleInput();
    }

    public static int getViewX() {
        return touchX;
    }

    public static int getViewY() {
        return touchY;
    }

    private static void setPendingPause(boolean paused) {
        // Only a change from paused to unpaused triggers an input pass. Setting the same value or
        // pausing just stores the flag.
        if (pendingPause && !paused) {
            pendingPause = paused;
            handleInput();
            return;
        }
        pendingPause = paused;
    }

    public static int getState() {
        return viewState;
    }

    public static void resetState() {
        viewState = 0;
    }

    public static void render2() {
        // When hidden, nothing is drawn, including the items.
        if (!visible) {
            return;
        }
        GameMidlet.selectFont(0);
        if (!GameMidlet.isPaused()) {
            switch (viewState) {
                case 0:
                    if (GameMidlet.getGameMode() != 3) {
                        drawHud();
                    }
                    // In mode 1 with the cursor hidden, or during a transition, the cursor and
                    // hint are skipped. The HUD is still drawn.
                    if (GameMidlet.getGameMode() == 1 && GameMidlet.cursorHidden || actionDone) {
                        break;
                    }
                    if (!firing) {
                        backgroundSprite.paint(backgroundFrame, backgroundImage, cursorDrawX, cursorDrawY, 0);
                    }
                    // hintIndex selects a string id from frameIndexTable, which has 16 entries.
                    // Values 0 and 1 show no hint.
                    if (hintIndex > 1) {
                        GameMidlet.selectFont(0);
                        GameMidlet.drawString(GameMidlet.getString(frameIndexTable[hintIndex]), hintX, hintY, 0);
                    }
                    break;
                case 1:
                    drawHud();
                    if (GameMidlet.getGameMode() == 1 && GameMidlet.cursorHidden) {
                        break;
                    }
                    mapSprite.paint(mapFrame, mapImage, cameraX, cameraY, 0);
                    break;
                case 2:
                    if (GameMidlet.getGameMode() != 3) {
                        drawHud();
                    }
                    GameMidlet.drawPopup();
                    break;
                default:
                    break;
            }
        }
        // Items are drawn even while paused, after any state-specific layer.
        drawItems();
    }

    public static void drawHud() {
        // In debug mode the HUD is skipped entirely, and its sprite animations do not advance.
        if (debugMode) {
            return;
        }
        GameMidlet.selectFont(1);
        // Every HUD sprite is advanced each frame, even those not painted, so they stay in step.
        hpBarFrame = hpBarSprite.transform(hpBarFrame, GameMidlet.animDelta);
        mpBarFrame = mpBarSprite.transform(mpBarFrame, GameMidlet.animDelta);
        thirdBarFrame = thirdBarSprite.transform(thirdBarFrame, GameMidlet.animDelta);
        statusFrame = statusSprite.transform(statusFrame, GameMidlet.animDelta);
        extraBarFrame = extraBarSprite.transform(extraBarFrame, GameMidlet.animDelta);
        leftCounterFrame = leftCounterSprite.transform(leftCounterFrame, GameMidlet.animDelta);
        centerCounterFrame = centerCounterSprite.transform(centerCounterFrame, GameMidlet.animDelta);
        secondCounterFrame = secondCounterSprite.transform(secondCounterFrame, GameMidlet.animDelta);
        switch (GameMidlet.getHudVariant()) {
            case 0:
                hpBarSprite.paint(hpBarFrame, hpBarImage, 5, 1, 0);
                break;
            case 1:
                mpBarSprite.paint(mpBarFrame, mpBarImage, 5, 1, 0);
                break;
            case 2:
                thirdBarSprite.paint(thirdBarFrame, thirdBarImage, 5, 1, 0);
                break;
            default:
                break;
        }
        // The status and extra overlays are painted only when their current frame index is
        // nonzero.
        if (Sprite.frameIndex(statusFrame) != 0) {
            statusSprite.paint(statusFrame, statusImage, 5, 1, 0);
        }
        if (Sprite.frameIndex(extraBarFrame) != 0) {
            extraBarSprite.paint(extraBarFrame, extraBarImage, 5, 1, 0);
        }
        GameMidlet.drawString(new StringBuffer().append(GameMidlet.getProgressPercent()).append("%").toString(), 5 + hpBarImage.width(0) + 10,
                9 + counterImage.height(0) / 2 - GameMidlet.fontHeight / 2, 0);
        // Counters show for tool 0 or any tool with a non-negative count.
        if (GameMidlet.getToolCount(GameMidlet.getSelectedTool()) >= 0 || GameMidlet.getSelectedTool() == 0) {
            // While a power-up is active, a right-aligned label replaces the counters and the
            // method returns early.
            if (powerUpActive) {
                GameMidlet.drawString(GameMidlet.getString(480), GameMidlet.screenWidth - GameMidlet.stringWidth(GameMidlet.getString(480)),
                        9 + counterImage.height(0) / 2 - GameMidlet.fontHeight / 2, 0);
                return;
            }
            if (GameMidlet.getSelectedTool() == 2) {
                // Counts are right-aligned against the counter icon with a 5-pixel margin.
                leftCounterSprite.paint(leftCounterFrame, counterImage, GameMidlet.screenWidth - leftCounterWidth - 5, 11, 0);
                GameMidlet.drawString(new StringBuffer().append(GameMidlet.getToolCount(GameMidlet.getSelectedTool())).append("").toString(),
                        GameMidlet.screenWidth - leftCounterWidth - 5 - GameMidlet.stringWidth(new StringBuffer().append("")
                        .append(GameMidlet.getToolCount(GameMidlet.getSelectedTool())).toString()), 9 + counterImage.height(0) / 2 - GameMidlet.fontHeight / 2, 0);
            }
            if (GameMidlet.getSelectedTool() == 1) {
                secondCounterSprite.paint(secondCounterFrame, counterImage, GameMidlet.screenWidth - secondCounterWidth - 5, 11, 0);
                GameMidlet.drawString(new StringBuffer().append(GameMidlet.getToolCount(GameMidlet.getSelectedTool())).append("").toString(),
                        GameMidlet.screenWidth - secondCounterWidth - 5 - GameMidlet.stringWidth(new StringBuffer().append("")
                        .append(GameMidlet.getToolCount(GameMidlet.getSelectedTool())).toString()), 9 + counterImage.height(0) / 2 - GameMidlet.fontHeight / 2, 0);
            }
            if (GameMidlet.getSelectedTool() == 0) {
                centerCounterSprite.paint(centerCounterFrame, counterImage, GameMidlet.screenWidth - centerCounterWidth - 5, 9, 0);
            }
        }
    }

    private static int getMaxHeight() {
        // Mode 3 has no HUD bars, so it reports zero height.
        if (GameMidlet.getGameMode() == 3) {
            return 0;
        }
        return maxBarHeight;
    }

    public static void beginTransition() {
        actionDone = true;
    }

    public static void setState(int newState) {
        // previousState is recorded even when the state does not change.
        previousState = viewState;
        if (newState == viewState) {
            return;
        }
        viewState = newState;
        switch (newState) {
            case 0:
                recalcTarget();
                handleInput();
                return;
            case 1:
                mapAnimIndex = 0;
                mapFrame = mapSprite.frameRef(mapAnimIndex);
                // Entering state 1 freezes the background, because the target is pinned to the
                // current offset.
                targetOffsetX = offsetX;
                targetOffsetY = offsetY;
                // The map is centered on the cursor and then clamped to the screen. The lower
                // clamps run last, so a map larger than the screen is pinned to 0.
                cameraX = touchX - mapWidth / 2;
                cameraY = touchY - mapHeight / 2;
                if (cameraX + mapWidth > GameMidlet.screenWidth) {
                    cameraX = GameMidlet.screenWidth - mapWidth;
                }
                if (cameraY + mapHeight > GameMidlet.screenHeight) {
                    cameraY = GameMidlet.screenHeight - mapHeight;
                }
                if (cameraX < 0) {
                    cameraX = 0;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                }
                setSelection(0, 9);
                break;
            default:
                break;
        }
    }

    /**
     * The timers go negative once a hold outlasts the 300 ms window. handleMove uses that to
     * accelerate.
     */
    private static void decayHoldTimers() {
        holdTimeX -= (long) GameMidlet.frameMillis;
        holdTimeY -= (long) GameMidlet.frameMillis;
    }

    public static void updateScene() {
        // During a transition, the view is reset at the fade's midpoint. Input is handled and the
        // transition flag is cleared only when the fade ends.
        if (actionDone) {
            if (GameMidlet.isFadeHalfway()) {
                resetView();
            }
            if (GameMidlet.isFadeDone()) {
                handleInput();
                actionDone = false;
            }
        }
        // When auto-scroll is off, only the hold timers and offset easing run. The drift code
        // below is skipped.
        if (!GameMidlet.autoScroll) {
            decayHoldTimers();
            if (activeMode != 5) {
                // The offset eases toward its target, moving up to 4 pixels per update when it
                // rises. Each update that changes it calls handleInput.
                if (offsetX != targetOffsetX) {
                    int step;
                    if ((step = targetOffsetX - offsetX) > 4) {
                        step = 4;
                    }
                    if (step == 0) {
                        if (targetOffsetX > offsetX) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }
                    offsetX += step;
                    handleInput();
                }
                if (offsetY != targetOffsetY) {
                    int step;
                    if ((step = targetOffsetY - offsetY) > 4) {
                        step = 4;
                    }
                    if (step == 0) {
                        if (targetOffsetY > offsetY) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }
                    offsetY += step;
                    handleInput();
                }
            }
            return;
        }
        // Auto-scroll only drifts when not paused and the device is not busy, and only for
        // direction 1 or tool 0. Any other direction with tool 0 drifts negatively.
        if (!GameMidlet.isPaused() && !DeviceInfo.isBusy() && (getDirection() == 1 || GameMidlet.getSelectedTool() == 0)) {
            if (getDirection() == 1) {
                driftX++;
            } else {
                driftX--;
            }
            if (getDirection() == 1) {
                driftY++;
            } else {
                driftY--;
            }
            // Drift is clamped per axis to plus or minus mainStats of the selected tool. For
            // example, tool 0 limits each axis to ±2 pixels per update and tools 1 and 2 to ±1.
            // The selected tool must be 0 to 2 to index mainStats.
            if (driftX > mainStats[GameMidlet.getSelectedTool()]) {
                driftX = mainStats[GameMidlet.getSelectedTool()];
            }
            if (driftX < -mainStats[GameMidlet.getSelectedTool()]) {
                driftX = -mainStats[GameMidlet.getSelectedTool()];
            }
            if (driftY > mainStats[GameMidlet.getSelectedTool()]) {
                driftY = mainStats[GameMidlet.getSelectedTool()];
            }
            if (driftY < -mainStats[GameMidlet.getSelectedTool()]) {
                driftY = -mainStats[GameMidlet.getSelectedTool()];
            }
            // After the drift is applied, clampView runs before handleInput so the input pass sees
            // an in-range position.
            touchX += driftX;
            touchY += driftY;
            clampView();
            handleInput();
        }
    }

    // Background offset that moves against the cursor position
    private static void recalcTarget() {
        // This sets a parallax offset that moves against the cursor. For example, with screenWidth
        // 240, marginX is 60: touchX 120 gives -60, touchX 0 gives 0 and touchX 240 gives -120.
        // The result stays in [-2*marginX, 0] while touchX stays on screen.
        targetOffsetX = ((GameMidlet.screenWidth >> 1) - touchX) * marginX / (GameMidlet.screenWidth >> 1) - marginX;
        // On screens taller than 320 the vertical offset is fixed to center the 320-high area and
        // ignores touchY.
        if (320 < GameMidlet.screenHeight) {
            targetOffsetY = (GameMidlet.screenHeight - 320) / 2;
            return;
        }
        // With screenHeight 320, marginY is 0, so the vertical target is always 0.
        targetOffsetY = ((GameMidlet.screenHeight >> 1) - touchY) * marginY / (GameMidlet.screenHeight >> 1) - marginY;
    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    public static void resetView() {
        // The offsets are zeroed and then immediately replaced by the target for a centered
        // cursor, so the view lands without easing.
        offsetX = 0;
        offsetY = 0;
        targetOffsetX = 0;
        targetOffsetY = 0;
        speedX = 2;
        speedY = 2;
        holdTimeX = 0L;
        holdTimeY = 0L;
        touchX = GameMidlet.screenWidth >> 1;
        touchY = GameMidlet.screenHeight >> 1;
        recalcTarget();
        offsetX = targetOffsetX;
        offsetY = targetOffsetY;
        handleInput();
    }

    private static void handleMove(int action) {
        // An action of -1 means no input. Movement is also ignored while firing.
        if (action == -1) {
            return;
        }
        if (firing) {
            return;
        }
        switch (action) {
            case 0:
            case 1:
                movedY = true;
                // This is a hold-to-accelerate scheme. The first press, with the timer at 0, arms
                // a 300 ms timer. decayHoldTimers lowers the timer each update. A press that
                // arrives after it has gone negative adds 1 to the speed, starting from 2 and
                // capped at 10, and re-arms the timer. Presses while the timer is still positive
                // keep the current speed.
                if (holdTimeY != 0L) {
                    if (holdTimeY < 0L) {
                        // A speed of 10 is the top speed reached after about eight expired holds
                        // from the starting 2.
                        if (speedY < 10) {
                            speedY++;
                        }
                        holdTimeY = 300L;
                    }
                } else {
                    holdTimeY = 300L;
                }
                if (action == 0) {
                    // Blocked directions still count as moved and still accelerate. Only the
                    // position change is skipped.
                    if (!blockUp) {
                        touchY -= speedY;
                    }
                    break;
                }
                if (!blockDown) {
                    touchY += speedY;
                }
                break;
            case 2:
            case 3:
                movedX = true;
                if (holdTimeX != 0L) {
                    if (holdTimeX < 0L) {
                        if (speedX < 10) {
                            speedX++;
                        }
                        holdTimeX = 300L;
                    }
                } else {
                    holdTimeX = 300L;
                }
                if (action == 2) {
                    if (!blockLeft) {
                        touchX -= speedX;
                    }
                    break;
                }
                if (!blockRight) {
                    touchX += speedX;
                }
                break;
            default:
                break;
        }
        // handleInput runs after the move so the new position is processed before the background
        // target is recomputed.
        handleInput();
        // In mode 5 the background target is left unchanged, so the offset does not follow the
        // cursor.
        if (activeMode != 5) {
            recalcTarget();
        }
    }
}
