/**
 * Mini-game screens: loads their assets, lays them out and turns taps into
 * state changes.
 */
public final class Board {

    private static int lastState = -1;
    private static Animation backgroundLayer;
    private static ImageStrip cellImage;
    private static Animation overlayLayer;
    private static Animation frameLayer;
    private static ImageStrip tileImage;
    private static Animation markerLayer;
    private static Animation labelLayer;
    private static int animTick;
    private static byte[][] activeGrid;
    private static int bufferIndex;
    private static int pendingCount;
    private static int queuedCount;
    private static int selectedEntry;
    private static int scrollOffset;
    private static int scrollDirection;
    private static int scrollSpeed;
    private static int bottomMargin;
    private static int touchX;
    private static int touchY;
    /** Progress per mini-game: 1 started, 2 solved, 3 failed. */
    public static int[] actionCounts = {0, 0, 0, 0, 0, 0, 0};
    private static int[] boardColumns = {4, 2, 6, 4, 6, 3};
    private static int[] imageIds = {16777609, 16777606, 16777608, 16777607, 16777614, 16777612, 16777611, 16777610,
            16777617, 16777618, 16777616, 16777623, 16777625, 16777626, 16777620};
    private static int[] labelIds = {416, 417, 418, 419, 420, 421, 422};
    public static int activeMode = -1;
    private static ImageStrip mainImage;
    private static ImageStrip buttonSprite;
    private static ImageStrip iconSprite;
    private static ImageStrip cardImage;
    private static Animation hudLeft;
    private static int hudLeftFrame;
    private static Animation hudRight;
    private static int hudRightFrame;
    private static Animation bgLayer;
    private static Animation boardLayer;
    private static Animation middleLayer;
    private static Animation focusLayer;
    private static Animation buttonSet;
    private static Animation menuLayer;
    private static Animation logoSet;
    private static Animation borderSet;
    private static Animation shadowSet;
    private static Animation glowSet;
    private static Animation headerSet;
    private static int headerFrame;
    private static Animation bodySet;
    private static int bodyFrame;
    private static Animation footSet;
    private static int footFrame;
    private static Animation slotLayer;
    private static Animation dragLayerA;
    private static Animation badgeSet;
    private static Animation dragLayerC;
    private static boolean acceptingInput;
    public static boolean cheatEnabled;
    /**
     * One entry for each code cell, so its size follows boardColumns.
     */
    private static int[] enteredCode = new int[boardColumns.length];
    private static int codeX;
    private static int codeY;
    private static int cellSpacing;
    public static int cellFill = 0;
    private static int centerX;
    private static int centerY;
    private static int boardX;
    private static int boardY;
    private static int bgX;
    private static int cardY;
    private static int cardWidth;
    private static int cardHeight;
    private static long lastTickMs;
    private static int[] pieceX = new int[3];
    private static int[] pieceY = new int[3];
    private static int[] pieceFrame = new int[3];
    private static int[] pieceRow = new int[3];
    private static int[] pieceHeight = new int[3];
    private static int[] pieceWidth = new int[3];
    private static int[][] anchorX = new int[3][2];
    private static int[][] anchorY = new int[3][2];
    private static int selectedPiece;
    private static int letterIndex = 0;
    private static int stepIndex = 0;
    private static int letterBase = 0;
    private static int tapCooldown = 0;
    /**
     * Starting cooldown step, lowered on each arrow tap in mode 3.
     */
    private static int cooldownStep = 300;
    private static int pendingAction;
    /**
     * Scratch bounds from getBounds, as left, top, right and bottom.
     */
    private static int[] boundsBuf = new int[4];
    private static int middleWidth;
    private static int middleX;
    private static int boardLayerHeight;
    private static int boardLayerY;
    private static int boardLayerX;
    private static int focusHeight;
    private static int focusY;
    private static int focusX;
    private static String separatorA = "_";
    private static String separatorB = "_";
    private static String separatorC = "_";
    private static int retryCount = 3;
    private static boolean confirmed;
    private static int chosenIndex = -1;
    private static boolean buttonPressed = false;
    private static boolean buttonArmed = false;
    private static int bar1Fill = 8;
    private static int bar2Fill = 0;
    private static int bar3Fill = 0;
    private static int activeBar = -1;
    private static int headerWidth;
    private static int headerHeight;
    private static int headerX;
    private static int headerY;
    private static int bodyWidth;
    private static int bodyHeight;
    private static int bodyX;
    private static int bodyY;
    private static int footWidth;
    private static int footHeight;
    private static int footX;
    private static int footY;
    private static int slotWidth;
    private static int slotHeight;
    private static int slotX;
    private static int slotY;
    private static int buttonWidth;
    private static int buttonX;
    private static String[] menuLabels;
    private static int focusIndex = -1;
    private static boolean hintShown = false;
    private static boolean chose69 = false;
    public static boolean chose71 = false;
    public static boolean chose68 = false;
    private static boolean chose70 = false;
    private static boolean alertShown = false;
    private static boolean centerZoneUsed = false;
    private static boolean bottomZoneUsed = false;
    private static boolean topZoneUsed = false;
    private static int hoverA = -1;
    private static int hoverB = -1;
    private static int hoverC = -1;
    private static int hoverD = -1;
    private static boolean leftZoneUsed = false;
    private static boolean rightZoneUsed = false;
    private static boolean upperZoneUsed = false;
    private static boolean lowerZoneUsed = false;
    public static boolean finishedA = false;
    public static boolean finishedB = false;
    public static boolean finishedC = false;
    private static int dialX;
    private static int dialY;
    private static int leftArrowX;
    private static int leftArrowY;
    private static int rightArrowX;
    private static int rightArrowY;

