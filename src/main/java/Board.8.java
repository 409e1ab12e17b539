/**
 * Board state: level loading and unloading, pointer clamping, hit handling and sprite layout.
 */
public final class Board {

    private static int previousState = -1;

    private static boolean screenChanged = false;
    private static boolean boardChanged = false;
    private static boolean statusChanged = false;

    private static Image backdrop;
    private static Sprite bannerSprite2;

    private static int tickCount;
    private static int frameCount;
    private static int stepCount;

    private static boolean actionLocked = false;
    private static boolean dialogOpen = false;
    private static boolean menuOpen = false;
    private static boolean paused = false;
    private static boolean hintShown = false;
    private static boolean scrollLocked = false;
    private static boolean inputLocked = false;

    private static int activeGridCols;

    public static int defaultTextId = 464;

    private static long lastTime;

    private static int worldX;
    private static int worldY;
    private static int worldZ;
    private static int bottomMargin;

    /** kind of pointer box; types 12 and 13 are centred on the touch point */
    private static int pointerType;

    /** touch position */
    private static int touchX;
    private static int touchY;

    /** pointer box and label positions */
    private static int pointerX;
    private static int pointerY;
    private static int labelX;
    private static int labelY;

    private static boolean introPending = true;

    public static Image backgroundImage;
    private static Image mapImage;
    public static Sprite backgroundSprite;
    private static Sprite overlaySprite;
    private static Sprite buttonSprite2;
    private static Image hpBarImage;
    private static Sprite hpBarSprite;
    private static Image mpBarImage;
    private static Sprite mpBarSprite;
    private static Image actionImage;
    private static Sprite actionSprite;
    private static Image scoreImage;
    private static Sprite scoreSprite;
    private static Image extraBarImage;
    private static Sprite extraBarSprite;

    private static int animCount;
    private static Image counterImage;
    private static Sprite leftCounterSprite;
    private static Sprite rightCounterSprite;

    private static int boundsWidth;
    private static int boundsHeight;
    private static int labelGap;

    private static boolean blockLeft = false;
    private static boolean blockRight = false;
    private static boolean blockUp = false;
    private static boolean blockDown = false;

    /** vertical offset of the 320-pixel play area on taller screens */
    public static int optionIndexE;

    private static short[] frameIndexTable = {
        475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1
    };

    private static int[] levelThresholds = {0, 2500, 5000};
    private static int[] baseCosts = {0, 2000, 1500, 2000, 3000};
    private static int[] iconIds = {0, 16777654, 16777758, 16777756, 16777648};

    private static int[] subStats = {5, 4, 9};
    private static int[] statOffsets = {-39, -22, 5};

    private static int[] textIds = {16777391, 16777388, 16777390, 16777389};

    private static int[] rankPercents = {42, 25, 10, 2};
    private static int[] rankBonuses = {4, 8, 6, 4};

    private static int[] colorIndexC = {68, 70, 66};
    private static int[] colorIndexD = {3, 28, 63};

    private static int[][] pointTableA = {{58, 79, 9}, {29, 33, 8}, {35, 30, 32}, {61, 63, 76}};

    private static int[] stringIdsA = {
        16777549, 16777550, 16777552, 16777549, 16777547, 16777551,
        16777553, 16777545, 16777548, 16777546
    };
    private static int[] stringIdsB = {16777541, 16777542};
    private static int[] stringIdsC = {16777543, 16777537, 16777544, 16777538, 16777539, 16777540};
    private static int[] speedTableA = {20, 22, 20, 22, 0, 20};
    private static int[] speedTableB = {5, 5, 50, 5, 0, 50};
    private static int[][] idleFrameCountTable = {{38, 37, 63}, {38, 37, 69}, {35, 37, -15}, {38, 37, 63}, {0, 0, 0}, {35, 37, -15}};

    private static int[] iconIdTable = {
        16777328, 16777326, 16777327, 16777328, 16777331, 16777329, 16777330, 16777331,
        16777334, 16777332, 16777333, 16777334, 16777337, 16777335, 16777336, 16777337
    };

