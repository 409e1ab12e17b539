// Part of the Board class: it keeps the board's state and drawing and the input handling
// that moves pieces and changes the active mode. The members used below live in other parts.
// Used here, declared in other parts:
//   public static void setSelection(int, int)
//   private static void setPendingPause(boolean)
//   public static void setState(int)
//   private static void decayHoldTimers()
//   public static void updateScene()
//   private static void handleInput()
//   public static void drawFlash()
//   private static void computeSlotBounds(int)
//   private static int findSlotAt(int, int)
//   private static void completeState()
//   private static void abortState()
//   private static void clampSlot()
//   public static void drawItems()
//   public static void refreshLayers()
public final class Board {
    private static int lastState = -1;
    private static int keyCodeF = -1;
    private static ImageStrip bgSprite;
    private static Animation bottomLayer;
    private static int animFrame;
    private static int animTick;
    private static int[] idListE = { 442, 439, 440, 443, 603, 444 };
    private static int countN;
    private static int countO;
    private static int countP;
    private static int countV2;
    private static int combo;
    private static int bufferIndex;
    private static int countAc;
    private static int countAe;
    private static int countAn;
    private static int touchX;
    private static int touchY;
    private static boolean flagK2 = true;
    private static int countAK;
    private static int counterBo;
    public static boolean debugMode = false;
    public static int[] actionCounts = { 0, 0, 0, 0, 0, 0, 0 };
    private static int[] boardColumns = { 4, 2, 6, 4, 6, 3 };
    private static int[] labelIds = { 416, 417, 418, 419, 420, 421, 422 };
    public static int activeMode = -1;
    private static ImageStrip imageK;
    private static ImageStrip buttonSprite;
    private static ImageStrip iconSprite;
    private static ImageStrip imageN;
    private static Animation hudLeft;
    private static int counterBL;
    private static Animation hudRight;
    private static int counterBM;
    private static Animation bgLayer;
    private static Animation boardLayer;
    private static Animation boardTopLayer;
    private static Animation boardBottomLayer;
    private static Animation buttonSet;
    private static Animation menuLayerB;
    private static Animation logoSet;
    private static Animation borderSet;
    private static Animation shadowSet;
    private static Animation glowSet;
    private static Animation headerSet;
    private static int bodyIndex;
    private static Animation bodySet;
    private static int bodyFrame;
    private static Animation footSet;
    private static int counterBP;
    private static Animation slotLayerB;
    private static Animation dragLayerA;
    private static Animation dragLayerC;
    private static Animation dragLayerB;
    private static boolean flagAc;
    public static boolean cheatEnabled;
    private static int[] boardCells = new int[boardColumns.length];
    private static int counterBQ;
    private static int counterBR;
    private static int cellSpacing;
    public static int cellFill = 0;
    private static int boardX;
    private static int boardY;
    private static int centerX;
    private static int counterBY;
    private static boolean flagAd;
    private static long lastTickMs;
    private static int[] pieceX = new int[3];
    private static int[] pieceY = new int[3];
    private static int[] pieceFrame = new int[3];
    private static int[] pieceRow = new int[3];
    private static int[] pieceHeight = new int[3];
    private static int[] pieceWidth = new int[3];
    private static int[][] cellX = new int[3][2];
    private static int[][] cellY = new int[3][2];
    private static int counterCb;
    private static int counterCc;
    private static int counterCd;
    private static boolean flagAe = false;
    private static int counterCe = 0;
    private static int counterCf = 0;
    private static int countdown = 0;
    private static boolean flagAf = false;
    private static int pendingAction;
    private static int bodyWidth;
    private static int boardTopX;
    private static int boardY2;
    private static int boardX2;
    private static int bottomY;
    private static int bottomX;
    private static boolean canContinue;
    private static int lastIndexCs = -1;
    private static String separatorA = "_";
    private static String separatorB = "_";
    private static String separatorC = "_";
    private static int maxCt = 3;
    private static boolean flagAh;
    private static int chosenIndex = -1;
    private static boolean buttonPressed = false;
    private static boolean buttonArmed = false;
    private static int bar1Fill = 8;
    private static int bar2Fill = 0;
    private static int bar3Fill = 0;
    private static int btn1X;
    private static int btn1Y;
    private static int btn2X;
    private static int btn2Y;
    private static int btn3X;
    private static int btn3Y;
    private static int btn4X;
    private static int btn4Y;
    private static int counterCQ;
    private static String[] menuLabels;
    private static int bgX;
    private static int bgY;
    private static int counterCY2;
    private static int counterCZ2;
    private static int counterDa;
    private static int counterDb;

