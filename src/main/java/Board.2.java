public final class Board {

    /**
     * Scans the 78 rules in index order and runs only the first one whose trigger type, argument
     * and conditions all match, so rule order decides priority when several could fire. Returns
     * false if none fired.
     */
    public static boolean tryFire(int type, int value) {
        for (int i = 0; i < 78; i++) {
            if (getRuleType(i) == type) {
                // A rule already marked fired is skipped, unless its first action opcode is 4
                // (scene change). Such a rule may run again, except when that action's operand is
                // 6 and finishedC is set.
                if ((!GameMidlet.isFlagSet(i) || (stepTable[i][2][0] == 4 && (stepTable[i][2][1] != 6 || !finishedC)))) {
                    // For trigger type 13, a rule argument of 0 matches any value.
                    if (getRuleArg(i) == value || (type == 13 && getRuleArg(i) == 0)) {
                        if (checkConditions(i)) {
                            runActions(i);
                            // These rule ids are never marked fired, so they can fire again on
                            // every matching trigger. Keep this list in step with the one in
                            // tryFireAt.
                            if (i != 4 && i != 65 && i != 77 && i != 66 && i != 68 && i != 69 && i != 72) GameMidlet.markRuleFired(i);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only type-6 rules are considered; the type parameter is not compared. A rule must also match
     * extra against the third header entry, stepTable[index][0][2].
     */
    public static boolean tryFireAt(int type, int value, int extra) {
        for (int index = 0; index < 78; index++) {
            if (getRuleType(index) == 6 && !GameMidlet.isFlagSet(index)) {
                if (getRuleArg(index) == value && stepTable[index][0][2] == extra) {
                    if (checkConditions(index)) {
                        runActions(index);
                        // This list of repeatable ids is shorter than the one in tryFire, so ids
                        // 72 and 77 are marked fired when reached through this path.
                        if (index != 4 && index != 65 && index != 66 && index != 68 && index != 69) GameMidlet.markRuleFired(index);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Evaluates the condition opcodes of a rule; opcode 12 always fails.
    private static boolean checkConditions(int id) {
        // Each rule's stepTable row is laid out as [0] header {type, arg, extra}, [1] condition
        // script, [2] action script.
        conditionScript = stepTable[id][1];
        int pos = 0;
        // codeSpec[id][1] is the number of condition opcodes, not their length in shorts. Opcodes
        // 0 and 1 take two operands (width 3); the others take one (width 2).
        for (int remaining = codeSpec[id][1] - 1; remaining >= 0; remaining--) {
            switch (conditionScript[pos]) {
                case 0: if (GameMidlet.getVar(conditionScript[pos + 1]) != conditionScript[pos + 2]) return false; else { pos += 3; break; }
                case 1: if (GameMidlet.getCounter(conditionScript[pos + 1]) != conditionScript[pos + 2]) return false; else { pos += 3; break; }
                case 2: if (GameMidlet.getMode() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 3: if (!DeviceInfo.hasFlag(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 4: if (GameMidlet.getStage() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 5: if (GameMidlet.getLevel() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 6: if (!GameMidlet.isFlagSet(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                // Opcode 7 tests only finishedB, but it still occupies an operand slot, so pos
                // advances by 2.
                case 7: if (!finishedB) return false; else { pos += 2; break; }
                case 8: if (DeviceInfo.hasFlag(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 9: if (GameMidlet.getLives() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 10: if (GameMidlet.isFlagSet(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 11: if (GameMidlet.isLocked(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 12: return false;
            }
        }
        return true;
    }

    // Executes the action opcodes of a rule; most actions take one operand and advance by 2.
    private static void runActions(int id) {
        actionScript = stepTable[id][2];
        int pos = 0;
        if (codeSpec[id][2] == 0) return;
        for (int remaining = codeSpec[id][2] - 1; remaining >= 0; remaining--) {
            switch (actionScript[pos]) {
                case 0: GameMidlet.showMessage(GameMidlet.getText(actionScript[pos + 1])); break;
                // Item 8 also raises bonusRequested before the item is added.
                case 1: if (actionScript[pos + 1] == 8) GameMidlet.bonusRequested = true; GameMidlet.addItem(actionScript[pos + 1]); break;
                case 2: GameMidlet.setValue(actionScript[pos + 1], (byte) actionScript[pos + 2]);
             // The timer is reset to the current stage only when the slot state reads 0 after the
             // write.
             if(GameMidlet.getSlotState()==0) GameMidlet.setTimer(GameMidlet.getStage());
                    pos += 3; continue;
                case 3: GameMidlet.setSlotValue(actionScript[pos + 1], (byte) actionScript[pos + 2]);
             if(GameMidlet.getSlotState()==0) GameMidlet.setTimer(GameMidlet.getStage());
                    pos += 3; continue;
                case 4: GameMidlet.pendingScene = actionScript[pos + 1]; GameMidlet.setView(3); break;
                case 5: GameMidlet.setScreen(0); GameMidlet.setTimer(actionScript[pos + 1]); break;
                // Opcodes 6 and 9 do nothing but still consume one operand.
                case 6: pos += 2; continue;
                case 7: DeviceInfo.unlockLevel(actionScript[pos + 1]); ActionZone.enableLevel(actionScript[pos + 1]); GameMidlet.setLevelIndex(actionScript[pos + 1]);
                 if (logMode != 2) { GameMidlet.logEvent(GameMidlet.getText(410) + GameMidlet.getText(BattleScreen.stageIds[actionScript[pos + 1]]), actionScript[pos + 1]); DeviceInfo.progressChanged=true;}
                    pos += 2; continue;
                case 8: DeviceInfo.setBonus(actionScript[pos + 1]); break;
                case 9: pos += 2; continue;
                case 10: {
                        // The stored operand is zero-based; the stage set is operand + 1.
                        GameMidlet.setStage(actionScript[pos + 1] + 1, true);
                        // Modes 2 and 3 each rebuild the board from scratch. The sprites,
                        // difficulty grid and cell are loaded before the state resets, and the
                        // timer is set last. Slot 144 records which mode was entered: 1 for mode
                        // 2, 0 for mode 3. Any other mode only advances the stage and ends the
                        // turn.
                        if (GameMidlet.getMode() == 2) {
                                   GameMidlet.setMode(2, true);
                            loadSpriteSet(GameMidlet.getLevel());
                            GameMidlet.setTurn(1);
                            initDifficultyTable();

                            enterCell(40, 3, false);
                            resetAllState();
                            GameMidlet.clearState();
                            GameMidlet.paused = false;
                            ActionZone.reset();
                            Actor.resetAll();
                   GameMidlet.setSlotValue(144, (byte) 1);
                            GameMidlet.setScreen(0);
                            GameMidlet.setTimer(10);
                                      }
                        if (GameMidlet.getMode() == 3) {

                            loadSpriteSet(GameMidlet.getLevel());

                            GameMidlet.setTurn(1);
                            initDifficultyTable();
                           enterCell(37, 2, false);
                            resetAllState();
                            GameMidlet.clearState();
                            GameMidlet.paused = false;
                            ActionZone.reset();
                            Actor.resetAll();
                 GameMidlet.setSlotValue(144, (byte) 0);
                            GameMidlet.setScreen(0);
                            GameMidlet.setTimer(7);
                        }
                        GameMidlet.endTurn();
                        break;
                    }
          // Level 1 switches to mode 2 and every other level to mode 1. Sprites are then reloaded
          // for the current level. This opcode has no operand, so pos advances by 1.
          case 11: if(GameMidlet.getLevel()==1) GameMidlet.setMode(2, true); else  GameMidlet.setMode(1, true); loadSpriteSet(GameMidlet.getLevel());
                  GameMidlet.setTimer(GameMidlet.getStage()); GameMidlet.setCursor(0); GameMidlet.selectItem(0,1); pos++; continue;
                case 13: GameMidlet.setHint(actionScript[pos + 1]); break;
                // The new value is the current value plus the operand, passed to addValue. Index 1
                // logs text 388 and any other index logs 389, unless logMode is 2.
                case 14: GameMidlet.addValue(actionScript[pos + 1], (GameMidlet.getValue(actionScript[pos + 1]) + actionScript[pos + 2]));
                    if (logMode != 2) { if (actionScript[pos + 1] == 1) GameMidlet.logEvent(GameMidlet.getText(410) + GameMidlet.getText(388), 72); else GameMidlet.logEvent(GameMidlet.getText(410) + GameMidlet.getText(389), 73); }
                    // Device flags 111 and 120 gate whether raising index 1 or 2 also sets the
                    // matching level flag and bit.
                    if (DeviceInfo.hasFlag(111) && actionScript[pos + 1] == 1) { GameMidlet.setLevelFlag(1); GameMidlet.setLevelBit(1); }
                    if (DeviceInfo.hasFlag(120) && actionScript[pos + 1] == 2) { GameMidlet.setLevelFlag(2); GameMidlet.setLevelBit(2); }
                    pos += 3; continue;
                // The operand is folded into the difficulty range by bands of 7. Values up to 97
                // (97 / 7 = 13) pass unchanged. Values 98 to 146 lose 7, for example 100 becomes
                // 93. Values 147 and above lose 21, for example 150 becomes 129.
                case 15: if (actionScript[pos + 1] / 7 <= 13) GameMidlet.setDifficulty2(actionScript[pos + 1]); else if (actionScript[pos + 1] / 7 <= 20) GameMidlet.setDifficulty2(actionScript[pos + 1] - 7); else GameMidlet.setDifficulty2(actionScript[pos + 1] - 21); pos += 2; continue;
                // An operand of 0 turns sound off; any other value turns it on.
                case 16: if (actionScript[pos + 1] == 0) GameMidlet.setSound(false); else GameMidlet.setSound(true); break;
                case 17: GameMidlet.setSpeed(actionScript[pos + 1]); break;
                case 18: GameMidlet.setCursor(actionScript[pos + 1]); break;
                case 19: GameMidlet.selectItem(6); pos++; continue;
                case 20: GameMidlet.setPhase(actionScript[pos + 1]); break;
          case 21: GameMidlet.selectItem(actionScript[pos + 1],1); break;
                default: continue;
            }
            pos += 2;
        }
    }

    private static short getRuleType(int id) {
        return stepTable[id][0][0];
    }

    private static short getRuleArg(int id) {
        return stepTable[id][0][1];
    }

              /**
               * Flags are reset first. Difficulties 1 to 3 pick the grid and its size; any other
               * value keeps the previously active grid. Cells holding -1 are empty positions.
               */
              public static void initDifficultyTable() {
        Board.resetFlags2();
        switch (GameMidlet.getDifficulty2()) {
            // The corner grid is 6 by 6 and the other two are 5 rows of 3, matching the array
            // shapes below.
            case 1: activeGrid = cornerTileIds; activeGridCols = 6; activeGridRows = 6; break;
            case 2: activeGrid = edgeTileIds; activeGridCols = 3; activeGridRows = 5; break;
            case 3: activeGrid = gridLayoutC; activeGridCols = 3; activeGridRows = 5; break;
        }
    }
    /**
     * Previous sprites are always released first. A level other than 1 or 2 therefore leaves every
     * slot released and loads nothing.
     */
    public static void loadSpriteSet(int level) {
        releaseSprites();
        // A failure part-way is only logged. Slots loaded before the exception keep their new
        // images, while the rest stay released.
        try {
            if (level == 1) {
                backdrop             = ImageLoader.loadImage(16777629, false);
                backgroundLayer          = Sprite.loadSprite(16777345, 1); backgroundLayerFrames = 1;
                bannerSprite            = Sprite.loadSprite(16777521, 1); bannerSpriteFrames = 1;
                cellSprite            = ImageLoader.loadImage(16777631, false);
                cardSet             = Sprite.loadSprite(16777347, 1); cardSetFrames = 1;
                cursorPainter           = Sprite.loadSprite(16777523, 1); cursorPainterFrames = 1;
                bgSprite            = ImageLoader.loadImage(16777650, false);
                bottomLayer         = Sprite.loadSprite(16777349, 1); bottomLayerFrames = 1;
                bottomOverlay            = Sprite.loadSprite(16777525, 1); bottomOverlayFrames = 1;
                panelImage            = ImageLoader.loadImage(16777652, false);
                panelLayer             = Sprite.loadSprite(16777351, 1); panelLayerFrames = 1;
                cursorLayer         = Sprite.loadSprite(16777527, 1); cursorLayerFrames = 1;
                cursorImage           = ImageLoader.loadImage(16777590, false);
                hudSprite            = Sprite.loadSprite(16777339, 1); animFrame = 1;
                enemyLayer        = Sprite.loadSprite(16777512, 1); enemyLayerFrames = 1;
                bannerImage               = ImageLoader.loadImage(16777592, false);
                bannerSprite2               = Sprite.loadSprite(16777351, 1); animTick = 1;
                hudLayer               = Sprite.loadSprite(16777527, 1); hudLayerFrames = 1;
                footerWidget               = ImageLoader.loadImage(16777773, false);
                extraLayerA               = Sprite.loadSprite(16777357, 1); extraLayerAFrames = 1;
                extraLayerB               = Sprite.loadSprite(16777535, 1); extraLayerBFrames = 1;
                                }
            if (level == 2) {
                backdrop             = ImageLoader.loadImage(16777630, false);
                backgroundLayer          = Sprite.loadSprite(16777346, 1); backgroundLayerFrames = 1;
                bannerSprite            = Sprite.loadSprite(16777522, 1); bannerSpriteFrames = 1;
                cellSprite            = ImageLoader.loadImage(16777632, false);
                cardSet             = Sprite.loadSprite(16777348, 1); cardSetFrames = 1;
                cursorPainter           = Sprite.loadSprite(16777524, 1); cursorPainterFrames = 1;
                bgSprite            = ImageLoader.loadImage(16777651, false);
                bottomLayer         = Sprite.loadSprite(16777350, 1); bottomLayerFrames = 1;
                bottomOverlay            = Sprite.loadSprite(16777526, 1); bottomOverlayFrames = 1;
                panelImage            = ImageLoader.loadImage(16777653, false);
                panelLayer             = Sprite.loadSprite(16777352, 1); panelLayerFrames = 1;
                cursorLayer         = Sprite.loadSprite(16777528, 1); cursorLayerFrames = 1;
                cursorImage           = ImageLoader.loadImage(16777591, false);
                hudSprite            = Sprite.loadSprite(16777340, 1); animFrame = 1;
                enemyLayer        = Sprite.loadSprite(16777513, 1); enemyLayerFrames = 1;
                bannerImage               = ImageLoader.loadImage(16777593, false);
                bannerSprite2               = Sprite.loadSprite(16777352, 1); animTick = 1;
                hudLayer               = Sprite.loadSprite(16777528, 1); hudLayerFrames = 1;
                footerWidget               = ImageLoader.loadImage(16777774, false);
                extraLayerA               = Sprite.loadSprite(16777358, 1); extraLayerAFrames = 1;
                extraLayerB               = Sprite.loadSprite(16777536, 1); extraLayerBFrames = 1;
                                }

        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        }
    }


    /**
     * Tile id grids indexed [row][column]; -1 marks an unused cell.
     */
    private static byte[][] cornerTileIds = {
        {0, 1, 26, 27, 28, 29}, {30, 2, 31, 3, 32, 4},
        {33, 34, 35, 5, 36, 6}, {37, 7, 38, 8, 39, 9},
        {40, 10, 41, 42, 11, -1}, {43, 44, 12, 13, -1, -1}};

    private static byte[][] edgeTileIds = {
        {45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};

    private static byte[][] gridLayoutC = {
        {51, 52, 53}, {21, 54, -1}, {22, 55, 23}, {24, 56, -1}, {-1, 25, -1}};

    private static int lastState = -1;

    private static int column = -1;

    private static boolean dialogOpen = false;

    public static boolean canMove = true;

    private static byte[][] activeGrid;

    private static int activeGridCols;

    private static int activeGridRows;

    private static short[] conditionScript;
    private static short[] actionScript;

    private static int lastKeyCode = -1;

    private static int hoverSlot = -1;

    private static Image backdrop;
    private static Sprite backgroundLayer;
    private static int backgroundLayerFrames;

    private static Sprite bannerSprite;
    private static int bannerSpriteFrames;

    private static Image cellSprite;
    private static Sprite cardSet;
    private static int cardSetFrames;

    private static Sprite cursorPainter;
    private static int cursorPainterFrames;

    private static Image bgSprite;
    private static Sprite bottomLayer;
    private static int bottomLayerFrames;

    private static Sprite bottomOverlay;
    private static int bottomOverlayFrames;

    private static Image panelImage;

    private static Sprite panelLayer;
    private static int panelLayerFrames;

    private static Sprite cursorLayer;
    private static int cursorLayerFrames;

    private static Image cursorImage;

    private static Sprite hudSprite;
    private static int animFrame;

    private static Sprite enemyLayer;
    private static int enemyLayerFrames;

    private static Image bannerImage;

    private static Sprite bannerSprite2;
    private static int animTick;

    private static Sprite hudLayer;
    private static int hudLayerFrames;

    private static Image footerWidget;

    private static Sprite extraLayerA;
    private static int extraLayerAFrames;

    private static Sprite extraLayerB;
    private static int extraLayerBFrames;

    private static int[][] buttonRegions = {
        {16777762, 16777361}, {16777762, 16777360}, {16777762, 16777338},
        {16777759, 16777359}, {16777759, 16777554}, {16777599, 16777273}};

    private static int[] titleTextIds = {0x1ba, 0x1b7, 0x1b8, 0x1bb, 0x268, 0x1bc};

    public static final String[] languageNames = {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espanol", "Portugues"};

    private static int logMode;

    private static int[][] colorTable
            = {{14, 37, 75}, {14, 37, 75}, {64, 85, 85}, {14, 37, 75}, {0, 0, 0}, {64, 85, 85}};

    /**
     * The unit tables below are parallel arrays of 16 entries indexed by unit type, so add or
     * remove entries in all of them together.
     */
    private static int[] unitSpriteIds = {16777328, 16777326, 16777327, 16777328, 16777331, 16777329, 16777330, 16777331,
        16777334, 16777332, 16777333, 16777334, 16777337, 16777335, 16777336, 16777337};

    private static int[] unitBaseValues = {30, 160, 30, 30, 10, 60, 10, 10, 15, 30, 15, 15, 15, 90, 15, 15};

    private static int[] unitMinValues = {10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};

    private static int[] unitMidValues = {50, 50, 50, 50, 25, 25, 25, 25, 40, 35, 40, 40, 40, 35, 40, 40};

    private static int[] unitMaxValues = {180, 150, 150, 180, 80, 70, 70, 80, 105, 80, 85, 105, 95, 80, 85, 95};

    private static int[][] unitSizeTable = {{55, 55, 18}, {180, 180, 60}, {55, 55, 10}, {55, 55, 18}, {25, 25, 6}, {75, 75, 20},
        {25, 25, 6}, {25, 25, 6}, {35, 35, 10}, {45, 45, 125}, {35, 35, 10}, {35, 35, 10}, {35, 35, 10},
        {105, 105, 30}, {35, 35, 10}, {35, 35, 10}};

    private static int[][] unitBoundsTable = {{35, 90, 30}, {40, 80, 30}, {20, 80, 50}, {35, 90, 30}, {10, 25, 10}, {20, 40, 15},
        {10, 25, 10}, {10, 25, 10}, {10, 45, 15}, {25, 50, 25}, {10, 45, 15}, {10, 45, 15}, {10, 50, 15},
        {25, 50, 25}, {10, 45, 15}, {10, 50, 15}};

    private static int lastIndex = -1;

    private static Image overlayImage;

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

    private static int bombTicks;

    private static int bombRadius;

    private static int bombDelay;

    private static int explosionTimer = 0;
    private static int anchorSlots;
    private static int explosionStep;
    private static boolean dead;
    private static boolean danger = false;
    private static int targetX;
    private static int targetY;
    private static boolean firing = false;
    private static int shotX;
    private static int shotY;
    private static int shotSpeed;
    private static int cooldownA;
    private static int cooldownB;
    private static int dangerTimer = 0;
    private static int dangerLevel;
    private static int direction = 0x1;

    private static int nextAnimStep = 0;
    private static int prevAnimStep = 0;
    private static int animStepX;
    private static int animStepY;
    private static int[] pendingSlots = new int[4];
    private static int bombX;
    private static int bombY;
    private static int lastBombIndex = -1;
    private static boolean bombQueued = false;
    private static boolean blinkToggle = false;
    private static boolean blinkPaused = false;
    private static int blinkCounter = 0;
    private static int blinkLimit;
    public static boolean debugMode = false;
    public static boolean powerUpActive = false;
    public static int powerUpTimer;
    private static boolean powerUpShown = false;
    private static int powerUpX;
    private static int powerUpY;
    private static int[] playerSlots = new int[4];
    private static int[] enemySlots = new int[4];
    private static int hitCount = 0;
    private static int[] unitSlotsA = new int[6];
    private static int[] unitSlotsB = new int[6];
    private static int[] buildSlots = new int[2];
    private static int[] researchSlots = new int[2];
    private static int[] frameYs = new int[16];
    private static int[] frameXs = new int[16];
    private static boolean boardDirty;
    private static boolean boardReady;
    private static boolean boardLocked = false;
    public static int[] actionCounts = {0, 0, 0, 0, 0, 0, 0};
    private static int[] boardColumns = {0x4, 0x2, 0x6, 0x4, 0x6, 0x3};

    private static int[] imageIds = {
        16777609, 16777606, 16777608, 16777607, 16777614, 16777612, 16777611, 16777610,
        16777617, 16777618, 16777616, 16777623, 16777625, 16777626, 16777620};

    private static int[] labelIds = {0x1a0, 0x1a1, 0x1a2, 0x1a3, 0x1a4, 0x1a5, 0x1a6};
    public static int activeMode = -1;

    private static Image menuImage;

    private static Image buttonSprite;

    private static Image iconSprite;

    private static Image frameImage;
    private static Sprite hudLeft;
    private static int hudLeftFrames;
    private static Sprite hudRight;
    private static int hudRightFrames;

    private static Sprite bgLayer;

    private static Sprite boardLayer;

    private static Sprite boardTopLayer;

    private static Sprite boardBottomLayer;

    private static Sprite buttonSet;

    private static Sprite menuLayerB;

    private static Sprite logoSet;

    private static Sprite borderSet;

    private static Sprite shadowSet;

    private static Sprite glowSet;

    private static Sprite headerSet;

    private static int headerFrames;

    private static Sprite bodySet;

    private static int bodyIndex;

    private static Sprite footSet;

    private static int footFrames;

    private static Sprite slotLayerB;

    private static Sprite dragLayerA;

    private static Sprite badgeSet;

    private static Sprite dragLayerC;

    private static boolean menuOpen;

    public static boolean cheatEnabled;

    /**
     * Sized from boardColumns at class initialisation, so boardColumns must stay declared above
     * this field.
     */
    private static int[] boardCells = new int[Board.boardColumns.length];

    private static int selectedColumn;
    private static int selectedRow;

    private static int cellSpacing;
    public static int cellFill = 0;
    private static int boardX;
    private static int boardY;
    private static int boardWidth;
    private static int boardHeight;
    private static int centerX;
    private static int centerY;

    private static int cardWidth;

    private static int cardHeight;

    private static boolean timerRunning;

    private static long lastTickMs;

    private static int[] pieceX = new int[3];

    private static int[] pieceY = new int[3];

    private static int[] pieceFrame = new int[3];

    private static int[] pieceRow = new int[3];

    private static int[] pieceHeight = new int[3];

    private static int[] pieceWidth = new int[3];

    private static int[][] cellX = new int[3][2];

    private static int[][] cellY = new int[3][2];
    private static int pieceCount;

    private static int pieceIndex;

    private static int pieceStep;

    private static boolean dragging = false;

    private static int dragX = 0;
    private static int dragY = 0;
    private static int dragTicks = 0;
    private static int countdown = 0;
    /**
     * Initial delay value; countdown starts at 0.
     */
    private static int countdownDelay = 300;

    private static boolean actionPending = false;

    private static int pendingAction;

    private static int[] boundsBuf = new int[4];

    private static int bodyWidth;

    private static int boardTopX;
    private static int bodyHeight;
    private static int boardY2;
    private static int boardX2;
    private static int bottomWidth;
    private static int bottomY;

    private static int bottomX;

    private static boolean canContinue;

    private static int lastMenuIndex = -1;
    private static String separatorA = "_";
    private static String separatorB = "_";
    private static String separatorC = "_";
    private static int maxEntries = 3;
    private static boolean entryEditing;
    private static int chosenIndex = -1;

    private static boolean buttonPressed = false;

    private static boolean buttonArmed = false;

    private static int bar1Fill = 8;

    private static int bar2Fill = 0;

    private static int bar3Fill = 0;

    private static int activeBar = -1;

    private static int btn1W;

    private static int btn1H;

    private static int btn1X;
    private static int btn1Y;
    private static int btn2W;
    private static int btn2H;
    private static int btn2X;
    private static int btn2Y;
    private static int btn3W;
    private static int btn3H;
    private static int btn3X;
    private static int btn3Y;
    private static int btn4W;
    private static int btn4H;
    private static int btn4X;
    private static int btn4Y;
    private static int buttonGap;
    private static int buttonRowY;
    private static String[] menuLabels = null;
    public static boolean pendingChoice = false;
    private static int focusIndex = -1;
    public static int keyCode = -2;
    private static boolean hintShown = false;
    private static boolean bonusShown = false;
    public static boolean musicOn = false;
    public static boolean alertShown = false;
    private static boolean alertPending = false;
    private static boolean chose69 = false;
    private static boolean chose71 = false;
    private static boolean chose68 = false;
    private static boolean chose70 = false;
    private static int hoverA = -1;
    private static int hoverB = -1;
    private static int hoverC = -1;
    private static int hoverD = -1;
    private static boolean topZoneUsed = false;
    private static boolean leftZoneUsed = false;

    private static boolean centerZoneUsed = false;

    private static boolean bottomZoneUsed = false;

    public static boolean finishedA = false;

    public static boolean finishedB = false;
    public static boolean finishedC = false;
    private static int bgX;
    private static int bgY;
    private static int scrollX;
    private static int scrollY;
    private static int scrollStepX;
    private static int scrollStepY;
}