    private static int[] costTableB = {
        30, 160, 30, 30, 10, 60, 10, 10, 15, 30, 15, 15, 15, 90, 15, 15
    };
    private static int[] costTableC = {
        10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10
    };

    /** Current playing board */
    private static int lastActionId = -1;

    /** Playing board images and sprites */
    private static Image imageH;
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

    /** board anchor coordinates */
    private static int anchorX;
    private static int anchorY;

    /** offset added to the anchor */
    private static int offsetX;
    private static int offsetY;

    /** random bits and how many of them are left */
    private static int randomBits;
    private static int randomBitsLeft = 0;

    /** vitality, starts at 100 */
    private static int anchorSlots;
    private static int endCounter;

    private static boolean dead;
    private static boolean danger = false;

    /** cell under the pointer, -1 for none */
    private static int targetCell;

    private static boolean firing = false;

    /** current animation of the board */
    private static int currentAction;

    private static int cooldownA;
    private static int cooldownB;

    private static int dangerTimer = 0;

    private static int[] pendingSlots = new int[4];
    private static int positionIndex = -1;

    private static boolean refreshPending = false;
    private static boolean blinkToggle = false;
    private static boolean flashActive = false;
    private static int blinkCounter = 0;
    private static int blinkDuration;

    public static boolean debugMode = false;

    public static boolean powerUpActive = false;
    public static int powerUpTimer;

    /** largest sprite size on board 1 */
    private static int maxSpriteWidth;
    private static int maxSpriteHeight;
    private static int[] playerSlots = new int[4];
    private static int[] enemySlots = new int[4];

    private static int[] unitSlotsA = new int[6];
    private static int[] unitSlotsB = new int[6];
    private static int[] buildSlots = new int[2];
    private static int[] researchSlots = new int[2];

    private static int[] frameYs = new int[16];
    private static int[] frameXs = new int[16];
    private static boolean layoutDone;

    // ----------------------------------------------------
    // Camera and scrolling
    // ----------------------------------------------------
    private static void clampCamera() {
        // On screens taller than 320 pixels the play area is a 320-pixel band starting at
        // optionIndexE, so the touch point is first pulled into that band before the general
        // screen clipping below.
        if (320 < GameMidlet.screenHeight) {
            if (touchY < optionIndexE) {
                touchY = optionIndexE;
            }
            if (touchY > 320 + optionIndexE) {
                touchY = 320 + optionIndexE;
            }
        }

        // clip drawing coordinates
        if (touchY < 0) {
            touchY = 0;
        }
        // The bottom limit leaves bottomMargin pixels free, so the touch point never reaches the
        // last rows of the screen.
        if (touchY > GameMidlet.screenHeight - bottomMargin) {
            touchY = GameMidlet.screenHeight - bottomMargin;
        }

        if (touchX < 0) {
            touchX = 0;
        }
        if (touchX > GameMidlet.screenWidth) {
            touchX = GameMidlet.screenWidth;
        }

        // When the touch point lies outside the 320-pixel band, pointerY is set here, but the
        // pointer-type step just below overwrites pointerY from touchY in both branches.
        if (320 < GameMidlet.screenHeight) {
            if (touchY < optionIndexE) {
                pointerY = 1 + optionIndexE + boundsHeight + labelGap;
            }
            if (touchY > 320 + optionIndexE) {
                pointerY = 320 + optionIndexE - boundsHeight;
            }
        }

        // draw pointer according to pointer type
        if (pointerType != 13 && pointerType != 12) {
            pointerX = touchX;
            pointerY = touchY;
        } else {
            pointerX = touchX - (boundsWidth >> 1);
            pointerY = touchY - (boundsHeight >> 1);
        }

        // clip screen dimensions
        if (pointerX + boundsWidth > GameMidlet.screenWidth) { // clip right
            pointerX = GameMidlet.screenWidth - boundsWidth;

            blockRight = true;
        } else {
            blockRight = false;
        }

        // The left edge is 1, not 0, so the pointer box always keeps one pixel of margin on that
        // side.
        if (pointerX < 1) {
            pointerX = 1;

            blockLeft = true;
        } else {
            blockLeft = false;
        }

        // The top check reserves room for the tallest sprite and the label gap above the box, so
        // the label drawn over the pointer stays on screen.
        if (pointerY - getMaxHeight() - labelGap < 1) {
            pointerY = 1 + getMaxHeight() + labelGap;
            blockUp = true;
        } else {
            blockUp = false;
        }

        // The bottom clip runs after the top clip, so on a screen too short for both, the bottom
        // limit wins.
        if (pointerY + boundsHeight > GameMidlet.screenHeight - bottomMargin) {
            pointerY = GameMidlet.screenHeight - boundsHeight - bottomMargin;
            blockDown = true;
        } else {
            blockDown = false;
        }

        // the pointer label
        if (pointerType > 1) {
            labelX = pointerX;
            labelY = pointerY - labelGap;

            GameMidlet.setFont(0);

            int iw = GameMidlet.stringWidth(GameMidlet.getText(
                    frameIndexTable[pointerType]));

            // centre the label over the pointer box
            labelX -= iw >> 1;
            labelX += boundsWidth >> 1;

            if (320 < GameMidlet.screenHeight) {
                if (touchY < optionIndexE) {
                    labelY = 1 + optionIndexE + labelGap;
                }
                if (touchY > 320 + optionIndexE) {
                    labelY = 320 + optionIndexE - boundsHeight - labelGap;
                }
            }

            // clip right
            if (labelX + iw > GameMidlet.screenWidth) {
                labelX = GameMidlet.screenWidth - iw;
            }

            // clip left
            if (labelX < 0) {
                labelX = 0;
            }

            // move the label below the pointer box when it leaves the top
            if (labelY < 0) {
                labelY = pointerY + boundsHeight;
            }
        }
    } // clampCamera