    /**
     * Runs once per frame: it advances the scene, then applies the rules of the active mode. In
     * some modes it calls completeState() and returns at once, so nothing after that runs in the
     * same frame.
     */
    public static void update() {
        // The empty statement is deliberate. While GameMidlet reports busy, the scene does not
        // advance, and otherwise it advances only once flagAc is set.
        if (GameMidlet.isBusy()) ; else if (flagAc) updateScene();
        if (cheatEnabled) {
            // While the switching dialog is up, only choice 5 or 2 closes it. Closing sets flagAc
            // so the scene starts advancing again, and returns to state 0.
            if ((GameMidlet.getChoice() == 5) || (GameMidlet.getChoice() == 2)) {
                cheatEnabled = false;
                flagAc = true;
                setState(0);
                setSelection(20, 9);
            }
        } else
            switch (activeMode) {
                case 3:
                    if (countAn == 1) {
                    flagAf = true;
                    setSelection(0, 9);
                } else {
                    flagAf = false;
                    setSelection(5, 9);
                }
                }
        switch (activeMode) {
            case 6:
                if (pendingChoice) {
                Popup.show(true);
                pendingChoice = false;
            }
            break;
            case 1:
                // Checking starts only once every cell is filled and no timer is running. Each
                // entered value must equal boardColumns at the same index, so the only accepted
                // entry is 4,2,6,4,6,3 in that order.
                if ((cellFill == boardCells.length) && (lastTickMs == 0L)) {
                flagAd = true;
                for (int i = 0; i < boardCells.length; i++) {
                    if (boardCells[i] != boardColumns[i]) {
                        flagAd = false;
                    }
                }
                if (flagAd) actionCounts[activeMode] = 2;
                // The timestamp doubles as the "showing result" flag, and paint draws the pass or
                // fail icon only while it is nonzero.
                lastTickMs = System.currentTimeMillis();
            }
            // After about one second the result is acted on. A match completes the state; a
            // mismatch resets cellFill to 0 so entry starts over from the first cell.
            if ((lastTickMs > 0L) && (System.currentTimeMillis() - lastTickMs > 1000L)) {
                lastTickMs = 0L;
                if (flagAd) {
                    completeState();
                    return;
                } else
                    cellFill = 0;
            }
            break;
            case 2:
                handleInput();
                if (flagAe) {
                setSelection(0, 9);
                // On drop, the touch point moves to the piece centre. For a piece at x 100 with
                // width 40, touchX becomes 120.
                touchX = pieceX[counterCb] + (pieceWidth[counterCb] >> 1);
                touchY = pieceY[counterCb] + (pieceHeight[counterCb] >> 1);
                setPendingPause(false);
                flagAe = false;
                // -1 means no piece is held. This skips the drag block below and turns off the red
                // outline in paint.
                counterCb = -1;
                flagAc = true;
                // solved when every cell touches another cell and lies in its own row's slot
                boolean solved = true;
                boolean[][] touching = new boolean[3][2];
                for (int row = 0; row <= 2; row++)
                    for (int slot = 0; slot <= 1; slot++) {
                        for (int otherRow = 0; otherRow <= 2; otherRow++)
                            for (int otherSlot = 0; otherSlot <= 1; otherSlot++)
                                if (((otherRow != row) || (otherSlot != slot)) && (Math.abs(cellX[row][slot] - cellX[otherRow][otherSlot]) < 23) && (Math.abs(cellY[row][slot] - cellY[otherRow][otherSlot]) < 23)) {
                                touching[row][slot] = true;
                                touching[otherRow][otherSlot] = true;
                            }
                    }
                for (int row = 0; row <= 2; row++)
                    for (int slot = 0; slot <= 1; slot++)
                        if (!touching[row][slot]) solved = false;
                // The slot test runs only if every cell touches another. findSlotAt must return
                // the same index as the cell's row for the board to count as solved.
                if (solved)
                    for (int row = 0; row <= 2; row++)
                        for (int slot = 0; slot <= 1; slot++)
                            if (findSlotAt(cellX[row][slot], cellY[row][slot]) != row) solved = false;
                if (solved) completeState();
            }
            // A piece moves only when the pointer has changed since the last frame. The stored
            // touch point is then updated, so the same offset is not applied again. The piece is
            // clamped and its cell bounds are recomputed after each move.
            if (counterCb > -1) {
                setSelection(3, 7);
                counterCc = touchX - GameMidlet.pointerX;
                counterCd = touchY - GameMidlet.pointerY;
                if ((counterCc != 0) || (counterCd != 0)) {
                    touchX = GameMidlet.pointerX;
                    touchY = GameMidlet.pointerY;
                    pieceX[counterCb] += counterCc;
                    pieceY[counterCb] += counterCd;
                    clampSlot();
                    computeSlotBounds(counterCb);
                }
            }
            break;
            case 3:
                countdown -= GameMidlet.frameTime;
                // The result is decided every frame. Only counterCe 12 with counterCf 9 stores 2
                // (success), and any other pair stores 3. The submit key later reads this value.
                if ((counterCe == 12) && (counterCf == 9))
                actionCounts[3] = 2;
                else
                    actionCounts[3] = 3;
                break;
            case 4:
                // In debug mode, choice 1 goes back to the main menu and choice 5 opens screen 6.
                // The early return skips the rest of update for this frame.
                if (debugMode) {
                    if (GameMidlet.getChoice() == 1) {
                        GameMidlet.closeDialog();
                        GameMidlet.showMainMenu();
                        debugMode = false;
                    }
                    if (GameMidlet.getChoice() == 5) {
                        GameMidlet.closeDialog();
                        GameMidlet.setScreen(6);
                        debugMode = false;
                    }
                    return;
                }
                break;
        }
    }