    /**
     * Loads the assets of the given mini-game and computes its layout.
     */
    public static void enterState(int state) {
        // The mode is set before loading, so load code and showMessage see the new mode.
        activeMode = state;
        try {
            switch (activeMode) {
                case 1:
                    GameMidlet.acquireResources(3);
                    mainImage = ImageLoader.load(imageIds[0], false);
                    buttonSprite = ImageLoader.load(imageIds[1], false);
                    iconSprite = ImageLoader.load(imageIds[2], false);
                    cardImage = ImageLoader.load(imageIds[3], false);
                    break;
                case 2:
                    finishedB = false;
                    mainImage = ImageLoader.load(imageIds[6], false);
                    buttonSprite = ImageLoader.load(imageIds[7], false);
                    break;
                case 3:
                    mainImage = ImageLoader.load(imageIds[4], false);
                    buttonSprite = ImageLoader.load(imageIds[5], false);
                    iconSprite = ImageLoader.load(16777615, false);
                    letterIndex = 0;
                    stepIndex = 0;
                    letterBase = 0;
                    bgLayer = Animation.load(16777282, 1);
                    hudLeft = Animation.load(16777324, 1);
                    hudLeftFrame = 0;
                    hudRight = Animation.load(16777387, 1);
                    hudRightFrame = 0;
                    break;
                case 4:
                    GameMidlet.resetScreen();
                    GameMidlet.acquireResources(3);
                    // Mode 4 restarts from an unstarted count each time it is entered.
                    actionCounts[4] = 0;
                    confirmed = false;
                    // -1 marks no pending action.
                    pendingAction = -1;
                    retryCount = 3;
                    separatorA = "_";
                    separatorB = "_";
                    separatorC = "_";
                    mainImage = ImageLoader.load(imageIds[8], false);
                    buttonSprite = ImageLoader.load(imageIds[9], false);
                    iconSprite = ImageLoader.load(imageIds[10], false);
                    boardLayer = Animation.load(16777284, 1);
                    middleLayer = Animation.load(16777285, 1);
                    focusLayer = Animation.load(16777283, 1);
                    break;
                case 5:
                    // Bar 1 starts full at 8 while the other two start empty.
                    bar1Fill = 8;
                    bar3Fill = 0;
                    bar2Fill = 0;
                    activeBar = -1;
                    chosenIndex = -1;
                    buttonArmed = false;
                    buttonPressed = false;
                    actionCounts[5] = 0;
                    mainImage = ImageLoader.load(imageIds[14], false);
                    headerSet = Animation.load(16777286, 1);
                    headerFrame = 0;
                    bodySet = Animation.load(16777287, 1);
                    bodyFrame = 0;
                    footSet = Animation.load(16777288, 1);
                    footFrame = 0;
                    slotLayer = Animation.load(16777291, 1);
                    Animation.load(16777292, 1);
                    dragLayerA = Animation.load(16777293, 1);
                    badgeSet = Animation.load(16777294, 1);
                    dragLayerC = Animation.load(16777295, 1);
                    Animation.load(16777297, 1);
                    Animation.load(16777298, 1);
                    Animation.load(16777299, 1);
                    break;
                case 6:
                    finishedC = false;
                    pendingAction = -1;
                    actionCounts[activeMode] = 0;
                    mainImage = ImageLoader.load(imageIds[12], false);
                    buttonSprite = ImageLoader.load(imageIds[11], false);
                    iconSprite = ImageLoader.load(imageIds[13], false);
                    buttonSet = Animation.load(16777304, 1);
                    menuLayer = Animation.load(16777300, 1);
                    logoSet = Animation.load(16777306, 1);
                    borderSet = Animation.load(16777307, 1);
                    shadowSet = Animation.load(16777308, 1);
                    glowSet = Animation.load(16777305, 1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Load errors are only logged. The layout switch below still runs with whatever images
            // and animations the fields already hold.
            ErrorLog.log(e.getMessage());
        }
        switch (state) {
            case 1:
                GameMidlet.setLayoutMode(3);
                boardX = mainImage.getWidth(0);
                boardY = mainImage.getHeight(0);
                // Centers the board on screen. For example, a 240-wide screen and a 200-wide board
                // give centerX 20.
                centerX = (GameMidlet.screenWidth - boardX) >> 1;
                centerY = (GameMidlet.screenHeight - boardY) >> 1;
                cardWidth = cardImage.getWidth(0);
                cardHeight = cardImage.getHeight(0);
                bgX = centerX + ((boardX - cardWidth) >> 1);
                // The card sits directly above the board and the code row starts 9 pixels into it.
                // For example, centerY 100 and cardHeight 40 give cardY 60 and codeY 69.
                codeY = (cardY = centerY - cardHeight) + 9;
                codeX = bgX + 14;
                // The card width minus its 14-pixel left inset is split evenly across the code
                // cells. For example, cardWidth 110 with 6 cells gives (110 - 14) / 6 = 16.
                cellSpacing = (cardWidth - 14) / boardColumns.length;
                acceptingInput = false;
                if (finishedA) {
                    // already solved: the code is shown complete
                    cellFill = (enteredCode = boardColumns).length;
                } else if (actionCounts[1] != 2) {
                    showMessage();
                }
                if (lastTickMs > 0L) {
                    lastTickMs = System.currentTimeMillis();
                }
                break;
            case 2:
                pieceFrame[0] = 3;
                pieceHeight[0] = mainImage.getWidth(0);
                pieceWidth[0] = pieceHeight[0];
                pieceRow[0] = 0;
                pieceX[0] = (GameMidlet.midX - pieceWidth[0]) >> 1;
                // Piece 0 is centered a quarter of the way down the free band between
                // getMaxHeight() and the bottom margin. For example, a band from 40 to 280 and a
                // width of 60 give 40 + 60 - 30 = 70.
                pieceY[0] = getMaxHeight() + ((GameMidlet.screenHeight - bottomMargin - getMaxHeight()) >> 2)
                        - (pieceWidth[0] >> 1);
                computeSlotBounds(0);
                pieceFrame[1] = 2;
                pieceHeight[1] = pieceHeight[0];
                pieceWidth[1] = pieceHeight[0];
                pieceRow[1] = 1;
                pieceX[1] = (GameMidlet.midX - pieceWidth[1]) >> 1;
                // Piece 1 sits half a band height below piece 0, in the same left-half column.
                pieceY[1] = ((GameMidlet.screenHeight - bottomMargin - getMaxHeight()) >> 1) + pieceY[0];
                computeSlotBounds(1);
                pieceFrame[2] = 3;
                // Pieces 0 and 1 are square, sized from the main image width. Piece 2 takes its
                // real height and width from buttonSprite frame 3.
                pieceHeight[2] = buttonSprite.getHeight(pieceFrame[2]);
                pieceWidth[2] = buttonSprite.getWidth(pieceFrame[2]);
                pieceRow[2] = 2;
                // Piece 2 uses piece 0's offset shifted into the right half. Unlike the others, it
                // is sized from its own sprite frame.
                pieceX[2] = GameMidlet.midX + pieceX[0];
                pieceY[2] = getMaxHeight() + ((GameMidlet.screenHeight - bottomMargin - getMaxHeight()) >> 1)
                        - pieceWidth[2];
                computeSlotBounds(2);
                acceptingInput = true;
                selectedPiece = -1;
                showMessage();
                break;
            case 3:
                dialX = GameMidlet.midX - mainImage.getWidth(0);
                dialY = GameMidlet.midY - mainImage.getHeight(0);
                leftArrowX = GameMidlet.midX - mainImage.getWidth(0);
                // The arrows are vertically centered in the space left below the dial, which is
                // two main-image heights tall, and above the bottom margin.
                leftArrowY = dialY + (mainImage.getHeight(0) << 1)
                        + ((GameMidlet.screenHeight - bottomMargin - dialY - (mainImage.getHeight(0) << 1)) >> 1)
                        - (buttonSprite.getHeight(1) >> 1);
                rightArrowX = GameMidlet.midX + mainImage.getWidth(0) - buttonSprite.getWidth(1);
                rightArrowY = leftArrowY;
                acceptingInput = true;
                showMessage();
                break;
            case 4:
                acceptingInput = false;
                middleLayer.getBounds(buttonSprite, 0, boundsBuf, 0);
                middleWidth = boundsBuf[2] - boundsBuf[0];
                middleX = GameMidlet.midX - middleWidth / 2;
                boardLayer.getBounds(mainImage, 0, boundsBuf, 0);
                boardLayerHeight = boundsBuf[3] - boundsBuf[1];
                boardLayerX = GameMidlet.midX / 3;
                // The board layer's bottom edge sits 80 pixels above the screen bottom.
                boardLayerY = GameMidlet.screenHeight - boardLayerHeight - 80;
                focusLayer.getBounds(iconSprite, 0, boundsBuf, 0);
                focusHeight = boundsBuf[3] - boundsBuf[1];
                focusX = GameMidlet.midX / 2;
                focusY = GameMidlet.screenHeight - focusHeight;
                break;
            case 5:
                acceptingInput = true;
                headerSet.getBounds(mainImage, 0, boundsBuf, 0);
                headerWidth = boundsBuf[2] - boundsBuf[0];
                headerHeight = boundsBuf[3] - boundsBuf[1];
                headerX = 180;
                // The header, body and foot buttons rest on fixed offsets from the screen bottom.
                // Only their heights come from the animation bounds.
                headerY = GameMidlet.screenHeight - 44 - headerHeight;
                bodySet.getBounds(mainImage, 0, boundsBuf, 0);
                bodyWidth = boundsBuf[2] - boundsBuf[0];
                bodyHeight = boundsBuf[3] - boundsBuf[1];
                bodyX = 131;
                bodyY = GameMidlet.screenHeight - 44 - bodyHeight;
                footSet.getBounds(mainImage, 0, boundsBuf, 0);
                footWidth = boundsBuf[2] - boundsBuf[0];
                footHeight = boundsBuf[3] - boundsBuf[1];
                footX = 26;
                footY = GameMidlet.screenHeight - 42 - footHeight;
                slotLayer.getBounds(mainImage, 0, boundsBuf, 0);
                slotWidth = boundsBuf[2] - boundsBuf[0];
                slotHeight = boundsBuf[3] - boundsBuf[1];
                slotX = 72;
                slotY = GameMidlet.screenHeight - 68;
                // The selection is synced to the current cursor position before the intro message
                // is shown.
                setSelection(GameMidlet.getCursorX(), GameMidlet.getCursorY(), false);
                showMessage();
                break;
            case 6:
                acceptingInput = true;
                buttonSet.getBounds(mainImage, 0, boundsBuf, 0);
                buttonWidth = boundsBuf[2] - boundsBuf[0];
                buttonX = GameMidlet.midX - buttonWidth / 2;
                logoSet.getBounds(iconSprite, 0, boundsBuf, 0);
                cheatEnabled = true;
                // Mode 6 opens its own dialog, with text 553, instead of calling showMessage.
                GameMidlet.showDialog(GameMidlet.getText(labelIds[0]), GameMidlet.getText(553), 15);
                setState(2);
                // The menu text is wrapped to 100 pixels wider than the button.
                menuLabels = GameMidlet.wrapText(GameMidlet.getText(labelIds[6]), buttonWidth + 100);
                break;
            default:
                break;
        }
        // This runs after both switches, so a game is marked started even when asset loading
        // threw. A value of 2 (solved) is never downgraded back to 1 by re-entering.
        if (actionCounts[state] != 2) {
            actionCounts[state] = 1;
        }
    }

    public static void showMessage() {
        cheatEnabled = true;
        // The title is labelIds[0] and the body is labelIds[activeMode], so activeMode must be
        // between 0 and 6.
        GameMidlet.showDialog(GameMidlet.getText(labelIds[0]), GameMidlet.getText(labelIds[activeMode]), 15);
        setState(2);
    }

    /** Places the two connection anchors of a piece according to its rotation frame. */
    private static void computeSlotBounds(int piece) {
        if (piece == 2) {
            switch (pieceFrame[piece]) {
                case 0:
                    // For piece 2, both anchors sit on one edge, a quarter and three quarters
                    // along it and 10 pixels in. For example, x 50 and width 80 give 70 and 110.
                    anchorX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 2);
                    anchorY[piece][0] = pieceY[piece] + 10;
                    anchorX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1) + (pieceWidth[piece] >> 2);
                    anchorY[piece][1] = pieceY[piece] + 10;
                    return;
                case 1:
                    anchorX[piece][0] = pieceX[piece] + 10;
                    anchorY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 2);
                    anchorX[piece][1] = pieceX[piece] + 10;
                    anchorY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1) + (pieceHeight[piece] >> 2);
                    return;
                case 2:
                    anchorX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 2);
                    anchorY[piece][0] = pieceY[piece] + pieceHeight[piece] - 10;
                    anchorX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1) + (pieceWidth[piece] >> 2);
                    anchorY[piece][1] = pieceY[piece] + pieceHeight[piece] - 10;
                    break;
                case 3:
                    anchorX[piece][0] = pieceX[piece] + pieceWidth[piece] - 10;
                    anchorY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 2);
                    anchorX[piece][1] = pieceX[piece] + pieceWidth[piece] - 10;
                    anchorY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1) + (pieceHeight[piece] >> 2);
                    return;
                default:
                    break;
            }
            return;
        }
        switch (pieceFrame[piece]) {
            case 0:
                // For pieces 0 and 1, the two anchors lie on adjacent edges, 10 pixels inside the
                // piece. Each rotation frame moves the pair a quarter turn.
                anchorX[piece][0] = pieceX[piece] + 10;
                anchorY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 1);
                anchorX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1);
                anchorY[piece][1] = pieceY[piece] + pieceHeight[piece] - 10;
                return;
            case 1:
                anchorX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 1);
                anchorY[piece][0] = pieceY[piece] + pieceHeight[piece] - 10;
                anchorX[piece][1] = pieceX[piece] + pieceWidth[piece] - 10;
                anchorY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1);
                return;
            case 2:
                anchorX[piece][0] = pieceX[piece] + pieceWidth[piece] - 10;
                anchorY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 1);
                anchorX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1);
                anchorY[piece][1] = pieceY[piece] + 10;
                break;
            case 3:
                anchorX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 1);
                anchorY[piece][0] = pieceY[piece] + 10;
                anchorX[piece][1] = pieceX[piece] + 10;
                anchorY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1);
                return;
            default:
                break;
        }
    }

    /** Returns 1 for the left arrow, 2 for the right arrow, 0 otherwise. */
    private static int arrowAt(int x, int y) {
        // Both arrows share the height of frame 1 and the width of frame 0. The left arrow is
        // tested first, so it wins where the two overlap.
        if (y >= leftArrowY && y <= leftArrowY + buttonSprite.getHeight(1)) {
            if (x >= leftArrowX && x <= leftArrowX + buttonSprite.getWidth(0)) {
                return 1;
            }
            if (x >= rightArrowX && x <= rightArrowX + buttonSprite.getWidth(0)) {
                return 2;
            }
        }
        return 0;
    }

    /** Returns the button zone (1 to 4) under the point, or -1. */
    private static int zoneAt(int x, int y) {
        // Bounds are strict and zones are tested in the order foot, body, header, slot. The first
        // zone that contains the point is returned.
        if (x > footX && x < footX + footWidth && y > footY && y < footY + footHeight) {
            return 1;
        }
        if (x > bodyX && x < bodyX + bodyWidth && y > bodyY && y < bodyY + bodyHeight) {
            return 2;
        }
        if (x > headerX && x < headerX + headerWidth && y > headerY && y < headerY + headerHeight) {
            return 3;
        }
        if (x > slotX && x < slotX + slotWidth && y > slotY && y < slotY + slotHeight) {
            return 4;
        }
        return -1;
    }

    public static boolean isAcceptingInput() {
        return acceptingInput;
    }

    /** Returns the topmost piece under the point, or -1. */
    private static int pieceAt(int x, int y) {
        int found = -1;
        // Rows are scanned from 0 upward and later matches overwrite earlier ones. A hit on row 2,
        // the top row, therefore wins over lower pieces.
        for (int row = 0; row <= 2; row++) {
            for (int piece = 0; piece <= 2; piece++) {
                if (pieceRow[piece] == row && x >= pieceX[piece] && x <= pieceX[piece] + pieceWidth[piece]
                        && y >= pieceY[piece] && y <= pieceY[piece] + pieceHeight[piece]) {
                    found = piece;
                }
            }
        }
        return found;
    }

    /** Maps a point to a keypad key: 1-9 on the top rows, then 10, 0 and 11 on the last row; -1 if none. */
    private static int keypadKeyAt(int x, int y) {
        int column = -1;
        int row = -1;
        int key = -1;
        // Keys are 24 pixels wide and tall with 7-pixel gaps, so their pitch is 31. Bounds are
        // exclusive, so a tap on a gap or an edge finds no key. For example, localX 40 and localY
        // 70 give column 1, row 2 and key 8.
        int localX = x - centerX - 31;
        int localY = y - centerY - 24;
        if (localX > 0 && localX < 24) {
            column = 0;
        } else if (localX > 31 && localX < 55) {
            column = 1;
        } else if (localX > 62 && localX < 86) {
            column = 2;
        }
        if (localY > 0 && localY < 24) {
            row = 0;
        } else if (localY > 31 && localY < 55) {
            row = 1;
        } else if (localY > 62 && localY < 86) {
            row = 2;
        } else if (localY > 93 && localY < 117) {
            row = 3;
        }
        if (row == 3) {
            switch (column) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 0;
                    break;
                case 2:
                    key = 11;
                    break;
                default:
                    break;
            }
        } else if (row > -1 && column > -1) {
            // Rows 0 to 2 hold keys 1 to 9, left to right. Row 3 maps to 10, 0 and 11 instead.
            key = row * 3 + column + 1;
        }
        return key;
    }

    private static void handleTap(int x, int y) {
        switch (activeMode) {
            case 1:
                if (cellFill < enteredCode.length) {
                    // A tap that hits no key still fills a cell, with -1. Input stops once every
                    // cell is filled.
                    enteredCode[cellFill] = keypadKeyAt(x, y);
                    cellFill++;
                    return;
                }
                break;
            case 2:
                if (selectedPiece == -1) {
                    selectedPiece = pieceAt(x, y);
                    if (selectedPiece == -1) {
                        return;
                    }
                    // the picked piece goes on top, the others move down one row
                    if (pieceRow[selectedPiece] < 2) {
                        // Only rows above 0 are lowered, so rows stay within 0 to 2. If the picked
                        // piece is already on row 2, nothing shifts.
                        for (int piece = 0; piece <= 2; piece++) {
                            if (pieceRow[piece] > 0) {
                                pieceRow[piece]--;
                            }
                        }
                    }
                    pieceRow[selectedPiece] = 2;
                    // Input stays off while the transition runs. The touch point is reset to the
                    // screen center.
                    acceptingInput = false;
                    setPendingPause(true);
                    startTransition(3, 7);
                    touchX = GameMidlet.midX;
                    touchY = GameMidlet.midY;
                    return;
                }
                break;
            case 3:
                if (tapCooldown <= 0) {
                    // repeated taps shorten the cooldown down to 50
                    if ((cooldownStep -= 50) < 50) {
                        cooldownStep = 50;
                    }
                    tapCooldown = cooldownStep;
                    if (arrowAt(x, y) == 1) {
                        // stepIndex cycles 0 to 11 and letterBase moves by 3 each time it wraps.
                        // Stepping left from 0 wraps to 11 and moves the base back, from 0 to 33.
                        if (--stepIndex < 0) {
                            stepIndex = 11;
                            if ((letterBase -= 3) < 0) {
                                letterBase = 33;
                            }
                        }
                        // letterIndex = letterBase + stepIndex / 3, and anything past 35 wraps to
                        // 0. For example, base 33 with step 9 gives 36, which becomes 0.
                        if ((letterIndex = letterBase + stepIndex / 3) > 35) {
                            letterIndex = 0;
                        }
                        hudRightFrame = hudRight.getFrame(stepIndex);
                        hudLeftFrame = hudLeft.getFrame(letterIndex);
                        return;
                    }
                    // Any tap outside the left arrow, not only the right arrow, steps forward.
                    if (++stepIndex > 11) {
                        stepIndex = 0;
                        if ((letterBase += 3) > 35) {
                            letterBase = 0;
                        }
                    }
                    if ((letterIndex = letterBase + stepIndex / 3) > 35) {
                        letterIndex = 0;
                    }
                    hudRightFrame = hudRight.getFrame(stepIndex);
                    hudLeftFrame = hudLeft.getFrame(letterIndex);
                    return;
                }
                return;
            case 4:
                acceptingInput = false;
                setPendingPause(false);
                startTransition(5, 14);
                break;
            default:
                break;
        }
    }

    public static void releaseImages() {
        // Only the four image fields are cleared. Loaded animations stay referenced.
        mainImage = null;
        buttonSprite = null;
        iconSprite = null;
        cardImage = null;
        GameMidlet.releaseResources();
    }

    private static void finishSuccess() {
        actionCounts[activeMode] = 2;
        switch (activeMode) {
            case 2:
                GameMidlet.setScreen(0);
                finishedB = true;
                break;
            case 3:
                GameMidlet.setScreen(2);
                break;
            case 4:
                GameMidlet.resumeGame();
                GameMidlet.setScreen(0);
                break;
            case 5:
                GameMidlet.setScreen(2);
                break;
            case 6:
                resetFlags();
                finishedC = true;
                GameMidlet.setScreen(2);
                break;
            default:
                // This branch also serves mode 1, which is how finishedA gets set.
                GameMidlet.setScreen(2);
                finishedA = true;
                break;
        }
        // tryFire runs before activeMode is cleared, so it still receives the finished game's
        // number.
        completeState();
        tryFire(8, activeMode);
        activeMode = 0;
    }

    private static void finishFailure() {
        actionCounts[activeMode] = 3;
        switch (activeMode) {
            case 2:
                GameMidlet.setScreen(0);
                break;
            case 4:
                if (GameMidlet.getRemainingTries() > 0) {
                    GameMidlet.setScreen(0);
                    GameMidlet.resumeGame();
                    break;
                }
                // With no tries left, this returns before tryFire, and activeMode keeps its value.
                endGame();
                return;
            case 5:
                GameMidlet.setScreen(2);
                break;
            case 6:
                // Each chosen option grants its reward before resetFlags clears the choices.
                if (chose71) {
                    Rewards.grant(71);
                }
                if (chose68) {
                    Rewards.grant(68);
                }
                if (chose70) {
                    Rewards.grant(70);
                }
                if (chose69) {
                    Rewards.grant(69);
                }
                resetFlags();
                GameMidlet.setScreen(2);
                break;
            default:
                GameMidlet.setScreen(2);
                break;
        }
        tryFire(15, activeMode);
        activeMode = 0;
    }

    /**
     * Clears every per-run choice and hover state so the next entry starts fresh.
     */
    private static void resetFlags() {
        hintShown = false;
        upperZoneUsed = false;
        lowerZoneUsed = false;
        rightZoneUsed = false;
        leftZoneUsed = false;
        alertShown = false;
        bottomZoneUsed = false;
        topZoneUsed = false;
        centerZoneUsed = false;
        chose69 = false;
        chose68 = false;
        chose70 = false;
        chose71 = false;
        pendingAction = -1;
        focusIndex = -1;
        hoverB = -1;
        hoverA = -1;
        hoverC = -1;
        hoverD = -1;
    }

    /** Keeps the selected piece inside the play area. */
    private static void clampSelectedPiece() {
        // Keeps 2 pixels from the sides and the bottom margin, and 4 pixels below getMaxHeight().
        // The right and bottom checks run last, so they win when the piece is larger than the
        // area.
        if (pieceX[selectedPiece] - 2 < 0) {
            pieceX[selectedPiece] = 2;
        }
        if (pieceY[selectedPiece] - 4 < getMaxHeight()) {
            pieceY[selectedPiece] = 4 + getMaxHeight();
        }
        if (pieceX[selectedPiece] + pieceWidth[selectedPiece] + 2 > GameMidlet.screenWidth) {
            pieceX[selectedPiece] = GameMidlet.screenWidth - pieceWidth[selectedPiece] - 2;
        }
        if (pieceY[selectedPiece] + pieceHeight[selectedPiece] + 2 > GameMidlet.screenHeight - bottomMargin) {
            pieceY[selectedPiece] = GameMidlet.screenHeight - bottomMargin - pieceHeight[selectedPiece] - 2;
        }
    }
}