    /**
     * Sets the counter to 1 rather than adding to it, so calling this more than once has the same
     * effect as calling it once.
     */
    public static void enableAnimCount() {
        animCount = 1;
    }

    /**
     * unloads all images, frees up memory
     */
    public static void clearImages() {
        // free memory
        backgroundImage = null;
        mapImage = null;
        backgroundSprite = null;
        overlaySprite = null;
        buttonSprite2 = null;
        hpBarImage = null;
        hpBarSprite = null;
        mpBarImage = null;
        mpBarSprite = null;
        actionImage = null;
        actionSprite = null;
        scoreImage = null;
        scoreSprite = null;
        extraBarImage = null;
        extraBarSprite = null;
        counterImage = null;
        leftCounterSprite = null;
        rightCounterSprite = null;
    } // clearImages

    /**
     * loads and plays the given board
     * @param levelId board to load
     */
    public static void loadLevel(int levelId) {
        // always unload the last board
        unloadLevel();

        GameMidlet.setBoardActive(true);
        // levelId indexes iconIds and baseCosts, which have five entries with slot 0 unused, so
        // only 1..4 load a board; lastActionId must be set before getIdleFrame and the offset
        // lookups read it.
        lastActionId = levelId;

        // A failed load is only logged and the board setup below still runs, so any frame that did
        // not load stays null and the getBounds calls further down would throw on it.
        try {
            imageH = ImageLoader.load(iconIds[lastActionId], false);

            // Board 3 draws its extra build and research icons from a second sheet, which the
            // spriteSlotsB bounds calls later need.
            if (lastActionId == 3) {
                iconSheetImage = ImageLoader.load(16777757, false);
            }

            // load board frames
            for (int index = 0; index < getIdleFrame(); index++) {
                switch (lastActionId) {
                    case 1:
                        if (index == 0) {
                            animations[index] = Sprite.loadSprite(textIds[index], 1);
                        } else {
                            animations[index] = Sprite.loadSprite(textIds[index], 0);
                        } // if
                        break;

                    case 2:
                        if (index < 4) {
                            animations[index] = Sprite.loadSprite(stringIdsA[index], 1);
                        } else {
                            animations[index] = Sprite.loadSprite(stringIdsA[index], 0);
                        } // if
                        break;

                    case 3:
                        animations[index] = Sprite.loadSprite(stringIdsC[index], 0);
                        // These two sprites are reloaded on every pass of the loop; the result is
                        // the same as loading them once.
                        spriteSlotsB[0] = Sprite.loadSprite(stringIdsB[0], 0);
                        spriteSlotsB[1] = Sprite.loadSprite(stringIdsB[1], 0);
                        break;

                    case 4:
                        // The -1 check lets a slot stay empty, but no entry in iconIdTable is -1
                        // at present.
                        if (iconIdTable[index] != -1) {
                            animations[index] = Sprite.loadSprite(iconIdTable[index], 0);
                        } // if
                        break;

                    default:
                        break;
                }

                // Every frame starts on frame value 1 until startAnimation replaces it.
                animFrames[index] = 1;

                if (lastActionId == 3) {
                    spriteSlotBIndex = 1;
                }
            } // for

            effectSheetImage = ImageLoader.load(16777586, false);

            bombAnim = Sprite.loadSprite(16777392, 0);
            bombFrame = 1;
        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        } // catch

        // initializations for new board
        anchorSlots = 100;
        cooldownB = baseCosts[lastActionId];
        targetCell = -1;
        dead = false;
        bombSpread = false;
        bombActive = false;
        danger = false;
        firing = false;
        dangerTimer = 0;
        cooldownA = 0;

        switch (lastActionId) {
            case 1:
                maxSpriteWidth = 0;
                maxSpriteHeight = 0;

                // find the largest sprite size
                for (int index = 0; index < getIdleFrame(); index++) {
                    animations[index].getBounds(imageH, 0, pendingSlots, 0);

                    int aw = pendingSlots[2] - pendingSlots[0];
                    int ah = pendingSlots[3] - pendingSlots[1];

                    if (aw > maxSpriteWidth) {
                        maxSpriteWidth = aw;
                    }
                    if (ah > maxSpriteHeight) {
                        maxSpriteHeight = ah;
                    }
                } // for

                maxSpriteWidth = (maxSpriteWidth * 3) / 2;

                anchorX = GameMidlet.centerX;

                offsetX = -18;
                offsetY = -50;

                // anchorY is centerY minus offsetY, plus a quarter of the tallest frame, plus 15;
                // for example centerY 160 with height 40 gives 160 + 50 + 10 + 15 = 235.
                anchorY = (GameMidlet.centerY - offsetY)
                        + (maxSpriteHeight >> 2) + 15;

                positionIndex = -1;
                break;

            case 2: {
                offsetX = 0;
                offsetY = 0;

                positionIndex = 0;

                cooldownA = 4000;

                // lower limit of the play area
                int cy = GameMidlet.screenHeight - bottomMargin;
                if (320 < GameMidlet.screenHeight) {
                    cy = optionIndexE + 320;
                }

                animations[0].getBounds(imageH, 0, pendingSlots, 0);
                int ww = pendingSlots[2] - pendingSlots[0];
                int wh = pendingSlots[3] - pendingSlots[1];

                // Board 2 has four anchor positions: 0 is centred below the middle, 1 is at the
                // left edge, 2 is at the right edge and 3 is at the bottom. positionIndex picks
                // one of them.
                playerSlots[0] = GameMidlet.centerX - (ww >> 1);
                enemySlots[0] = GameMidlet.centerY + (wh >> 1);

                animations[1].getBounds(imageH, 0, pendingSlots, 0);
                wh = pendingSlots[3] - pendingSlots[1];

                playerSlots[1] = (0);
                enemySlots[1] = GameMidlet.centerY - (wh >> 1);

                animations[2].getBounds(imageH, 0, pendingSlots, 0);
                ww = pendingSlots[2] - pendingSlots[0];
                wh = pendingSlots[3] - pendingSlots[1];

                playerSlots[2] = GameMidlet.screenWidth - ww;
                enemySlots[2] = GameMidlet.centerY - (wh >> 1);

                animations[3].getBounds(imageH, 0, pendingSlots, 0);
                ww = pendingSlots[2] - pendingSlots[0];
                wh = pendingSlots[3] - pendingSlots[1];

                playerSlots[3] = GameMidlet.centerX - (ww >> 1);
                enemySlots[3] = cy - wh;

                anchorX = playerSlots[positionIndex];
                anchorY = enemySlots[positionIndex];
                break;
            }

            case 3: {
                positionIndex = 0;

                animations[0].getBounds(imageH, 0, pendingSlots, 0);
                int ww = pendingSlots[2] - pendingSlots[0];

                unitSlotsA[0] = GameMidlet.centerX - (ww >> 1);
                unitSlotsB[0] = GameMidlet.centerY;

                animations[1].getBounds(imageH, 0, pendingSlots, 0);
                ww = pendingSlots[2] - pendingSlots[0];

                unitSlotsA[1] = GameMidlet.centerX - (ww >> 1);
                unitSlotsB[1] = GameMidlet.centerY;

                animations[2].getBounds(imageH, 0, pendingSlots, 0);
                ww = pendingSlots[2] - pendingSlots[0];

                unitSlotsA[2] = GameMidlet.centerX - (ww >> 1);
                unitSlotsB[2] = GameMidlet.centerY;

                animations[3].getBounds(imageH, 0, pendingSlots, 0);
                ww = pendingSlots[2] - pendingSlots[0];

                unitSlotsA[3] = GameMidlet.centerX - (ww >> 1);
                unitSlotsB[3] = GameMidlet.centerY;

                animations[4].getBounds(imageH, 0, pendingSlots, 0);
                ww = pendingSlots[2] - pendingSlots[0];

                unitSlotsA[4] = GameMidlet.centerX - (ww >> 1);
                unitSlotsB[4] = GameMidlet.centerY;

                animations[5].getBounds(imageH, 0, pendingSlots, 0);
                ww = pendingSlots[2] - pendingSlots[0];

                unitSlotsA[5] = GameMidlet.centerX - (ww >> 1);
                unitSlotsB[5] = GameMidlet.centerY;

                // These bounds are read into pendingSlots but never used; the icon offsets below
                // are fixed numbers.
                spriteSlotsB[0].getBounds(iconSheetImage, 0, pendingSlots, 0);

                buildSlots[0] = unitSlotsA[1] + 15;
                researchSlots[0] = unitSlotsB[1] + 75;

                spriteSlotsB[1].getBounds(iconSheetImage, 0, pendingSlots, 0);

                buildSlots[1] = unitSlotsA[2] + 31;
                researchSlots[1] = unitSlotsB[2] + 39;

                anchorX = unitSlotsA[0];
                anchorY = unitSlotsB[0];
                break;
            }

            case 4:
                positionIndex = 2;

                for (int index = 0; index <= 3; index++) {
                    animations[index].getBounds(imageH, 0, pendingSlots, 0);
                    int aw = pendingSlots[2] - pendingSlots[0];
                    int ah = pendingSlots[3] - pendingSlots[1];
                    // frameYs holds x positions and frameXs holds y positions, despite their
                    // names. Frames 0..7 are centred on the screen, 8..11 are put at the centre
                    // point, and 12..15 at the midpoint between the centre and the frame size.
                    frameYs[index] = GameMidlet.centerX - aw / 2;
                    frameXs[index] = GameMidlet.centerY - ah / 2;
                }

                for (int index = 4; index <= 7; index++) {
                    animations[index].getBounds(imageH, 0, pendingSlots, 0);
                    int aw = pendingSlots[2] - pendingSlots[0];
                    int ah = pendingSlots[3] - pendingSlots[1];
                    frameYs[index] = GameMidlet.centerX - aw / 2;
                    frameXs[index] = GameMidlet.centerY - ah / 2;
                }

                for (int index = 8; index <= 11; index++) {
                    animations[index].getBounds(imageH, 0, pendingSlots, 0);
                    frameYs[index] = GameMidlet.centerX;
                    frameXs[index] = GameMidlet.centerY;
                }

                for (int index = 12; index <= 15; index++) {
                    animations[index].getBounds(imageH, 0, pendingSlots, 0);
                    int aw = pendingSlots[2] - pendingSlots[0];
                    int ah = pendingSlots[3] - pendingSlots[1];
                    frameYs[index] = (GameMidlet.centerX + aw) >> 1;
                    frameXs[index] = (GameMidlet.centerY + ah) >> 1;
                }

                anchorX = frameYs[8];
                anchorY = frameXs[8];
                break;

            default:
                break;
        } // switch

        // The stand frame must be set before handleInput and updateTurn read currentAction to
        // index the offset tables.
        currentAction = getStandFrame();

        handleInput();

        introPending = false;

        refreshPending = true;

        blinkToggle = true;
        flashActive = false;
        blinkCounter = 0;
        blinkDuration = 500;
        GameMidlet.vibrate(blinkDuration);

        // With no items left and a bonus still available, the power-up timer starts from
        // levelThresholds. The selected item must be 0..2, because levelThresholds has only three
        // entries.
        if (GameMidlet.getItemCount(GameMidlet.getSelectedItem()) == 0) {
            if (GameMidlet.getBonusCount(GameMidlet.getSelectedItem()) > 0) {
                powerUpActive = true;
                powerUpTimer = levelThresholds[GameMidlet.getSelectedItem()];
            } else {
                chooseAction();
            }
        } else {
            powerUpActive = false;
            powerUpTimer = 0;
        }

        tryFire(16, 0);

        // clear memory
        System.gc();

        layoutDone = false;
    } // loadLevel