    public static boolean isSwitching() {
        return cheatEnabled;
    }

    private static int activeBar = -1;

    public static boolean pendingChoice = false;

    private static int focusIndex = -1;

    public static int keyCode = -2;

    private static boolean hintShown = false;

    private static boolean bonusShown = false;

    public static boolean musicOn = false;

    public static boolean alertShown = false;

    private static boolean flagAm = false;

    private static boolean chose69 = false;

    private static boolean chose71 = false;

    private static boolean chose68 = false;

    private static boolean chose70 = false;

    private static boolean flagAr = false;

    private static boolean flagAs = false;

    private static boolean centerZoneUsed = false;

    private static boolean bottomZoneUsed = false;

    private static int hoverA = -1;

    private static int hoverB = -1;

    private static int hoverC = -1;

    private static int hoverD = -1;

    /**
     * Clears the whole screen to black before each mode draws, so modes that leave areas undrawn
     * show black there.
     */
    public static void paint() {
        GameScreen.graphics.setColor(0x0);
        GameScreen.graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
        switch (activeMode) {
            case 6:
                menuLayerB.paint(0, buttonSprite, 0, 0, 0);
                buttonSet.paint(0, imageK, counterCQ, 0, 0);
                GameMidlet.setFont(2);
                GameMidlet.drawTextLines(menuLabels, 0, 0, counterCQ + 19, 35, 0);
                // flagK2 follows whether the popup is open and is refreshed every frame.
                if (Popup.isOpen()) {
                    flagK2 = false;
                } else {
                    flagK2 = true;
                }
                // Each of the four markers is drawn at a fixed position for choices 68 to 71. The
                // shadow and logo markers sit 2 px right of the glow and border markers.
                if (bonusShown) {
                    switch (hoverA) {
                        case 71:
                            shadowSet.paint(0, iconSprite, 50, 210, 0);
                            break;
                        case 70:
                            shadowSet.paint(0, iconSprite, 123, 273, 0);
                            break;
                        case 69:
                            shadowSet.paint(0, iconSprite, 123, 142, 0);
                            break;
                        case 68:
                            shadowSet.paint(0, iconSprite, 189, 210, 0);
                            break;
                    }
                }
                if (flagAm) {
                    switch (hoverB) {
                        case 71:
                            glowSet.paint(0, iconSprite, 48, 210, 0);
                            break;
                        case 70:
                            glowSet.paint(0, iconSprite, 121, 273, 0);
                            break;
                        case 69:
                            glowSet.paint(0, iconSprite, 121, 142, 0);
                            break;
                        case 68:
                            glowSet.paint(0, iconSprite, 187, 210, 0);
                            break;
                    }
                }
                if (musicOn) {
                    switch (hoverD) {
                        case 71:
                            logoSet.paint(0, iconSprite, 50, 210, 0);
                            break;
                        case 70:
                            logoSet.paint(0, iconSprite, 123, 273, 0);
                            break;
                        case 69:
                            logoSet.paint(0, iconSprite, 123, 142, 0);
                            break;
                        case 68:
                            logoSet.paint(0, iconSprite, 189, 210, 0);
                            break;
                    }
                }
                if (alertShown) {
                    switch (hoverC) {
                        case 71:
                            borderSet.paint(0, iconSprite, 48, 210, 0);
                            break;
                        case 70:
                            borderSet.paint(0, iconSprite, 121, 273, 0);
                            break;
                        case 69:
                            borderSet.paint(0, iconSprite, 121, 142, 0);
                            break;
                        case 68:
                            borderSet.paint(0, iconSprite, 187, 210, 0);
                            break;
                    }
                }
                // A positive keyCode marks which zone was under focus when a choice arrived. This
                // is recorded before the switch below consumes keyCode.
                if (keyCode > 0)
                    switch (focusIndex) {
                    case 68:
                        flagAs = true;
                        break;
                    case 69:
                        centerZoneUsed = true;
                        break;
                    case 70:
                        bottomZoneUsed = true;
                        break;
                    case 71:
                        flagAr = true;
                        break;
                }
                // Handling a choice resets keyCode to -2 and focusIndex to -1, so each choice is
                // applied once. The chose flags are set only when the focused zone equals the
                // chosen key.
                switch (keyCode) {
                    case 68:
                        if (focusIndex == 68) chose68 = true;
                        alertShown = true;
                        hoverC = focusIndex;
                        keyCode = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        Popup.select(68);
                        drawFlash();
                        break;
                    case 69:
                        if (focusIndex == 69) chose69 = true;
                        bonusShown = true;
                        hoverA = focusIndex;
                        keyCode = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        Popup.select(69);
                        drawFlash();
                        break;
                    case 70:
                        if (focusIndex == 70) chose70 = true;
                        flagAm = true;
                        hoverB = focusIndex;
                        keyCode = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        Popup.select(70);
                        drawFlash();
                        break;
                    case 71:
                        if (focusIndex == 71) chose71 = true;
                        musicOn = true;
                        hoverD = focusIndex;
                        keyCode = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        Popup.select(71);
                        drawFlash();
                        break;
                }
                // A submit only judges the answer when the hint is shown: all four matching
                // choices complete the state, and anything else aborts it.
                if (hintShown)
                    if (pendingAction == 4) {
                    if (chose71 && chose70 && chose68 && chose69) {
                        completeState();
                    } else
                        abortState();
                    break;
                }
                if (cheatEnabled) {
                    setSelection(20, 15);
                } else if (countAn == 1) {
                    setSelection(0, 9);
                    hintShown = false;
                } else {
                    setSelection(5, 9);
                    hintShown = true;
                }
                break;
            case 1:
                imageK.drawFrame(0, boardX, boardY);
                // The pass or fail icon appears only during the one-second result window set in
                // update.
                if (lastTickMs > 0L) if (flagAd)
                    buttonSprite.drawFrame(0, boardX + 46, boardY + 156);
                else
                    iconSprite.drawFrame(0, boardX + 82, boardY + 156);
                imageN.drawFrame(0, centerX, counterBY);
                GameMidlet.setFont(3);
                int textX = counterBQ;
                for (int n = 0; n < cellFill; n++) {
                    // Values below 10 are drawn as digits, 10 as "*", and anything larger as "#".
                    if (boardCells[n] < 10)
                        GameMidlet.drawText(String.valueOf(boardCells[n]), textX, counterBR, 0);
                    else if (boardCells[n] == 10)
                        GameMidlet.drawText("*", textX, counterBR, 0);
                    else
                        GameMidlet.drawText("#", textX, counterBR, 0);
                    textX += cellSpacing;
                }
                // Cells not yet filled are drawn as underscores, so the row always shows
                // boardCells.length positions.
                for (int i = cellFill; i < boardCells.length; i++) {
                    GameMidlet.drawText("_", textX, counterBR, 0);
                    textX += cellSpacing;
                }
                break;
            case 2:
                // Pieces are drawn in row order, so pieces in later rows appear on top. The held
                // piece gets a red frame 2 px wider on each side.
                for (int row = 0; row <= 2; row++)
                    for (int piece = 0; piece <= 2; piece++)
                        if (pieceRow[piece] == row) {
                        if (counterCb == piece) {
                            GameScreen.graphics.setColor(0xff0000);
                            GameScreen.graphics.fillRect(pieceX[piece] - 2, pieceY[piece] - 2, pieceWidth[piece] + 4, pieceHeight[piece] + 4);
                        }
                        // Piece 2 takes its frames from buttonSprite, and the other pieces from
                        // imageK.
                        if (piece == 2)
                            buttonSprite.drawFrame(pieceFrame[piece], pieceX[piece], pieceY[piece]);
                        else
                            imageK.drawFrame(pieceFrame[piece], pieceX[piece], pieceY[piece]);
                    }
                break;
            case 3:
                bgLayer.paint(0, imageK, bgX, bgY, 0);
                buttonSprite.drawFrame(0, counterCY2, counterCZ2);
                buttonSprite.drawFrame(1, counterDa, counterDb);
                hudRight.paint(counterBM, iconSprite, GameMidlet.pointerX - 7, GameMidlet.pointerY - 45, 0);
                hudLeft.paint(counterBL, iconSprite, GameMidlet.pointerX - 5, GameMidlet.pointerY - 33, 0);
                break;
            case 4:
                if (debugMode) {
                    GameMidlet.drawDialog();
                    drawItems();
                } else {
                    GameScreen.graphics.setColor(0x222222);
                    GameScreen.graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
                    boardLayer.paint(0, imageK, boardX2, boardY2, 0);
                    boardTopLayer.paint(0, buttonSprite, boardTopX, 0, 0);
                    boardBottomLayer.paint(0, iconSprite, bottomX, bottomY, 0);
                    // A pressed digit fills separatorC first, then B, then A. A fourth digit wraps
                    // back to C and overwrites it. The line is drawn as C B A, so the digits
                    // appear in the order they were pressed.
                    if (lastIndexCs != -1) {
                        switch (maxCt) {
                            case 3:
                                separatorC = String.valueOf(lastIndexCs);
                                maxCt = 2;
                                lastIndexCs = -1;
                                break;
                            case 2:
                                separatorB = String.valueOf(lastIndexCs);
                                maxCt = 1;
                                lastIndexCs = -1;
                                break;
                            case 1:
                                separatorA = String.valueOf(lastIndexCs);
                                maxCt = 3;
                                lastIndexCs = -1;
                                break;
                        }
                    }
                    GameMidlet.setFont(3);
                    GameMidlet.drawText(new StringBuffer().append(separatorC).append(" ").append(separatorB).append(" ").append(separatorA).toString(), boardX2 + 65, boardY2 + 13, 0);
                    GameMidlet.setFont(2);
                    GameMidlet.drawTextLines(GameMidlet.wrapText(GameMidlet.getString(labelIds[4]), bodyWidth - 40), 0, 0, boardTopX + 19, 35, 0);
                    if (pendingAction == 4) {
                        // Accepted only when the display reads "0 0 1". maxCt is set to -1 so no
                        // further digit is stored.
                        if (separatorA.equals("1") && separatorB.equals("0") && separatorC.equals("0")) {
                            maxCt = -1;
                            completeState();
                            break;
                        } else {
                            // A wrong code costs 25 points, and flagAh then runs the failure path
                            // below in this same frame.
                            GameMidlet.setScore(GameMidlet.getScore() - 25);
                            counterBo = 1000;
                            flagAh = true;
                        }
                    } else if (pendingAction == 5) {
                        // pendingAction 5 clears all three digits and restarts entry at
                        // separatorC.
                        maxCt = 3;
                        separatorA = "_";
                        separatorB = "_";
                        separatorC = "_";
                        pendingAction = -1;
                    }
                    if (flagAh) {
                        GameMidlet.vibrate(2000);
                        counterBo = 1000;
                        decayHoldTimers();
                        countAK = 1;
                        setPendingPause(false);
                        GameMidlet.onFailure();
                        abortState();
                    }
                    // With nothing entered, the continue key leaves the mode. Once any digit is
                    // present, that key clears the entry instead.
                    if (separatorA.equals("_") && separatorB.equals("_") && separatorC.equals("_")) {
                        setSelection(20, 9);
                        canContinue = true;
                    } else {
                        if (!debugMode) {
                            setSelection(5, 14);
                            canContinue = false;
                        }
                    }
                }
                break;
            case 5:
                refreshLayers();
                drawFlash();
                // Each bar's frame is taken from its current fill, so frames always match the
                // latest pour.
                counterBP = footSet.frameFor(bar1Fill);
                bodyFrame = bodySet.frameFor(bar2Fill);
                bodyIndex = headerSet.frameFor(bar3Fill);
                headerSet.paint(bodyIndex, imageK, btn1X, btn1Y, 0);
                bodySet.paint(bodyFrame, imageK, btn2X, btn2Y, 0);
                slotLayerB.paint(0, imageK, btn4X, btn4Y, 0);
                footSet.paint(counterBP, imageK, btn3X, btn3Y, 0);
                if ((buttonArmed) && (activeBar == 1)) {
                dragLayerA.paint(0, imageK, btn3X, btn3Y, 0);
                // With bar 1 active, picking target 4 completes only if bar 1 holds exactly 4.
                // Picking target 2 pours bar 1 into bar 2, which holds at most 5. For example,
                // fills 8 and 0 become 3 and 5.
                if (buttonPressed) switch (chosenIndex) {
                    case 4:
                        if (bar1Fill == 4) completeState();
                        activeBar = -1;
                        buttonPressed = false;
                        break;
                    case 2:
                        if (bar1Fill + bar2Fill > 5) {
                            bar1Fill = (bar1Fill + bar2Fill) - 5;
                            bar2Fill = 5;
                        } else {
                            bar2Fill = bar2Fill + bar1Fill;
                            bar1Fill = 0;
                        }
                        buttonPressed = false;
                        activeBar = -1;
                        break;
                    case 3:
                        if (bar3Fill >= 3) bar3Fill = 3;
                        else {
                            bar3Fill -= bar1Fill;
                            if (bar3Fill < 0) {
                                bar3Fill = 3;
                                bar1Fill -= bar3Fill;
                                buttonPressed = false;
                                activeBar = -1;
                            }
                        }
                }
            }
            // Bar 2 pours into bar 1 only while bar 1 is not at 8. It pours into bar 3 up to its
            // limit of 3: bar 2 at 5 with bar 3 at 1 becomes 3 and 3.
            if ((buttonArmed) && (activeBar == 2)) {
                dragLayerC.paint(0, imageK, btn2X, btn2Y, 0);
                if (buttonPressed) {
                    switch (chosenIndex) {
                        case 1:
                            if (bar1Fill != 8) {
                                bar1Fill += bar2Fill;
                                bar2Fill = 0;
                                buttonPressed = false;
                                activeBar = -1;
                            }
                            break;
                        case 4:
                            if (bar2Fill == 4) completeState();
                            activeBar = -1;
                            buttonPressed = false;
                            break;
                        case 3:
                            if (bar3Fill == 3) {
                                buttonPressed = false;
                                activeBar = -1;
                                chosenIndex = -1;
                            } else {
                                // The check uses > 3 rather than the free space in bar 3. Because
                                // of this, a bar 2 of 3 or less is emptied fully into bar 3.
                                if (bar2Fill > 3) {
                                    bar2Fill -= 3 - bar3Fill;
                                    bar3Fill = 3;
                                } else {
                                    bar3Fill += bar2Fill;
                                    bar2Fill = 0;
                                }
                                buttonPressed = false;
                                activeBar = -1;
                            }
                    }
                }
            }
            // A full bar 2 (5) refuses the pour and clears the selection. Otherwise bar 3 tops bar
            // 2 up to 5 and keeps any remainder.
            if ((buttonArmed) && (activeBar == 3)) {
                dragLayerB.paint(0, imageK, btn1X, btn1Y, 0);
                if (buttonPressed) switch (chosenIndex) {
                    case 2:
                        if (bar2Fill == 5) {
                            buttonPressed = false;
                            activeBar = -1;
                            chosenIndex = -1;
                            break;
                        }
                        if (bar2Fill + bar3Fill > 5) {
                            bar3Fill = (bar2Fill + bar3Fill) - 5;
                            bar2Fill = 5;
                        } else {
                            bar2Fill = bar2Fill + bar3Fill;
                            bar3Fill = 0;
                        }
                        buttonPressed = false;
                        activeBar = -1;
                        break;
                    case 4:
                        if (bar3Fill == 4) completeState();
                        activeBar = -1;
                        buttonPressed = false;
                        break;
                    case 1:
                        if (bar1Fill != 8) {
                            bar1Fill += bar3Fill;
                            bar3Fill = 0;
                            buttonPressed = false;
                            activeBar = -1;
                        }
                        break;
                }
            }
            // Picking a bar while none is active makes it the source. Picking again while one is
            // active cancels. Target 4 only consumes the press.
            switch (chosenIndex) {
                case 1:
                    if (buttonPressed) {
                        if (activeBar >= 0) {
                            activeBar = -1;
                            buttonPressed = false;
                        } else {
                            activeBar = 1;
                            buttonPressed = false;
                        }
                    }
                    break;
                case 2:
                    if (buttonPressed) {
                        if (activeBar >= 0) {
                            activeBar = -1;
                            buttonPressed = false;
                        } else {
                            activeBar = 2;
                            buttonPressed = false;
                        }
                    }
                    break;
                case 3:
                    if (buttonPressed) {
                        if (activeBar >= 0) {
                            activeBar = -1;
                            buttonPressed = false;
                        } else {
                            activeBar = 3;
                            buttonPressed = false;
                        }
                    }
                    break;
                case 4:
                    if (buttonPressed) buttonPressed = false;
                    break;
            }
            break;
        }
        // The switching dialog is drawn last, over whatever the mode painted.
        if (cheatEnabled) GameMidlet.drawDialog();
    }