    /**
     * Returns the next random bit, refilling the bit buffer every 32 calls
     */
    private static int nextBit() {
        int result = 0;

        if (randomBitsLeft <= 0) {
            randomBitsLeft = 32;
            randomBits = GameMidlet.random.nextInt();
        } // if

        randomBitsLeft--;

        result = (randomBits & 1);
        randomBits = (randomBits >> 1);

        return result;
    } // nextBit

    /**
     * unloads the current board
     */
    public static void unloadLevel() {
        // free memory
        imageH = null;
        for (int index = 0; index < getIdleFrame(); index++) {
            animations[index] = null;
        } // for
        effectSheetImage = null;
        iconSheetImage = null;

        lastActionId = -1;

        // unload other graphic resources too
        GameMidlet.releaseResources();

        powerUpActive = false;
        powerUpTimer = 0;

        // cleanup memory
        System.gc();
    } // unloadLevel

    /**
     * Leaves the board
     */
    private static void exitLevel() {
        lastActionId = -1;
        GameMidlet.setBoardActive(false);

        // Vibration length 0 ends any vibration that loadLevel or a hit started.
        GameMidlet.vibrate(0);
        endCounter = 0;

        debugMode = true;
        introPending = false;

        powerUpActive = false;
        // The timer is set to -1 here, while unloadLevel uses 0.
        powerUpTimer = -1;

        GameMidlet.showMessage(GameMidlet.getText(479), 6, 13);

        GameMidlet.setState(2);
    } // exitLevel

    // ----------------------------------------------------
    // Board offsets and cells
    // ----------------------------------------------------

    private static int getSpeedX() {
        int value = 0;

        switch (lastActionId) {
            case 1:
                value = -30;
                break;
            case 2:
                // On board 2 the run, alt and attack frames use one fixed offset set; every other
                // frame uses the set for the current position.
                if (currentAction != getRunFrame() && currentAction != getAltFrame()
                        && currentAction != getAttackFrame()) {
                    value = rankPercents[positionIndex];
                } else {
                    value = 42;
                }
                break;
            case 3:
                // On boards 3 and 4 currentAction indexes the per-frame tables directly, so it
                // must stay below the table length (6 for board 3, 16 for board 4).
                value = speedTableA[currentAction];
                break;
            case 4:
                value = costTableB[currentAction];
                break;
            default:
                break;
        } // switch

        return value;
    }

    private static int getSpeedY() {
        int value = 0;

        switch (lastActionId) {
            case 1:
                value = -94;
                break;
            case 2:
                if (currentAction != getRunFrame() && currentAction != getAltFrame()
                        && currentAction != getAttackFrame()) {
                    value = rankBonuses[positionIndex];
                } else {
                    value = -13;
                }
                break;
            case 3:
                value = speedTableB[currentAction];
                break;
            case 4:
                value = costTableC[currentAction];
                break;
            default:
                break;
        } // switch

        return value;
    }