    /**
     * Turns key bits into actions. Debug mode sends every key to the dialog instead.
     */
    public static void handleInput2() {
        if (debugMode) {
            GameMidlet.handleDialogKeys();
        } else {
            // In mode 4, bits 0x4 to 0x400 enter digits 1 to 9 (skipping 5) and 0x2 enters 0.
            // paint stores the digit on the next frame.
            if (((GameScreen.keyStates & 0x4) != 0) && (activeMode == 4)) lastIndexCs = 1;
            if (((GameScreen.keyStates & 0x8) != 0) && (activeMode == 4)) lastIndexCs = 2;
            if (((GameScreen.keyStates & 0x10) != 0) && (activeMode == 4)) lastIndexCs = 3;
            if (((GameScreen.keyStates & 0x20) != 0) && (activeMode == 4)) lastIndexCs = 4;
            if (((GameScreen.keyStates & 0x80) != 0) && (activeMode == 4)) lastIndexCs = 6;
            if (((GameScreen.keyStates & 0x100) != 0) && (activeMode == 4)) lastIndexCs = 7;
            if (((GameScreen.keyStates & 0x200) != 0) && (activeMode == 4)) lastIndexCs = 8;
            if (((GameScreen.keyStates & 0x400) != 0) && (activeMode == 4)) lastIndexCs = 9;
            if (((GameScreen.keyStates & 0x2) != 0) && (activeMode == 4)) lastIndexCs = 0;
            // Either fire bit drops a held piece in mode 2. Digit 5 is entered only by 0x40 when
            // 0x20000 is not also set. In mode 6 a press on zones 68 to 71 queues the popup,
            // except while the switching dialog is up.
            if (((GameScreen.keyStates & 0x20000) != 0) || ((GameScreen.keyStates & 0x40) != 0)) {
                if ((activeMode == 2) && (counterCb > -1)) flagAe = true;
                if ((activeMode == 4) && ((GameScreen.keyStates & 0x20000) == 0)) lastIndexCs = 5;
                if ((activeMode == 5) && (countAn == 1)) {
                    buttonPressed = true;
                    buttonArmed = true;
                }
                if (activeMode == 6) switch (focusIndex) {
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                        if (!cheatEnabled) pendingChoice = true;
                        break;
                }
            }
            // Bit 0x80000 also drops a held piece. In mode 4 it leaves the game when nothing is
            // entered, and otherwise asks paint to clear the entry.
            if ((GameScreen.keyStates & 0x80000) != 0) {
                if ((activeMode == 2) && (counterCb > -1)) flagAe = true;
                if (activeMode == 4)
                    if (canContinue) {
                    GameMidlet.setMode(0);
                    GameMidlet.resumeGame();
                } else
                    pendingAction = 5;
            }
            // Bit 0x40000 rotates the held piece: its frame cycles 0 to 3 and width and height
            // swap, then the piece is clamped again.
            if ((GameScreen.keyStates & 0x40000) != 0) {
                int swap;
                if ((activeMode == 2) && (counterCb > -1)) {
                    pieceFrame[counterCb]++;
                    if (pieceFrame[counterCb] > 3) pieceFrame[counterCb] = 0;
                    swap = pieceWidth[counterCb];
                    pieceWidth[counterCb] = pieceHeight[counterCb];
                    pieceHeight[counterCb] = swap;
                    clampSlot();
                    computeSlotBounds(counterCb);
                }
                if ((activeMode == 4) && !canContinue) pendingAction = 4;
                // In mode 3 the submit result comes from actionCounts[3], set in update. It is
                // ignored while the switching dialog is up or flagAf is set.
                if (!cheatEnabled)
                    if ((activeMode == 3) && !flagAf)
                        if (actionCounts[activeMode] == 2)
                            completeState();
                        else
                            abortState();
                if (activeMode == 6) if (hintShown)
                    pendingAction = 4;
                else if (countAn == 1) pendingChoice = true;
                if ((activeMode == 5) && (countAn == 1)) {
                    buttonPressed = true;
                    buttonArmed = true;
                }
            }
        }
    }
}