    /** Horizontal offset of a cell
     * @param index cell index
     */
    private static int getCellOffsetX(int index) {
        int value = 0;
        switch (lastActionId) {
            case 1:
                value = subStats[index];
                break;
            case 2:
                if (currentAction != getRunFrame() && currentAction != getAltFrame()
                        && currentAction != getAttackFrame()) {
                    value = pointTableA[positionIndex][index];
                } else {
                    value = colorIndexC[index];
                }
                break;
            case 3:
                value = idleFrameCountTable[currentAction][index];
                break;
            case 4:
                value = statTableA[currentAction][index];
                break;
            default:
                break;
        } // switch

        return value;
    }

    /** Vertical offset of a cell
     * @param index cell index
     */
    private static int getCellOffsetY(int index) {
        int value = 0;
        switch (lastActionId) {
            case 1:
                value = statOffsets[index];
                break;
            case 2:
                if (currentAction != getRunFrame() && currentAction != getAltFrame()
                        && currentAction != getAttackFrame()) {
                    value = pointTableB[positionIndex][index];
                } else {
                    value = colorIndexD[index];
                }
                break;
            case 3:
                value = colorTable[currentAction][index];
                break;
            case 4:
                value = statTableB[currentAction][index];
                break;
            default:
                break;
        } // switch

        return value;
    }

    /**
     * Size of a cell on the current board
     */
    private static int getCellSize() {
        // The cell size is a full width; hit tests use half of it on each side of the cell centre.
        if (lastActionId == 1) {
            return 12;
        } else if (lastActionId == 3) {
            return 17;
        } else if (lastActionId == 4) {
            switch (currentAction) {
                case 0:
                case 1:
                    return 32;
            } // switch
        } // if

        return 15;
    } // getCellSize

    /**
     * Finds the cell containing the given point
     * @param screenX x position
     * @param screenY y position
     * @return cell index, or -1 if none
     */
    private static int findCellIndex(int screenX, int screenY) {
        int found = -1;

        // only while a board is loaded
        if (lastActionId > -1) {
            // Later cells overwrite earlier ones, so if cells overlap the highest index wins. The
            // bounds are strict, so a point exactly on a cell edge is a miss.
            for (int i = 0; i < 3; i++) {
                if (screenX > anchorX + offsetX
                        + getCellOffsetX(i) - (getCellSize() >> 1)
                        && screenX < anchorX + offsetX
                        + getCellOffsetX(i) - (getCellSize() >> 1)
                        + getCellSize()
                        && screenY > anchorY + offsetY
                        + getCellOffsetY(i) - (getCellSize() >> 1)
                        && screenY < anchorY + offsetY
                        + getCellOffsetY(i) - (getCellSize() >> 1)
                        + getCellSize()) {
                    found = i;
                }
            } // for
        } // if

        return found;
    } // findCellIndex

    /**
     * Handles a hit: item use, damage and vitality updates
     * @param executeTurn whether the hit is applied to the board
     */
    private static void updateTurn(boolean executeTurn) {
        int damage;
        int score;
        int keys;
        int n = -1;

        boolean executeDanger = false;

        // A pending shot, made while no danger is active, is resolved on this call: the aimed cell
        // is saved in n and the firing state is cleared.
        if (firing && !danger) {
            n = targetCell;
            targetCell = -1;
            danger = false;
            firing = false;
            dangerTimer = 0;

            executeDanger = true;
        } // if

        // An item is used up only when this is a fresh hit, not when a pending shot is being
        // resolved.
        if (GameMidlet.getItemCount(GameMidlet.getSelectedItem()) != 0
                || firing) {
            if (!firing && !executeDanger) {
                GameMidlet.setItemCount(GameMidlet.getSelectedItem(),
                        GameMidlet.getItemCount(GameMidlet.getSelectedItem()) - 1);

                if (GameMidlet.getBonusCount(GameMidlet.getSelectedItem()) > 0) {
                    GameMidlet.setBonusCount(GameMidlet.getSelectedItem(),
                            GameMidlet.getBonusCount(GameMidlet.getSelectedItem()) - 1);
                }
            } // if

            switch (GameMidlet.getSelectedItem()) {
                case 0:
                    GameMidlet.playSound(4, 1);
                    break;
                case 1:
                    GameMidlet.playSound(1, 1);
                    break;
                case 2:
                    GameMidlet.playSound(2, 1);
                    break;
                default:
                    break;
            } // switch

            // On board 2, item 2 has no effect at positions 1 and 2.
            if (lastActionId == 2
                    && GameMidlet.getSelectedItem() == 2
                    && (positionIndex == 1 || positionIndex == 2)) {
                executeTurn = false;
            } // if

            if (executeTurn) {
                if (!danger) {
                    targetCell = findCellIndex(touchX, touchY);
                }

                if (targetCell > -1 && !danger && !executeDanger) {
                    hitStartX = anchorX
                            + offsetX + getCellOffsetX(targetCell);

                    // Hit positions right of centre are mirrored, so hitStartX always measures the
                    // distance from the nearer side edge.
                    if (hitStartX > GameMidlet.centerX) {
                        hitStartX = GameMidlet.screenWidth - hitStartX;
                    } // if

                    hitX = hitStartX;

                    hitHalfSize = damageTable[lastActionId][targetCell] >> 1;

                    firing = true;

                    if (currentAction != getJumpFrame()) {
                        currentAction = getStandFrame();
                    } // if
                } else {
                    if (executeDanger) {
                        bombX = anchorX + offsetX + getCellOffsetX(n);
                        bombY = anchorY + offsetY + getCellOffsetY(n);
                    } else {
                        bombX = touchX;
                        bombY = touchY;
                    } // if

                    // compute damage
                    damage = levelCosts[GameMidlet.getSelectedItem()];

                    if (lastActionId == 3 && currentAction == 3) {
                        damage /= 2;
                    } // if

                    // A danger hit on a cell multiplies the damage by the cell's factor in tenths;
                    // for example factor 15 makes it 1.5 times.
                    if (danger && targetCell > -1) {
                        GameMidlet.vibrate(200);

                        danger = false;
                        firing = false;
                        dangerTimer = 0;

                        bombSpread = true;

                        damage *= unitCostTable[lastActionId][targetCell];
                        damage /= 10;

                        lastHitCell = targetCell;
                        targetCell = -1;
                    } // if

                    // resistance of the board against the current item
                    damage *= (100 - damageTable2[lastActionId][GameMidlet.getSelectedItem()]);
                    damage /= 100;

                    anchorSlots -= damage;

                    // check if vitality is reduced to zero
                    if (anchorSlots <= 0) {
                        currentAction = getJumpFrame();
                        animFrames[currentAction] = animations[currentAction].startAnimation(0);

                        cooldownA = 3000;

                        if (lastActionId == 2) {
                            positionIndex = 0;
                            GameMidlet.onTargetDestroyed();
                        } // if

                        bombFrame = bombAnim.startAnimation(0);
                        bombActive = true;
                    } else {
                        bombFrame = bombAnim.startAnimation(0);
                        bombActive = true;

                        // A hit animation is only played when the board has one and is not
                        // running, in its alt frame or dying.
                        if (getHitFrame() != -1 && currentAction
                                != getRunFrame() && currentAction != getAltFrame() && currentAction != getJumpFrame()) {
                                currentAction = getHitFrame();
                                animFrames[currentAction] = animations[currentAction].startAnimation(0);
                            } // if
                    } // if, death
                } // if
            } // if

            // jitter the touch position for every item but the first
            if (GameMidlet.getSelectedItem() != 0) {
                // The jitter moves the touch point 5..10 pixels left or right, using one random
                // bit for the side, and 15..25 pixels upward; it is then re-clamped.
                score = GameMidlet.randomRange(5, 10);
                keys = -GameMidlet.randomRange(15, 25);

                if (nextBit() == 1) {
                    score = -score;
                } // if

                touchX += score;
                touchY += keys;

                clampCamera();
                handleInput();
            } // if

            chooseAction();

            // The power-up starts only when this use emptied the item count and none is already
            // running.
            switch (GameMidlet.getItemCount(GameMidlet.getSelectedItem())) {
                case 0:
                    if (!powerUpActive) {
                        powerUpActive = true;
                        powerUpTimer = levelThresholds[GameMidlet.getSelectedItem()];
                    } // if

                    break;

            } // switch
        } // if
    } // updateTurn

}
