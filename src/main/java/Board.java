public final class Board {
    /**
     * Each of the 78 rows holds exactly three values and is read by row index. Adding or removing
     * a row shifts every later index.
     */
    private static byte[][] ruleOpcodeCounts = {{1, 1, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 4}, {1, 2, 1}, {1, 1, 2}, {1, 3, 2}, {1, 2, 1}, {1, 2, 2}, {1, 2, 2}, {1, 2, 1}, {1, 2, 1}, {1, 3, 3}, {1, 2, 1}, {1, 3, 1}, {1, 3, 2}, {1, 2, 1}, {1, 2, 1}, {1, 2, 2}, {1, 2, 1}, {1, 2, 2}, {1, 3, 3}, {1, 3, 1}, {1, 2, 6}, {1, 2, 1}, {1, 3, 1}, {1, 1, 1}, {1, 2, 1}, {1, 2, 1}, {1, 2, 1}, {1, 2, 3}, {1, 1, 2}, {1, 1, 3}, {1, 2, 1}, {1, 2, 1}, {1, 1, 3}, {1, 1, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 2}, {1, 1, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 2}, {1, 2, 1}, {1, 1, 3}, {1, 1, 1}, {1, 2, 1}, {1, 2, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 4}, {1, 1, 3}, {1, 2, 1}, {1, 1, 3}, {1, 1, 3}, {1, 1, 3}, {1, 1, 3}, {1, 0, 3}, {1, 4, 3}, {1, 1, 4}, {1, 1, 2}, {1, 1, 1}, {1, 2, 2}, {1, 2, 1}, {1, 1, 1}, {1, 2, 2}, {1, 2, 1}, {1, 1, 1}, {1, 1, 3}, {1, 4, 1}, {1, 1, 1}, {1, 2, 2}, {1, 1, 2}, {1, 3, 2}, {1, 1, 1}, {1, 2, 1}};
    /**
     * Each entry has three parts. A part may be a single opcode or a variable-length list, and one
     * middle part is empty (new short[0]). Readers must handle a zero-length part and must not
     * assume a fixed length.
     */
    private static short[][][] ruleTable = {{{4, 145}, {2, 1}, {4, 1}}, {{4, 152}, {2, 1, 6, 35}, {4, 3}}, {{4, 53}, {2, 3}, {4, 4}}, {{9, 4}, {2, 1}, {21, 5, 18, 0, 20, 500, 1, 5}}, {{4, 144}, {7, 2, 2, 1}, {11}}, {{8, 4}, {2, 3}, {2, 54, 1, 3, 54, 0}}, {{4, 31}, {0, 31, 2, 5, 1, 2, 1}, {2, 31, 1, 7, 105}}, {{6, 37, 105}, {4, 10, 5, 1}, {7, 106}}, {{4, 18}, {4, 1, 5, 1}, {7, 107, 3, 19, 1}}, {{4, 47}, {4, 13, 5, 1}, {7, 108, 3, 143, 1}}, {{4, 85}, {4, 18, 5, 1}, {7, 109}}, {{4, 84}, {4, 18, 5, 1}, {7, 6}}, {{4, 62}, {4, 9, 5, 2, 2, 1}, {7, 111, 7, 72, 14, 1, 10}}, {{6, 136, 107}, {4, 4, 5, 2}, {7, 68}}, {{4, 139}, {4, 5, 5, 2, 2, 1}, {7, 112}}, {{4, 95}, {2, 1, 4, 20, 5, 1}, {7, 72, 14, 1, 10}}, {{4, 90}, {4, 24, 5, 1}, {7, 71}}, {{4, 89}, {4, 24, 5, 1}, {7, 113}}, {{4, 100}, {4, 14, 5, 2}, {7, 72, 14, 1, 10}}, {{4, 100}, {4, 3, 5, 2}, {7, 6}}, {{4, 100}, {4, 21, 5, 2}, {7, 72, 14, 1, 10}}, {{4, 141}, {4, 11, 5, 2, 2, 2}, {7, 120, 7, 73, 14, 2, 5}}, {{4, 56}, {4, 19, 5, 1, 2, 2}, {7, 115}}, {{4, 140}, {4, 7, 2, 3}, {7, 120, 7, 73, 14, 2, 10, 7, 111, 7, 72, 14, 1, 15}}, {{4, 30}, {4, 7, 2, 3}, {7, 6}}, {{6, 23, 107}, {5, 1, 4, 2, 2, 3}, {7, 116}}, {{4, 54}, {0, 54, 1}, {7, 70}}, {{4, 50}, {4, 15, 5, 1}, {7, 114}}, {{4, 141}, {4, 11, 2, 3}, {7, 69}}, {{4, 50}, {4, 15, 5, 2}, {7, 117}}, {{4, 139}, {4, 22, 5, 2}, {7, 73, 14, 2, 10, 7, 114}}, {{10, 13}, {2, 1}, {18, 1, 1, 6}}, {{9, 7}, {2, 1}, {11, 18, 0, 1, 8}}, {{10, 20}, {5, 2, 2, 1}, {1, 9}}, {{5, 65}, {2, 1, 5, 2}, {1, 10}}, {{6, 80, 110}, {3, 113}, {18, 0, 3, 81, 0, 1, 11, 15, 49}}, {{0, 2}, {2, 2}, {13, 13}}, {{13, 0}, {9, 1, 2, 2}, {1, 14}}, {{0, 3}, {2, 3}, {13, 18}}, {{9, 18}, {2, 3}, {18, 3, 1, 19}}, {{11, 11}, {12}, {1, 21}}, {{12, 2}, {2, 3, 4, 20}, {13, 22}}, {{9, 22}, {2, 3}, {1, 23}}, {{11, 25}, {12, 2, 3}, {1, 25}}, {{13, 4}, {2, 3}, {18, 3, 1, 26}}, {{16, 0}, {2, 3, 5, 1}, {1, 20}}, {{4, 117}, {2, 3}, {1, 24, 16, 0, 17, 100}}, {{12, 1}, {2, 2}, {1, 16}}, {{11, 7}, {2, 2, 3, 115}, {1, 17}}, {{4, 98}, {3, 108, 3, 109}, {4, 2}}, {{14, 196}, {2, 3, 5, 2}, {4, 6}}, {{4, 159}, {2, 3}, {4, 5}}, {{8, 2}, {2, 1}, {8, 108, 8, 109, 3, 144, 0, 13, 7}}, {{8, 3}, {2, 1}, {18, 0, 5, 7, 1, 12}}, {{4, 41}, {4, 24, 5, 1}, {7, 114}}, {{8, 1}, {2, 1}, {18, 0, 15, 91, 5, 13}}, {{8, 5}, {2, 3}, {18, 0, 15, 77, 5, 11}}, {{6, 133, 106}, {2, 1}, {18, 0, 15, 133, 5, 18}}, {{6, 189, 112}, {2, 1}, {18, 0, 15, 189, 5, 24}}, {{6, 112, 116}, new short[0], {18, 0, 15, 112, 5, 15}}, {{4, 115}, {2, 2, 3, 115, 6, 48, 5, 1}, {8, 115, 18, 2, 10, 2}}, {{8, 6}, {2, 3}, {18, 0, 15, 196, 5, 25, 1, 25}}, {{9, 12}, {2, 1}, {18, 2, 10, 1}}, {{4, 166}, {8, 121}, {7, 121}}, {{13, 0}, {9, 5, 2, 2}, {3, 144, 0, 1, 15}}, {{4, 144}, {2, 2, 9, 4}, {11}}, {{4, 144}, {2, 3}, {11}}, {{4, 41}, {4, 8, 2, 2}, {7, 73, 14, 2, 5}}, {{4, 152}, {2, 1, 10, 35}, {0, 494}}, {{6, 80, 110}, {8, 113}, {0, 495}}, {{15, 4}, {2, 3}, {18, 0, 2, 54, 1, 3, 54, 0}}, {{10, 10}, {2, 2, 11, 10, 3, 120, 5, 2}, {0, 500}}, {{4, 98}, {2, 2}, {0, 503}}, {{4, 136}, {2, 3, 4, 4}, {7, 72, 14, 1, 5}}, {{4, 137}, {2, 3}, {7, 73, 14, 2, 3}}, {{4, 18}, {4, 1, 5, 1, 8, 107}, {7, 107, 3, 19, 1}}, {{9, 26}, {2, 3}, {19}}, {{4, 144}, {2, 2, 9, 5}, {11}}};
    /**
     * These stay null until assigned elsewhere, so any read before that assignment fails.
     */
    private static short[] conditionScript;
    private static short[] actionScript;
    /**
     * This is a 6x6 grid. -1 marks a cell with no tile, and it appears only at the end of the last
     * two rows, so lookups must skip -1 rather than use it as an id.
     */
    private static byte[][] stage1Grid = {
            {0, 1, 26, 27, 28, 29},
            {30, 2, 31, 3, 32, 4},
            {33, 34, 35, 5, 36, 6},
            {37, 7, 38, 8, 39, 9},
            {40, 10, 41, 42, 11, -1},
            {43, 44, 12, 13, -1, -1}};
    /**
     * This is a 5x3 grid that uses the same -1 convention for empty cells.
     */
    private static byte[][] stage2Grid = {
            {45, 46, 47},
            {14, 48, 15},
            {16, 49, 17},
            {18, 50, 19},
            {-1, 20, -1
            }
    };
    private static byte[][] stage3Grid = {
        {51, 52, 53}, {21, 54, -1}, {22, 55, 23}, {24, 56, -1}, {-1, 25, -1}};
    /**
     * This array has 31 rows of four columns and is index-aligned with cellSideBuildings. -1 means the
     * column has no value. The field is final, but its rows are still mutable, so outside code can
     * change entries.
     */
    public static final short[][] cellSideTiles = {{7, -1, -1, -1}, {-1, -1, 98, -1}, {-2, -1, -1, -1}, {-1, -1, -1, -1}, {-1, 0, -1, -1}, {14, -1, -1, -1}, {21, -1, 28, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {35, -1, 210, -1}, {-1, -1, 49, -1}, {-1, -1, -1, -1}, {56, -1, 63, 77}, {-1, -1, 70, -1}, {-1, -1, -1, 84}, {-1, -1, -1, 91}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {154, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 161, -1}, {105, -1, 112, -1}, {119, -1, 217, -1}, {133, -1, 140, 147}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 203, -1}, {168, -1, -1, -1}, {175, -1, 224, -1}, {189, -1, -1, 196}};
    /**
     * This must keep the same 31x4 shape as cellSideTiles, because both are indexed by the same row
     * and column.
     */
    private static short[][] cellSideBuildings = {{-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 166, -1}, {-1, -1, 180, -1}, {-1, -1, 152, -1}, {-1, -1, -1, -1}, {-1, -1, -1, 159}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, 145}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 180, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 180, -1}, {-1, -1, -1, 173}};
    /**
     * Seven rows of six values, the same row count as the second level of buildingSlotLayout.
     */
    private static short[][] tileSlotLayout = {{130, 97, 136, 225, 97, 243},
            {151, 111, 155, 205, 111, 194},
            {165, 121, 167, 193, 121, 167},
            {240, 98, 249, 273, 107, 222},
            {209, 114, 210, 225, 118, 178},
            {81, 98, 89, 113, 107, 222},
            {130, 114, 131, 146, 118, 178}};
    /**
     * The shape is 6 x 7 x 6. Only the first row of the first five blocks fills all six values.
     * Other rows give one pair followed by -1 padding, so readers should stop at the first -1.
     */
    private static short[][][] buildingSlotLayout = {{{91, 122, 91, 117, 122, 175}, {132, 125, -1, -1, -1, -1}, {155, 131, -1, -1, -1, -1}, {232, 127, -1, -1, -1, -1}, {205, 130, -1, -1, -1, -1}, {117, 127, -1, -1, -1, -1}, {148, 130, -1, -1, -1, -1}}, {{84, 105, 84, 120, 105, 179}, {128, 115, -1, -1, -1, -1}, {154, 124, -1, -1, -1, -1}, {231, 113, -1, -1, -1, -1}, {205, 124, -1, -1, -1, -1}, {70, 114, -1, -1, -1, -1}, {122, 113, -1, -1, -1, -1}}, {{86, 192, 86, 272, 192, 280}, {130, 161, -1, -1, -1, -1}, {155, 154, -1, -1, -1, -1}, {232, 127, -1, -1, -1, -1}, {205, 130, -1, -1, -1, -1}, {117, 127, -1, -1, -1, -1}, {148, 130, -1, -1, -1, -1}}, {{150, 115, 150, 209, 115, 155}, {167, 126, -1, -1, -1, -1}, {174, 131, -1, -1, -1, -1}, {266, 119, -1, -1, -1, -1}, {223, 125, -1, -1, -1, -1}, {65, 119, -1, -1, -1, -1}, {125, 125, -1, -1, -1, -1}}, {{173, 175, 174, 188, 175, 187}, {175, 157, -1, -1, -1, -1}, {177, 144, -1, -1, -1, -1}, {232, 127, -1, -1, -1, -1}, {205, 130, -1, -1, -1, -1}, {117, 127, -1, -1, -1, -1}, {148, 130, -1, -1, -1, -1}}, {{175, 88, -1, -1, -1, -1}, {175, 157, -1, -1, -1, -1}, {177, 144, -1, -1, -1, -1}, {256, 100, -1, -1, -1, -1}, {216, 112, -1, -1, -1, -1}, {94, 98, -1, -1, -1, -1}, {136, 113, -1, -1, -1, -1}}};
    /**
     * -1 here and in the fields below means no value has been set yet. Code that tests for "unset"
     * relies on it, so 0 is not an equivalent start value.
     */
    private static int currentScene = -1;
    private static int lastState = -1;
    private static int pendingTile = -1;
    private static int pendingDirection = -1;
    private static int column = -1;
    private static int keyCodeC = -1;
    private static boolean cellEntryPending = false;
    private static boolean levelEntryPending = false;
    private static boolean stageChangePending = false;
    private static int pendingLevel = -1;
    private static int pendingStage = -1;
    private static int pendingExit = -1;
    private static Image farFrontImage;
    private static Sprite farFrontLeftSprite;
    private static int countS;
    private static Sprite farFrontRightSprite;
    private static int countT;
    private static Image farOpeningImage;
    private static Sprite farLeftOpeningSprite;
    private static int countU;
    private static Sprite farRightOpeningSprite;
    private static int countV;
    private static Image midFrontImage;
    private static Sprite midFrontLeftSprite;
    private static int countW;
    private static Sprite listG;
    private static int countX;
    private static Image imageD;
    private static Sprite listH;
    private static int countY;
    private static Sprite midRightOpeningSprite;
    private static int countZ;
    private static Image nearFrontImage;
    private static Sprite nearFrontLeftSprite;
    private static int countA;
    private static Sprite nearFrontRightSprite;
    private static int countB;
    private static Image nearOpeningImage;
    private static Sprite nearLeftOpeningSprite;
    private static int countC;
    private static Sprite nearRightOpeningSprite;
    private static int countD;
    private static Image sideWallImage;
    private static Sprite leftWallSprite;
    private static int countE;
    private static Sprite rightWallSprite;
    private static int countF;
    private static boolean flagP = false;
    private static boolean flagQ = false;
    private static boolean flagR = false;
    private static boolean showRightWall = false;
    private static boolean flagT = false;
    private static boolean showMidLeftOpening = false;
    private static boolean showMidRightOpening = false;
    private static boolean flagW = false;
    private static boolean showFarLeftOpening = false;
    private static boolean showFarRightOpening = false;
    private static boolean showFarFrontWall = false;
    /**
     * Movement is allowed from the start and stays allowed until something clears this flag.
     */
    public static boolean canMove = true;
    private static byte[][] activeGrid;
    private static int activeGridCols;
    private static int activeGridRows;
    private static boolean travelMenuOpen = false;
    /**
     * Six pairs, read two values per row.
     */
    private static int[][] buttonRegions = {
            {16777762, 16777361},
            {16777762, 16777360},
            {16777762, 16777338},
            {16777759, 16777359},
            {16777759, 16777554},
            {16777599, 16777273}};
    /**
     * Three variants of one id list. The second and third each insert one extra id before the
     * final 444, so they are one entry longer.
     */
    private static int[] idListD = {442, 439, 440, 443, 444};
    private static int[] idListE = {442, 439, 440, 443, 603, 444};
    private static int[] idListF = {442, 439, 440, 443, 616, 444};
    private static int[] softkeyLabelIds = {448, 449, 445, 450, 451, 452, 478, 453, 446, 454, 437, 455, 456, 441, 457, 458, 401,
            508, 603, 609, 475};
    /**
     * Three pairs in the same two-value layout as buttonRegions.
     */
    private static int[][] imageSetIds = {
            {16777587, 16777250},
            {16777760, 16777555},
            {16777761, 16777556}
    };
    private static int[] optionLabelIds = {459, 460, 461};
    private static int[] infoMenuTextIds = {462, 416};
    private static int[] helpIds = {466, 465};
    private static int[] onOffTextIds = {467, 468};
    /**
     * This array is index-aligned with localeCodes: entry i here names the locale at entry i
     * there. Both hold six entries and must be changed together.
     */
    public static final String[] languageNames = {
            "English",
            "Fran\u00e7ais",
            "Italiano",
            "Deutsch",
            "Espanol",
            "Portugues"
    };
    public static final String[] localeCodes = {"en-GB", "fr-FR", "it_IT", "de-DE", "es-ES", "pt-PT"};
    public static int defaultTextId = 464;
    private static Image backgroundImage2;
    private static Sprite listP;
    private static int countI;
    private static Image iconImage;
    private static Sprite listQ;
    private static int countJ;
    private static Image arrowImage;
    private static Sprite listR;
    private static int bonusCount;
    private static Image frameImage;
    private static Sprite listS;
    private static int countL;
    private static Image buttonImage;
    private static Sprite listT;
    private static int countM;
    private static Image cursorImage2;
    private static Sprite listU;
    private static int countN;
    private static Image midOpeningImage;
    private static Sprite listV;
    private static int countO;
    private static long elapsedA;
    private static boolean flagB;
    private static int countP;
    private static int countQ;
    private static int countR;
    private static int countS2;
    private static int countT2;
    private static int countU2;
    private static int countV2;
    private static int countW2;
    private static int countX2;
    private static int countY2;
    private static int countZ2;
    private static int combo;
    private static int bufferIndex;
    private static boolean flagB2 = false;
    private static String[] stringsC;
    private static int countAc;
    private static boolean flagD2;
    public static boolean exitConfirmed;
    public static boolean optionC;
    public static String customUrl;
    private static long exitPromptTime;
    private static long moreGamesBlinkTime;
    private static boolean flagE2;
    private static int countAd;
    public static int currentValue;
    private static int countAe;
    private static int countAf;
    public static int optionIndexC;
    public static int optionIndexD;
    private static int bottomMargin;
    private static boolean flagF2 = false;
    private static Image currentImage;
    private static Sprite currentSprite;
    private static int countAh;
    private static int countAi;
    private static int countAj;
    private static long delayStart;
    /**
     * A public, mutable three-slot buffer that any caller can overwrite.
     */
    public static int[] optionValues = new int[3];
    private static String[] namesD;
    private static boolean flagG2 = false;
    private static int countAk = 0;
    private static int countAl = 0;
    private static int countAm;
    private static int countAn;
    private static int countAo;
    private static int countAp;
    private static boolean flagH2 = false;
    private static int touchX;
    private static int touchY;
    private static int countAs;
    private static int countAt;
    private static int countAu;
    private static int countAv;
    private static int actionMenuX;
    private static int actionMenuY;
    private static int countAy;
    private static int countAz;
    private static long holdTimeX;
    private static long holdTimeY;
    private static boolean flagI2;
    private static boolean flagJ2;
    private static int countAA = 0;
    private static int countAB;
    private static int countAC;
    private static boolean flagK2 = true;
    /**
     * -1 means no direction is currently pressed.
     */
    private static int pressedDirection = -1;
    public static Image pointerImage;
    private static Image actionMenuImage;
    public static Sprite pointerSprite;
    private static Sprite listX;
    private static Sprite aimMarkSprite;
    private static int pointerFrame;
    private static int countAF;
    private static int aimMarkFrame;
    private static Image hpBarImage;
    private static Sprite hpBarSprite;
    private static int countAH;
    private static Image mpBarImage;
    private static Sprite listAa;
    private static int countAI;
    private static Image panelT;
    private static Sprite listAb;
    private static int countAJ;
    private static Image panelU;
    private static Sprite listAc;
    private static int countAK;
    private static Image extraBarImage;
    private static Sprite extraBarSprite;
    private static int countAL;
    private static Image counterImage;
    private static Sprite tool2CounterSprite;
    private static int countAM;
    private static Sprite listAf;
    private static int countAN;
    private static Sprite tool0CounterSprite;
    private static int tool0CounterFrame;
    private static int countAP;
    private static int countAQ;
    private static int pointerWidth;
    private static int pointerHeight;
    private static int countAT;
    private static boolean blockLeft = false;
    private static boolean blockRight = false;
    private static boolean blockUp = false;
    private static boolean blockDown = false;
    private static int bandTop;
    private static int bandBottom;
    private static boolean inTransition = false;
    private static int offsetX;
    private static int offsetY;
    private static int countAY;
    /** vertical offset of the 320-pixel play area on taller screens */
    public static int targetOffsetY;
    /**
     * A four-slot scratch array that is reused instead of being allocated on each call.
     */
    private static int[] boundsBuffer = new int[4];
    private static int tool0CounterWidth;
    private static int countBa;
    private static int countBb;
    private static int countBc;
    private static int countBd;
    /**
     * Sixteen entries, indexed by frame. Some ids repeat, so several indexes map to the same
     * value.
     */
    private static short[] cursorLabelTextIds = {
        475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1
    };
    private static int[][] pointerAndActionMenuArtIds = {{16777597, 16777270}, {16777628, 16777309}};
    /**
     * Twenty-five codes read by position. A 0 entry marks a position with no code.
     */
    public static final int[] iconItemIds = {69, 68, 70, 71, 116, 0, 111, 107, 112, 0, 118, 115, 106, 120, 117, 121, 6, 114, 73, 72, 105, 110, 113, 108, 109};
    /**
     * This array is index-aligned with reloadTimes. The thresholds rise from 0, so a value is
     * placed at the highest index whose threshold it reaches. For example, 3000 reaches 2500 but
     * not 5000, which selects index 1 and cost 20.
     */
    private static int[] weaponDamage = {10, 20, 35};
    private static int[] reloadTimes = {0, 2500, 5000};
    /**
     * This table and the next four arrays all have five rows and share the same row index. Row 0
     * is all zeros in each one, so index 0 contributes nothing.
     */
    private static int[][] cellDamageFactors = {{0, 0, 0}, {30, 30, 20}, {30, 15, 20}, {30, 20, 15}, {30, 20, 15}};
    private static int[][] cellFireTimes = {{0, 0, 0}, {1000, 1500, 1500}, {1000, 1500, 1500}, {1000, 1000, 1000}, {1000, 1000, 1000}};
    private static int[][] boardResistance = {{0, 0, 0}, {20, 10, 0}, {50, 40, 30}, {80, 60, 50}, {100, 70, 60}};
    private static int[] attackIntervals = {0, 2000, 1500, 2000, 3000};
    private static int[] bodyImageIds = {0, 16777654, 16777758, 16777756, 16777648};
    /**
     * These three arrays are parallel, three entries each, and are read with the same index.
     */
    private static int[] toolDriftLimits = {2, 1, 1};
    private static int[] board1CellOffsetsX = {5, 4, 9};
    private static int[] board1CellOffsetsY = {-39, -22, 5};
    private static int[] board1SpriteIds = {16777391, 16777388, 16777390, 16777389};
    /**
     * The levels rise in order 0, 30, 60, 100, so a lookup can scan forward until the next value
     * is too large.
     */
    private static int[] patternRollLimits = {0, 30, 60, 100};
    /**
     * Four entries that are index-aligned with board2HitBoxOffsetsY, colorIndexA, colorIndexB and the rows
     * of both point tables. The percentages add up to 79, not 100.
     */
    private static int[] board2HitBoxOffsetsX = {42, 25, 10, 2};
    private static int[] board2HitBoxOffsetsY = {4, 8, 6, 4};
    private static int[] colorIndexA = {54, 37, 35, 94};
    private static int[] colorIndexB = {38, 95, 76, 38};
    /**
     * Three entries, parallel with board2RunCellOffsetsY.
     */
    private static int[] board2RunCellOffsetsX = {68, 70, 66};
    private static int[] board2RunCellOffsetsY = {3, 28, 63};
    /**
     * Four rows of three values, matching the four rank entries above.
     */
    private static int[][] board2CellOffsetsX = {{58, 79, 9}, {29, 33, 8}, {35, 30, 32}, {61, 63, 76}};
    private static int[][] board2CellOffsetsY = {{40, 37, 36}, {61, 43, 32}, {56, 77, 100}, {16, 36, 52}};
    /**
     * Ten ids. The value at index 0 appears again at index 3, so two positions resolve to the same
     * id.
     */
    private static int[] board2SpriteIds = {
        16777549, 16777550, 16777552, 16777549, 16777547, 16777551,
        16777553, 16777545, 16777548, 16777546
    };
    private static int[] board3EffectSpriteIds = {16777541, 16777542};
    private static int[] board3SpriteIds = {16777543, 16777537, 16777544, 16777538, 16777539, 16777540};
    /**
     * This array and the next four tables are parallel, six entries each. Index 4 is zero in all
     * of them, so any width, height or rate computed for that index comes out as zero.
     */
    private static int[] board3HitBoxOffsetsX = {20, 22, 20, 22, 0, 20};
    private static int[] board3HitBoxOffsetsY = {5, 5, 50, 5, 0, 50};
    private static int[] board3HitBoxWidths = {35, 35, 40, 30, 0, 35};
    private static int[] board3HitBoxHeights = {105, 105, 80, 105, 0, 70};
    private static int[][] rateTable = {{38, 37, 63}, {38, 37, 69}, {35, 37, -15}, {38, 37, 63}, {0, 0, 0}, {35, 37, -15}};

    /**
     * Scans the 78 rules in index order and runs only the first one whose trigger type, argument
     * and conditions all match, so rule order decides priority when several could fire. Returns
     * false if none fired.
     */
    public static boolean tryFire(int type, int value) {
        for (int i = 0; i < ruleTable.length; i++) {
            if (getRuleType(i) == type) {
                // A rule already marked fired is skipped, unless its first action opcode is 4
                // (scene change). Such a rule may run again, except when that action's operand is
                // 6 and miniGame6Solved is set.
                if ((!GameMidlet.isRuleFired(i) || (ruleTable[i][2][0] == 4 && (ruleTable[i][2][1] != 6 || !miniGame6Solved)))) {
                    // For trigger type 13, a rule argument of 0 matches any value.
                    if (getRuleArg(i) == value || (type == 13 && getRuleArg(i) == 0)) {
                        if (checkConditions(i)) {
                            runActions(i);
                            // These rule ids are never marked fired, so they can fire again on
                            // every matching trigger. Keep this list in step with the one in
                            // tryFireAt.
                            if (i != 4 && i != 65 && i != 77 && i != 66 && i != 68 && i != 69 && i != 72) GameMidlet.markRuleFired(i);
                            GameMidlet.fireRaised();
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
     * extra against the third header entry, ruleTable[index][0][2].
     */
    public static boolean tryFireAt(int type, int value, int extra) {
        for (int index = 0; index < ruleTable.length; index++) {
            if (getRuleType(index) == 6 && !GameMidlet.isRuleFired(index)) {
                if (getRuleArg(index) == value && ruleTable[index][0][2] == extra) {
                    if (checkConditions(index)) {
                        runActions(index);
                        // This list of repeatable ids is shorter than the one in tryFire, so ids
                        // 72 and 77 are marked fired when reached through this path.
                        if (index != 4 && index != 65 && index != 66 && index != 68 && index != 69) GameMidlet.markRuleFired(index);
                        GameMidlet.fireRaised();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Evaluates the condition opcodes of a rule; opcode 12 always fails.
    private static boolean checkConditions(int id) {
        // Each rule's ruleTable row is laid out as [0] header {type, arg, extra}, [1] condition
        // script, [2] action script.
        conditionScript = ruleTable[id][1];
        int pos = 0;
        // ruleOpcodeCounts[id][1] is the number of condition opcodes, not their length in shorts. Opcodes
        // 0 and 1 take two operands (width 3); the others take one (width 2).
        for (int remaining = ruleOpcodeCounts[id][1] - 1; remaining >= 0; remaining--) {
            switch (conditionScript[pos]) {
                case 0: if (GameMidlet.getVar(conditionScript[pos + 1]) != conditionScript[pos + 2]) return false; else { pos += 3; break; }
                case 1: if (GameMidlet.getCounter(conditionScript[pos + 1]) != conditionScript[pos + 2]) return false; else { pos += 3; break; }
                case 2: if (GameMidlet.getChapter() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 3: if (!DeviceInfo.containsItem(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 4: if (GameMidlet.getPlace() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 5: if (GameMidlet.getLevel() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 6: if (!GameMidlet.isRuleFired(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                // Opcode 7 tests only miniGame2Solved, but it still occupies an operand slot, so pos
                // advances by 2.
                case 7: if (!miniGame2Solved) return false; else { pos += 2; break; }
                case 8: if (DeviceInfo.containsItem(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 9: if (GameMidlet.getLevelIndex() != conditionScript[pos + 1]) return false; else { pos += 2; break; }
                case 10: if (GameMidlet.isRuleFired(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 11: if (GameMidlet.isCleared(conditionScript[pos + 1])) return false; else { pos += 2; break; }
                case 12: return false;
            }
        }
        return true;
    }

    // Executes the action opcodes of a rule; most actions take one operand and advance by 2.
    private static void runActions(int id) {
        actionScript = ruleTable[id][2];
        int pos = 0;
        if (ruleOpcodeCounts[id][2] == 0) return;
        // The triggers the actions raise wait until they have run (GameMidlet.fireRaised).
        GameMidlet.ruleRunning = true;
        for (int remaining = ruleOpcodeCounts[id][2] - 1; remaining >= 0; remaining--) {
            switch (actionScript[pos]) {
                case 0: GameMidlet.showMessage(GameMidlet.getText(actionScript[pos + 1])); break;
                // Item 8 also raises bonusRequested before the item is added.
                case 1: if (actionScript[pos + 1] == 8) GameMidlet.bonusRequested = true; GameMidlet.addItem(actionScript[pos + 1]); break;
                case 2: GameMidlet.setValue(actionScript[pos + 1], (byte) actionScript[pos + 2]);
             // The place is set again (to the current place) only when the slot state reads 0 after the
             // write.
             if(GameMidlet.getSlotState()==0) GameMidlet.setPlace(GameMidlet.getPlace());
                    pos += 3; continue;
                case 3: GameMidlet.setSlotValue(actionScript[pos + 1], (byte) actionScript[pos + 2]);
             if(GameMidlet.getSlotState()==0) GameMidlet.setPlace(GameMidlet.getPlace());
                    pos += 3; continue;
                case 4: GameMidlet.pendingMiniGame = actionScript[pos + 1]; GameMidlet.setView(3); break;
                case 5: GameMidlet.setScreen(0); GameMidlet.setPlace(actionScript[pos + 1]); break;
                // Opcodes 6 and 9 do nothing but still consume one operand.
                case 6: pos += 2; continue;
                case 7: DeviceInfo.addItem(actionScript[pos + 1]); Actor.remove(actionScript[pos + 1]); GameMidlet.markCleared(actionScript[pos + 1]);
                 if (logMode != 2) { GameMidlet.logEvent(GameMidlet.getText(410) + GameMidlet.getText(BattleScreen.itemNameIds[actionScript[pos + 1]]), actionScript[pos + 1]); DeviceInfo.progressChanged=true;}
                    pos += 2; continue;
                case 8: DeviceInfo.removeItem(actionScript[pos + 1]); break;
                case 9: pos += 2; continue;
                case 10: {
                        // The stored operand is zero-based; the stage set is operand + 1.
                        // This stage, and the mode of the branches below, is the story value
                        // (getChapter) that condition 2 reads; the floor is left as it is.
                        GameMidlet.setChapter(actionScript[pos + 1] + 1, true);
                        // Modes 2 and 3 each rebuild the board from scratch. The sprites,
                        // difficulty grid and cell are loaded before the state resets, and the
                        // timer is set last. Slot 144 records which mode was entered: 1 for mode
                        // 2, 0 for mode 3. Any other mode only advances the stage and ends the
                        // turn.
                        if (GameMidlet.getChapter() == 2) {
                                   GameMidlet.setLevel(2, true);
                            loadSpriteSet(GameMidlet.getLevel());
                            GameMidlet.setTurn(1);
                            loadStageGrid();

                            enterCell(40, 3, false);
                            resetAllState();
                            GameMidlet.clearState();
                            GameMidlet.setPaused(false);
                            ActionZone.reset();
                            Actor.resetAll();
                   GameMidlet.setSlotValue(144, (byte) 1);
                            GameMidlet.setScreen(0);
                            GameMidlet.setPlace(10);
                                      }
                        if (GameMidlet.getChapter() == 3) {

                            loadSpriteSet(GameMidlet.getLevel());

                            GameMidlet.setTurn(1);
                            loadStageGrid();
                           enterCell(37, 2, false);
                            resetAllState();
                            GameMidlet.clearState();
                            GameMidlet.setPaused(false);
                            ActionZone.reset();
                            Actor.resetAll();
                 GameMidlet.setSlotValue(144, (byte) 0);
                            GameMidlet.setScreen(0);
                            GameMidlet.setPlace(7);
                        }
                        GameMidlet.endTurn();
                        break;
                    }
          // Level 1 switches to level 2 and every other level to level 1. Sprites are then reloaded
          // for the current level. This opcode has no operand, so pos advances by 1.
          case 11: if(GameMidlet.getLevel()==1) GameMidlet.setLevel(2, true); else  GameMidlet.setLevel(1, true); loadSpriteSet(GameMidlet.getLevel());
                  GameMidlet.setPlace(GameMidlet.getPlace()); GameMidlet.setHudVariant(0); GameMidlet.selectItem(0,1); pos++; continue;
                case 13: GameMidlet.setHint(actionScript[pos + 1]); break;
                // The new value is the current value plus the operand, passed to setReserveRounds. Index 1
                // logs text 388 and any other index logs 389, unless logMode is 2.
                case 14: GameMidlet.setReserveRounds(actionScript[pos + 1], (GameMidlet.getReserveRounds(actionScript[pos + 1]) + actionScript[pos + 2]));
                    if (logMode != 2) { if (actionScript[pos + 1] == 1) GameMidlet.logEvent(GameMidlet.getText(410) + GameMidlet.getText(388), 72); else GameMidlet.logEvent(GameMidlet.getText(410) + GameMidlet.getText(389), 73); }
                    // Device flags 111 and 120 gate whether raising index 1 or 2 also sets the
                    // matching level flag and bit.
                    if (DeviceInfo.containsItem(111) && actionScript[pos + 1] == 1) { GameMidlet.refreshWeapon(1); GameMidlet.selectWeapon(1); }
                    if (DeviceInfo.containsItem(120) && actionScript[pos + 1] == 2) { GameMidlet.refreshWeapon(2); GameMidlet.selectWeapon(2); }
                    pos += 3; continue;
                // The operand is folded into the difficulty range by bands of 7. Values up to 97
                // (97 / 7 = 13) pass unchanged. Values 98 to 146 lose 7, for example 100 becomes
                // 93. Values 147 and above lose 21, for example 150 becomes 129.
                case 15: if (actionScript[pos + 1] / 7 <= 13) GameMidlet.setTileBase(actionScript[pos + 1]); else if (actionScript[pos + 1] / 7 <= 20) GameMidlet.setTileBase(actionScript[pos + 1] - 7); else GameMidlet.setTileBase(actionScript[pos + 1] - 21); pos += 2; continue;
                // An operand of 0 turns sound off; any other value turns it on.
                case 16: if (actionScript[pos + 1] == 0) GameMidlet.setSound(false); else GameMidlet.setSound(true); break;
                case 17: GameMidlet.setSpeed(actionScript[pos + 1]); break;
                case 18: GameMidlet.setHudVariant(actionScript[pos + 1]); break;
                case 19: GameMidlet.selectItem(6); pos++; continue;
                case 20: GameMidlet.setPhase(actionScript[pos + 1]); break;
          case 21: GameMidlet.selectItem(actionScript[pos + 1],1); break;
                default: continue;
            }
            pos += 2;
        }
        GameMidlet.ruleRunning = false;
    }

    private static short getRuleType(int id) {
        return ruleTable[id][0][0];
    }

    private static short getRuleArg(int id) {
        return ruleTable[id][0][1];
    }

              /**
               * Flags are reset first. Difficulties 1 to 3 pick the grid and its size; any other
               * value keeps the previously active grid. Cells holding -1 are empty positions.
               */
              public static void loadStageGrid() {
        Board.resetCellState();
        switch (GameMidlet.getStage()) {
            // The corner grid is 6 by 6 and the other two are 5 rows of 3, matching the array
            // shapes below.
            case 1: activeGrid = stage1Grid; activeGridCols = 6; activeGridRows = 6; break;
            case 2: activeGrid = stage2Grid; activeGridCols = 3; activeGridRows = 5; break;
            case 3: activeGrid = stage3Grid; activeGridCols = 3; activeGridRows = 5; break;
        }
    }

    // After a mode 2/3 rebuild: view state 0, cursor and offsets recentred, mini-game choice and
    // hover flags cleared. The wall flags were already cleared by loadStageGrid and enterCell.
    private static void resetAllState() {
        resetState();
        resetView();
        resetSpotChoices();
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
                farFrontImage             = ImageLoader.loadImage(16777629, false);
                farFrontLeftSprite          = Sprite.loadSprite(16777345, 1); farFrontLeftFrame = 1;
                farFrontRightSprite            = Sprite.loadSprite(16777521, 1); farFrontRightFrame = 1;
                farOpeningImage            = ImageLoader.loadImage(16777631, false);
                farLeftOpeningSprite             = Sprite.loadSprite(16777347, 1); farLeftOpeningFrame = 1;
                farRightOpeningSprite           = Sprite.loadSprite(16777523, 1); farRightOpeningFrame = 1;
                midFrontImage            = ImageLoader.loadImage(16777650, false);
                midFrontLeftSprite         = Sprite.loadSprite(16777349, 1); midFrontLeftFrame = 1;
                midFrontRightSprite            = Sprite.loadSprite(16777525, 1); midFrontRightFrame = 1;
                midOpeningImage            = ImageLoader.loadImage(16777652, false);
                midLeftOpeningSprite             = Sprite.loadSprite(16777351, 1); midLeftOpeningFrame = 1;
                midRightOpeningSprite         = Sprite.loadSprite(16777527, 1); midRightOpeningFrame = 1;
                nearFrontImage           = ImageLoader.loadImage(16777590, false);
                nearFrontLeftSprite            = Sprite.loadSprite(16777339, 1); nearFrontLeftFrame = 1;
                nearFrontRightSprite        = Sprite.loadSprite(16777512, 1); nearFrontRightFrame = 1;
                nearOpeningImage               = ImageLoader.loadImage(16777592, false);
                nearLeftOpeningSprite               = Sprite.loadSprite(16777351, 1); nearLeftOpeningFrame = 1;
                nearRightOpeningSprite               = Sprite.loadSprite(16777527, 1); nearRightOpeningFrame = 1;
                sideWallImage               = ImageLoader.loadImage(16777773, false);
                leftWallSprite               = Sprite.loadSprite(16777357, 1); leftWallFrame = 1;
                rightWallSprite               = Sprite.loadSprite(16777535, 1); rightWallFrame = 1;
                                }
            if (level == 2) {
                farFrontImage             = ImageLoader.loadImage(16777630, false);
                farFrontLeftSprite          = Sprite.loadSprite(16777346, 1); farFrontLeftFrame = 1;
                farFrontRightSprite            = Sprite.loadSprite(16777522, 1); farFrontRightFrame = 1;
                farOpeningImage            = ImageLoader.loadImage(16777632, false);
                farLeftOpeningSprite             = Sprite.loadSprite(16777348, 1); farLeftOpeningFrame = 1;
                farRightOpeningSprite           = Sprite.loadSprite(16777524, 1); farRightOpeningFrame = 1;
                midFrontImage            = ImageLoader.loadImage(16777651, false);
                midFrontLeftSprite         = Sprite.loadSprite(16777350, 1); midFrontLeftFrame = 1;
                midFrontRightSprite            = Sprite.loadSprite(16777526, 1); midFrontRightFrame = 1;
                midOpeningImage            = ImageLoader.loadImage(16777653, false);
                midLeftOpeningSprite             = Sprite.loadSprite(16777352, 1); midLeftOpeningFrame = 1;
                midRightOpeningSprite         = Sprite.loadSprite(16777528, 1); midRightOpeningFrame = 1;
                nearFrontImage           = ImageLoader.loadImage(16777591, false);
                nearFrontLeftSprite            = Sprite.loadSprite(16777340, 1); nearFrontLeftFrame = 1;
                nearFrontRightSprite        = Sprite.loadSprite(16777513, 1); nearFrontRightFrame = 1;
                nearOpeningImage               = ImageLoader.loadImage(16777593, false);
                nearLeftOpeningSprite               = Sprite.loadSprite(16777352, 1); nearLeftOpeningFrame = 1;
                nearRightOpeningSprite               = Sprite.loadSprite(16777528, 1); nearRightOpeningFrame = 1;
                sideWallImage               = ImageLoader.loadImage(16777774, false);
                leftWallSprite               = Sprite.loadSprite(16777358, 1); leftWallFrame = 1;
                rightWallSprite               = Sprite.loadSprite(16777536, 1); rightWallFrame = 1;
                                }

        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        }
    }


    private static boolean showNearRightOpening = false;

    private static int lastKeyCode = -1;
    private static int farFrontLeftFrame;
    private static int farFrontRightFrame;
    private static int farLeftOpeningFrame;
    private static int farRightOpeningFrame;
    private static int midFrontLeftFrame;

    private static Sprite midFrontRightSprite;
    private static int midFrontRightFrame;

    private static Sprite midLeftOpeningSprite;
    private static int midLeftOpeningFrame;
    private static int midRightOpeningFrame;
    private static int nearFrontLeftFrame;
    private static int nearFrontRightFrame;
    private static int nearLeftOpeningFrame;
    private static int nearRightOpeningFrame;
    private static int leftWallFrame;
    private static int rightWallFrame;

    private static int[] titleTextIds = {0x1ba, 0x1b7, 0x1b8, 0x1bb, 0x268, 0x1bc};

    private static int logMode;

    private static int[][] board3CellOffsetsY = {{14, 37, 75},
            {14, 37, 75},
            {64, 85, 85},
            {14, 37, 75},
            {0, 0, 0
            },
            {64, 85, 85}};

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

    private static int[][] board4CellOffsetsX = {{55, 55, 18}, {180, 180, 60}, {55, 55, 10}, {55, 55, 18}, {25, 25, 6}, {75, 75, 20},
        {25, 25, 6}, {25, 25, 6}, {35, 35, 10}, {45, 45, 125}, {35, 35, 10}, {35, 35, 10}, {35, 35, 10},
        {105, 105, 30}, {35, 35, 10}, {35, 35, 10}};

    private static int[][] board4CellOffsetsY = {{35, 90, 30}, {40, 80, 30}, {20, 80, 50}, {35, 90, 30}, {10, 25, 10}, {20, 40, 15},
        {10, 25, 10}, {10, 25, 10}, {10, 45, 15}, {25, 50, 25}, {10, 45, 15}, {10, 45, 15}, {10, 50, 15},
        {25, 50, 25}, {10, 45, 15}, {10, 50, 15}};

    private static int lastIndex = -1;

    private static Image iconSheetImage;

    private static Sprite[] animations = new Sprite[16];

    private static int[] animFrames = new int[16];

    private static Sprite[] board3EffectSprites = new Sprite[16];

    private static int board3EffectFrame;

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
    /** vitality, starts at 100 */
    private static int bodyVitality;
    private static int explosionStep;
    private static boolean dead;
    private static boolean danger = false;
    private static int targetX;
    private static int targetY;
    private static boolean firing = false;
    private static int shotX;
    private static int shotY;
    private static int shotSpeed;
    private static int patternTimer;
    private static int attackTimer;
    private static int dangerTimer = 0;
    private static int dangerLevel;
    private static Image overlayImage;

    private static int walkDirection = 0x1;

    private static int nextAnimStep = 0;
    private static int prevAnimStep = 0;
    private static int animStepX;
    private static int animStepY;
    private static int[] animBounds = new int[4];
    private static int bombX;
    private static int bombY;
    private static int lastBombIndex = -1;
    private static boolean bombQueued = false;
    private static boolean blinkToggle = false;
    private static boolean blinkPaused = false;
    private static int blinkCounter = 0;
    private static int blinkLimit;
    public static boolean gameOverShown = false;
    public static boolean reloading = false;
    public static int reloadTimer;
    private static boolean powerUpShown = false;
    private static int powerUpX;
    private static int powerUpY;
    private static int[] board2AnchorsX = new int[4];
    private static int[] board2AnchorsY = new int[4];
    private static int patternRunCount = 0;
    private static int[] board3AnchorsX = new int[6];
    private static int[] board3AnchorsY = new int[6];
    private static int[] board3EffectsX = new int[2];
    private static int[] board3EffectsY = new int[2];
    private static int[] board4AnchorsX = new int[16];
    private static int[] board4AnchorsY = new int[16];
    private static boolean boardDirty;
    private static boolean boardReady;
    private static boolean boardLocked = false;
    /** Progress per mini-game: 1 started, 2 solved, 3 failed. */
    public static int[] miniGameStates = {0, 0, 0, 0, 0, 0, 0};
    private static int[] keypadCode = {0x4, 0x2, 0x6, 0x4, 0x6, 0x3};

    private static int[] imageIds = {
        16777609, 16777606, 16777608, 16777607, 16777614, 16777612, 16777611, 16777610,
        16777617, 16777618, 16777616, 16777623, 16777625, 16777626, 16777620};

    private static int[] labelIds = {0x1a0, 0x1a1, 0x1a2, 0x1a3, 0x1a4, 0x1a5, 0x1a6};
    public static int activeMiniGame = -1;

    private static Image menuImage;

    private static Image buttonSprite;

    private static Image iconSprite;
    private static Sprite letterSprite;
    private static int hudLeftFrames;
    private static Sprite stepSprite;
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

    private static Sprite bar3Sprite;

    private static int headerFrames;

    private static Sprite bar2Sprite;

    private static int bodyIndex;

    private static Sprite bar1Sprite;

    private static int footFrames;

    private static Sprite slotLayerB;

    private static Sprite bar1Highlight;

    private static Sprite bar3Highlight;

    private static Sprite bar2Highlight;

    private static boolean menuOpen;

    public static boolean miniGameDialogOpen;

    /**
     * Sized from keypadCode at class initialisation, so keypadCode must stay declared above
     * this field.
     */
    private static int[] keypadEntry = new int[Board.keypadCode.length];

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

    /**
     * Scratch bounds from measure, as left, top, right and bottom.
     */
    private static int[] boundsBuf = new int[4];

    private static int bar2Width;

    private static int boardTopX;
    private static int bar2Height;
    private static int lockBoardY;
    private static int lockBoardX;
    private static int bottomWidth;
    private static int bottomY;

    private static int bottomX;

    private static boolean canContinue;

    private static int lastMenuIndex = -1;
    private static String lockDigit3 = "_";
    private static String lockDigit2 = "_";
    private static String lockDigit1 = "_";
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
    public static int usedItem = -2;
    private static boolean hintShown = false;
    private static boolean item69Placed = false;
    public static boolean item71Placed = false;
    public static boolean item68Placed = false;
    private static boolean alertPending = false;
    private static boolean item69Matched = false;
    public static boolean item71Matched = false;
    public static boolean item68Matched = false;
    private static boolean item70Matched = false;
    private static int item69Spot = -1;
    private static int item70Spot = -1;
    private static int item68Spot = -1;
    private static int item71Spot = -1;
    private static boolean topZoneUsed = false;
    private static boolean leftZoneUsed = false;

    private static boolean upperSpotUsed = false;

    private static boolean bottomZoneUsed = false;

    public static boolean miniGame1Solved = false;

    public static boolean miniGame2Solved = false;
    public static boolean miniGame6Solved = false;
    private static int bgX;
    private static int bgY;
    private static int scrollX;
    private static int scrollY;
    private static int scrollStepX;
    private static int scrollStepY;
    // Entering a cell, drawing what lies ahead of it, and turning or stepping to a
    // neighbouring cell.


    private static byte[][] largeLayout = {{0, 1, 26, 27, 28, 29}, {30, 2, 31, 3, 32, 4}, {33, 34, 35, 5, 36, 6},
            {37, 7, 38, 8, 39, 9}, {40, 10, 41, 42, 11, -1}, {43, 44, 12, 13, -1, -1}};
    private static byte[][] smallLayout = {{45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};
    private static short[][] anchorPositions = {{127, 96}, {205, 96}, {152, 107}, {180, 107}, {73, 75}, {232, 75}, {118, 91},
            {180, 91}, {0, 47}, {285, 47}, {0, 0}, {180, 0}, {57, 70}, {180, 70}};
    private static int direction                 = -1;
    private static int row                       = -1;
    private static boolean          showNearLeftOpening        = false;
    private static boolean          showLeftWall               = false;
    private static boolean          showNearFrontWall                  = false;
    private static boolean          flagV2                      = false;
    private static boolean          flagX2                      = false;
    private static boolean          flagY2                      = false;
    private static boolean          flagZ2                      = false;

    /**
     * Resets per-cell input and action state, records the scene and facing, finds the cell in the
     * grid, then draws the facing side and up to two cells ahead. Scenes from 0x1A up are cells,
     * and their side data sits at scene - 0x1A in cellSideTiles and cellSideBuildings.
     */
    public static void enterCell(int scene, int dir, boolean redraw) {
        Actor.resetAll();
        ActionZone.reset();
        showNearLeftOpening         = false;
        showNearRightOpening                 = false;
        showLeftWall               = false;
        showRightWall               = false;
        showNearFrontWall                  = false;
        showMidLeftOpening                 = false;
        showMidRightOpening                      = false;
        showMidFrontWall                 = false;
        showFarLeftOpening                      = false;
        showFarRightOpening                      = false;
        showFarFrontWall                      = false;
        
        levelEntryPending               = false;
        pendingLevel                  = -1;
        stageChangePending                 = false;
        pendingStage                     = -1;
        pendingExit                     = -1;
        
        currentScene                = scene;
        direction                   = dir;
        // Pending values equal the current ones, so no move or turn is queued once the cell has
        // been entered.
        pendingTile                 = currentScene;
        pendingDirection            = direction;
        GameMidlet.setScene(currentScene);
        GameMidlet.setDirection(direction);
        if(redraw) GameMidlet.startFade();
        // Cleared after the optional redraw, so a request raised before entering is dropped.
        cellEntryPending           = false;
        // Find the cell's grid position
        for(int i = 0; i < activeGrid.length; i++)
        {
            for(int j = 0; j < activeGrid[i].length; j++)
            {
                if(activeGrid[i][j] == scene)
                {
                    row   = i;
                    column    = j;
                    // This break leaves only the inner loop, so if the scene appears in more than
                    // one row, the last such row sets row and column.
                    break;
                }
            }
        }
        int aheadCell             = 0;
        boolean facingTileDrawn       = false;
        // A tile on the facing side of this cell hides the cells ahead
        if(cellSideTiles[currentScene - 0x1A][direction] > -1)
        {
            drawTile(cellSideTiles[currentScene - 0x1A][direction], 0);
            updateCanMove();
            facingTileDrawn = true;
        }
        if(cellSideBuildings[currentScene - 0x1A][direction] != -1) drawBuilding(cellSideBuildings[currentScene - 0x1A][direction], 0);
        if(facingTileDrawn) return;
        // Draw the cells up to 2 positions ahead, stopping at the grid edge or an empty cell
        switch(direction)
        {
        // Slots per distance: at i = 1 the near cell's sides use slots 1, 5 and 3, and at i = 2
        // they use 2, 6 and 4. Tile ids step by 3 per distance, so at i = 2 the left side draws
        // base + 1 + 3 = base + 4.
        case 0  : for(int i = 1; i <= 2; i++ )
                  {
                      // In mode 1 a -2 side on this cell or the one to its left hides the view ahead
                      if(GameMidlet.getMode() == 1)
                      {
                          // This -2 check applies only to the left-facing look-ahead. Its break
                          // stops the loop but not the switch.
                          if(   (activeGrid[row][column] >= 0x1A &&  cellSideTiles[activeGrid[row][column] - 0x1A][direction] == -2)
                                || (column - 1 >= 0 && activeGrid[row][column - 1] >= 0x1A && cellSideTiles[activeGrid[row][column - 1] - 0x1A][direction] == -2) ) break;
                      }
                      // Unlike the other directions, the grid edge is tested here and not in the
                      // loop condition. Leaving the grid and reaching a cell below 0x1A both end
                      // the look-ahead.
                      if(column - i >= 0 && activeGrid[row][column - i] >= 0x1A)
                      {
                          aheadCell          = activeGrid[row][column - i];
                          aheadCell         -= 0x1A;
                          // Facing left, side 0 is the far wall, side 3 is drawn in slots 5 and 6,
                          // and side 1 in slots 3 and 4. The other cases rotate this side mapping
                          // with the direction.
                          if(cellSideTiles[aheadCell][0]  > -1) drawTile(cellSideTiles[aheadCell][0] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideBuildings[aheadCell][0] > -1) drawBuilding(cellSideBuildings[aheadCell][0] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideTiles[aheadCell][3]  > -1) drawTile(cellSideTiles[aheadCell][3] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideBuildings[aheadCell][3] > -1) drawBuilding(cellSideBuildings[aheadCell][3] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideTiles[aheadCell][1]  > -1) drawTile(cellSideTiles[aheadCell][1] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(cellSideBuildings[aheadCell][1] > -1) drawBuilding(cellSideBuildings[aheadCell][1] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        case 1  : for(int i = 1; i <= 2 && (row - i >= 0); i++ )
                  {
                      if(activeGrid[row - i][column] >= 0x1A)
                      {
                          aheadCell          = activeGrid[row - i][column];
                          aheadCell         -= 0x1A;
                          if(cellSideTiles[aheadCell][1]  > -1) drawTile(cellSideTiles[aheadCell][1] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideBuildings[aheadCell][1] > -1) drawBuilding(cellSideBuildings[aheadCell][1] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideTiles[aheadCell][0]  > -1) drawTile(cellSideTiles[aheadCell][0] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideBuildings[aheadCell][0] > -1) drawBuilding(cellSideBuildings[aheadCell][0] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideTiles[aheadCell][2]  > -1) drawTile(cellSideTiles[aheadCell][2] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(cellSideBuildings[aheadCell][2] > -1) drawBuilding(cellSideBuildings[aheadCell][2] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        case 2  : for(int i = 1 ; i <= 2 && (column + i < activeGridCols); i++ )
                  {
                      if(activeGrid[row][column + i] >= 0x1A)
                      {
                          aheadCell          = activeGrid[row][column + i];
                          aheadCell         -= 0x1A;
                          if(cellSideTiles[aheadCell][2]  > -1) drawTile(cellSideTiles[aheadCell][2] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideBuildings[aheadCell][2] > -1) drawBuilding(cellSideBuildings[aheadCell][2] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideTiles[aheadCell][1]  > -1) drawTile(cellSideTiles[aheadCell][1] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideBuildings[aheadCell][1] > -1) drawBuilding(cellSideBuildings[aheadCell][1] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideTiles[aheadCell][3]  > -1) drawTile(cellSideTiles[aheadCell][3] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(cellSideBuildings[aheadCell][3] > -1) drawBuilding(cellSideBuildings[aheadCell][3] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        case 3  : for(int i = 1 ; i <= 2 && (row + i < activeGridRows); i++ )
                  {
                      if(activeGrid[row + i][column] >= 0x1A)
                      {
                          aheadCell          = activeGrid[row + i][column];
                          aheadCell         -= 0x1A;
                          if(cellSideTiles[aheadCell][3]  > -1) drawTile(cellSideTiles[aheadCell][3] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideBuildings[aheadCell][3] > -1) drawBuilding(cellSideBuildings[aheadCell][3] + 1 + (i - 1) * 3, 1 + (i - 1));
                          if(cellSideTiles[aheadCell][2]  > -1) drawTile(cellSideTiles[aheadCell][2] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideBuildings[aheadCell][2] > -1) drawBuilding(cellSideBuildings[aheadCell][2] + 2 + (i - 1) * 3, 5 + (i - 1));
                          if(cellSideTiles[aheadCell][0]  > -1) drawTile(cellSideTiles[aheadCell][0] + 3 + (i - 1) * 3, 3 + (i - 1));
                          if(cellSideBuildings[aheadCell][0] > -1) drawBuilding(cellSideBuildings[aheadCell][0] + 3 + (i - 1) * 3, 3 + (i - 1));
                      }
                      else
                      {
                          break;
                      }
                  }
        break;
        default :
        break;
        }
        // Recomputed after drawing, from the cell the view was entered in.
        updateCanMove();
    }

    /**
     * Performs the same per-cell resets as the start of enterCell, without moving or redrawing.
     */
    public static void resetCellState() {
        Actor.resetAll();
        ActionZone.reset();
        showNearLeftOpening         = false;
        showNearRightOpening                 = false;
        showLeftWall               = false;
        showRightWall               = false;
        showNearFrontWall                  = false;
        showMidLeftOpening                 = false;
        showMidRightOpening                      = false;
        showMidFrontWall                 = false;
        showFarLeftOpening                      = false;
        showFarRightOpening                      = false;
        showFarFrontWall                      = false;
    }

    /**
     * Drops every cached image and sprite so the collector can reclaim them before System.gc() is
     * requested.
     */
    public static void releaseSprites() {
        farFrontImage = null;
        farFrontLeftSprite = null;
        farFrontRightSprite = null;
        farOpeningImage = null;
        farLeftOpeningSprite = null;
        farRightOpeningSprite = null;
        midFrontImage = null;
        midFrontLeftSprite = null;
        midFrontRightSprite = null;
        midOpeningImage = null;
        midLeftOpeningSprite = null;
        midRightOpeningSprite = null;
        nearFrontImage = null;
        nearFrontLeftSprite = null;
        nearFrontRightSprite = null;
        nearOpeningImage = null;
        nearLeftOpeningSprite = null;
        nearRightOpeningSprite = null;
        sideWallImage = null;
        leftWallSprite = null;
        rightWallSprite = null;
        
        System.gc();
    }

    public static byte[][] getBoardGrid()
    {
        return activeGrid;
    }

    public static boolean isTravelMenuOpen()
    {
        return travelMenuOpen;
    }

    /**
     * Marks the board as started, shows a three-entry menu at 75% of the screen height (320 gives
     * 240) and preselects an entry.
     */
    public static void openTravelMenu(int choice) {
        travelMenuOpen = true;
        int boxWidth     = GameMidlet.screenHeight * 75 / 100;
        int leftLabel      = 0;
        int rightLabel          = 9;
        GameMidlet.showMenu(new String[] {GameMidlet.getText(492), GameMidlet.getText(491), GameMidlet.getText(490)}, boxWidth, leftLabel, rightLabel, true, true );
        switch(choice)
        {
        // Choices map in reverse order onto menu indices: 1 to 2, 2 to 1 and 3 to 0. Any other
        // value leaves the selection unchanged.
        case 1 : GameMidlet.setMenuChoice(2);
                 break;
        case 2 : GameMidlet.setMenuChoice(1);
                 break;
        case 3 : GameMidlet.setMenuChoice(0);
                 break;
        default: break;
        }
        setState(2);
    }

    // Places a tile at the given view slot and, if it was placed, registers the touch area of the facing tile
    private static void drawTile(int tileId, int slot) {
        if(Actor.spawn(tileId, 0, (byte)1, (byte)0, tileSlotLayout[slot][0], tileSlotLayout[slot][1]) != null )
        {
            // The zone is registered under the facing side's tile of the current cell, not under
            // tileId, so every drawn tile maps touches to the facing side.
            ActionZone.add(cellSideTiles[currentScene - 0x1A][direction], 0, 0,
            tileSlotLayout[slot][2],
            tileSlotLayout[slot][3],
            tileSlotLayout[slot][4],
            tileSlotLayout[slot][5]);
        }
    }
    
    // Places a sprite at the given view slot and registers the touch area of the facing sprite
    private static void drawBuilding(int buildingId, int slot) {
        // Buildings 159 to 165 show only in story value 3, the one their rules (51, 56) wait for
        if((buildingId >= 159 && buildingId <= 165) && GameMidlet.getChapter() != 3) return;
        // Nothing is shown in state 3
        if(GameMidlet.getState() == 3) return;
        // Skip buildings already cleared
        if(!GameMidlet.isCleared(buildingId))
        {
            // The buildingSlotLayout row groups tile ids in sevens from 0x91. For example, 145 to 151 use
            // row 0 and 159 to 165 use row 2.
            Actor.spawn(buildingId, 2, (byte)0, (byte)0, buildingSlotLayout[(buildingId - 0x91) / 7][slot][0], buildingSlotLayout[(buildingId - 0x91) / 7][slot][1]);
            ActionZone.add(cellSideBuildings[currentScene - 0x1A][direction], 2, 0,
            buildingSlotLayout[(buildingId - 0x91) / 7][slot][2],
            buildingSlotLayout[(buildingId - 0x91) / 7][slot][3],
            buildingSlotLayout[(buildingId - 0x91) / 7][slot][4],
            buildingSlotLayout[(buildingId - 0x91) / 7][slot][5]);
        }
    }
    
    public static int getDirection() {
        return direction;
    }

    /**
     * canMove is true only when the neighbour in the facing direction is inside the grid and holds
     * a cell (0x1A or more). Left, right and down are also refused when the facing side is one of
     * the listed tile ids. Left and right also refuse -2. Moving up tests no side value.
     */
    public static void updateCanMove() {
        canMove = false;
        switch(direction) {
            // Directions are 0 = left column, 1 = row above, 2 = right column, 3 = row below.
            // Turning right adds 1.
            case 0: // Step to the left column
                if(column - 1 >= 0 && activeGrid[row][column - 1] >= 0x1A 
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0x62 
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0xA1 
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0xCB
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0x9A
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != -2) canMove = true;
                break;
                
            case 1: // Step to the row above
                if(row - 1 >= 0 && activeGrid[row - 1][column] >= 0x1A) {
                    canMove = true; return;
                }
                break;
                
            case 2: // Step to the right column
                if(column + 1 < activeGridCols && activeGrid[row][column + 1] >= 0x1A
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0x62 
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0xA1 
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0xCB
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0x9A
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != -2) {
                    canMove = true; return;
                }
                break;
                
            case 3: // Step to the row below
                if(row + 1 < activeGridRows && activeGrid[row + 1][column] >= 0x1A
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0x62 
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0xA1 
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0xCB
                && cellSideTiles[activeGrid[row][column] - 0x1A][direction] != 0x9A) {
                    canMove = true; return;
                }
                break;
                
            default:
                break;
        }
    }
    
    public static int getCurrentScene() {
        return currentScene;
    }

    /**
     * Returns the neighbour column in the facing direction without bounds checking, so it can be
     * -1 or activeGridCols.
     */
    public static int getTargetColumn() {
        int cx = column;
        switch(direction)
        {
        case 0: cx = column - 1; break;
        case 2: cx = column + 1; break;
        default: break;
        }
        return cx;
    }

    /**
     * Returns the neighbour row in the facing direction. Like getTargetColumn it is unchecked, so
     * it can be -1 or activeGridRows.
     */
    public static int getTargetRow()
    {
        int cy = row;
        switch(direction)
        {
        case 1: cy = row    - 1;  break;
        case 3: cy = row    + 1;  break;
        default: break;
        }
        return cy;
    }

    /**
     * Horizontal steps need the facing side to be exactly -1, with no tile and no -2 mark.
     * Vertical steps check only the grid bounds.
     */
    public static void tryMove()
    {
        int cx = column, cy = row   ;
        switch(direction)
        {
        case 0: if(column - 1 >= 0 && cellSideTiles[activeGrid[row][column] - 0x1A][direction] == -1) cx = column - 1; break;
        case 1: if(row    - 1 >= 0) cy = row    - 1; break;
        case 2: if(column + 1 < activeGridCols && cellSideTiles[activeGrid[row][column] - 0x1A][direction] == -1) cx = column + 1; break;
        case 3: if(row    + 1 < activeGridRows) cy = row    + 1; break;
        default: break;
        }
        // The step is only queued in pendingTile and pendingDirection with cellEntryPending set. Entering the
        // cell is left to whatever handles the redraw. A target outside the grid leaves cx and cy
        // unchanged, so nothing is queued.
        if((cx != column || cy != row    ) && activeGrid[cy][cx] >= 0x1A)
        {
            pendingTile = activeGrid[cy][cx];
            pendingDirection = direction;
            cellEntryPending = true;
            GameMidlet.startFade();
        }
    }

    /**
     * Queues a re-entry of the current cell with the same facing, so the view is rebuilt on the
     * next redraw.
     */
    public static void requestRedraw()
    {
        pendingTile = currentScene;
        pendingDirection = direction;
        cellEntryPending = true;
        GameMidlet.startFade();
    }

    public static void requestReverse()
    {
        // Adds 2 modulo 4. For example, facing 3 gives 5 - 4 = 1.
        int newDir = direction + 2;
        if(newDir > 3) newDir -= 4;
        pendingTile = currentScene;
        pendingDirection = newDir;
        cellEntryPending = true;
        GameMidlet.startFade();
    }

    public static void requestTurnLeft()
    {
        // Wraps 0 round to 3.
        int newDir = direction - 1;
        if(newDir < 0 ) newDir = 3;
        pendingTile = currentScene;
        pendingDirection = newDir;
        cellEntryPending = true;
        GameMidlet.startFade();
    }

    public static void requestTurnRight()
    {
        // Wraps 3 round to 0.
        int newDir = direction + 1;
        if(newDir > 3 ) newDir = 0;
        pendingTile = currentScene;
        pendingDirection = newDir;
        cellEntryPending = true;
        GameMidlet.startFade();
    }
   private static byte[][] tileLayout = new byte[][]{{45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};
   private static short[][] viewOffsets = new short[][]{{127, 96}, {205, 96}, {152, 107}, {180, 107}, {73, 75}, {232, 75}, {118, 91}, {180, 91}, {0, 47}, {285, 47}, {0, 0}, {180, 0}, {57, 70}, {180, 70}};
   private static int frontLeftFrame3;
   private static int frontRightFrame3;
   private static int sideLeftFrame2;
   private static int sideRightFrame2;
   private static int frontLeftFrame2;
   private static int frontRightFrame2;
   private static int sideLeftFrame1;
   private static int sideRightFrame1;
   private static int frontLeftFrame1;
   private static int frontRightFrame1;
   private static int edgeLeftFrame;
   private static int edgeRightFrame;
   private static int footerLeftFrame;
   private static int footerRightFrame;
   private static boolean showMidFrontWall = false;
   private static int[][] menuSpriteIds = new int[][]{{16777762, 16777361}, {16777762, 16777360}, {16777762, 16777338}, {16777759, 16777359}, {16777759, 16777554}, {16777599, 16777273}};
   private static int[] menuTextIds = new int[]{442, 439, 440, 443, 444};
   private static int[] promoMenuTextIds = new int[]{442, 439, 440, 443, 603, 444};
   private static int[] trialPromoMenuTextIds = new int[]{442, 439, 440, 443, 616, 444};
   private static int[][] extraSpriteIds = new int[][]{{16777587, 16777250}, {16777760, 16777555}, {16777761, 16777556}};
   private static int[] softKeyTextIds = new int[]{462, 416};
   public static int titleTextId = 464;
   private static Image logoSheet;
   private static Sprite logoAnim;
   private static int logoFrame;
   private static Image trialBadgeSheet;
   private static Sprite trialBadgeAnim;
   private static int trialBadgeFrame;
   private static Image cursorSheet;
   private static Sprite cursorAnim;
   private static int cursorFrame;
   private static Image bottomSheet;
   private static Sprite bottomAnim;
   private static int bottomFrame;
   private static Image backgroundSheet;
   private static Sprite backgroundAnim;
   private static int menuBackgroundFrame;
   private static Image cornerSheet;
   private static Sprite cornerAnim;
   private static int cornerFrame;
   private static Image extraSheet;
   private static Sprite extraAnim;
   private static int extraFrame;
   private static int logoX;
   private static int logoY;
   private static int backgroundY;
   private static int cursorX;
   private static int menuBottomX;
   private static int menuBottomY;
   private static int cornerX;
   private static int cornerY;
   private static int menuTextX;
   private static int menuTop;
   private static int menuSpacing;
   private static int cursorOffsetY;
   private static int menuIndex;
   private static boolean menuInitialized = false;
   private static String[] messageLines;
   private static int messageTop;
   private static boolean showMoreGames;
   public static boolean moreGamesEnabled;
   public static boolean upsellEnabled;
   public static String moreGamesLabel;
   private static boolean blinkOn;
   public static int viewIndex = 0;
   public static int pendingMenuState = -2;

   // Works out which wall pieces are visible ahead in the facing direction, then draws them.
   public static void drawView() {
      showLeftWall = true;
      showRightWall = true;
      // direction picks one of four facings, and each case scans up to three cells ahead in that
      // direction. At each depth it sets the side flags for the cells beside the path, then a
      // front flag if the path is blocked at that depth.
      switch(direction) {
      case 0:
         // Cells with a value of 26 or more count as solid. The bounds test comes first in each
         // condition so that && stops before an out-of-range row or column is read.
         if(row + 1 < activeGridRows && activeGrid[row + 1][column] >= 26) {
            showNearLeftOpening = true;
         } else {
            showLeftWall = true;
         }

         if(row - 1 >= 0 && activeGrid[row - 1][column] >= 26) {
            showNearRightOpening = true;
         } else {
            showRightWall = true;
         }

         // cellSideTiles is indexed by cell value minus 26, so the cell at the current position must
         // itself be 26 or more, or the index goes negative and throws.
         if(column - 1 >= 0 && activeGrid[row][column - 1] >= 26 && cellSideTiles[activeGrid[row][column] - 26][direction] == -1) {
            if(row + 1 < activeGridRows && activeGrid[row + 1][column - 1] >= 26) {
               showMidLeftOpening = true;
            } else {
               showLeftWall = true;
            }

            if(row - 1 >= 0 && activeGrid[row - 1][column - 1] >= 26) {
               showMidRightOpening = true;
            } else {
               showRightWall = true;
            }

            if(column - 2 >= 0 && activeGrid[row][column - 2] >= 26 && cellSideTiles[activeGrid[row][column - 1] - 26][direction] == -1) {
               if(column - 2 >= 0) {
                  if(row + 1 < activeGridRows && activeGrid[row + 1][column - 2] >= 26) {
                     showFarLeftOpening = true;
                  } else {
                     showLeftWall = true;
                  }

                  if(row - 1 >= 0 && activeGrid[row - 1][column - 2] >= 26) {
                     showFarRightOpening = true;
                  } else {
                     showRightWall = true;
                  }

                  // A solid cell at the third step leaves showFarFrontWall unset. showFarFrontWall is set only when the
                  // third step is open or past the edge of the grid.
                  if(column - 3 >= 0 && activeGrid[row][column - 3] >= 26) {
                     break;
                  }

                  showFarFrontWall = true;
               }
               break;
            }

            // The path is blocked at the second step, so the middle-depth front wall is drawn and
            // the third depth is skipped.
            showMidFrontWall = true;
            break;
         }

         // Nothing lies beyond one step in this direction, so only the nearest front wall is drawn
         // and the deeper side pieces stay unset.
         showNearFrontWall = true;
         break;
      case 1:
         // The perpendicular facings look up cellSideTiles with column 0 rather than direction. Both
         // branches of the scan must stay matched, or side pieces will show through walls.
         if(column - 1 >= 0 && activeGrid[row][column - 1] >= 26 && cellSideTiles[activeGrid[row][column] - 26][0] == -1) {
            showNearLeftOpening = true;
         } else {
            showLeftWall = true;
         }

         if(column + 1 < activeGridCols && activeGrid[row][column + 1] >= 26) {
            showNearRightOpening = true;
         } else {
            showRightWall = true;
         }

         if(row - 1 >= 0 && activeGrid[row - 1][column] >= 26) {
            if(column - 1 >= 0 && activeGrid[row - 1][column - 1] >= 26 && cellSideTiles[activeGrid[row - 1][column] - 26][0] == -1) {
               showMidLeftOpening = true;
            } else {
               showLeftWall = true;
            }

            if(column + 1 < activeGridCols && activeGrid[row - 1][column + 1] >= 26) {
               showMidRightOpening = true;
            } else {
               showRightWall = true;
            }

            if(row - 2 >= 0 && activeGrid[row - 2][column] >= 26) {
               if(row - 2 >= 0) {
                  if(column - 1 >= 0 && activeGrid[row - 2][column - 1] >= 26 && cellSideTiles[activeGrid[row - 2][column] - 26][0] == -1) {
                     showFarLeftOpening = true;
                  } else {
                     showLeftWall = true;
                  }

                  if(column + 1 < activeGridCols && activeGrid[row - 2][column + 1] >= 26) {
                     showFarRightOpening = true;
                  } else {
                     showRightWall = true;
                  }

                  if(row - 3 >= 0 && activeGrid[row - 3][column] >= 26) {
                     break;
                  }

                  showFarFrontWall = true;
               }
               break;
            }

            showMidFrontWall = true;
            break;
         }

         showNearFrontWall = true;
         break;
      case 2:
         if(row - 1 >= 0 && activeGrid[row - 1][column] >= 26) {
            showNearLeftOpening = true;
         } else {
            showLeftWall = true;
         }

         if(row + 1 < activeGridRows && activeGrid[row + 1][column] >= 26) {
            showNearRightOpening = true;
         } else {
            showRightWall = true;
         }

         if(column + 1 < activeGridCols && activeGrid[row][column + 1] >= 26 && cellSideTiles[activeGrid[row][column] - 26][direction] == -1) {
            if(row - 1 >= 0 && activeGrid[row - 1][column + 1] >= 26) {
               showMidLeftOpening = true;
            } else {
               showLeftWall = true;
            }

            if(row + 1 < activeGridRows && activeGrid[row + 1][column + 1] >= 26) {
               showMidRightOpening = true;
            } else {
               showRightWall = true;
            }

            if(column + 2 < activeGridCols && activeGrid[row][column + 2] >= 26 && cellSideTiles[activeGrid[row][column + 1] - 26][direction] == -1) {
               if(column + 2 < activeGridCols) {
                  if(row - 1 >= 0 && activeGrid[row - 1][column + 2] >= 26) {
                     showFarLeftOpening = true;
                  } else {
                     showLeftWall = true;
                  }

                  if(row + 1 < activeGridRows && activeGrid[row + 1][column + 2] >= 26) {
                     showFarRightOpening = true;
                  } else {
                     showRightWall = true;
                  }

                  if(column + 3 < activeGridCols && activeGrid[row][column + 3] >= 26) {
                     break;
                  }

                  showFarFrontWall = true;
               }
               break;
            }

            showMidFrontWall = true;
            break;
         }

         showNearFrontWall = true;
         break;
      case 3:
         if(column + 1 < activeGridCols && activeGrid[row][column + 1] >= 26) {
            showNearLeftOpening = true;
         } else {
            showLeftWall = true;
         }

         if(column - 1 >= 0 && activeGrid[row][column - 1] >= 26 && cellSideTiles[activeGrid[row][column] - 26][0] == -1) {
            showNearRightOpening = true;
         } else {
            showRightWall = true;
         }

         if(row + 1 < activeGridRows && activeGrid[row + 1][column] >= 26) {
            if(column + 1 < activeGridCols && activeGrid[row + 1][column + 1] >= 26) {
               showMidLeftOpening = true;
            } else {
               showLeftWall = true;
            }

            if(column - 1 >= 0 && activeGrid[row + 1][column - 1] >= 26 && cellSideTiles[activeGrid[row + 1][column] - 26][0] == -1) {
               showMidRightOpening = true;
            } else {
               showRightWall = true;
            }

            if(row + 2 < activeGridRows && activeGrid[row + 2][column] >= 26) {
               if(row + 2 < activeGridRows) {
                  if(column + 1 < activeGridCols && activeGrid[row + 2][column + 1] >= 26) {
                     showFarLeftOpening = true;
                  } else {
                     showLeftWall = true;
                  }

                  if(column - 1 >= 0 && activeGrid[row + 2][column - 1] >= 26 && cellSideTiles[activeGrid[row + 2][column] - 26][0] == -1) {
                     showFarRightOpening = true;
                  } else {
                     showRightWall = true;
                  }

                  if(row + 3 < activeGridRows && activeGrid[row + 3][column] >= 26) {
                     break;
                  }

                  showFarFrontWall = true;
               }
               break;
            }

            showMidFrontWall = true;
            break;
         }

         showNearFrontWall = true;
      }

      // The screen is cleared to black first, because the pieces below only cover the parts of the
      // view that have walls.
      GameMidlet.setColor(0);
      ImageLoader.graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      // The outermost pieces (footer, then edges) are painted before the nearer-to-farther front
      // and side layers, so later pieces overlap earlier ones.
      if(showLeftWall) {
         leftWallSprite.paint(leftWallFrame, sideWallImage, viewOffsets[10][0] + offsetX, viewOffsets[10][1] + offsetY, 0);
      }

      if(showRightWall) {
         rightWallSprite.paint(rightWallFrame, sideWallImage, viewOffsets[11][0] + offsetX, viewOffsets[11][1] + offsetY, 0);
      }

      if(showNearLeftOpening) {
         nearLeftOpeningSprite.paint(nearLeftOpeningFrame, nearOpeningImage, viewOffsets[8][0] + offsetX, viewOffsets[8][1] + offsetY, 0);
      }

      if(showNearRightOpening) {
         nearRightOpeningSprite.paint(nearRightOpeningFrame, nearOpeningImage, viewOffsets[9][0] + offsetX, viewOffsets[9][1] + offsetY, 0);
      }

      // A nearer front wall hides everything behind it, so the deeper layers are painted only in
      // the else branches.
      if(showNearFrontWall) {
         nearFrontLeftSprite.paint(nearFrontLeftFrame, nearFrontImage, viewOffsets[12][0] + offsetX, viewOffsets[12][1] + offsetY, 0);
         nearFrontRightSprite.paint(nearFrontRightFrame, nearFrontImage, viewOffsets[13][0] + offsetX, viewOffsets[13][1] + offsetY, 0);
      } else {
         if(showMidLeftOpening) {
            midLeftOpeningSprite.paint(midLeftOpeningFrame, midOpeningImage, viewOffsets[4][0] + offsetX, viewOffsets[4][1] + offsetY, 0);
         }

         if(showMidRightOpening) {
            midRightOpeningSprite.paint(midRightOpeningFrame, midOpeningImage, viewOffsets[5][0] + offsetX, viewOffsets[5][1] + offsetY, 0);
         }

         if(showMidFrontWall) {
            midFrontLeftSprite.paint(midFrontLeftFrame, midFrontImage, viewOffsets[6][0] + offsetX, viewOffsets[6][1] + offsetY, 0);
            midFrontRightSprite.paint(midFrontRightFrame, midFrontImage, viewOffsets[7][0] + offsetX, viewOffsets[7][1] + offsetY, 0);
         } else {
            if(showFarLeftOpening) {
               farLeftOpeningSprite.paint(farLeftOpeningFrame, farOpeningImage, viewOffsets[0][0] + offsetX, viewOffsets[0][1] + offsetY, 0);
            }

            if(showFarRightOpening) {
               farRightOpeningSprite.paint(farRightOpeningFrame, farOpeningImage, viewOffsets[1][0] + offsetX, viewOffsets[1][1] + offsetY, 0);
            }

            if(showFarFrontWall) {
               farFrontLeftSprite.paint(farFrontLeftFrame, farFrontImage, viewOffsets[2][0] + offsetX, viewOffsets[2][1] + offsetY, 0);
               farFrontRightSprite.paint(farFrontRightFrame, farFrontImage, viewOffsets[3][0] + offsetX, viewOffsets[3][1] + offsetY, 0);
            }
         }
      }

      // Every flag is cleared after painting so that the next call starts from an empty view.
      // Because the scan only ever sets flags, leaving one set would keep a wall on screen.
      showNearLeftOpening = false;
      showNearRightOpening = false;
      showLeftWall = false;
      showRightWall = false;
      showNearFrontWall = false;
      showMidLeftOpening = false;
      showMidRightOpening = false;
      showMidFrontWall = false;
      showFarLeftOpening = false;
      showFarRightOpening = false;
      showFarFrontWall = false;
      Actor.draw();
   }

   public static void setPendingLevel(int i) {
      levelEntryPending = true;
      pendingLevel = i;
   }

   public static void setPendingStage(int i, int i1) {
      stageChangePending = true;
      pendingStage = i;
      pendingExit = i1;
   }

   public static final void processPending() {
      if(travelMenuOpen) {
         switch(GameMidlet.getAction()) {
         case 1:
         case 2:
            // Each selection is paired with a stage so that selection + stage = 3. Choosing the
            // stage that is already active only closes the menu, as cancel does.
            if((GameMidlet.getSelectedIndex() != 0 || GameMidlet.getStage() != 3) && (GameMidlet.getSelectedIndex() != 1 || GameMidlet.getStage() != 2)
                  && (GameMidlet.getSelectedIndex() != 2 || GameMidlet.getStage() != 1)) {
               // Selection 0 leads to stage 3 with entry 224, selection 1 to stage 2 with entry
               // 217, and selection 2 to stage 1 with entry 210. The entry codes are tested again
               // in the switch below.
               if(GameMidlet.getSelectedIndex() == 0) {
                  setPendingStage(3, 224);
               } else if(GameMidlet.getSelectedIndex() == 1) {
                  setPendingStage(2, 217);
               } else if(GameMidlet.getSelectedIndex() == 2) {
                  setPendingStage(1, 210);
               }

               travelMenuOpen = false;
               setState(0);
               GameMidlet.startFade();
            }

            // Keys are cleared for both accept actions, even when no stage change happens, so the
            // same press is not handled twice.
            GameMidlet.clearKeys();
            // The menu closed on the choice either way, so the current stage ends it like a
            // cancel; left open, the next dialog accepted would be taken for a stage choice.
            travelMenuOpen = false;
            setState(0);
            break;
         case 5:
            travelMenuOpen = false;
            setState(0);
            break;
         }
      }

      // Cell changes wait for the fade to finish, so the switch happens while the screen is
      // hidden.
      if(cellEntryPending && GameMidlet.isFadeDone()) {
         enterCell(pendingTile, pendingDirection, true);
      }

      if(stageChangePending && GameMidlet.isFadeDone()) {
         stageChangePending = false;
         GameMidlet.setStage(pendingStage);
         loadStageGrid();
         // The second value picks the entry cell for the new stage. In stage 2, a value other than
         // 98, 203 or 217 enters no cell.
         switch(pendingStage) {
         case 1:
            if(pendingExit == 210) {
               enterCell(36, 0, false);
            } else {
               enterCell(27, 0, false);
            }
            break;
         case 2:
            if(pendingExit == 98) {
               enterCell(45, 2, false);
            }

            if(pendingExit == 203) {
               enterCell(47, 0, false);
            }

            if(pendingExit == 217) {
               enterCell(49, 0, false);
            }
            break;
         case 3:
            if(pendingExit == 224) {
               enterCell(55, 0, false);
            } else {
               enterCell(53, 0, false);
            }
         }

         setState(0);
         refreshCursor();
      }

      // Every animation advances by the same frame delta on every call, even ones not drawn this
      // frame, so they all stay in step.
      farFrontLeftFrame = farFrontLeftSprite.advanceFrame(farFrontLeftFrame, GameMidlet.frameDelta);
      farFrontRightFrame = farFrontRightSprite.advanceFrame(farFrontRightFrame, GameMidlet.frameDelta);
      farLeftOpeningFrame = farLeftOpeningSprite.advanceFrame(farLeftOpeningFrame, GameMidlet.frameDelta);
      farRightOpeningFrame = farRightOpeningSprite.advanceFrame(farRightOpeningFrame, GameMidlet.frameDelta);
      midFrontLeftFrame = midFrontLeftSprite.advanceFrame(midFrontLeftFrame, GameMidlet.frameDelta);
      midFrontRightFrame = midFrontRightSprite.advanceFrame(midFrontRightFrame, GameMidlet.frameDelta);
      midLeftOpeningFrame = midLeftOpeningSprite.advanceFrame(midLeftOpeningFrame, GameMidlet.frameDelta);
      midRightOpeningFrame = midRightOpeningSprite.advanceFrame(midRightOpeningFrame, GameMidlet.frameDelta);
      nearFrontLeftFrame = nearFrontLeftSprite.advanceFrame(nearFrontLeftFrame, GameMidlet.frameDelta);
      nearFrontRightFrame = nearFrontRightSprite.advanceFrame(nearFrontRightFrame, GameMidlet.frameDelta);
      nearLeftOpeningFrame = nearLeftOpeningSprite.advanceFrame(nearLeftOpeningFrame, GameMidlet.frameDelta);
      nearRightOpeningFrame = nearRightOpeningSprite.advanceFrame(nearRightOpeningFrame, GameMidlet.frameDelta);
      leftWallFrame = leftWallSprite.advanceFrame(leftWallFrame, GameMidlet.frameDelta);
      rightWallFrame = rightWallSprite.advanceFrame(rightWallFrame, GameMidlet.frameDelta);
      // Opening a level also waits for the fade. levelEntryPending is cleared first, so this runs only once
      // per request.
      if(levelEntryPending && GameMidlet.isFadeDone()) {
         levelEntryPending = false;
         GameMidlet.setMode(0);
         GameMidlet.setLevel(pendingLevel);
         setState(0);
         enterPlace(11, pendingLevel);
      }

      Actor.update();
   }

   // Loads the sprite set of the level and shows the place scene. processPending calls it in mode 0
   // once the fade is done, after ActionZone.interact found tile 1 or 2 behind the facing wall
   // (setPendingLevel). loadStageGrid also frees every actor and zone. Places below 26 are
   // not grid cells, so enterCell does not apply.
   private static void enterPlace(int scene, int level) {
      loadSpriteSet(level);
      loadStageGrid();
      GameMidlet.setScreen(0);
      GameMidlet.setPlace(scene);
   }

   public static void initMenu() {
      unloadLevel();
      // Availability checks and text choices run only on the first call. Sheets and layout are
      // reloaded on every call.
      if(!menuInitialized) {
         showMoreGames = false;
         moreGamesEnabled = false;
         upsellEnabled = false;
         moreGamesLabel = null;
         if(GameMidlet.getMoreGamesUrl() != null) {
            if(GameMidlet.hasMoreGames(true)) {
               System.out.println("show GMG");
               showMoreGames = true;
               menuTextIds = null;
               // The six-entry list adds a more-games item at index 4. Trial mode uses a different
               // text id at that slot (616 instead of 603).
               menuTextIds = new int[6];
               for(int index = 0; index <= 5; index++) {
                  if(GameMidlet.trialMode) {
                     menuTextIds[index] = trialPromoMenuTextIds[index];
                  } else {
                     menuTextIds[index] = promoMenuTextIds[index];
                  }
               }

               moreGamesLabel = GameMidlet.getMoreGamesLabel();
            }

            if(GameMidlet.hasMoreGames(false)) {
               moreGamesEnabled = true;
            } else if(GameMidlet.trialMode) {
               upsellEnabled = true;
            }
         }

         // Trial mode always gets the upsell when more games are not enabled, whether or not a
         // more-games URL exists.
         if(GameMidlet.trialMode && !moreGamesEnabled) {
            upsellEnabled = true;
         }

         GameMidlet.setFont(1);
         cursorOffsetY = GameMidlet.fontHeight;
         skipTimerStart = 0L;
         skipRequested = false;
         measureLayout();
         menuInitialized = true;
         if(Settings.altTitle) {
            infoTextId = 593;
         }
      }

      try {
         logoSheet = ImageLoader.load(menuSpriteIds[0][0], false);
         logoAnim = Sprite.loadSprite(menuSpriteIds[0][1], 1);
         logoFrame = 1;
         trialBadgeSheet = ImageLoader.load(menuSpriteIds[5][0], false);
         trialBadgeAnim = Sprite.loadSprite(menuSpriteIds[5][1], 1);
         trialBadgeFrame = 1;
         // Cursor and bottom art share the logo sheet, and the corner shares the background sheet.
         // Only the animations differ, so those sheets are loaded once.
         cursorSheet = logoSheet;
         cursorAnim = Sprite.loadSprite(menuSpriteIds[1][1], 1);
         cursorFrame = 1;
         extraSheet = ImageLoader.load(imageSetIds[0][0], false);
         extraAnim = Sprite.loadSprite(imageSetIds[0][1], 1);
         extraFrame = 1;
         bottomSheet = logoSheet;
         bottomAnim = Sprite.loadSprite(menuSpriteIds[2][1], 1);
         bottomFrame = 1;
         backgroundSheet = ImageLoader.load(menuSpriteIds[3][0], false);
         backgroundAnim = Sprite.loadSprite(menuSpriteIds[3][1], 1);
         menuBackgroundFrame = 1;
         cornerSheet = backgroundSheet;
         cornerAnim = Sprite.loadSprite(menuSpriteIds[4][1], 1);
         cornerFrame = 1;
      } catch(Exception e) {
         ErrorLog.log(e.getMessage());
      }

      // >> 1 halves the width to centre the logo. For example, with centerX 120 and width 200,
      // logoX = 20.
      logoX = GameMidlet.centerX - (logoSheet.getWidth(0) >> 1);
      logoY = 4;
      menuBottomX = GameMidlet.centerX - (bottomSheet.getWidth(1) >> 1);
      menuBottomY = GameMidlet.screenHeight - bottomSheet.getHeight(1);
      backgroundY = GameMidlet.centerX + logoY - logoSheet.getHeight(0);
      cornerX = GameMidlet.centerX - cornerSheet.getWidth(0);
      cornerY = GameMidlet.centerX + logoY - logoSheet.getHeight(0);
      menuTextX = cursorX;
      menuTop = 100;
      // Six rows share the height left after a top of 100 and a bottom margin of 20. For example,
      // a height of 320 gives (320 - 120) / 6 = 33 pixels per row.
      menuSpacing = (GameMidlet.screenHeight - 20 - 100) / 6;
      layoutMenuText();
      menuSelection = 0;
      if(GameMidlet.getMenuState() == -1) {
         updateSoftKeys();
      }

      if(GameMidlet.getMenuState() == -2) {
         GameMidlet.setFont(1);
         messageLines = GameMidlet.wrapText(GameMidlet.getText(472), GameMidlet.screenWidth);
         // Message lines stack upward so that the last line ends at the top of the bottom art.
         messageTop = menuBottomY - GameMidlet.fontHeight * messageLines.length;
      }

      moreGamesBlinkTime = System.currentTimeMillis();
   }

   // Moves the menu text left far enough for the widest entry to fit on screen.
   private static void layoutMenuText() {
      // cursorX starts at the cursor art's width from the right edge, and only ever moves left, to
      // the smallest x that lets the widest entry fit.
      menuTextX = cursorX = GameMidlet.screenWidth - cursorSheet.getWidth(2);
      GameMidlet.setFont(1);
      for(int index = 0; index < menuTextIds.length; index++) {
         // When a more-games label exists, the second-to-last slot shows that label in place of
         // its text id, so the label's width is measured for that slot.
         if(moreGamesLabel != null && index == menuTextIds.length - 2) {
            if(GameMidlet.stringWidth(moreGamesLabel) > GameMidlet.screenWidth - cursorX) {
               menuTextX = cursorX = GameMidlet.screenWidth - GameMidlet.stringWidth(moreGamesLabel);
            }
         } else if(GameMidlet.stringWidth(GameMidlet.getText(menuTextIds[index])) > GameMidlet.screenWidth - cursorX) {
            menuTextX = cursorX = GameMidlet.screenWidth - GameMidlet.stringWidth(GameMidlet.getText(menuTextIds[index]));
         }
      }

      // The cursor is laid out again because cursorX may have changed above.
      layoutCursor();
   }

   // Lines the cursor art up with the menu text column: its left edge goes to menuTextX, allowing
   // for the x offset the cursor animation gives its image.
   private static void layoutCursor() {
      int[] box = new int[4];
      cursorAnim.measure(cursorSheet, 0, box, 0);
      cursorX = menuTextX - box[0];
   }

   private static void updateSoftKeys() {
      if(menuSelection == -5) {
         setSoftkeys(18, 12);
         return;
      }

      if(menuSelection == -6) {
         setSoftkeys(20, 12);
         return;
      }

      // Only the last item (index 5 with more games, 4 without) gets 20 on the second soft key.
      // Every other item gets 12.
      if(showMoreGames && menuSelection != 5 || !showMoreGames && menuSelection != 4) {
         setSoftkeys(0, 12);
         return;
      }

      setSoftkeys(0, 20);
   }

   public static void paintMenu() {
      switch(GameMidlet.getMenuState()) {
      case -6:
      case -5:
      case -4:
      case -3:
      case 4:
         drawDialog();
         break;
      case -2:
         cornerAnim.paint(cornerFrame, cornerSheet, cornerX, cornerY, 0);
         logoAnim.paint(logoFrame, logoSheet, logoX, logoY, 0);
         if(GameMidlet.trialMode) {
            trialBadgeAnim.paint(trialBadgeFrame, trialBadgeSheet, logoX, logoY, 0);
         }

         bottomAnim.paint(bottomFrame, bottomSheet, menuBottomX, menuBottomY, 0);
         GameMidlet.setFont(1);
         for(int line = 0; line < messageLines.length; line++) {
            // Each line is centred: centerX minus half the string width. Anchor 20 is TOP | LEFT
            // in MIDP Graphics.
            GameMidlet.drawText(messageLines[line], GameMidlet.centerX - (GameMidlet.stringWidth(messageLines[line]) >> 1), messageTop + GameMidlet.fontHeight * line, 20);
         }
         break;
      case -1: {
         backgroundAnim.paint(menuBackgroundFrame, backgroundSheet, 0, backgroundY, 0);
         logoAnim.paint(logoFrame, logoSheet, logoX, logoY, 0);
         if(GameMidlet.trialMode) {
            trialBadgeAnim.paint(trialBadgeFrame, trialBadgeSheet, logoX, logoY, 0);
         }

         // Without more games there are only five items, so an index of 5 is pulled back to the
         // last one.
         if(!showMoreGames && menuSelection == 5) {
            menuSelection--;
         }

         // The cursor's y uses the same row spacing as the text, so index n lines up with row n.
         cursorAnim.paint(cursorFrame, cursorSheet, cursorX, menuTop + menuSpacing * menuSelection + cursorOffsetY, 0);
         // The more-games entry blinks every 250 ms.
         if(System.currentTimeMillis() - moreGamesBlinkTime > 250L) {
            blinkOn = !blinkOn;
            moreGamesBlinkTime = System.currentTimeMillis();
         }

         int textY = menuTop;
         GameMidlet.setFont(1);
         // Slot 5 is skipped when more games are off. textY advances only for items actually
         // drawn, so no gap is left.
         for(int item = 0; item <= 5; item++) {
            if(showMoreGames || item != 5) {
               // While the blink is off, the more-games row is left blank but still takes up its
               // row.
               if(showMoreGames && item == 4) {
                  if(blinkOn) {
                     if(moreGamesLabel != null) {
                        GameMidlet.drawText(moreGamesLabel, menuTextX, textY, 20);
                     } else {
                        GameMidlet.drawText(GameMidlet.getText(menuTextIds[item]), menuTextX, textY, 20);
                     }
                  }
               } else {
                  GameMidlet.drawText(GameMidlet.getText(menuTextIds[item]), menuTextX, textY, 20);
               }

               textY += menuSpacing;
            }
         }
         break;
      }
      default:
         backgroundAnim.paint(menuBackgroundFrame, backgroundSheet, 0, backgroundY, 0);
         logoAnim.paint(logoFrame, logoSheet, logoX, logoY, 0);
         if(GameMidlet.trialMode) {
            trialBadgeAnim.paint(trialBadgeFrame, trialBadgeSheet, logoX, logoY, 0);
         }

         drawDialog();
         break;
      }

      drawSoftkeys();
   }

    private static int pendingIndex = -1;
    private static int savedIndex = -1;
    private static int previousIndex = -1;
    private static int targetIndex = -1;
    private static int queuedIndex = -1;
    private static int tickCount;
    private static int frameCount;
    private static int stepCount;
    private static Sprite overlaySprite;

    // Softkey label text ids
    private static Sprite panelSprite;
    private static int panelFrame;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuSelection;
    private static boolean extraItemEnabled;
    private static boolean refreshOnly = false;

    public static int infoTextId = 464;
    private static int leftSoftkey;
    public static int rightSoftkey;
    private static int rightSoftkeyX;
    private static int softkeyY;
    public static int previousLeftSoftkey;
    public static int previousRightSoftkey;

    private static boolean marginInitialized = false;

    public static void handleKeyInput() {
        // Key actions are handled for all non-negative menu states and for states -3 to -6; the
        // main menu (-1) is navigated separately in handleNavigation.
        if (GameMidlet.getMenuState() > -1 || GameMidlet.getMenuState() == -3 || GameMidlet.getMenuState() == -4
                || GameMidlet.getMenuState() == 4 || GameMidlet.getMenuState() == -5
                || GameMidlet.getMenuState() == -6) {
            switch (GameMidlet.getAction()) {
                case 1:
                    // Choosing a language saves it and returns to the options menu (-3).
                    if (GameMidlet.getMenuState() == -4) {
                        GameMidlet.setLanguage(GameMidlet.getSelectedIndex());
                        applyLanguage();
                        GameMidlet.saveSettings();
                        GameMidlet.setMenuState(-3);
                        break;
                    }
                    if (GameMidlet.getMenuState() == -3) {
                        GameMidlet.saveSettings();
                        GameMidlet.setMenuState(-2);
                        setSoftkeys(20, 20);
                        break;
                    }
                    if (GameMidlet.getMenuState() == 0) {
                        if (GameMidlet.getSelectedIndex() == 1) {
                            GameMidlet.setMenuState(8);
                            showState(8);
                            break;
                        }
                        GameMidlet.setMenuState(10);
                        break;
                    }
                    if (GameMidlet.getMenuState() == 8) {
                        if (GameMidlet.getSelectedIndex() == 0) {
                            GameMidlet.setMenuState(9);
                            break;
                        }
                        GameMidlet.setMenuState(0);
                        showState(0);
                        break;
                    }
                    if (GameMidlet.getMenuState() == 4) {
                        if (GameMidlet.getSelectedIndex() == 0) {
                            // Exit steps are run before the link is opened; a failed platform
                            // request is ignored so the application still closes.
                            GameMidlet.prepareExit();
                            try {
                                GameMidlet.midlet.platformRequest(GameMidlet.getLinkUrl());
                            } catch (Exception e) {
                            }
                            GameMidlet.midlet.notifyDestroyed();
                            break;
                        }
                        GameMidlet.setMenuState(-1);
                        updateSoftKeys();
                        break;
                    }
                    if (GameMidlet.getMenuState() == -5) {
                        GameMidlet.prepareExit();
                        try {
                            GameMidlet.midlet.platformRequest(GameMidlet.getLinkUrl());
                        } catch (Exception e) {
                        }
                        GameMidlet.midlet.notifyDestroyed();
                        break;
                    }
                    if (GameMidlet.getMenuState() == 5) {
                        if (GameMidlet.getSelectedIndex() == 0) {
                            // When moreGamesEnabled is set, the exit screen (-5) is shown before the
                            // application closes instead of closing right away.
                            GameMidlet.leaveMenu();
                            if (moreGamesEnabled) {
                                GameMidlet.setMenuState(-5);
                                showState(-5);
                                break;
                            }
                            // A trial with no upsell link ends on the trial exit screen (-6).
                            if (upsellEnabled) {
                                GameMidlet.setMenuState(-6);
                                showState(-6);
                                break;
                            }
                            GameMidlet.prepareExit();
                            GameMidlet.midlet.notifyDestroyed();
                            break;
                        }
                        GameMidlet.setMenuState(-1);
                        updateSoftKeys();
                        break;
                    }
                    if (GameMidlet.getMenuState() == 2) {
                        if (GameMidlet.getSelectedIndex() == 1) {
                            GameMidlet.setMenuState(7);
                            showState(7);
                            break;
                        }
                        GameMidlet.setMenuState(6);
                        showState(6);
                    }
                    break;
                case 2:
                    if (GameMidlet.getMenuState() == -4) {
                        GameMidlet.setLanguage(GameMidlet.getSelectedIndex());
                        applyLanguage();
                        GameMidlet.saveSettings();
                        GameMidlet.setMenuState(-3);
                        break;
                    }
                    // Actions in states 1 and -3 fall through to the option toggles below; every
                    // other state is handled as a selection here and leaves the switch.
                    if (GameMidlet.getMenuState() != 1 && GameMidlet.getMenuState() != -3) {
                        if (GameMidlet.getMenuState() == 8) {
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.setMenuState(9);
                                break;
                            }
                            GameMidlet.setMenuState(0);
                            showState(0);
                            break;
                        }
                        if (GameMidlet.getMenuState() == 4) {
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.prepareExit();
                                try {
                                    GameMidlet.midlet.platformRequest(GameMidlet.getLinkUrl());
                                } catch (Exception e) {
                                }
                                GameMidlet.midlet.notifyDestroyed();
                                break;
                            }
                            GameMidlet.setMenuState(-1);
                            updateSoftKeys();
                            break;
                        }
                        if (GameMidlet.getMenuState() == 5) {
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.leaveMenu();
                                if (moreGamesEnabled) {
                                    GameMidlet.setMenuState(-5);
                                    showState(-5);
                                    break;
                                }
                                if (upsellEnabled) {
                                    GameMidlet.setMenuState(-6);
                                    showState(-6);
                                    break;
                                }
                                GameMidlet.prepareExit();
                                GameMidlet.midlet.notifyDestroyed();
                                break;
                            }
                            GameMidlet.setMenuState(-1);
                            updateSoftKeys();
                            break;
                        }
                        if (GameMidlet.getMenuState() == 2) {
                            if (GameMidlet.getSelectedIndex() == 1) {
                                GameMidlet.setMenuState(7);
                                showState(7);
                                break;
                            }
                            GameMidlet.setMenuState(6);
                            showState(6);
                            break;
                        }
                        if (GameMidlet.getMenuState() == 0) {
                            if (GameMidlet.getSelectedIndex() == 1) {
                                GameMidlet.setMenuState(8);
                                showState(8);
                                break;
                            }
                            GameMidlet.setMenuState(10);
                        }
                        break;
                    }
                    // The language entry is the last line of the options list
                    if (GameMidlet.getSelectedIndex() == 2 - (Config.vibrationSupported ? 0 : 1)) {
                        optionValues[2]++;
                        if (optionValues[2] > 5) {
                            optionValues[2] = 0;
                        }
                        GameMidlet.setLanguage(optionValues[2]);
                        applyLanguage();
                        // The full options menu is redrawn after the language changes so every
                        // line is rebuilt with text in the new language.
                        GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, false);
                    } else if (GameMidlet.getSelectedIndex() == 0) {
                        // Sound and vibration flags are stored as 0 or 1, so subtracting from 1
                        // toggles them; optionValues[0] is sound and optionValues[1] is vibration.
                        optionValues[GameMidlet.getSelectedIndex()] = 1 - optionValues[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getSoundOption() == 1) {
                            GameMidlet.setSoundOption(0);
                        } else {
                            GameMidlet.setSoundOption(1);
                        }
                    } else {
                        optionValues[GameMidlet.getSelectedIndex()] = 1 - optionValues[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getVibrationOption() == 1) {
                            GameMidlet.setVibrationOption(0);
                        } else {
                            GameMidlet.setVibrationOption(1);
                        }
                    }
                    // refreshOnly makes showState update the existing menu lines in place instead
                    // of rebuilding the menu, and showState clears it again.
                    refreshOnly = true;
                    showState(GameMidlet.getMenuState());
                    break;
                case 3:
                    // Actions 3 and 4 act only on the two options menus; in any other state they
                    // are ignored.
                    if (GameMidlet.getMenuState() != 1 && GameMidlet.getMenuState() != -3) {
                        break;
                    }
                    if (GameMidlet.getSelectedIndex() == 2 - (Config.vibrationSupported ? 0 : 1)) {
                        // Language cycles backward, wrapping from 0 to 5, the last index of
                        // languageNames.
                        optionValues[2]--;
                        if (optionValues[2] < 0) {
                            optionValues[2] = 5;
                        }
                        GameMidlet.setLanguage(optionValues[2]);
                        applyLanguage();
                        GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, false);
                    } else if (GameMidlet.getSelectedIndex() == 0) {
                        optionValues[GameMidlet.getSelectedIndex()] = 1 - optionValues[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getSoundOption() == 1) {
                            GameMidlet.setSoundOption(0);
                        } else {
                            GameMidlet.setSoundOption(1);
                        }
                    } else {
                        optionValues[GameMidlet.getSelectedIndex()] = 1 - optionValues[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getVibrationOption() == 1) {
                            GameMidlet.setVibrationOption(0);
                        } else {
                            GameMidlet.setVibrationOption(1);
                        }
                    }
                    refreshOnly = true;
                    showState(GameMidlet.getMenuState());
                    break;
                case 4:
                    if (GameMidlet.getMenuState() != 1 && GameMidlet.getMenuState() != -3) {
                        break;
                    }
                    if (GameMidlet.getSelectedIndex() == 2 - (Config.vibrationSupported ? 0 : 1)) {
                        optionValues[2]++;
                        if (optionValues[2] > 5) {
                            optionValues[2] = 0;
                        }
                        GameMidlet.setLanguage(optionValues[2]);
                        applyLanguage();
                        GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, false);
                    } else if (GameMidlet.getSelectedIndex() == 0) {
                        optionValues[GameMidlet.getSelectedIndex()] = 1 - optionValues[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getSoundOption() == 1) {
                            GameMidlet.setSoundOption(0);
                        } else {
                            GameMidlet.setSoundOption(1);
                        }
                    } else {
                        optionValues[GameMidlet.getSelectedIndex()] = 1 - optionValues[GameMidlet.getSelectedIndex()];
                        // Both branches toggle the vibration option, whichever value it starts
                        // from.
                        if (GameMidlet.getVibrationOption() == 0) {
                            GameMidlet.setVibrationOption(1);
                        } else {
                            GameMidlet.setVibrationOption(0);
                        }
                    }
                    refreshOnly = true;
                    showState(GameMidlet.getMenuState());
                    break;
                case 5:
                    // Action 5 backs out of the current state: from the exit screens it closes the
                    // application, and from most submenus it returns to the main menu.
                    switch (GameMidlet.getMenuState()) {
                        case -6:
                        case -5:
                            GameMidlet.prepareExit();
                            GameMidlet.midlet.notifyDestroyed();
                            break;
                        case 0:
                        case 1:
                            GameMidlet.setMenuState(-1);
                            updateSoftKeys();
                            // Settings are saved when leaving the hints screen or the options
                            // menu, so option changes persist.
                            GameMidlet.saveSettings();
                            break;
                        case 2:
                        case 3:
                            GameMidlet.setMenuState(-1);
                            updateSoftKeys();
                            break;
                        case 4:
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.leaveMenu();
                                GameMidlet.setMenuState(-1);
                                updateSoftKeys();
                                break;
                            }
                            GameMidlet.leaveMenu();
                            break;
                        case 5:
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.setMenuState(-1);
                                updateSoftKeys();
                                break;
                            }
                            GameMidlet.leaveMenu();
                            break;
                        case 6:
                        case 7:
                            GameMidlet.setMenuState(2);
                            showState(2);
                            break;
                        case 8:
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.setMenuState(0);
                                showState(0);
                                break;
                            }
                            GameMidlet.leaveMenu();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // The exit screen closes the application by itself after five seconds
        if ((GameMidlet.getMenuState() == -5 || GameMidlet.getMenuState() == -6) && !GameMidlet.textExitScreen
                && System.currentTimeMillis() - exitPromptTime >= 5000L) {
            GameMidlet.midlet.notifyDestroyed();
        }
    }

    private static long skipTimerStart;
    private static boolean skipRequested;

    // Becomes true ten seconds after the first call, or once a key skips it
    public static boolean hasTimedOut() {
        // A start time of zero means the timer has not begun; the first call only records the time
        // and returns the current skip flag.
        if (skipTimerStart == 0) {
            skipTimerStart = System.currentTimeMillis();
        } else {
            long timeNow = System.currentTimeMillis();
            // After SKIP_DELAY (10000 ms) the skip flag becomes true and stays set, since nothing
            // here clears it.
            if (timeNow - skipTimerStart > SKIP_DELAY) {
                skipRequested = true;
            }
        }
        return skipRequested;
    }

    public static void checkSkipFlag() {
        if (ImageLoader.anyKeyPressed) {
            skipRequested = true;
        }
    }

    public static void handleNavigation() {
        if (GameMidlet.getMenuState() == -1) {
            if ((ImageLoader.keyState & 0x8000) != 0 || (ImageLoader.keyState & 8) != 0) {
                menuSelection--;
                // When the extra item is disabled, index 4 is skipped so the cursor moves from 5
                // straight to 3.
                if (!showMoreGames && menuSelection == 4) {
                    menuSelection--;
                }
                if (menuSelection < 0) {
                    menuSelection = showMoreGames ? 5 : 4;
                }
                updateSoftKeys();
            }
            if ((ImageLoader.keyState & 0x10000) != 0 || (ImageLoader.keyState & 0x200) != 0) {
                menuSelection++;
                // With the extra item disabled, the last reachable index is 4, which wraps to 0;
                // with it enabled, 5 wraps to 0.
                if ((menuSelection > 5) || (!showMoreGames && menuSelection > 4)) {
                    menuSelection = 0;
                }
                updateSoftKeys();
            }
            if ((ImageLoader.keyState & 0x20000) != 0 || (ImageLoader.keyState & 0x40) != 0 || (ImageLoader.keyState & 0x40000) != 0) {
                // With the extra item disabled, index 4 stands for the entry at 5, so the state is
                // shifted up by one.
                if (!showMoreGames && menuSelection == 4) {
                    GameMidlet.setMenuState(menuSelection + 1);
                    showState(menuSelection + 1);
                } else {
                    GameMidlet.setMenuState(menuSelection);
                    showState(menuSelection);
                }
            }
            // This key opens the exit confirmation (state 5) unless the cursor already rests on
            // the exit entry, whose index depends on showMoreGames.
            if ((ImageLoader.keyState & 0x80000) != 0
                    && ((showMoreGames && menuSelection != 5) || (!showMoreGames && menuSelection != 4))) {
                GameMidlet.setMenuState(5);
                showState(5);
                return;
            }
        } else {
            // On device type 3, actions 6 and 7 reset the language to the device language before
            // menu input is handled.
            if (GameMidlet.getDeviceType() == 3 && (GameMidlet.getAction() == 7 || GameMidlet.getAction() == 6)) {
                optionValues[2] = GameMidlet.deviceLanguage;
                GameMidlet.setLanguage(optionValues[2]);
            }
            GameMidlet.handleDialogInput();
        }
    }

    public static void releaseMenuImages() {
        logoSheet = null;
        cursorSheet = null;
        bottomSheet = null;
        backgroundSheet = null;
        cornerSheet = null;
        extraSheet = null;
        trialBadgeSheet = null;
    }

    private static void initBottomMargin() {
        // Runs once; the bottom margin is the height of font 1, the same font used for the softkey
        // labels.
        if (marginInitialized) return;
        GameMidlet.setFont(1);
        bottomMargin = GameMidlet.fontHeight;
        marginInitialized = true;
    }

    public static int getBottomMargin() {
        return bottomMargin;
    }

    // A softkey index of 20 leaves that softkey without a label
    public static void drawSoftkeys() {
        GameMidlet.setFont(1);

        if (leftSoftkey != 20) {
            StringBuffer sb = new StringBuffer();
            // Decorated softkeys add text 618 before the left label and text 619 after the right
            // label.
            if (Config.decoratedSoftkeys) sb.append(GameMidlet.getText(618));
            sb.append(GameMidlet.getText(softkeyLabelIds[leftSoftkey]));
            GameMidlet.drawText(sb.toString(), 0, softkeyY, 0);
        }
        if (rightSoftkey != 20) {
            StringBuffer sb2 = new StringBuffer();
            sb2.append(GameMidlet.getText(softkeyLabelIds[rightSoftkey]));
            if (Config.decoratedSoftkeys) sb2.append(GameMidlet.getText(619));
            GameMidlet.drawText(sb2.toString(), rightSoftkeyX, softkeyY, 0);
        }
    }

    public static void setSoftkeys(int leftId, int rightId) {
        GameMidlet.setFont(1);
        previousLeftSoftkey = leftSoftkey;
        previousRightSoftkey = rightSoftkey;
        leftSoftkey = leftId;
        // The softkeys sit one font height above the bottom edge; the margin must be set before
        // this, or the labels end up at the screen's edge.
        initBottomMargin();
        softkeyY = GameMidlet.screenHeight - bottomMargin;
        rightSoftkey = rightId;
        computeRightSoftkeyX();
    }

    // Right-aligns the right softkey label
    private static void computeRightSoftkeyX() {
        // The x position starts from screen width minus label width; for example, 240 wide with a
        // 50-wide label gives 190, and with decorated softkeys the 619 suffix width is also
        // subtracted.
        rightSoftkeyX = GameMidlet.screenWidth - GameMidlet.stringWidth(GameMidlet.getText(softkeyLabelIds[rightSoftkey]));
        if (Config.decoratedSoftkeys) rightSoftkeyX -= GameMidlet.stringWidth(GameMidlet.getText(619));
    }
    private static int currentFrame,
            imageX, imageY;

    public static void loadImageSet(int id) {
        try {
            currentImage = ImageLoader.load(imageSetIds[id][0], false);
            currentSprite = Sprite.loadSprite(imageSetIds[id][1], 0);
            currentFrame = 1;
        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        }
        // Centers the image, where >> 1 halves the free space; for example, a screen 240 wide with
        // an image 100 wide gives x = 70.
        imageX = (GameMidlet.screenWidth - currentImage.getWidth(0)) >> 1;
        imageY = (GameMidlet.screenHeight - currentImage.getHeight(0)) >> 1;
        // Clearing delayStart makes the next isDelayElapsed call start a fresh CHOICE_DELAY_TIME
        // wait.
        delayStart = 0;
    }

    public static void drawImage() {
        currentFrame = currentSprite.advanceFrame(currentFrame, GameMidlet.frameTime);
        currentSprite.paint(currentFrame, currentImage, imageX, imageY, 0);
    }

    public static boolean isDelayElapsed() {
        // The first call only starts the timer and returns false; later calls return true once
        // more than 2000 ms have passed.
        if (delayStart == 0) {
            delayStart = System.currentTimeMillis();
        } else {
            long timeNow = System.currentTimeMillis();
            if (timeNow - delayStart > CHOICE_DELAY_TIME) return true;
        }
        return false;
    }

    public static void reset() {
        currentImage = null;
        currentSprite = null;
        currentFrame = -1;
    }

    private static String[] menuLines;

    private static final int CHOICE_DELAY_TIME = 2000,
            SKIP_DELAY = 10000;

    /**
     * Loads the saved sound, vibration and language values into optionValues, then measures menu
     * widths from the widest label and value texts.
     */
    public static void measureLayout() {
        optionValues[0] = GameMidlet.soundOption;
        optionValues[1] = GameMidlet.vibrationOption;
        optionValues[2] = GameMidlet.getLanguage();
        int valueWidth = GameMidlet.stringWidth(GameMidlet.getText(onOffTextIds[0]));
        int secondValueWidth = GameMidlet.stringWidth(GameMidlet.getText(onOffTextIds[1]));
        if (secondValueWidth > valueWidth) {
            valueWidth = secondValueWidth;
        }
        int labelWidth = GameMidlet.stringWidth(GameMidlet.getText(optionLabelIds[0]));
        int secondLabelWidth = GameMidlet.stringWidth(GameMidlet.getText(optionLabelIds[1]));
        if (secondLabelWidth > labelWidth) {
            labelWidth = secondLabelWidth;
        }
        // The short options width is the widest option label plus the widest on/off value text.
        shortOptionsWidth = valueWidth + labelWidth;
        int languageLabelWidth = GameMidlet.stringWidth(GameMidlet.getText(optionLabelIds[2]));
        int maxLanguageWidth = 0;
        for (int i = 0; i <= 5; i++) {
            int languageWidth = GameMidlet.stringWidth(languageNames[i]);
            if (languageWidth > maxLanguageWidth) {
                maxLanguageWidth = languageWidth;
            }
        }
        // The full options width also covers the language line, using the widest of the six
        // language names.
        if (maxLanguageWidth + languageLabelWidth > shortOptionsWidth) {
            fullOptionsWidth = maxLanguageWidth + languageLabelWidth;
        } else {
            fullOptionsWidth = shortOptionsWidth;
        }

        // Device type 3 starts with only a left softkey, index 0, and no right label.
        if (GameMidlet.getDeviceType() == 3) {
            setSoftkeys(0, 20);
        }
    }

    private static int fullOptionsWidth = 0, shortOptionsWidth = 0;

    public static void showState(int id) {
        switch (id) {
            case -6:
                // With textExitScreen set, the exit screen shows a message; otherwise the panel is
                // drawn by drawDialog. Both cases record the time for the five-second auto-close.
                setSoftkeys(20, 12);
                if (GameMidlet.textExitScreen) {
                    GameMidlet.showMessage(GameMidlet.getText(613), 20, 12);
                }
                exitPromptTime = System.currentTimeMillis();
                return;
            case -5:
                if (GameMidlet.textExitScreen) {
                    GameMidlet.showMessage(GameMidlet.getText(615), 19, 12);
                }
                exitPromptTime = System.currentTimeMillis();
                return;
            case -4:
                menuLines = languageNames;
                GameMidlet.showMenu(menuLines, 0, 20);
                GameMidlet.setMenuChoice(optionValues[2]);
                // Only the language list shows; the language applied stays optionValues[2] until a
                // choice is made.
                GameMidlet.setLanguage(optionValues[2]);
                return;
            case -3:
                // The options menu has no vibration line when vibration is not supported, so the
                // language line index shifts from 2 to 1, as the handleKeyInput checks expect.
                menuLines = new String[Config.vibrationSupported ? 2 : 1];
                menuLines[0] = GameMidlet.getText(optionLabelIds[0]) + GameMidlet.getText(onOffTextIds[optionValues[0]]);
                if (Config.vibrationSupported) {
                    menuLines[1] = GameMidlet.getText(optionLabelIds[1]) + GameMidlet.getText(onOffTextIds[optionValues[1]]);
                }
                if (refreshOnly) {
                    GameMidlet.updateMenu(menuLines);
                    refreshOnly = false;
                    return;
                }
                GameMidlet.showMenu(menuLines, shortOptionsWidth, 10, 20, false, true);
                return;
            case 0:
                // When hints are off, this skips straight on to state 9.
                if (GameMidlet.hasSavedGame()) {
                    String[] str = new String[helpIds.length];
                    for (int i = 0; i < str.length; i++) {
                        str[i] = GameMidlet.getText(helpIds[i]);
                    }
                    GameMidlet.showMenu(str, 0, 9);
                    return;
                }
                GameMidlet.setMenuState(9);
                showState(9);
                return;
            case 7:
                if (showMoreGames) {
                    if (GameMidlet.textExitScreen) {
                        // A moreGamesLabel, when set, replaces the default link text in the info box;
                        // the default comes from trialPromoMenuTextIds.
                        if (moreGamesLabel != null) {
                            GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                                    + "\"" + moreGamesLabel + "\"" + GameMidlet.getText(612),
                                    GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                            return;
                        }
                        GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                                + "\"" + GameMidlet.getText(trialPromoMenuTextIds[4]) + "\"" + GameMidlet.getText(612),
                                GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                        return;
                    }
                    if (moreGamesLabel != null) {
                        GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                                + "\"" + moreGamesLabel + "\"" + GameMidlet.getText(608),
                                GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                        return;
                    }
                    GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                            + "\"" + GameMidlet.getText(promoMenuTextIds[4]) + "\"" + GameMidlet.getText(608),
                            GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                    return;
                }
                GameMidlet.showTextBox(GameMidlet.getText(infoTextId), GameMidlet.screenWidth - 60,
                        GameMidlet.screenHeight - 100);
                return;
            case 6:
                GameMidlet.showTextBox(GameMidlet.getText(463), GameMidlet.screenWidth - 60,
                        GameMidlet.screenHeight - 100);
                return;
            case 3:
                if (!GameMidlet.textExitScreen) {
                    // The version shown comes from the MIDlet-Version application property.
                    GameMidlet.showTextBox("Version: " + GameMidlet.midlet.getAppProperty("MIDlet-Version") + "\n\n"
                            + GameMidlet.getText(477), GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                    return;
                }
                GameMidlet.showTextBox("Version: " + GameMidlet.midlet.getAppProperty("MIDlet-Version") + " "
                        + GameMidlet.getText(606) + "\n\n" + GameMidlet.getText(477),
                        GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                return;
            case 8:
                GameMidlet.showConfirm(GameMidlet.getText(470));
                return;
            case 5:
                GameMidlet.showConfirm(GameMidlet.getText(469));
                break;
            case 1:
                menuLines = new String[Config.vibrationSupported ? 3 : 2];
                menuLines[0] = GameMidlet.getText(optionLabelIds[0]) + GameMidlet.getText(onOffTextIds[optionValues[0]]);
                if (Config.vibrationSupported) {
                    menuLines[1] = GameMidlet.getText(optionLabelIds[1]) + GameMidlet.getText(onOffTextIds[optionValues[1]]);
                    menuLines[2] = GameMidlet.getText(optionLabelIds[2]) + languageNames[optionValues[2]];
                } else {
                    menuLines[1] = GameMidlet.getText(optionLabelIds[2]) + languageNames[optionValues[2]];
                }
                if (refreshOnly) {
                    GameMidlet.updateMenu(menuLines);
                    refreshOnly = false;
                    return;
                }
                GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, true);
                return;
            case 2: {
                // The array is sized by helpIds.length but filled from infoMenuTextIds; both arrays
                // hold two entries.
                String[] str = new String[helpIds.length];
                for (int i = 0; i < str.length; i++) {
                    str[i] = GameMidlet.getText(infoMenuTextIds[i]);
                }
                GameMidlet.showMenu(str, 0, 9);
                return;
            }
            case 4:
                GameMidlet.showConfirm(GameMidlet.getText(604));
                return;
            default:
                break;
        }
    }

    private static void drawDialog() {
        // The panel sprite is drawn only on the exit screens and only when textExitScreen is
        // false; every other case uses the standard menu drawing.
        if (GameMidlet.textExitScreen
                || !(GameMidlet.getMenuState() == -5 || GameMidlet.getMenuState() == -6)) {
            GameMidlet.drawDialog();
        } else {
            extraAnim.paint(extraFrame, extraSheet,
                    (GameMidlet.screenWidth - extraSheet.getWidth(0)) >> 1,
                    (GameMidlet.screenHeight - extraSheet.getHeight(0)) >> 1,
                    0);
        }
        // The softkeys on the non-text exit screen are set again every time it is drawn.
        if (GameMidlet.getMenuState() == -5 && !GameMidlet.textExitScreen) {
            setSoftkeys(18, 12);
        }
    }

    // Redoes what depends on the texts of the language just set: the options menu widths and the
    // main menu text column.
    private static void applyLanguage() {
        measureLayout();
        layoutMenuText();
    }
    private static int viewState;
    private static int hintIndex;
    private static int mapAnimIndex;
    private static int previousState;
    private static boolean cursorRefreshSuspended = false;
    private static int cursorDrawX;
    private static int cursorDrawY;
    private static int hintX;
    private static int hintY;
    private static int speedX;
    private static int speedY;
    private static boolean movedX;
    private static boolean movedY;
    private static int maxBarHeight;
    private static boolean visible = true;
    private static Sprite actionMenuSprite;
    private static int actionMenuFrame;
    private static int hpBarFrame;
    private static Sprite mpBarSprite;
    private static int mpBarFrame;
    private static Image thirdBarImage;
    private static Sprite thirdBarSprite;
    private static int thirdBarFrame;
    private static Image statusImage;
    private static Sprite statusSprite;
    private static int statusFrame;
    private static int extraBarFrame;
    private static int tool2CounterFrame;
    private static Sprite tool1CounterSprite;
    private static int tool1CounterFrame;
    private static int actionMenuWidth;
    private static int actionMenuHeight;
    private static int textHeight;
    private static int targetOffsetX;
    private static int tool1CounterWidth;
    private static int tool2CounterWidth;
    private static int marginX;
    private static int marginY;
    private static int driftX;
    private static int driftY;

    public static void initScene() {
        GameMidlet.setFont(0);
        labelGap = GameMidlet.fontHeight;
        try {
            pointerImage = ImageLoader.load(pointerAndActionMenuArtIds[0][0], false);
            pointerSprite = Sprite.loadSprite(pointerAndActionMenuArtIds[0][1], 1);
            pointerFrame = 0;
            Sprite.loadSprite(16777268, 1);
            aimMarkSprite = Sprite.loadSprite(16777269, 1);
            aimMarkFrame = 1;
        } catch (Exception e1) {
            ErrorLog.log(e1.getMessage());
        }
        try {
            actionMenuImage = ImageLoader.load(pointerAndActionMenuArtIds[1][0], false);
            actionMenuSprite = Sprite.loadSprite(pointerAndActionMenuArtIds[1][1], 1);
            actionMenuFrame = 0;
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
            tool2CounterSprite = Sprite.loadSprite(16777222, 1);
            tool2CounterFrame = 1;
            tool1CounterSprite = Sprite.loadSprite(16777223, 1);
            tool1CounterFrame = 1;
            tool0CounterSprite = Sprite.loadSprite(16777224, 1);
            tool0CounterFrame = 1;
        } catch (Exception e1) {
            ErrorLog.log(e1.getMessage());
        }
        // These measurements run outside the try blocks, so they rely on the second block having
        // loaded the map and counter sprites. Indices 2-0 and 3-1 give width and height.
        actionMenuSprite.measure(actionMenuImage, 0, boundsBuffer, 0);
        actionMenuWidth = boundsBuffer[2] - boundsBuffer[0];
        actionMenuHeight = boundsBuffer[3] - boundsBuffer[1];
        tool0CounterSprite.measure(counterImage, 0, boundsBuffer, 0);
        tool0CounterWidth = boundsBuffer[2] - boundsBuffer[0];
        tool2CounterSprite.measure(counterImage, 0, boundsBuffer, 0);
        tool2CounterWidth = boundsBuffer[2] - boundsBuffer[0];
        tool1CounterSprite.measure(counterImage, 0, boundsBuffer, 0);
        tool1CounterWidth = boundsBuffer[2] - boundsBuffer[0];
        // A mini-game left through the pause menu's main menu never finished, so its number is
        // still set; a stale 5 would keep the view offset from following the cursor.
        activeMiniGame = 0;
        viewState = 0;
        setState(0);
        optionIndex = 2;
        touchX = GameMidlet.screenWidth >> 1;
        touchY = GameMidlet.screenHeight >> 1;
        pointerX = touchX;
        pointerY = touchY;
        actionMenuX = touchX;
        actionMenuY = touchY;
        labelX = touchX;
        labelY = touchY;
        // Margins are half the difference from a 360x320 layout. For example, a 240-wide screen
        // gives marginX 60. Screens larger than the layout give negative margins.
        marginX = (360 - GameMidlet.screenWidth) / 2;
        marginY = (320 - GameMidlet.screenHeight) / 2;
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
        initBottomMargin();
        // The selection depends on game mode 3 and device flag 121.
        if (GameMidlet.getMode() != 3) {
            if (DeviceInfo.containsItem(121)) {
                setSoftkeys(16, 11);
            } else {
                setSoftkeys(20, 11);
            }
        } else {
            setSoftkeys(20, 9);
        }
        // initBottomMargin and setSoftkeys run before this input pass, so it sees the final setup.
        refreshCursor();
    }

    public static int getTouchX() {
        return touchX;
    }

    public static int getTouchY() {
        return touchY;
    }

    private static void setCursorRefreshSuspended(boolean paused) {
        // Only a change from paused to unpaused triggers an input pass. Setting the same value or
        // pausing just stores the flag.
        if (cursorRefreshSuspended && !paused) {
            cursorRefreshSuspended = paused;
            refreshCursor();
            return;
        }
        cursorRefreshSuspended = paused;
    }

    public static int getState() {
        return viewState;
    }

    public static void resetState() {
        viewState = 0;
    }

    public static void renderInterface() {
        // When hidden, nothing is drawn, including the items.
        if (!visible) {
            return;
        }
        GameMidlet.setFont(0);
        if (!GameMidlet.isPaused()) {
            switch (viewState) {
                case 0:
                    if (GameMidlet.getMode() != 3) {
                        drawHud();
                    }
                    // In mode 1 with the cursor hidden, or during a transition, the cursor and
                    // hint are skipped. The HUD is still drawn.
                    if (GameMidlet.getMode() == 1 && GameMidlet.inputBlocked || inTransition) {
                        break;
                    }
                    if (!firing) {
                        pointerSprite.paint(pointerFrame, pointerImage, pointerX, pointerY, 0);
                    }
                    // cursorType selects a string id from cursorLabelTextIds, which has 16 entries.
                    // Values 0 and 1 show no hint.
                    if (cursorType > 1) {
                        GameMidlet.setFont(0);
                        GameMidlet.drawText(GameMidlet.getText(cursorLabelTextIds[cursorType]), labelX, labelY, 0);
                    }
                    break;
                case 1:
                    drawHud();
                    if (GameMidlet.getMode() == 1 && GameMidlet.inputBlocked) {
                        break;
                    }
                    actionMenuSprite.paint(actionMenuFrame, actionMenuImage, actionMenuX, actionMenuY, 0);
                    break;
                case 2:
                    if (GameMidlet.getMode() != 3) {
                        drawHud();
                    }
                    GameMidlet.drawDialog();
                    break;
                default:
                    break;
            }
        }
        // Items are drawn even while paused, after any state-specific layer.
        drawSoftkeys();
    }

    public static void drawHud() {
        // In debug mode the HUD is skipped entirely, and its sprite animations do not advance.
        if (gameOverShown) {
            return;
        }
        GameMidlet.setFont(1);
        // Every HUD sprite is advanced each frame, even those not painted, so they stay in step.
        hpBarFrame = hpBarSprite.advanceFrame(hpBarFrame, GameMidlet.frameTime);
        mpBarFrame = mpBarSprite.advanceFrame(mpBarFrame, GameMidlet.frameTime);
        thirdBarFrame = thirdBarSprite.advanceFrame(thirdBarFrame, GameMidlet.frameTime);
        statusFrame = statusSprite.advanceFrame(statusFrame, GameMidlet.frameTime);
        extraBarFrame = extraBarSprite.advanceFrame(extraBarFrame, GameMidlet.frameTime);
        tool2CounterFrame = tool2CounterSprite.advanceFrame(tool2CounterFrame, GameMidlet.frameTime);
        tool0CounterFrame = tool0CounterSprite.advanceFrame(tool0CounterFrame, GameMidlet.frameTime);
        tool1CounterFrame = tool1CounterSprite.advanceFrame(tool1CounterFrame, GameMidlet.frameTime);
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
        GameMidlet.drawText(new StringBuffer().append(GameMidlet.getHealthPercent()).append("%").toString(), 5 + hpBarImage.getWidth(0) + 10,
                9 + counterImage.getHeight(0) / 2 - GameMidlet.fontHeight / 2, 0);
        // Counters show for tool 0 or any tool with a non-negative count.
        if (GameMidlet.getReserveRounds(GameMidlet.getSelectedTool()) >= 0 || GameMidlet.getSelectedTool() == 0) {
            // While a reload runs, a right-aligned label replaces the counters and the
            // method returns early.
            if (reloading) {
                GameMidlet.drawText(GameMidlet.getText(480), GameMidlet.screenWidth - GameMidlet.stringWidth(GameMidlet.getText(480)),
                        9 + counterImage.getHeight(0) / 2 - GameMidlet.fontHeight / 2, 0);
                return;
            }
            if (GameMidlet.getSelectedTool() == 2) {
                // Counts are right-aligned against the counter icon with a 5-pixel margin.
                tool2CounterSprite.paint(tool2CounterFrame, counterImage, GameMidlet.screenWidth - tool2CounterWidth - 5, 11, 0);
                GameMidlet.drawText(new StringBuffer().append(GameMidlet.getReserveRounds(GameMidlet.getSelectedTool())).append("").toString(),
                        GameMidlet.screenWidth - tool2CounterWidth - 5 - GameMidlet.stringWidth(new StringBuffer().append("")
                        .append(GameMidlet.getReserveRounds(GameMidlet.getSelectedTool())).toString()), 9 + counterImage.getHeight(0) / 2 - GameMidlet.fontHeight / 2, 0);
            }
            if (GameMidlet.getSelectedTool() == 1) {
                tool1CounterSprite.paint(tool1CounterFrame, counterImage, GameMidlet.screenWidth - tool1CounterWidth - 5, 11, 0);
                GameMidlet.drawText(new StringBuffer().append(GameMidlet.getReserveRounds(GameMidlet.getSelectedTool())).append("").toString(),
                        GameMidlet.screenWidth - tool1CounterWidth - 5 - GameMidlet.stringWidth(new StringBuffer().append("")
                        .append(GameMidlet.getReserveRounds(GameMidlet.getSelectedTool())).toString()), 9 + counterImage.getHeight(0) / 2 - GameMidlet.fontHeight / 2, 0);
            }
            if (GameMidlet.getSelectedTool() == 0) {
                tool0CounterSprite.paint(tool0CounterFrame, counterImage, GameMidlet.screenWidth - tool0CounterWidth - 5, 9, 0);
            }
        }
    }

    private static int getHudHeight() {
        // Mode 3 has no HUD bars, so it reports zero height.
        if (GameMidlet.getMode() == 3) {
            return 0;
        }
        return maxBarHeight;
    }

    public static void beginTransition() {
        inTransition = true;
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
                refreshCursor();
                return;
            case 1:
                optionIndex = 0;
                actionMenuFrame = actionMenuSprite.frameRef(optionIndex);
                // Entering state 1 freezes the background, because the target is pinned to the
                // current offset.
                targetOffsetX = offsetX;
                targetOffsetY = offsetY;
                // The map is centered on the cursor and then clamped to the screen. The lower
                // clamps run last, so a map larger than the screen is pinned to 0.
                actionMenuX = touchX - actionMenuWidth / 2;
                actionMenuY = touchY - actionMenuHeight / 2;
                if (actionMenuX + actionMenuWidth > GameMidlet.screenWidth) {
                    actionMenuX = GameMidlet.screenWidth - actionMenuWidth;
                }
                if (actionMenuY + actionMenuHeight > GameMidlet.screenHeight) {
                    actionMenuY = GameMidlet.screenHeight - actionMenuHeight;
                }
                if (actionMenuX < 0) {
                    actionMenuX = 0;
                }
                if (actionMenuY < 0) {
                    actionMenuY = 0;
                }
                setSoftkeys(0, 9);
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
        holdTimeX -= GameMidlet.frameTime;
        holdTimeY -= GameMidlet.frameTime;
    }

    public static void updateScene() {
        // During a transition, the view is reset at the fade's midpoint. Input is handled and the
        // transition flag is cleared only when the fade ends.
        if (inTransition) {
            if (GameMidlet.isFadeHalfway()) {
                resetView();
            }
            if (GameMidlet.isFadeDone()) {
                refreshCursor();
                inTransition = false;
            }
        }
        // When auto-scroll is off, only the hold timers and offset easing run. The drift code
        // below is skipped.
        if (!GameMidlet.autoScroll) {
            decayHoldTimers();
            if (activeMiniGame != 5) {
                // The offset eases toward its target, moving up to 4 pixels per update when it
                // rises. Each update that changes it calls refreshCursor.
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
                    refreshCursor();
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
                    refreshCursor();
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
            // Drift is clamped per axis to plus or minus toolDriftLimits of the selected tool. For
            // example, tool 0 limits each axis to ±2 pixels per update and tools 1 and 2 to ±1.
            // The selected tool must be 0 to 2 to index toolDriftLimits.
            if (driftX > toolDriftLimits[GameMidlet.getSelectedTool()]) {
                driftX = toolDriftLimits[GameMidlet.getSelectedTool()];
            }
            if (driftX < -toolDriftLimits[GameMidlet.getSelectedTool()]) {
                driftX = -toolDriftLimits[GameMidlet.getSelectedTool()];
            }
            if (driftY > toolDriftLimits[GameMidlet.getSelectedTool()]) {
                driftY = toolDriftLimits[GameMidlet.getSelectedTool()];
            }
            if (driftY < -toolDriftLimits[GameMidlet.getSelectedTool()]) {
                driftY = -toolDriftLimits[GameMidlet.getSelectedTool()];
            }
            // After the drift is applied, clampCursor runs before refreshCursor so the input pass sees
            // an in-range position.
            touchX += driftX;
            touchY += driftY;
            clampCursor();
            refreshCursor();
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
        refreshCursor();
    }

    /**
     * Moves the cursor to the point the player touched, where the arrow keys could move it: in
     * view state 0, not while a step, turn or shot runs, and in mode 1 not during a fade.
     */
    public static void pointTo(int x, int y) {
        if (viewState != 0 || inTransition || firing || (GameMidlet.getMode() == 1 && GameMidlet.inputBlocked)) {
            return;
        }
        touchX = x;
        touchY = y;
        refreshCursor();
        if (activeMiniGame != 5) {
            recalcTarget();
        }
    }

    private static void handleMove(int moveDirection) {
        // An moveDirection of -1 means no input. Movement is also ignored while firing.
        if (moveDirection == -1) {
            return;
        }
        if (firing) {
            return;
        }
        switch (moveDirection) {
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
                if (moveDirection == 0) {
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
                if (moveDirection == 2) {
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
        // refreshCursor runs after the move so the new position is processed before the background
        // target is recomputed.
        refreshCursor();
        // In mode 5 the background target is left unchanged, so the offset does not follow the
        // cursor.
        if (activeMiniGame != 5) {
            recalcTarget();
        }
    }
    private static byte[][] sideTileIds = {
            {51, 52, 53},
            {21, 54, -1},
            {22, 55, 23},
            {24, 56, -1},
            {-1, 25, -1
            }
    };
    private static boolean initialized;
    private static boolean loaded;
    private static int pendingScene = -1;
    private static int layerWidth;
    private static int overlayFrame;
    private static boolean jumpHeld;

    private static long lastTime;
    private static int frameCounter;
    private static String[] labels;
    private static int labelCount;
    private static int inputMode;
    /** kind of pointer box; types 12 and 13 are centred on the touch point */
    private static int cursorType;
    private static int optionIndex;
    private static int returnMode;

    private static boolean inputDisabled;
    private static int repeatCountX;
    private static int repeatCountY;
    private static boolean horizontalHeld;
    private static boolean verticalHeld;
    private static int previousKeys;
    private static int currentKeys;
    private static boolean cursorVisible = true;
    private static Sprite optionSprite;
    private static int optionFrame;

    private static int footerHeight;
    public static int verticalOffset;
    private static int[] board2HitBoxWidths = {54, 37, 35, 94};
    private static int[] board2HitBoxHeights = {38, 95, 76, 38};
    private static int[] board4HitBoxWidths = {50, 50, 50, 50, 25, 25, 25, 25, 40, 35, 40, 40, 40, 35, 40, 40};
    private static int[] board4HitBoxHeights = {180, 150, 150, 180, 80, 70, 70, 80, 105, 80, 85, 105, 95, 80, 85, 95};
    private static int boardId = -1;
    private static int selectedItem;
    private static int toolIndex = -1;

    private static boolean puzzleActive;
    private static int holdDelay = 300;

    private static boolean rightZoneUsed;

    /**
     * Derives the cursor shape and the selection highlight from the pointer position and the
     * current mode, then redraws the cursor. Later setCursor calls override earlier ones, so the
     * order of checks sets their priority. Nothing changes while input is disabled.
     */
    public static void refreshCursor() {
        if (cursorRefreshSuspended) {
            return;
        }

        // In mode 1 with input blocked, only the default selection and cursor 0 are set and the
        // method returns, so no zone, inventory or edge test runs and clampCursor is skipped.
        if (GameMidlet.getMode() == 1) {
            if (!GameMidlet.inputBlocked) {

            } else {
                if (DeviceInfo.containsItem(121)) {
                    setSoftkeys(16, 11);
                } else {
                    setSoftkeys(20, 11);
                }

                setCursor(0);
                return;
            }
        }

        // The selection is reset to the default each call unless an overlay, busy device or menu
        // is showing. Flag 121 picks the alternate default (16 instead of 20); mode 3 always uses
        // 20 with the second argument 9.
        if (GameMidlet.getMode() != 3) {
            if (GameMidlet.isOverlayShown() || DeviceInfo.isBusy() || GameMidlet.isMenuOpen()) {
            } else if (DeviceInfo.containsItem(121)) {
                setSoftkeys(16, 11);
            } else {
                setSoftkeys(20, 11);
            }
        } else {
            setSoftkeys(20, 9);
        }
        setCursor(0);
        // The edge tests use the size of the current cursor frame (pointerWidth/pointerHeight), so
        // the right and bottom trigger bands move with the shape last set.
        if (touchX > GameMidlet.screenWidth - 1 - pointerWidth) {
            if (GameMidlet.getMode() == 1) {
                setCursor(5);
            }
        } else if (touchX < 1) {
            if (GameMidlet.getMode() == 1) {
                setCursor(4);
            }
        } else if (touchY > GameMidlet.screenHeight - pointerHeight - 1 - bottomMargin) {
            if (GameMidlet.getMode() == 1) {
                setCursor(6);
            }
        } else if (touchY > bandTop && touchY < bandBottom && canMove && GameMidlet.getMode() == 1) {
            setCursor(2);
        }
        if (GameMidlet.getMode() == 1) {
            if (!GameMidlet.inputBlocked) {
                if (ActionZone.isBuildingAt(touchX, touchY)) {
                    setSoftkeys(0, 11);
                    setCursor(1);
                }
                // Zone coordinates are scene-local, so the pointer is shifted by offsetX/offsetY
                // before testing.
                if (ActionZone.isWalkBlocked(touchX, touchY) && !DeviceInfo.isBusy()) {
                    int i1 = touchX - offsetX;
                    int i2 = touchY - offsetY;
                    // exit kind of the first matching zone, decided by the current scene tile
                    int i7 = 0;
                    // Zones are scanned from index 29 down, so a higher-indexed zone wins where
                    // zones overlap. The zone only gates the check: the exit kind comes from
                    // cellSideTiles for the current scene and overZone, not from the zone. This needs
                    // currentScene >= 26 and direction to be a valid column, or the array access
                    // throws.
                    for (int i8 = 29; i8 >= 0; i8--) {
                        if (ActionZone.zones[i8].type == -1 || i1 < ActionZone.zones[i8].x1 || i1 > ActionZone.zones[i8].x2
                                || i2 < ActionZone.zones[i8].y1 || i2 > ActionZone.zones[i8].y2 || ActionZone.zones[i8].kind != 0) {
                            continue;
                        }
                        if (cellSideTiles[currentScene - 26][direction] == 98 || cellSideTiles[currentScene - 26][direction] == 161) {
                            i7 = 1;
                            break;
                        }
                        if (cellSideTiles[currentScene - 26][direction] == 154 || cellSideTiles[currentScene - 26][direction] == 203) {
                            i7 = 2;
                            break;
                        }
                        if (cellSideTiles[currentScene - 26][direction] == 210 || cellSideTiles[currentScene - 26][direction] == 217
                                || cellSideTiles[currentScene - 26][direction] == 224) {
                            i7 = 3;
                            break;
                        }
                    }

                    // Kind 0 (no matching zone or unlisted slot value) falls back to the interact
                    // cursor. Kinds 1 and 2 choose a left or right cursor by which side of centerX
                    // the pointer is on; kind 3 uses cursor 14.
                    switch (i7) {
                        case 0:
                            setSoftkeys(0, 11);
                            setCursor(1);
                            break;
                        case 1:
                            if (touchX < GameMidlet.centerX) {
                                setCursor(10);
                                break;
                            }

                            setCursor(9);
                            break;
                        case 2:
                            if (touchX < GameMidlet.centerX) {
                                setCursor(8);
                                break;
                            }

                            setCursor(7);
                            break;
                        default:
                            setCursor(14);
                            break;
                    }

                }
            }
            // On screens taller than 320 pixels the footer sits at 320 + targetOffsetY, not at
            // the screen bottom, so this extra test catches the bar there as well.
            if (320 < GameMidlet.screenHeight && touchY > (320 + targetOffsetY) - pointerHeight - labelGap) {
                setCursor(6);
            }
        }


        // Inventory cursor: 12 when the pointer is over the dragged object or a hotspot, 13
        // otherwise. With no action selected (boardId -1) it stays 13.
        if (GameMidlet.boardActive && !GameMidlet.isMenuOpen()) {
            int i1 = touchY;
            int i2 = touchX;
            int i3 = 13;
            if (boardId != -1) {
                i3 = 12;
                if (bodyVitality <= 0) {
                    i3 = 13;
                } else if (i2 < anchorX + getHitBoxOffsetX() || i1 < anchorY + getHitBoxOffsetY()) {
                    i3 = 13;
                } else {
                    int i4 = 0;
                    int i5 = anchorX + getHitBoxOffsetX();
                    // Box width by action: 1 uses a fixed 27, 2 uses 41 in the run, alt and attack
                    // frames or board2HitBoxWidths[attackPattern] otherwise, 3 and 4 use the per-frame tables
                    // indexed by currentAnim. Any other id leaves 0, so only the anchor column matches.
                    if (boardId == 1) {
                        i4 = 27;
                    } else if (boardId == 2) {
                        if (currentAnim == getRunFrame() || currentAnim == getAltFrame() || currentAnim == getAttackFrame()) {
                            i4 = 41;
                        } else {
                            i4 = board2HitBoxWidths[attackPattern];
                        }
                    } else if (boardId == 3) {
                        i4 = board3HitBoxWidths[currentAnim];
                    } else if (boardId == 4) {
                        i4 = board4HitBoxWidths[currentAnim];
                    }

                    // The right and bottom edges are inclusive. For action 1 with the anchor at
                    // (10, 20) after offsets, the box covers x 10..37 and y 20..82.
                    if (i2 > i5 + i4) {
                        i3 = 13;
                    } else {
                        int i6 = anchorY + getHitBoxOffsetY();
                        int i7 = 0;
                        if (boardId == 1) {
                            i7 = 62;
                        } else if (boardId == 2) {
                            if (currentAnim == getRunFrame() || currentAnim == getAltFrame() || currentAnim == getAttackFrame()) {
                                i7 = 48;
                            } else {
                                i7 = board2HitBoxHeights[attackPattern];
                            }
                        } else if (boardId == 3) {
                            i7 = board3HitBoxHeights[currentAnim];
                        } else if (boardId == 4) {
                            i7 = board4HitBoxHeights[currentAnim];
                        }

                        if (i1 > i6 + i7) {
                            i3 = 13;
                        } else {
                            i3 = 12;
                        }
                    }

                    // A hotspot hit or an active fire overrides the box test and keeps cursor 12.
                    if (findCellIndex(i2, i1) != -1) {
                        i3 = 12;
                    }
                }

                if (firing) {
                    i3 = 12;
                }
            }

            // Selection and cursor are touched only when the inventory cursor actually changes.
            // The selection is left alone under an overlay or while busy.
            if (cursorType != i3) {
                if (i3 == 12) {
                    if (GameMidlet.isOverlayShown() || DeviceInfo.isBusy()) {
                    } else {
                        setSoftkeys(4, 11);
                    }
                } else if (GameMidlet.isOverlayShown() || DeviceInfo.isBusy()) {
                } else {
                    setSoftkeys(20, 11);
                }

                setCursor(i3);
            }
        }

        // In mode 3 the cursor is 1 over an interactive element of the active puzzle (activeMiniGame)
        // and 0 elsewhere. Modes 4 and others never highlight.
        if (GameMidlet.getMode() == 3) {
            int i2 = touchX;
            int i1 = touchY;
            int i5 = 0;
            switch (activeMiniGame) {
                case 1:
                    if (keypadKeyAt(i2, i1) > -1) {
                        i5 = 1;
                    }
                    break;
                case 2:
                    if (pieceAt(i2, i1) > -1) {
                        i5 = 1;
                    }
                    break;
                case 3:
                    if (arrowAt(i2, i1) > 0) {
                        i5 = 1;
                    }
                    break;
                // chosenIndex is only written while
                // buttonArmed, but the cursor highlights either way.
                case 5:
                    if (zoneAt(i2, i1) == 1) {
                        if (buttonArmed) {
                            chosenIndex = 1;
                        }
                        i5 = 1;
                    } else if (zoneAt(i2, i1) == 2) {
                        if (buttonArmed) {
                            chosenIndex = 2;
                        }
                        i5 = 1;
                    } else if (zoneAt(i2, i1) == 3) {
                        if (buttonArmed) {
                            chosenIndex = 3;
                        }
                        i5 = 1;
                    } else if (zoneAt(i2, i1) == 4) {
                        if (buttonArmed) {
                            chosenIndex = 4;
                        }
                        i5 = 1;
                    }
                    break;
                case 6:
                    // four round spots (radius 14), each usable only once
                    if ((120 - i2) * (120 - i2) + (141 - i1) * (141 - i1) < 196 && !upperSpotUsed) {
                        focusIndex = 69;
                    } else if ((47 - i2) * (47 - i2) + (209 - i1) * (209 - i1) < 196 && !leftZoneUsed) {
                        focusIndex = 71;
                    } else if ((120 - i2) * (120 - i2) + (272 - i1) * (272 - i1) < 196 && !bottomZoneUsed) {
                        focusIndex = 70;
                    } else if ((186 - i2) * (186 - i2) + (209 - i1) * (209 - i1) < 196 && !rightZoneUsed) {
                        focusIndex = 68;
                    } else {
                        focusIndex = -1;
                    }
                    // focusIndex holds the chosen spot's id, or -1 when no unused spot is under
                    // the pointer.
                    if (focusIndex != -1) {
                        i5 = 1;
                    }
                    break;
                default:
                    break;
            }

            // As in the inventory, the selection changes only when the cursor value changes. Flag
            // 121 again picks the alternate default.
            if (cursorType != i5) {
                if (i5 == 1) {
                    setSoftkeys(0, 9);
                } else if (DeviceInfo.containsItem(121)) {
                    setSoftkeys(16, 11);
                } else {
                    setSoftkeys(20, 11);
                }

                setCursor(i5);
            }
        }


        // Mode 0 only looks at zones with flag 0 and kind 1, scanned from the top index down. The
        // interact cursor is taken only from the plain cursor 0, so an edge cursor set earlier is
        // kept.
        if (GameMidlet.getMode() == 0) {
            int localX = touchX - offsetX;
            int localY = touchY - offsetY;
            int overZone = 0;
            for (int i8 = 29; i8 >= 0; i8--) {
                if (ActionZone.zones[i8].type != -1 && ActionZone.zones[i8].flag == 0 && ActionZone.zones[i8].kind == 1 && localX >= ActionZone.zones[i8].x1 && localX <= ActionZone.zones[i8].x2 && localY >= ActionZone.zones[i8].y1 && localY <= ActionZone.zones[i8].y2) {
                    overZone = 1;
                    break;
                }
            }

            if (overZone != 0 && cursorType == 0) {
                setCursor(1);
                setSoftkeys(0, 11);
            }
            // The bottom bar in mode 0 shows cursor 3; in mode 1 that same region was cursor 6.
            if (touchY > GameMidlet.screenHeight - pointerHeight - 1 - bottomMargin && GameMidlet.getMode() == 0) {
                setCursor(3);
            }
            if (320 < GameMidlet.screenHeight && touchY > (320 + targetOffsetY) - pointerHeight - labelGap) {
                setCursor(3);
            }
        }

        clampCursor();
    }

    /**
     * Reads the held keys once per frame. Each direction accepts either of two key bits. The
     * result goes to the current input mode: 0 for play and puzzles, 1 for the option menu, 2 for
     * dialog.
     */
    public static void processKeys() {
        int i = 0;
        int i1 = -1;
        currentKeys = ImageLoader.keysHeld;
        if ((currentKeys & 32768) != 0 || (currentKeys & 8) != 0) {
            i1 = 0;
            i++;
        }

        if ((currentKeys & 65536) != 0 || (currentKeys & 512) != 0) {
            i1 = 1;
            i++;
        }

        if ((currentKeys & 8192) != 0 || (currentKeys & 32) != 0) {
            i1 = 2;
            i++;
        }

        if ((currentKeys & 16384) != 0 || (currentKeys & 128) != 0) {
            i1 = 3;
            i++;
        }

        // With one direction or none held, that direction (or -1) is taken directly.
        if (i <= 1) {
            pressedDirection = i1;
        } else {
            // several directions held: take the one pressed last
            // Only bits that were not set last frame are checked. A later test overrides an
            // earlier one, so if several become pressed in the same frame, the highest-numbered
            // direction wins. If the keys are unchanged, the previous direction is kept.
            if (currentKeys != previousKeys) {
                int i3;
                if (((i3 = currentKeys & ~previousKeys) & 32768) != 0 || (i3 & 8) != 0) {
                    pressedDirection = 0;
                }

                if ((i3 & 65536) != 0 || (i3 & 512) != 0) {
                    pressedDirection = 1;
                }

                if ((i3 & 8192) != 0 || (i3 & 32) != 0) {
                    pressedDirection = 2;
                }

                if ((i3 & 16384) != 0 || (i3 & 128) != 0) {
                    pressedDirection = 3;
                }
            }
        }

        // Both flags are cleared before dispatch; handleMove may set them. Any axis still unset
        // afterwards has its repeat state reset below.
        movedX = false;
        movedY = false;
        switch (viewState) {
            case 0:
                if (GameMidlet.getMode() == 3) {
                    handleMove(pressedDirection);
                    // In puzzle 3 the action is repeated for as long as a select key is held.
                    // Releasing it resets the hold delay to 300 and the countdown to 0. The other
                    // puzzles react only to a fresh press.
                    if (acceptingInput) {
                        if (activeMiniGame == 3) {
                            if ((ImageLoader.keysHeld & 131072) != 0 || (ImageLoader.keysHeld & 64) != 0 || (ImageLoader.keysHeld & 262144) != 0) {
                                if (cursorType == 1) {
                                    handleTap(touchX, touchY);
                                }
                            } else {
                                cooldownStep = 300;
                                countdown = 0;
                            }
                        } else if ((ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0 || (ImageLoader.keyState & 262144) != 0) {
                            if (cursorType == 1) {
                                handleTap(touchX, touchY);
                            }
                        }
                    }

                    // Leaving a puzzle completes it only if its action count reached 2 (never for
                    // puzzle 3); otherwise it is aborted. The view is reset in both cases.
                    if ((ImageLoader.keyState & 524288) != 0 && acceptingInput) {
                        if (miniGameStates[activeMiniGame] == 2 && activeMiniGame != 3) {
                            finishSuccess();
                        } else {
                            finishFailure();
                        }

                        resetView();
                    }
                } else if (!inTransition) {
                    if ((ImageLoader.keyState & 2048) != 0 || (ImageLoader.keyState & 4096) != 0) {
                        DeviceInfo.showMenu(true);
                    }

                    if ((GameMidlet.getMode() == 1) || (GameMidlet.getMode() == 0)) {
                        // With flag 121 set, this key goes back to the previous screen unless the
                        // interact cursor is showing. The return skips the rest of the frame,
                        // including the save of previousKeys.
                        if (((ImageLoader.keyState & 262144) == 0) || !DeviceInfo.containsItem(121) || (cursorType == 1)) {
                        } else {
                            GameMidlet.switchTo(GameMidlet.getPreviousScreen());
                            return;
                        }
                    }

                    if (GameMidlet.getMode() != 1 || !GameMidlet.inputBlocked) {
                        handleMove(pressedDirection);
                        if ((ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0) {
                            // Cursors that start movement or a scene change set inTransition, so the
                            // same press cannot also trigger another action. Cursors 3 and 14 do
                            // not set it.
                            switch (cursorType) {
                                case 2:
                                    tryMove();
                                    inTransition = true;
                                    break;
                                case 3:
                                    GameMidlet.toggleInventory();
                                    resetView();
                                    break;
                                case 4:
                                    requestTurnLeft();
                                    inTransition = true;
                                    break;
                                case 5:
                                    requestTurnRight();
                                    inTransition = true;
                                    break;
                                case 6:
                                    if (GameMidlet.getMode() == 1) {
                                        requestReverse();
                                        inTransition = true;
                                    }
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                    if (ActionZone.interact(touchX, touchY)) {
                                        GameMidlet.changeScene();
                                    }

                                    inTransition = true;
                                    break;
                                case 14:
                                    ActionZone.interact(touchX, touchY);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The second switch also accepts this third key bit, so state, item and
                        // interact actions answer to more keys than movement does.
                        if ((ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0 || (ImageLoader.keyState & 262144) != 0) {
                            switch (cursorType) {
                                case 1:
                                    setState(1);
                                    break;
                                case 12:
                                    fireShot(true);
                                    break;
                                case 13:
                                    fireShot(false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if ((ImageLoader.keyState & 524288) != 0) {
                        GameMidlet.openPauseMenu();
                    }
                }
                break;
            case 1:
                // The option index wraps within 0..2 in both directions, and the sprite frame
                // follows it.
                if ((ImageLoader.keyState & 8192) != 0 || (ImageLoader.keyState & 32) != 0) {
                    optionIndex++;
                    if (optionIndex > 2) {
                        optionIndex = 0;
                    }

                    actionMenuFrame = actionMenuSprite.frameRef(optionIndex);
                }

                if ((ImageLoader.keyState & 16384) != 0 || (ImageLoader.keyState & 128) != 0) {
                    optionIndex--;
                    if (optionIndex < 0) {
                        optionIndex = 2;
                    }

                    actionMenuFrame = actionMenuSprite.frameRef(optionIndex);
                }

                if ((ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0 || (ImageLoader.keyState & 262144) != 0) {
                    switch (optionIndex) {
                        case 0:
                            setState(0);
                            if (ActionZone.isBuildingAt(touchX, touchY)) {
                                // The building type maps to a text slot in steps of 7 from 145:
                                // type 152 gives (152 - 145) / 7 = 1.
                                int i5 = ActionZone.typeAt(touchX, touchY);
                                if (GameMidlet.getLanguage() == 1) {
                                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.buildingTexts[(i5 - 145) / 7]));
                                    DeviceInfo.refresh();
                                } else {
                                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.buildingTextsAlt[(i5 - 145) / 7]));
                                    DeviceInfo.refresh();
                                }
                            } else {
                                if (ActionZone.isWalkBlocked(touchX, touchY)) {

                                    GameMidlet.showMessage(GameMidlet.getText(447));
                                    DeviceInfo.refresh();
                                } else {
                                    // tryFire gets the first chance to use the object. Only if it
                                    // declines is a description shown.
                                    int i6 = ActionZone.typeAt(touchX, touchY);
                                    if (!tryFire(5, i6)) {
                                        if (GameMidlet.getLanguage() == 1) {
                                            // Objects with several texts pick one by stage (stage
                                            // 1 is index 0). A flag-specific text, when present
                                            // and its flag is set, takes precedence in both
                                            // languages.
                                            if (BattleScreen.objectTexts[i6].length > 1) {
                                                if ((BattleScreen.objectFlagTexts[i6][0] != -1) && (GameMidlet.isRuleFired(BattleScreen.objectFlagTexts[i6][1]))) {
                                                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectFlagTexts[i6][0]));
                                                    DeviceInfo.refresh();
                                                } else {
                                                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectTexts[i6][GameMidlet.getStage() - 1]));
                                                    DeviceInfo.refresh();
                                                }
                                            } else if ((BattleScreen.objectFlagTexts[i6][0] != -1) && (GameMidlet.isRuleFired(BattleScreen.objectFlagTexts[i6][1]))) {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectFlagTexts[i6][0]));
                                                DeviceInfo.refresh();
                                            } else {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectTexts[i6][0]));
                                                DeviceInfo.refresh();
                                            }
                                        } else if (BattleScreen.objectTextsAlt[i6].length > 1) {
                                            if ((BattleScreen.objectFlagTextsAlt[i6][0] != -1) && (GameMidlet.isRuleFired(BattleScreen.objectFlagTextsAlt[i6][1]))) {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectFlagTextsAlt[i6][0]));
                                                DeviceInfo.refresh();
                                            } else {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectTextsAlt[i6][GameMidlet.getStage() - 1]));
                                                DeviceInfo.refresh();
                                            }
                                        } else if ((BattleScreen.objectFlagTextsAlt[i6][0] != -1) && (GameMidlet.isRuleFired(BattleScreen.objectFlagTextsAlt[i6][1]))) {
                                            GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectFlagTextsAlt[i6][0]));
                                            DeviceInfo.refresh();
                                        } else {
                                            GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectTextsAlt[i6][0]));
                                            DeviceInfo.refresh();
                                        }
                                    }
                                }
                            }
                            break;
                        case 1:
                            setState(0);
                            // The scene changes only when the interaction succeeds, the target is
                            // a walk-blocking exit and its grid tile state is 1.
                            if (ActionZone.interact(touchX, touchY)) {
                                if (ActionZone.isWalkBlocked(touchX, touchY)) {
                                    if (GameMidlet.tileClass(activeGrid[getTargetRow()][getTargetColumn()]) == 1) {
                                        GameMidlet.changeScene();
                                        inTransition = true;
                                        resetView();
                                    }
                                }
                            }
                            break;
                        case 2:
                            setState(0);
                            DeviceInfo.showMenu(true);
                            break;
                        default:
                            break;
                    }

                }

                if ((ImageLoader.keyState & 524288) != 0) {
                    setState(0);
                }
                break;
            case 2:
                GameMidlet.handleDialogInput();
                // Outside mode 3, the dialog returns to the mode saved in previousState either on a
                // confirm key or automatically in game state 5, unless rightSoftkey is 20. A menu
                // requested during the dialog is opened then.
                if (GameMidlet.getMode() != 3) {
                    if ((ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0) {
                        setState(previousState);
                        if (DeviceInfo.hasPendingMenu()) {
                            DeviceInfo.showMenu(true);
                        }
                    }
                    if (GameMidlet.getState() == 5) {
                        if (rightSoftkey != 20) {
                            setState(previousState);
                            if (DeviceInfo.hasPendingMenu()) {
                                DeviceInfo.showMenu(true);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Repeat counters restart at 2 and hold times at 0 for any axis not held this frame.
        if (!movedX) {
            speedX = 2;
            holdTimeX = 0L;
        }

        if (!movedY) {
            speedY = 2;
            holdTimeY = 0L;
        }
        // Must stay last so that next frame's newly-pressed test compares against this frame's
        // keys.
        previousKeys = currentKeys;
    }

    /**
     * Repeating the same cursor returns early, so the frame lookup and measurement run only on
     * change. The width and height come from the frame's measured bounds, read as (x1, y1, x2,
     * y2): bounds (2, 3, 20, 30) give 18 by 27.
     */
    public static void setCursor(int target) {
        if (target == cursorType) {
            return;
        }
        cursorType = target;
        pointerFrame = pointerSprite.frameRef(cursorType);
        pointerSprite.measureFrame(cursorType, pointerImage, 0, boundsBuffer, 0);
        pointerWidth = boundsBuffer[2] - boundsBuffer[0];
        pointerHeight = boundsBuffer[3] - boundsBuffer[1];
    }


    public static void setVisible(boolean visible) {
        Board.visible = visible;
    }

    public static int getCursor() {
        return cursorType;
    }

    /**
     * Called by the inventory panel when fire is pressed. The board has nothing to do here.
     */
    public static void notifyAction(int action) {
    }

    /**
     * Clears the progress of every mini-game (0 unstarted, 1 entered, 2 solved, 3 failed) and the
     * solved flags that go with it: at the start of a game and after inventory items 6 and 114.
     */
    public static void resetCounts() {
        for (int i = 0; i < miniGameStates.length; i++) {
            miniGameStates[i] = 0;
        }
        miniGame1Solved = false;
        miniGame2Solved = false;
        miniGame6Solved = false;
        // the keypad entry belongs to that progress: a solved code must not stay typed in
        cellFill = 0;
    }

    /**
     * Called when the inventory panel closes: the cursor shape and softkeys are derived again
     * from the pointer position.
     */
    public static void resumeView() {
        refreshCursor();
    }
    /**
     * Board state: level loading and unloading, pointer clamping, hit handling and sprite layout.
     */


    private static boolean screenChanged = false;
    private static boolean boardChanged = false;
    private static boolean statusChanged = false;
    private static boolean paused = false;
    private static boolean scrollLocked = false;
    private static boolean inputLocked = false;

    private static int worldX;
    private static int worldY;
    private static int worldZ;

    private static int pointerType;

    /** pointer box and label positions */
    private static int pointerX;
    private static int pointerY;
    private static int labelX;
    private static int labelY;

    private static boolean introPending = true;
    private static Image actionImage;
    private static Sprite actionSprite;
    private static Image scoreImage;
    private static Sprite scoreSprite;

    private static int animCount;
    private static Sprite rightCounterSprite;
    private static int labelGap;

    private static int[][] board3CellOffsetsX = {{38, 37, 63}, {38, 37, 69}, {35, 37, -15}, {38, 37, 63}, {0, 0, 0}, {35, 37, -15}};

    private static int[] board4SpriteIds = {
        16777328, 16777326, 16777327, 16777328, 16777331, 16777329, 16777330, 16777331,
        16777334, 16777332, 16777333, 16777334, 16777337, 16777335, 16777336, 16777337
    };

    private static int[] board4HitBoxOffsetsX = {
        30, 160, 30, 30, 10, 60, 10, 10, 15, 30, 15, 15, 15, 90, 15, 15
    };
    private static int[] board4HitBoxOffsetsY = {
        10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10
    };

    /** Playing board images and sprites */
    private static Image imageH;

    /** random bits and how many of them are left */
    private static int randomBits;
    private static int randomBitsLeft = 0;

    private static int endCounter;

    /** cell under the pointer, -1 for none */
    private static int targetCell;

    private static int currentAction;
    private static int positionIndex = -1;

    private static boolean refreshPending = false;
    private static boolean flashActive = false;
    private static int blinkDuration;

    /** largest sprite size on board 1 */
    private static int maxSpriteWidth;
    private static int maxSpriteHeight;
    private static boolean layoutDone;

    // ----------------------------------------------------
    // Cursor clamping
    // ----------------------------------------------------
    private static void clampCursor() {
        // On screens taller than 320 pixels the play area is a 320-pixel band starting at
        // targetOffsetY, so the touch point is first pulled into that band before the general
        // screen clipping below.
        if (320 < GameMidlet.screenHeight) {
            if (touchY < targetOffsetY) {
                touchY = targetOffsetY;
            }
            if (touchY > 320 + targetOffsetY) {
                touchY = 320 + targetOffsetY;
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
            if (touchY < targetOffsetY) {
                pointerY = 1 + targetOffsetY + pointerHeight + labelGap;
            }
            if (touchY > 320 + targetOffsetY) {
                pointerY = 320 + targetOffsetY - pointerHeight;
            }
        }

        // draw pointer according to pointer type
        if (cursorType != 13 && cursorType != 12) {
            pointerX = touchX;
            pointerY = touchY;
        } else {
            pointerX = touchX - (pointerWidth >> 1);
            pointerY = touchY - (pointerHeight >> 1);
        }

        // clip screen dimensions
        if (pointerX + pointerWidth > GameMidlet.screenWidth) { // clip right
            pointerX = GameMidlet.screenWidth - pointerWidth;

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
        if (pointerY - getHudHeight() - labelGap < 1) {
            pointerY = 1 + getHudHeight() + labelGap;
            blockUp = true;
        } else {
            blockUp = false;
        }

        // The bottom clip runs after the top clip, so on a screen too short for both, the bottom
        // limit wins.
        if (pointerY + pointerHeight > GameMidlet.screenHeight - bottomMargin) {
            pointerY = GameMidlet.screenHeight - pointerHeight - bottomMargin;
            blockDown = true;
        } else {
            blockDown = false;
        }

        // the pointer label
        if (cursorType > 1) {
            labelX = pointerX;
            labelY = pointerY - labelGap;

            GameMidlet.setFont(0);

            int iw = GameMidlet.stringWidth(GameMidlet.getText(
                    cursorLabelTextIds[cursorType]));

            // centre the label over the pointer box
            labelX -= iw >> 1;
            labelX += pointerWidth >> 1;

            if (320 < GameMidlet.screenHeight) {
                if (touchY < targetOffsetY) {
                    labelY = 1 + targetOffsetY + labelGap;
                }
                if (touchY > 320 + targetOffsetY) {
                    labelY = 320 + targetOffsetY - pointerHeight - labelGap;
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
                labelY = pointerY + pointerHeight;
            }
        }
    } // clampCursor

    /**
     * Sets the counter to 1 rather than adding to it, so calling this more than once has the same
     * effect as calling it once.
     */
    public static void enableAnimCount() {
        extraBarFrame = 1;
    }

    /**
     * unloads all images, frees up memory
     */
    public static void clearImages() {
        // free memory
        pointerImage = null;
        actionMenuImage = null;
        pointerSprite = null;
        actionMenuSprite = null;
        aimMarkSprite = null;
        hpBarImage = null;
        hpBarSprite = null;
        mpBarImage = null;
        mpBarSprite = null;
        thirdBarImage = null;
        thirdBarSprite = null;
        statusImage = null;
        statusSprite = null;
        extraBarImage = null;
        extraBarSprite = null;
        counterImage = null;
        tool2CounterSprite = null;
        tool1CounterSprite = null;
    } // clearImages

    /**
     * loads and plays the given board
     * @param levelId board to load
     */
    public static void loadLevel(int levelId) {
        // always unload the last board
        unloadLevel();

        GameMidlet.setBoardActive(true);
        // levelId indexes bodyImageIds and attackIntervals, which have five entries with slot 0 unused, so
        // only 1..4 load a board; boardId must be set before getAnimationCount and the offset
        // lookups read it.
        boardId = levelId;

        // A failed load is only logged and the board setup below still runs, so any frame that did
        // not load stays null and the measure calls further down would throw on it.
        try {
            bodyImage = ImageLoader.load(bodyImageIds[boardId], false);

            // Board 3 draws its extra build and research icons from a second sheet, which the
            // board3EffectSprites bounds calls later need.
            if (boardId == 3) {
                iconSheetImage = ImageLoader.load(16777757, false);
            }

            // load board frames
            for (int index = 0; index < getAnimationCount(); index++) {
                switch (boardId) {
                    case 1:
                        if (index == 0) {
                            animations[index] = Sprite.loadSprite(board1SpriteIds[index], 1);
                        } else {
                            animations[index] = Sprite.loadSprite(board1SpriteIds[index], 0);
                        } // if
                        break;

                    case 2:
                        if (index < 4) {
                            animations[index] = Sprite.loadSprite(board2SpriteIds[index], 1);
                        } else {
                            animations[index] = Sprite.loadSprite(board2SpriteIds[index], 0);
                        } // if
                        break;

                    case 3:
                        animations[index] = Sprite.loadSprite(board3SpriteIds[index], 0);
                        // These two sprites are reloaded on every pass of the loop; the result is
                        // the same as loading them once.
                        board3EffectSprites[0] = Sprite.loadSprite(board3EffectSpriteIds[0], 0);
                        board3EffectSprites[1] = Sprite.loadSprite(board3EffectSpriteIds[1], 0);
                        break;

                    case 4:
                        // The -1 check lets a slot stay empty, but no entry in board4SpriteIds is -1
                        // at present.
                        if (board4SpriteIds[index] != -1) {
                            animations[index] = Sprite.loadSprite(board4SpriteIds[index], 0);
                        } // if
                        break;

                    default:
                        break;
                }

                // Every frame starts on frame value 1.
                animFrames[index] = 1;

                if (boardId == 3) {
                    board3EffectFrame = 1;
                }
            } // for

            effectSheetImage = ImageLoader.load(16777586, false);

            bombAnim = Sprite.loadSprite(16777392, 0);
            bombFrame = 1;
        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        } // catch

        // initializations for new board
        bodyVitality = 100;
        attackTimer = attackIntervals[boardId];
        targetCell = -1;
        dead = false;
        bombSpread = false;
        bombActive = false;
        danger = false;
        firing = false;
        dangerTimer = 0;
        patternTimer = 0;
        // boards 3 and 4 place their cells from the anchor itself, so an offset left by board 1
        // must not carry over
        bodyOffsetX = 0;
        bodyOffsetY = 0;

        switch (boardId) {
            case 1:
                maxSpriteWidth = 0;
                maxSpriteHeight = 0;

                // find the largest sprite size
                for (int index = 0; index < getAnimationCount(); index++) {
                    animations[index].measure(bodyImage, 0, animBounds, 0);

                    int aw = animBounds[2] - animBounds[0];
                    int ah = animBounds[3] - animBounds[1];

                    if (aw > maxSpriteWidth) {
                        maxSpriteWidth = aw;
                    }
                    if (ah > maxSpriteHeight) {
                        maxSpriteHeight = ah;
                    }
                } // for

                maxSpriteWidth = (maxSpriteWidth * 3) / 2;

                anchorX = GameMidlet.centerX;

                bodyOffsetX = -18;
                bodyOffsetY = -50;

                // anchorY is centerY minus offsetY, plus a quarter of the tallest frame, plus 15;
                // for example centerY 160 with height 40 gives 160 + 50 + 10 + 15 = 235.
                anchorY = (GameMidlet.centerY - bodyOffsetY)
                        + (maxSpriteHeight >> 2) + 15;

                attackPattern = -1;
                break;

            case 2: {
                bodyOffsetX = 0;
                bodyOffsetY = 0;

                attackPattern = 0;

                patternTimer = 4000;

                // lower limit of the play area
                int cy = GameMidlet.screenHeight - bottomMargin;
                if (320 < GameMidlet.screenHeight) {
                    cy = targetOffsetY + 320;
                }

                animations[0].measure(bodyImage, 0, animBounds, 0);
                int ww = animBounds[2] - animBounds[0];
                int wh = animBounds[3] - animBounds[1];

                // Board 2 has four anchor positions: 0 is centred below the middle, 1 is at the
                // left edge, 2 is at the right edge and 3 is at the bottom. attackPattern picks
                // one of them.
                board2AnchorsX[0] = GameMidlet.centerX - (ww >> 1);
                board2AnchorsY[0] = GameMidlet.centerY + (wh >> 1);

                animations[1].measure(bodyImage, 0, animBounds, 0);
                wh = animBounds[3] - animBounds[1];

                board2AnchorsX[1] = (0);
                board2AnchorsY[1] = GameMidlet.centerY - (wh >> 1);

                animations[2].measure(bodyImage, 0, animBounds, 0);
                ww = animBounds[2] - animBounds[0];
                wh = animBounds[3] - animBounds[1];

                board2AnchorsX[2] = GameMidlet.screenWidth - ww;
                board2AnchorsY[2] = GameMidlet.centerY - (wh >> 1);

                animations[3].measure(bodyImage, 0, animBounds, 0);
                ww = animBounds[2] - animBounds[0];
                wh = animBounds[3] - animBounds[1];

                board2AnchorsX[3] = GameMidlet.centerX - (ww >> 1);
                board2AnchorsY[3] = cy - wh;

                anchorX = board2AnchorsX[attackPattern];
                anchorY = board2AnchorsY[attackPattern];
                break;
            }

            case 3: {
                attackPattern = 0;

                animations[0].measure(bodyImage, 0, animBounds, 0);
                int ww = animBounds[2] - animBounds[0];

                board3AnchorsX[0] = GameMidlet.centerX - (ww >> 1);
                board3AnchorsY[0] = GameMidlet.centerY;

                animations[1].measure(bodyImage, 0, animBounds, 0);
                ww = animBounds[2] - animBounds[0];

                board3AnchorsX[1] = GameMidlet.centerX - (ww >> 1);
                board3AnchorsY[1] = GameMidlet.centerY;

                animations[2].measure(bodyImage, 0, animBounds, 0);
                ww = animBounds[2] - animBounds[0];

                board3AnchorsX[2] = GameMidlet.centerX - (ww >> 1);
                board3AnchorsY[2] = GameMidlet.centerY;

                animations[3].measure(bodyImage, 0, animBounds, 0);
                ww = animBounds[2] - animBounds[0];

                board3AnchorsX[3] = GameMidlet.centerX - (ww >> 1);
                board3AnchorsY[3] = GameMidlet.centerY;

                animations[4].measure(bodyImage, 0, animBounds, 0);
                ww = animBounds[2] - animBounds[0];

                board3AnchorsX[4] = GameMidlet.centerX - (ww >> 1);
                board3AnchorsY[4] = GameMidlet.centerY;

                animations[5].measure(bodyImage, 0, animBounds, 0);
                ww = animBounds[2] - animBounds[0];

                board3AnchorsX[5] = GameMidlet.centerX - (ww >> 1);
                board3AnchorsY[5] = GameMidlet.centerY;

                // These bounds are read into animBounds but never used; the icon offsets below
                // are fixed numbers.
                board3EffectSprites[0].measure(iconSheetImage, 0, animBounds, 0);

                board3EffectsX[0] = board3AnchorsX[1] + 15;
                board3EffectsY[0] = board3AnchorsY[1] + 75;

                board3EffectSprites[1].measure(iconSheetImage, 0, animBounds, 0);

                board3EffectsX[1] = board3AnchorsX[2] + 31;
                board3EffectsY[1] = board3AnchorsY[2] + 39;

                anchorX = board3AnchorsX[0];
                anchorY = board3AnchorsY[0];
                break;
            }

            case 4:
                attackPattern = 2;

                for (int index = 0; index <= 3; index++) {
                    animations[index].measure(bodyImage, 0, animBounds, 0);
                    int aw = animBounds[2] - animBounds[0];
                    int ah = animBounds[3] - animBounds[1];
                    // board4AnchorsX holds x positions and board4AnchorsY holds y positions, despite their
                    // names. Frames 0..7 are centred on the screen, 8..11 are put at the centre
                    // point, and 12..15 at the midpoint between the centre and the frame size.
                    board4AnchorsX[index] = GameMidlet.centerX - aw / 2;
                    board4AnchorsY[index] = GameMidlet.centerY - ah / 2;
                }

                for (int index = 4; index <= 7; index++) {
                    animations[index].measure(bodyImage, 0, animBounds, 0);
                    int aw = animBounds[2] - animBounds[0];
                    int ah = animBounds[3] - animBounds[1];
                    board4AnchorsX[index] = GameMidlet.centerX - aw / 2;
                    board4AnchorsY[index] = GameMidlet.centerY - ah / 2;
                }

                for (int index = 8; index <= 11; index++) {
                    animations[index].measure(bodyImage, 0, animBounds, 0);
                    board4AnchorsX[index] = GameMidlet.centerX;
                    board4AnchorsY[index] = GameMidlet.centerY;
                }

                for (int index = 12; index <= 15; index++) {
                    animations[index].measure(bodyImage, 0, animBounds, 0);
                    int aw = animBounds[2] - animBounds[0];
                    int ah = animBounds[3] - animBounds[1];
                    board4AnchorsX[index] = (GameMidlet.centerX + aw) >> 1;
                    board4AnchorsY[index] = (GameMidlet.centerY + ah) >> 1;
                }

                anchorX = board4AnchorsX[8];
                anchorY = board4AnchorsY[8];
                break;

            default:
                break;
        } // switch

        // The stand frame must be set before refreshCursor and fireShot read currentAnim to
        // index the offset tables.
        currentAnim = getStandFrame();

        refreshCursor();

        introPending = false;

        blinking = true;

        blinkToggle = true;
        blinkVisible = false;
        blinkCounter = 0;
        blinkTimer = 500;
        GameMidlet.vibrate(blinkTimer);

        // With no items left and a bonus still available, the reload timer starts from
        // reloadTimes. The selected item must be 0..2, because reloadTimes has only three
        // entries.
        if (GameMidlet.getClipRounds(GameMidlet.getSelectedTool()) == 0) {
            if (GameMidlet.getReserveRounds(GameMidlet.getSelectedTool()) > 0) {
                reloading = true;
                reloadTimer = reloadTimes[GameMidlet.getSelectedTool()];
            } else {
                switchFromEmptyWeapon();
            }
        } else {
            reloading = false;
            reloadTimer = 0;
        }

        tryFire(16, 0);

        // clear memory
        System.gc();

        heavyAttack = false;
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
        bodyImage = null;
        for (int index = 0; index < getAnimationCount(); index++) {
            animations[index] = null;
        } // for
        effectSheetImage = null;
        iconSheetImage = null;

        boardId = -1;

        // unload other graphic resources too
        GameMidlet.releaseResources();

        reloading = false;
        reloadTimer = 0;

        // cleanup memory
        System.gc();
    } // unloadLevel

    /**
     * Leaves the board
     */
    private static void exitLevel() {
        boardId = -1;
        GameMidlet.setBoardActive(false);

        // Vibration length 0 ends any vibration that loadLevel or a hit started.
        GameMidlet.vibrate(0);
        flashTimer = 0;

        gameOverShown = true;
        introPending = false;

        reloading = false;
        // The timer is set to -1 here, while unloadLevel uses 0.
        reloadTimer = -1;

        GameMidlet.showMessage(GameMidlet.getText(479), 6, 13);

        GameMidlet.setState(2);
    } // exitLevel

    // ----------------------------------------------------
    // Board offsets and cells
    // ----------------------------------------------------

    private static int getHitBoxOffsetX() {
        int value = 0;

        switch (boardId) {
            case 1:
                value = -30;
                break;
            case 2:
                // On board 2 the run, alt and attack frames use one fixed offset set; every other
                // frame uses the set for the current position.
                if (currentAnim != getRunFrame() && currentAnim != getAltFrame()
                        && currentAnim != getAttackFrame()) {
                    value = board2HitBoxOffsetsX[attackPattern];
                } else {
                    value = 42;
                }
                break;
            case 3:
                // On boards 3 and 4 currentAnim indexes the per-frame tables directly, so it
                // must stay below the table length (6 for board 3, 16 for board 4).
                value = board3HitBoxOffsetsX[currentAnim];
                break;
            case 4:
                value = board4HitBoxOffsetsX[currentAnim];
                break;
            default:
                break;
        } // switch

        return value;
    }

    private static int getHitBoxOffsetY() {
        int value = 0;

        switch (boardId) {
            case 1:
                value = -94;
                break;
            case 2:
                if (currentAnim != getRunFrame() && currentAnim != getAltFrame()
                        && currentAnim != getAttackFrame()) {
                    value = board2HitBoxOffsetsY[attackPattern];
                } else {
                    value = -13;
                }
                break;
            case 3:
                value = board3HitBoxOffsetsY[currentAnim];
                break;
            case 4:
                value = board4HitBoxOffsetsY[currentAnim];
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
        switch (boardId) {
            case 1:
                value = board1CellOffsetsX[index];
                break;
            case 2:
                if (currentAnim != getRunFrame() && currentAnim != getAltFrame()
                        && currentAnim != getAttackFrame()) {
                    value = board2CellOffsetsX[attackPattern][index];
                } else {
                    value = board2RunCellOffsetsX[index];
                }
                break;
            case 3:
                value = board3CellOffsetsX[currentAnim][index];
                break;
            case 4:
                value = board4CellOffsetsX[currentAnim][index];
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
        switch (boardId) {
            case 1:
                value = board1CellOffsetsY[index];
                break;
            case 2:
                if (currentAnim != getRunFrame() && currentAnim != getAltFrame()
                        && currentAnim != getAttackFrame()) {
                    value = board2CellOffsetsY[attackPattern][index];
                } else {
                    value = board2RunCellOffsetsY[index];
                }
                break;
            case 3:
                value = board3CellOffsetsY[currentAnim][index];
                break;
            case 4:
                value = board4CellOffsetsY[currentAnim][index];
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
        if (boardId == 1) {
            return 12;
        } else if (boardId == 3) {
            return 17;
        } else if (boardId == 4) {
            switch (currentAnim) {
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
        if (boardId > -1) {
            // Later cells overwrite earlier ones, so if cells overlap the highest index wins. The
            // bounds are strict, so a point exactly on a cell edge is a miss.
            for (int i = 0; i < 3; i++) {
                if (screenX > anchorX + bodyOffsetX
                        + getCellOffsetX(i) - (getCellSize() >> 1)
                        && screenX < anchorX + bodyOffsetX
                        + getCellOffsetX(i) - (getCellSize() >> 1)
                        + getCellSize()
                        && screenY > anchorY + bodyOffsetY
                        + getCellOffsetY(i) - (getCellSize() >> 1)
                        && screenY < anchorY + bodyOffsetY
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
     * @param onTarget whether the hit is applied to the board
     */
    private static void fireShot(boolean onTarget) {
        int damage;
        int jitterX;
        int jitterY;
        int pendingCell = -1;

        boolean resolvingShot = false;

        // A pending shot, made while no danger is active, is resolved on this call: the aimed cell
        // is saved in pendingCell and the firing state is cleared.
        if (firing && !danger) {
            pendingCell = targetCell;
            targetCell = -1;
            danger = false;
            firing = false;
            dangerTimer = 0;

            resolvingShot = true;
        } // if

        // An item is used up only when this is a fresh hit, not when a pending shot is being
        // resolved.
        if (GameMidlet.getClipRounds(GameMidlet.getSelectedTool()) != 0
                || firing) {
            if (!firing && !resolvingShot) {
                GameMidlet.setClipRounds(GameMidlet.getSelectedTool(),
                        GameMidlet.getClipRounds(GameMidlet.getSelectedTool()) - 1);

                if (GameMidlet.getReserveRounds(GameMidlet.getSelectedTool()) > 0) {
                    GameMidlet.setReserveRounds(GameMidlet.getSelectedTool(),
                            GameMidlet.getReserveRounds(GameMidlet.getSelectedTool()) - 1);
                }
            } // if

            switch (GameMidlet.getSelectedTool()) {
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
            if (boardId == 2
                    && GameMidlet.getSelectedTool() == 2
                    && (attackPattern == 1 || attackPattern == 2)) {
                onTarget = false;
            } // if

            if (onTarget) {
                if (!danger && !resolvingShot) {
                    targetCell = findCellIndex(touchX, touchY);
                }

                if (targetCell > -1 && !danger && !resolvingShot) {
                    spreadStart = anchorX
                            + bodyOffsetX + getCellOffsetX(targetCell);

                    // Hit positions right of centre are mirrored, so spreadStart always measures the
                    // distance from the nearer side edge.
                    if (spreadStart > GameMidlet.centerX) {
                        spreadStart = GameMidlet.screenWidth - spreadStart;
                    } // if

                    spreadOffset = spreadStart;

                    fireTimer = cellFireTimes[boardId][targetCell] >> 1;

                    firing = true;

                    if (currentAnim != getDeathFrame()) {
                        currentAnim = getStandFrame();
                    } // if
                } else {
                    if (resolvingShot) {
                        bombX = anchorX + bodyOffsetX + getCellOffsetX(pendingCell);
                        bombY = anchorY + bodyOffsetY + getCellOffsetY(pendingCell);
                    } else {
                        bombX = touchX;
                        bombY = touchY;
                    } // if

                    // compute damage
                    damage = weaponDamage[GameMidlet.getSelectedTool()];

                    if (boardId == 3 && currentAnim == 3) {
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

                        damage *= cellDamageFactors[boardId][targetCell];
                        damage /= 10;

                        bombCell = targetCell;
                        targetCell = -1;
                    } // if

                    // resistance of the board against the current item
                    damage *= (100 - boardResistance[boardId][GameMidlet.getSelectedTool()]);
                    damage /= 100;

                    bodyVitality -= damage;

                    // check if vitality is reduced to zero
                    if (bodyVitality <= 0) {
                        currentAnim = getDeathFrame();
                        animFrames[currentAnim] = animations[currentAnim].frameRef(0);

                        patternTimer = 3000;

                        if (boardId == 2) {
                            attackPattern = 0;
                            GameMidlet.onTargetDestroyed();
                        } // if

                        bombFrame = bombAnim.frameRef(0);
                        bombActive = true;
                    } else {
                        bombFrame = bombAnim.frameRef(0);
                        bombActive = true;

                        // A hit animation is only played when the board has one and is not
                        // running, in its alt frame or dying.
                        if (getHitFrame() != -1 && currentAnim
                                != getRunFrame() && currentAnim != getAltFrame() && currentAnim != getDeathFrame()) {
                                currentAnim = getHitFrame();
                                animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                            } // if
                    } // if, death
                } // if
            } // if

            // jitter the touch position for every item but the first
            if (GameMidlet.getSelectedTool() != 0) {
                // The jitter moves the touch point 5..10 pixels left or right, using one random
                // bit for the side, and 15..25 pixels upward; it is then re-clamped.
                jitterX = GameMidlet.randomRange(5, 10);
                jitterY = -GameMidlet.randomRange(15, 25);

                if (nextBit() == 1) {
                    jitterX = -jitterX;
                } // if

                touchX += jitterX;
                touchY += jitterY;

                clampCursor();
                refreshCursor();
            } // if

            switchFromEmptyWeapon();

            // The reload starts only when this use emptied the item count and none is already
            // running.
            switch (GameMidlet.getClipRounds(GameMidlet.getSelectedTool())) {
                case 0:
                    if (!reloading) {
                        reloading = true;
                        reloadTimer = reloadTimes[GameMidlet.getSelectedTool()];
                    } // if

                    break;

            } // switch
        } // if
    } // fireShot

    /**
     * Passes through the exit on the facing side into another stage, like a choice of the
     * travel menu: processPending changes the stage and enters the cell for this exit once the
     * fade is done
     * @param stage stage to enter (1..3)
     * @param exit exit value of the facing side (98, 154, 161 or 203)
     */
    public static void travelThroughExit(int stage, int exit) {
        setPendingStage(stage, exit);
        GameMidlet.startFade();
    } // travelThroughExit


    private static byte[][] MAP_IMAGE = {{45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};
    private static int lastSelection = -1;
    private static int gridColumns;
    private static boolean overlayActive = false;
    private static boolean dialogActive = false;
    private static boolean introShown = false;
    private static boolean tutorialShown = false;
    public static int groundLevel = 464;
    private static int comboTimer;
    private static int bestCombo;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTimer;
    private static int shakePower;
    private static int hitState;
    private static Image bodyImage;
    private static int bodyOffsetX;
    private static int bodyOffsetY;
    private static int flashTimer;
    private static int weakPoint;
    private static int bombCell;
    private static int spreadStart;
    private static int spreadOffset;
    /** current animation of the board */
    private static int currentAnim;
    private static int fireTimer;
    private static int attackPattern = -1;
    private static boolean blinking = false;
    private static boolean blinkVisible = false;
    private static int blinkTimer;
    private static boolean effectVisible = false;
    private static boolean heavyAttack;
    private static boolean hitDeferred;
    private static boolean pauseSoundPlayed = false;

    /**
     * Once the selected slot is used up, switches to slot 2 or 1 when unlocked and filled, else to slot 0.
     */
    private static void switchFromEmptyWeapon() {
        // Falls back only when the selected weapon has neither ammo nor stock; later slots are
        // preferred, slot 0 is the last resort.
        if (GameMidlet.getAmmo(GameMidlet.getSelectedWeapon()) == 0 && GameMidlet.getStock(GameMidlet.getSelectedWeapon()) == 0) {
            if (DeviceInfo.containsItem(120) && (GameMidlet.getStock(2) > 0 || GameMidlet.getAmmo(2) > 0)) {
                GameMidlet.selectWeapon(2);
            } else if (DeviceInfo.containsItem(111) && (GameMidlet.getStock(1) > 0 || GameMidlet.getAmmo(1) > 0)) {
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
    private static int getAnimationCount() {
        int frame = -1;
        switch (boardId) {
            case 1: frame = 4; break;
            case 2: frame = 10; break;
            case 3: frame = 6; break;
            case 4: frame = 16; break;
        }
        return frame;
    }

    private static int getRunFrame() {
        int frame = -1;
        switch (boardId) {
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
        switch (boardId) {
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

    private static int getChargeFrame() {
        int frame = -1;
        switch (boardId) {
            case 3: frame = 5; break;
        }
        return frame;
    }

    private static int getGuardFrame() {
        int frame = -1;
        switch (boardId) {
            case 3: frame = 3; break;
        }
        return frame;
    }

    private static int getHitFrame() {
        int frame = -1;
        switch (boardId) {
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
        switch (boardId) {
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

    private static int getDeathFrame() {
        int frame = -1;
        switch (boardId) {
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
        switch (boardId) {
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

    public static void updateReloadTimer() {
        if (!reloading) {
            return;
        }
        // When the reload runs out, the selected weapon is refreshed only if its stock is
        // non-negative.
        reloadTimer -= GameMidlet.frameTime;
        if (reloadTimer < 0) {
            reloading = false;
            if (GameMidlet.getStock(GameMidlet.getSelectedWeapon()) >= 0) {
                GameMidlet.refreshWeapon(GameMidlet.getSelectedWeapon());
            }
        }
    }

    public static void updateGame() {
        if (boardId == 3) effectVisible = false;
        // In debug mode only the dialog is handled; choice 1 resumes play and choice 5 leaves the
        // board for the corridor.
        if (gameOverShown) {
            if (!GameMidlet.isDialogOpen()) setSoftkeys(6, 13);
            if (GameMidlet.getDialogChoice() == 1) {
                GameMidlet.closeDialog();
                gameOverShown = false;
                GameMidlet.setScreen(1);
                GameMidlet.stopSound(6);
                // Music restarts on the next update only if it is enabled.
                if (GameMidlet.musicEnabled) GameMidlet.musicPending = true;
                GameMidlet.resumeGame();
                refreshPending = true;
            }
            if (GameMidlet.getDialogChoice() == 5) {
                GameMidlet.closeDialog();
                GameMidlet.stopSound(6);
                gameOverShown = false;
                // the board is over: back to the corridor, as after a win
                GameMidlet.setScreen(2);
                refreshCursor();
            }
            return;
        }

        // Blinking uses the whole frame: the timer and toggle advance, and no other update runs
        // until it expires.
        if (blinking) {
            blinkTimer -= GameMidlet.frameTime;
            if (blinkTimer < 0) {
                blinking = false;
                refreshPending = true;
                return;
            }
            blinkToggle = !blinkToggle;
            if (!blinkToggle) {
                blinkCounter++;
                // Visibility is rolled only on every second toggle off, so the body shows at most
                // on alternate blink cycles.
                if (blinkCounter % 2 == 0 && nextBit() == 1) {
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
            if (boardId == 2) {
                anchorX = board2AnchorsX[attackPattern];
                anchorY = board2AnchorsY[attackPattern];
                if (currentAnim != getDeathFrame()) {
                    currentAnim = getStandFrame();
                    return;
                }
            }
        }

        // While paused nothing below runs; the pause sound for action 4 plays once and is resumed
        // on unpause.
        if (GameMidlet.isPaused()) {
            if (boardId == 4 && !pauseSoundPlayed) {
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
            aimMarkFrame = aimMarkSprite.advanceFrame(aimMarkFrame, GameMidlet.frameTime);
            // fireTimer counts down while firing, so the spread shrinks linearly to zero; e.g.
            // spreadStart 30, fireTimer 750, table value 1500 gives 15.
            spreadOffset = (spreadStart * fireTimer) / cellFireTimes[boardId][targetCell];
            // Once fireTimer goes negative the quotient turns negative, so it is clamped to keep
            // both drawn halves from crossing.
            if (spreadOffset < 0) spreadOffset = 0;
        }

        // Once dead, the update waits for the action key to leave the board; boardId is reset
        // to -1 before refreshCursor.
        if (dead) {
            if (GameMidlet.isActionPressed()) {
                GameMidlet.setPaused(false);
                boardId = -1;
                GameMidlet.setScreen(2);
                refreshCursor();
                tryFire(13, boardId);
                // the press that leaves the board does not also act in the corridor
                GameMidlet.clearKeys();
            }
            return;
        }

        if (bombActive) {
            bombFrame = bombAnim.advanceFrame(bombFrame, GameMidlet.frameTime);
            if (Sprite.frameFlags(bombFrame) == 0) {
                bombActive = false;
                bombSpread = false;
            }
        }

        // currentAnim must always index a loaded entry in animations, as it is advanced every
        // frame.
        animFrames[currentAnim] = animations[currentAnim].advanceFrame(animFrames[currentAnim], GameMidlet.frameTime);

        // Cooldowns are frozen while firing so firing does not use up attack or pattern time.
        if (!firing) {
            patternTimer -= GameMidlet.frameTime;
            attackTimer -= GameMidlet.frameTime;
        }

        // Danger timing only runs when a weak point exists and fireTimer has run out; cellFireTimes
        // row 0 is all zeros, so boardId must be 1..4 here.
        if (targetCell > -1 && fireTimer <= 0) {
            dangerTimer -= GameMidlet.frameTime;
            // The unary minus binds before the shift, so this tests dangerTimer below a quarter of
            // the negated table value; e.g. 1000 gives -250.
            if (dangerTimer < -cellFireTimes[boardId][targetCell] >> 2) {
                danger = false;
                fireShot(true);
            } else if (dangerTimer >= -cellFireTimes[boardId][targetCell] && dangerTimer <= 0) {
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
                switch (boardId) {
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
                // After a hit the next attack waits attackIntervals for this action, e.g. 1500 ms for
                // action 2.
                attackTimer = attackIntervals[boardId];
                // At zero or less health the level ends at once and the rest of this frame is
                // skipped.
                if (GameMidlet.getHealth() <= 0) {
                    exitLevel();
                    return;
                }
            } else if (currentAnim != getDeathFrame()) {
                if (currentAnim != getRunFrame() && currentAnim != getAltFrame()) {
                    // A hit animation returns to stand only after its loops finish, restarting the
                    // stand animation at frame 0.
                    if (currentAnim == getHitFrame() && Sprite.frameFlags(animFrames[currentAnim]) == 0) {
                        currentAnim = getStandFrame();
                        animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                    }
                } else if (boardId == 3) {
                    effectVisible = true;
                    if (currentAnim == getAltFrame() && effectVisible) {
                        board3EffectFrame = board3EffectSprites[0].advanceFrame(board3EffectFrame, GameMidlet.frameTime);
                    } else {
                        board3EffectFrame = board3EffectSprites[1].advanceFrame(board3EffectFrame, GameMidlet.frameTime);
                    }
                    if (Sprite.frameFlags(board3EffectFrame) == 0) {
                        effectVisible = false;
                        currentAnim = getAttackFrame();
                        hitDeferred = false;
                        // Index 1 is stored back as the effect sprite state for the next run.
                        board3EffectFrame = 1;
                    }
                } else if (Sprite.frameFlags(animFrames[currentAnim]) == 0) {
                    currentAnim = getAttackFrame();
                    animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                    GameMidlet.showEffect(0);
                }
            } else {
                if (patternTimer < 0) {
                    GameMidlet.completeLevel(GameMidlet.getLevelIndex());
                    // The boss stage is the one whose level entry has type 4 and stage matching
                    // the current stage; it goes to screen 0 instead of redrawing.
                    if (LevelData.levels[GameMidlet.getLevelIndex()][0] == 4 && LevelData.levels[GameMidlet.getLevelIndex()][1] == GameMidlet.getStage()) {
                        GameMidlet.setScreen(0);
                        refreshCursor();
                        tryFire(13, 4);
                        dead = true;
                        firing = false;
                        reloading = false;
                        return;
                    }
                    requestRedraw();
                    dead = true;
                    firing = false;
                    reloading = false;
                    return;
                }
            }
        }

        switch (boardId) {
            case 1:
                if (bodyVitality > 0) {
                    if (patternTimer < 0) {
                        if (nextBit() == 1) {
                            // Every 3000 ms there is a chance to turn around, with a sound on each
                            // turn.
                            walkDirection = -walkDirection;
                            GameMidlet.playSound(6, 1);
                        }
                        patternTimer = 3000;
                    }

                    int offset = 0;
                    if (currentAnim == getStandFrame()) {
                        nextAnimStep = Sprite.frameIndex(animFrames[currentAnim]);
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
                    anchorX += offset * walkDirection;

                    if (attackTimer < 0) {
                        if (!firing && !danger) {
                            if (nextBit() == 1) {
                                currentAnim = getRunFrame();
                                animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                            }
                            attackTimer = attackIntervals[boardId];
                        }
                    }
                }

                // keep the body inside the screen
                if (anchorX + bodyOffsetX - (maxSpriteWidth >> 1) < 0) {
                    // bar2Width >> 1 is half the width; e.g. bodyOffsetX 10 and width 40 clamp
                    // anchorX to at least 10.
                    anchorX = -bodyOffsetX + (maxSpriteWidth >> 1);
                }
                if (anchorX + bodyOffsetX + (maxSpriteWidth >> 1) > GameMidlet.screenWidth) {
                    anchorX = GameMidlet.screenWidth - bodyOffsetX - (maxSpriteWidth >> 1);
                }
                break;

            case 2:
                if (bodyVitality > 0) {

                    // The pattern is not rerolled while any run, attack or hit animation, firing
                    // or bomb is in progress; clamping to zero delays the switch by one frame.
                    if ((currentAnim == getRunFrame() || currentAnim == getAltFrame() || currentAnim == getAttackFrame() || currentAnim == getHitFrame() || firing || bombActive) && patternTimer < 0) {
                        patternTimer = 0;
                    }

                    if (attackPattern == 3 && patternTimer < 0) {
                        // Pattern 3 holds the pattern timer at zero until at least three runs have
                        // been started from it.
                        if (patternRunCount < 3) patternTimer = 0;
                    }

                    if (patternTimer < 0) {
                        GameMidlet.playSound(6, 1);
                        int previousPattern = attackPattern;
                        int roll = -1;
                        // roll until a different pattern comes up
                        while (previousPattern == attackPattern) {
                            roll = GameMidlet.randomInt(0, 100);
                            // With patternRollLimits {0, 30, 60, 100}, rolls 1..29 give pattern 1, 31..59
                            // give 2, 61..99 give 3.
                            if (roll > 0 && roll < patternRollLimits[1]) attackPattern = 1;
                            if (roll > patternRollLimits[1] && roll < patternRollLimits[2]) attackPattern = 2;
                            if (roll > patternRollLimits[2] && roll < patternRollLimits[3]) attackPattern = 3;
                            // Pattern 3 is never reached straight from pattern 0, so from 0 only 1
                            // or 2 can end the loop.
                            if (attackPattern == 3 && previousPattern == 0) attackPattern = previousPattern;
                        }
                        // Entering pattern 3 resets attackTimer and the hit count, so the first run
                        // starts on the next frame and patternRunCount counts up from zero.
                        if (attackPattern == 3) {
                            attackTimer = 0;
                            patternRunCount = 0;
                        }
                        patternTimer = 4000;
                        GameMidlet.onPatternChanged();
                        bombActive = false;
                        refreshCursor();
                    }

                    if (attackTimer < 0) {
                        if (!firing && !danger) {
                            if (attackPattern == 3) {
                                patternRunCount++;
                                currentAnim = getRunFrame();
                                animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                                attackTimer = attackIntervals[boardId];
                            }
                        }
                    }
                }
                break;

            case 3:
                if (bodyVitality > 0) {
                    if (currentAnim == getStandFrame() || currentAnim == getGuardFrame()) {
                        if (attackTimer < 0) {
                            if (!firing && !danger) {
                                // Each idle check: 45% starts a run, then 80% of the rest (44%
                                // overall) pauses in frame 5 for 2500 ms, otherwise frame 3.
                                if (GameMidlet.randomInt(0, 100) < 45) {
                                    // hitDeferred keeps the attack frame from applying damage
                                    // until the effect sprite has finished its loops.
                                    hitDeferred = true;
                                    currentAnim = getRunFrame();
                                    animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                                    attackTimer = attackIntervals[boardId];
                                } else if (GameMidlet.randomInt(0, 100) < 80) {
                                    currentAnim = getChargeFrame();
                                    attackTimer = 2500;
                                } else {
                                    currentAnim = getGuardFrame();
                                    attackTimer = attackIntervals[boardId];
                                }
                            }
                        }
                    }

                    if (currentAnim == getChargeFrame()) {
                        // When a bomb has spread during frame 5, the heavy attack is dropped and
                        // the idle timer restarts.
                        if (bombSpread) {
                            currentAnim = getStandFrame();
                            attackTimer = attackIntervals[boardId];
                        }
                        if (attackTimer < 0) {
                            if (!firing && !danger) {
                                heavyAttack = true;
                                currentAnim = getAltFrame();
                                animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                                attackTimer = attackIntervals[boardId];
                            }
                        }
                    }

                    if (currentAnim == getGuardFrame()) {
                        if (attackTimer < 0) {
                            // Leaving frame 3 is a 1-in-31 chance per frame once attackTimer has run
                            // out.
                            if (GameMidlet.randomInt(0, 30) == 0) {
                                if (!firing && !danger) {
                                    currentAnim = getStandFrame();
                                    attackTimer = attackIntervals[boardId];
                                }
                            }
                        }
                    }

                    // Action 3 places the body from a per-animation position table instead of
                    // moving it.
                    anchorX = board3AnchorsX[currentAnim];
                    anchorY = board3AnchorsY[currentAnim];
                }
                break;

            case 4:
                if (bodyVitality > 0) {
                    // Same rule as action 2: no pattern change while an attack sequence, firing or
                    // a bomb is active.
                    if ((currentAnim == getRunFrame() || currentAnim == getAltFrame() || currentAnim == getAttackFrame() || currentAnim == getHitFrame() || firing || bombActive) && patternTimer < 0) {
                        patternTimer = 0;
                    }
                    if (patternTimer < 0) {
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
                        patternTimer = attackIntervals[boardId];
                        bombActive = false;
                        refreshCursor();
                    }
                    if (attackTimer < 0) {
                        if (!firing && !danger) {
                            currentAnim = getRunFrame();
                            animFrames[currentAnim] = animations[currentAnim].frameRef(0);
                            attackTimer = attackIntervals[boardId];
                        }
                    }
                    // Action 4 also takes its position from per-animation tables, indexed by
                    // currentAnim; as in loadLevel, board4AnchorsX holds x and board4AnchorsY holds y.
                    anchorX = board4AnchorsX[currentAnim];
                    anchorY = board4AnchorsY[currentAnim];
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

    public static void drawActionBoard() {
        try {
            if (gameOverShown) {
                GameMidlet.drawDialog();
                drawSoftkeys();
                return;
            }

            // During blinking the body is drawn only on visible ticks; otherwise just the
            // background, and nothing on toggle-on ticks.
            if (blinking) {
                if (!blinkToggle) {
                    if (blinkVisible) {
                        animations[currentAnim].paint(animFrames[currentAnim], bodyImage, anchorX, anchorY, 0);
                        return;
                    } else if (LevelData.levels[GameMidlet.getLevelIndex()][0] == 4 && LevelData.levels[GameMidlet.getLevelIndex()][1] == GameMidlet.getStage()) {
                        GameMidlet.drawBossBackground();
                    } else {
                        drawView();
                    }
                }
                return;
            }

            if (LevelData.levels[GameMidlet.getLevelIndex()][0] == 4 && LevelData.levels[GameMidlet.getLevelIndex()][1] == GameMidlet.getStage()) {
                GameMidlet.drawBossBackground();
            } else {
                drawView();
            }

            drawFlash();

            // In the attack frame the run pose is still drawn at the body position, and the attack
            // effect is drawn centred 20 px below the screen centre.
            if (currentAnim == getAttackFrame()) {
                animations[getRunFrame()].paint(animFrames[getRunFrame()], bodyImage, anchorX, anchorY, 0);
                animations[currentAnim].paint(animFrames[currentAnim], effectSheetImage, GameMidlet.centerX, GameMidlet.centerY + 20, 0);
            } else {
                animations[currentAnim].paint(animFrames[currentAnim], bodyImage, anchorX, anchorY, 0);
                if (bombActive) {
                    bombAnim.paint(bombFrame, effectSheetImage, bombX, bombY, 0);
                    if (bombSpread) {
                        // A spread bomb draws four extra copies 15 px left, right, below and above
                        // the bomb point.
                        bombAnim.paint(bombFrame, effectSheetImage, anchorX + bodyOffsetX + getCellOffsetX(bombCell) - 15, anchorY + bodyOffsetY + getCellOffsetY(bombCell), 0);
                        bombAnim.paint(bombFrame, effectSheetImage, anchorX + bodyOffsetX + getCellOffsetX(bombCell) + 15, anchorY + bodyOffsetY + getCellOffsetY(bombCell), 0);
                        bombAnim.paint(bombFrame, effectSheetImage, anchorX + bodyOffsetX + getCellOffsetX(bombCell), anchorY + bodyOffsetY + getCellOffsetY(bombCell) + 15, 0);
                        bombAnim.paint(bombFrame, effectSheetImage, anchorX + bodyOffsetX + getCellOffsetX(bombCell), anchorY + bodyOffsetY + getCellOffsetY(bombCell) - 15, 0);
                    }
                }
            }

            if (effectVisible && boardId == 3) {
                if (currentAnim == getAltFrame()) {
                    board3EffectSprites[0].paint(board3EffectFrame, iconSheetImage, board3EffectsX[0], board3EffectsY[0], 0);
                } else {
                    board3EffectSprites[1].paint(board3EffectFrame, iconSheetImage, board3EffectsX[1], board3EffectsY[1], 0);
                }
            }

            // Two button sprites are drawn mirrored around the weak point, separated by twice
            // spreadOffset.
            if (targetCell > -1 && bodyVitality > 0 && firing) {
                aimMarkSprite.paint(aimMarkFrame, pointerImage, anchorX + bodyOffsetX + getCellOffsetX(targetCell) - spreadOffset, anchorY + bodyOffsetY + getCellOffsetY(targetCell), 0);
                aimMarkSprite.paint(aimMarkFrame, pointerImage, anchorX + bodyOffsetX + getCellOffsetX(targetCell) + spreadOffset, anchorY + bodyOffsetY + getCellOffsetY(targetCell), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In debug mode key input goes to the dialog instead of the board.
     */
    public static void handleActionBoardInput() {
        if (gameOverShown) {
            GameMidlet.handleDialogInput();
            return;
        }
        processKeys();
    }
    /**
     * Mini-game screens: loads their assets, lays them out and turns taps into
     * state changes.
     */

    private static Image cellImage;
    private static Sprite overlayLayer;
    private static Sprite frameLayer;
    private static Image tileImage;
    private static Sprite markerLayer;
    private static Sprite labelLayer;
    private static int pendingCount;
    private static int queuedCount;
    private static int selectedEntry;
    private static int scrollOffset;
    private static int scrollDirection;
    private static int scrollSpeed;
    private static Image mainImage;
    private static Image cardImage;
    private static int letterFrame;
    private static int stepFrame;
    private static Sprite middleLayer;
    private static Sprite focusLayer;
    private static Sprite menuLayer;
    private static int bar3Frame;
    private static int bar2Frame;
    private static int bar1Frame;
    private static Sprite slotLayer;
    private static boolean acceptingInput;
    /**
     * One entry for each code cell, so its size follows keypadCode.
     */
    private static int[] enteredCode = new int[keypadCode.length];
    private static int codeX;
    private static int codeY;
    private static int cardY;
    private static int selectedPiece;
    private static int letterIndex = 0;
    private static int stepIndex = 0;
    private static int letterBase = 0;
    private static int tapCooldown = 0;
    /**
     * Starting cooldown step, lowered on each arrow tap in mode 3.
     */
    private static int cooldownStep = 300;
    private static int middleWidth;
    private static int middleX;
    private static int boardLayerHeight;
    private static int boardLayerY;
    private static int boardLayerX;
    private static int boardBottomLayerHeight;
    private static int focusY;
    private static int focusX;
    private static int nextDigitSlot = 3;
    private static boolean lockCodeRejected;
    private static int bar3Width;
    private static int bar3Height;
    private static int bar3X;
    private static int bar3Y;
    private static int bar2X;
    private static int bar2Y;
    private static int bar1Width;
    private static int bar1Height;
    private static int bar1X;
    private static int bar1Y;
    private static int slotWidth;
    private static int slotHeight;
    private static int slotX;
    private static int slotY;
    private static int buttonWidth;
    private static int buttonX;
    private static boolean upperZoneUsed = false;
    private static boolean lowerZoneUsed = false;
    private static int dialX;
    private static int dialY;
    private static int leftArrowX;
    private static int leftArrowY;
    private static int rightArrowX;
    private static int rightArrowY;

    /**
     * Loads the assets of the given mini-game and computes its layout.
     */
    public static void enterMiniGame(int state) {
        // The mode is set before loading, so load code and showMessage see the new mode.
        activeMiniGame = state;
        try {
            switch (activeMiniGame) {
                case 1:
                    GameMidlet.acquireResources(3);
                    mainImage = ImageLoader.load(imageIds[0], false);
                    buttonSprite = ImageLoader.load(imageIds[1], false);
                    iconSprite = ImageLoader.load(imageIds[2], false);
                    cardImage = ImageLoader.load(imageIds[3], false);
                    break;
                case 2:
                    miniGame2Solved = false;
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
                    bgLayer = Sprite.loadSprite(16777282, 1);
                    letterSprite = Sprite.loadSprite(16777324, 1);
                    letterFrame = 0;
                    stepSprite = Sprite.loadSprite(16777387, 1);
                    stepFrame = 0;
                    break;
                case 4:
                    GameMidlet.resetScreen();
                    GameMidlet.acquireResources(3);
                    // Mode 4 restarts from an unstarted count each time it is entered.
                    miniGameStates[4] = 0;
                    lockCodeRejected = false;
                    // -1 marks no pending action.
                    pendingAction = -1;
                    nextDigitSlot = 3;
                    lockDigit3 = "_";
                    lockDigit2 = "_";
                    lockDigit1 = "_";
                    mainImage = ImageLoader.load(imageIds[8], false);
                    buttonSprite = ImageLoader.load(imageIds[9], false);
                    iconSprite = ImageLoader.load(imageIds[10], false);
                    boardLayer = Sprite.loadSprite(16777284, 1);
                    boardTopLayer = Sprite.loadSprite(16777285, 1);
                    boardBottomLayer = Sprite.loadSprite(16777283, 1);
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
                    miniGameStates[5] = 0;
                    mainImage = ImageLoader.load(imageIds[14], false);
                    bar3Sprite = Sprite.loadSprite(16777286, 1);
                    bar3Frame = 0;
                    bar2Sprite = Sprite.loadSprite(16777287, 1);
                    bar2Frame = 0;
                    bar1Sprite = Sprite.loadSprite(16777288, 1);
                    bar1Frame = 0;
                    slotLayer = Sprite.loadSprite(16777291, 1);
                    Sprite.loadSprite(16777292, 1);
                    bar1Highlight = Sprite.loadSprite(16777293, 1);
                    bar3Highlight = Sprite.loadSprite(16777294, 1);
                    bar2Highlight = Sprite.loadSprite(16777295, 1);
                    Sprite.loadSprite(16777297, 1);
                    Sprite.loadSprite(16777298, 1);
                    Sprite.loadSprite(16777299, 1);
                    break;
                case 6:
                    miniGame6Solved = false;
                    pendingAction = -1;
                    miniGameStates[activeMiniGame] = 0;
                    mainImage = ImageLoader.load(imageIds[12], false);
                    buttonSprite = ImageLoader.load(imageIds[11], false);
                    iconSprite = ImageLoader.load(imageIds[13], false);
                    buttonSet = Sprite.loadSprite(16777304, 1);
                    menuLayer = Sprite.loadSprite(16777300, 1);
                    logoSet = Sprite.loadSprite(16777306, 1);
                    borderSet = Sprite.loadSprite(16777307, 1);
                    shadowSet = Sprite.loadSprite(16777308, 1);
                    glowSet = Sprite.loadSprite(16777305, 1);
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
                GameMidlet.setMode(3);
                boardWidth = mainImage.getWidth(0);
                boardHeight = mainImage.getHeight(0);
                // Centers the board on screen. For example, a 240-wide screen and a 200-wide board
                // give centerX 20.
                boardX = (GameMidlet.screenWidth - boardWidth) >> 1;
                boardY = (GameMidlet.screenHeight - boardHeight) >> 1;
                cardWidth = cardImage.getWidth(0);
                cardHeight = cardImage.getHeight(0);
                centerX = boardX + ((boardWidth - cardWidth) >> 1);
                // The card sits directly above the board and the code row starts 9 pixels into it.
                // For example, centerY 100 and cardHeight 40 give centerY 60 and codeY 69.
                codeY = (centerY = boardY - cardHeight) + 9;
                codeX = centerX + 14;
                // The card width minus its 14-pixel left inset is split evenly across the code
                // cells. For example, cardWidth 110 with 6 cells gives (110 - 14) / 6 = 16.
                cellSpacing = (cardWidth - 14) / keypadCode.length;
                acceptingInput = false;
                if (miniGame1Solved) {
                    // already solved: the code is shown complete
                    // copied, not shared: cells typed later must not overwrite the solution
                    System.arraycopy(keypadCode, 0, keypadEntry, 0, cellFill = keypadCode.length);
                } else if (miniGameStates[1] != 2) {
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
                pieceX[0] = (GameMidlet.centerX - pieceWidth[0]) >> 1;
                // Piece 0 is centered a quarter of the way down the free band between
                // getHudHeight() and the bottom margin. For example, a band from 40 to 280 and a
                // width of 60 give 40 + 60 - 30 = 70.
                pieceY[0] = getHudHeight() + ((GameMidlet.screenHeight - bottomMargin - getHudHeight()) >> 2)
                        - (pieceWidth[0] >> 1);
                computePieceAnchors(0);
                pieceFrame[1] = 2;
                pieceHeight[1] = pieceHeight[0];
                pieceWidth[1] = pieceHeight[0];
                pieceRow[1] = 1;
                pieceX[1] = (GameMidlet.centerX - pieceWidth[1]) >> 1;
                // Piece 1 sits half a band height below piece 0, in the same left-half column.
                pieceY[1] = ((GameMidlet.screenHeight - bottomMargin - getHudHeight()) >> 1) + pieceY[0];
                computePieceAnchors(1);
                pieceFrame[2] = 3;
                // Pieces 0 and 1 are square, sized from the main image width. Piece 2 takes its
                // real height and width from buttonSprite frame 3.
                pieceHeight[2] = buttonSprite.getHeight(pieceFrame[2]);
                pieceWidth[2] = buttonSprite.getWidth(pieceFrame[2]);
                pieceRow[2] = 2;
                // Piece 2 uses piece 0's offset shifted into the right half. Unlike the others, it
                // is sized from its own sprite frame.
                pieceX[2] = GameMidlet.centerX + pieceX[0];
                pieceY[2] = getHudHeight() + ((GameMidlet.screenHeight - bottomMargin - getHudHeight()) >> 1)
                        - pieceWidth[2];
                computePieceAnchors(2);
                acceptingInput = true;
                selectedPiece = -1;
                showMessage();
                break;
            case 3:
                bgX = GameMidlet.centerX - mainImage.getWidth(0);
                bgY = GameMidlet.centerY - mainImage.getHeight(0);
                leftArrowX = GameMidlet.centerX - mainImage.getWidth(0);
                // The arrows are vertically centered in the space left below the dial, which is
                // two main-image heights tall, and above the bottom margin.
                leftArrowY = bgY + (mainImage.getHeight(0) << 1)
                        + ((GameMidlet.screenHeight - bottomMargin - bgY - (mainImage.getHeight(0) << 1)) >> 1)
                        - (buttonSprite.getHeight(1) >> 1);
                rightArrowX = GameMidlet.centerX + mainImage.getWidth(0) - buttonSprite.getWidth(1);
                rightArrowY = leftArrowY;
                acceptingInput = true;
                showMessage();
                break;
            case 4:
                acceptingInput = false;
                boardTopLayer.measure(buttonSprite, 0, boundsBuf, 0);
                middleWidth = boundsBuf[2] - boundsBuf[0];
                middleX = GameMidlet.centerX - middleWidth / 2;
                boardLayer.measure(mainImage, 0, boundsBuf, 0);
                boardLayerHeight = boundsBuf[3] - boundsBuf[1];
                lockBoardX = GameMidlet.centerX / 3;
                // The board layer's bottom edge sits 80 pixels above the screen bottom.
                lockBoardY = GameMidlet.screenHeight - boardLayerHeight - 80;
                boardBottomLayer.measure(iconSprite, 0, boundsBuf, 0);
                boardBottomLayerHeight = boundsBuf[3] - boundsBuf[1];
                bottomX = GameMidlet.centerX / 2;
                bottomY = GameMidlet.screenHeight - boardBottomLayerHeight;
                break;
            case 5:
                acceptingInput = true;
                bar3Sprite.measure(mainImage, 0, boundsBuf, 0);
                bar3Width = boundsBuf[2] - boundsBuf[0];
                bar3Height = boundsBuf[3] - boundsBuf[1];
                bar3X = 180;
                // The header, body and foot buttons rest on fixed offsets from the screen bottom.
                // Only their heights come from the animation bounds.
                bar3Y = GameMidlet.screenHeight - 44 - bar3Height;
                bar2Sprite.measure(mainImage, 0, boundsBuf, 0);
                bar2Width = boundsBuf[2] - boundsBuf[0];
                bar2Height = boundsBuf[3] - boundsBuf[1];
                bar2X = 131;
                bar2Y = GameMidlet.screenHeight - 44 - bar2Height;
                bar1Sprite.measure(mainImage, 0, boundsBuf, 0);
                bar1Width = boundsBuf[2] - boundsBuf[0];
                bar1Height = boundsBuf[3] - boundsBuf[1];
                bar1X = 26;
                bar1Y = GameMidlet.screenHeight - 42 - bar1Height;
                slotLayer.measure(mainImage, 0, boundsBuf, 0);
                slotWidth = boundsBuf[2] - boundsBuf[0];
                slotHeight = boundsBuf[3] - boundsBuf[1];
                slotX = 72;
                slotY = GameMidlet.screenHeight - 68;
                // The touch point is synced to the current pointer position before the intro message
                // is shown.
                touchX = GameMidlet.pointerRestX;
                touchY = GameMidlet.pointerRestY;
                showMessage();
                break;
            case 6:
                acceptingInput = true;
                buttonSet.measure(mainImage, 0, boundsBuf, 0);
                buttonWidth = boundsBuf[2] - boundsBuf[0];
                buttonX = GameMidlet.centerX - buttonWidth / 2;
                logoSet.measure(iconSprite, 0, boundsBuf, 0);
                miniGameDialogOpen = true;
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
        if (miniGameStates[state] != 2) {
            miniGameStates[state] = 1;
        }
    }

    public static void showMessage() {
        miniGameDialogOpen = true;
        // The title is labelIds[0] and the body is labelIds[activeMiniGame], so activeMiniGame must be
        // between 0 and 6.
        GameMidlet.showDialog(GameMidlet.getText(labelIds[0]), GameMidlet.getText(labelIds[activeMiniGame]), 15);
        setState(2);
    }

    /** Places the two connection anchors of a piece according to its rotation frame. */
    private static void computePieceAnchors(int piece) {
        if (piece == 2) {
            switch (pieceFrame[piece]) {
                case 0:
                    // For piece 2, both anchors sit on one edge, a quarter and three quarters
                    // along it and 10 pixels in. For example, x 50 and width 80 give 70 and 110.
                    cellX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 2);
                    cellY[piece][0] = pieceY[piece] + 10;
                    cellX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1) + (pieceWidth[piece] >> 2);
                    cellY[piece][1] = pieceY[piece] + 10;
                    return;
                case 1:
                    cellX[piece][0] = pieceX[piece] + 10;
                    cellY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 2);
                    cellX[piece][1] = pieceX[piece] + 10;
                    cellY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1) + (pieceHeight[piece] >> 2);
                    return;
                case 2:
                    cellX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 2);
                    cellY[piece][0] = pieceY[piece] + pieceHeight[piece] - 10;
                    cellX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1) + (pieceWidth[piece] >> 2);
                    cellY[piece][1] = pieceY[piece] + pieceHeight[piece] - 10;
                    break;
                case 3:
                    cellX[piece][0] = pieceX[piece] + pieceWidth[piece] - 10;
                    cellY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 2);
                    cellX[piece][1] = pieceX[piece] + pieceWidth[piece] - 10;
                    cellY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1) + (pieceHeight[piece] >> 2);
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
                cellX[piece][0] = pieceX[piece] + 10;
                cellY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 1);
                cellX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1);
                cellY[piece][1] = pieceY[piece] + pieceHeight[piece] - 10;
                return;
            case 1:
                cellX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 1);
                cellY[piece][0] = pieceY[piece] + pieceHeight[piece] - 10;
                cellX[piece][1] = pieceX[piece] + pieceWidth[piece] - 10;
                cellY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1);
                return;
            case 2:
                cellX[piece][0] = pieceX[piece] + pieceWidth[piece] - 10;
                cellY[piece][0] = pieceY[piece] + (pieceHeight[piece] >> 1);
                cellX[piece][1] = pieceX[piece] + (pieceWidth[piece] >> 1);
                cellY[piece][1] = pieceY[piece] + 10;
                break;
            case 3:
                cellX[piece][0] = pieceX[piece] + (pieceWidth[piece] >> 1);
                cellY[piece][0] = pieceY[piece] + 10;
                cellX[piece][1] = pieceX[piece] + 10;
                cellY[piece][1] = pieceY[piece] + (pieceHeight[piece] >> 1);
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
        if (x > bar1X && x < bar1X + bar1Width && y > bar1Y && y < bar1Y + bar1Height) {
            return 1;
        }
        if (x > bar2X && x < bar2X + bar2Width && y > bar2Y && y < bar2Y + bar2Height) {
            return 2;
        }
        if (x > bar3X && x < bar3X + bar3Width && y > bar3Y && y < bar3Y + bar3Height) {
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
        int localX = x - boardX - 31;
        int localY = y - boardY - 24;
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
        switch (activeMiniGame) {
            case 1:
                if (cellFill < keypadEntry.length) {
                    // A tap that hits no key still fills a cell, with -1. Input stops once every
                    // cell is filled.
                    keypadEntry[cellFill] = keypadKeyAt(x, y);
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
                    setCursorRefreshSuspended(true);
                    setSoftkeys(3, 7);
                    touchX = GameMidlet.centerX;
                    touchY = GameMidlet.centerY;
                    // The press that picked the piece must not also drop or rotate it in
                    // handleMiniGameInput, which reads the same keys later in this frame.
                    GameMidlet.clearKeys();
                    return;
                }
                break;
            case 3:
                if (countdown <= 0) {
                    // repeated taps shorten the cooldown down to 50
                    if ((cooldownStep -= 50) < 50) {
                        cooldownStep = 50;
                    }
                    countdown = cooldownStep;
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
                        stepFrame = stepSprite.frameRef(stepIndex);
                        letterFrame = letterSprite.frameRef(letterIndex);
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
                    stepFrame = stepSprite.frameRef(stepIndex);
                    letterFrame = letterSprite.frameRef(letterIndex);
                    return;
                }
                return;
            case 4:
                acceptingInput = false;
                setCursorRefreshSuspended(false);
                setSoftkeys(5, 14);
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
        miniGameStates[activeMiniGame] = 2;
        switch (activeMiniGame) {
            case 2:
                GameMidlet.setScreen(0);
                miniGame2Solved = true;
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
                resetSpotChoices();
                miniGame6Solved = true;
                GameMidlet.setScreen(2);
                break;
            default:
                // This branch also serves mode 1, which is how miniGame1Solved gets set.
                GameMidlet.setScreen(2);
                miniGame1Solved = true;
                break;
        }
        // tryFire runs before activeMiniGame is cleared, so it still receives the finished game's
        // number.
        tryFire(8, activeMiniGame);
        activeMiniGame = 0;
    }

    private static void finishFailure() {
        miniGameStates[activeMiniGame] = 3;
        switch (activeMiniGame) {
            case 2:
                GameMidlet.setScreen(0);
                break;
            case 4:
                if (GameMidlet.getRemainingTries() > 0) {
                    GameMidlet.setScreen(0);
                    GameMidlet.resumeGame();
                    break;
                }
                // With no tries left, this returns before tryFire, and activeMiniGame keeps its value.
                exitLevel();
                return;
            case 5:
                GameMidlet.setScreen(2);
                break;
            case 6:
                // Each chosen option grants its reward before resetSpotChoices clears the choices.
                if (item71Matched) {
                    DeviceInfo.addItem(71);
                }
                if (item68Matched) {
                    DeviceInfo.addItem(68);
                }
                if (item70Matched) {
                    DeviceInfo.addItem(70);
                }
                if (item69Matched) {
                    DeviceInfo.addItem(69);
                }
                resetSpotChoices();
                GameMidlet.setScreen(2);
                break;
            default:
                GameMidlet.setScreen(2);
                break;
        }
        tryFire(15, activeMiniGame);
        activeMiniGame = 0;
    }

    /**
     * Clears every per-run choice and hover state so the next entry starts fresh.
     */
    private static void resetSpotChoices() {
        hintShown = false;
        item71Placed = false;
        item70Placed = false;
        rightZoneUsed = false;
        leftZoneUsed = false;
        item68Placed = false;
        bottomZoneUsed = false;
        item69Placed = false;
        upperSpotUsed = false;
        item69Matched = false;
        item68Matched = false;
        item70Matched = false;
        item71Matched = false;
        pendingAction = -1;
        focusIndex = -1;
        item70Spot = -1;
        item69Spot = -1;
        item68Spot = -1;
        item71Spot = -1;
    }

    /** Keeps the selected piece inside the play area. */
    private static void clampSelectedPiece() {
        // Keeps 2 pixels from the sides and the bottom margin, and 4 pixels below getHudHeight().
        // The right and bottom checks run last, so they win when the piece is larger than the
        // area.
        if (pieceX[selectedPiece] - 2 < 0) {
            pieceX[selectedPiece] = 2;
        }
        if (pieceY[selectedPiece] - 4 < getHudHeight()) {
            pieceY[selectedPiece] = 4 + getHudHeight();
        }
        if (pieceX[selectedPiece] + pieceWidth[selectedPiece] + 2 > GameMidlet.screenWidth) {
            pieceX[selectedPiece] = GameMidlet.screenWidth - pieceWidth[selectedPiece] - 2;
        }
        if (pieceY[selectedPiece] + pieceHeight[selectedPiece] + 2 > GameMidlet.screenHeight - bottomMargin) {
            pieceY[selectedPiece] = GameMidlet.screenHeight - bottomMargin - pieceHeight[selectedPiece] - 2;
        }
    }
    // The board's state and drawing and the input handling that moves pieces and changes the
    // active mode.

    private static int counterBo;
    private static Image imageK;
    private static Image imageN;
    private static int counterBL;
    private static int counterBM;
    private static int counterBP;
    private static Sprite dragLayerB;
    private static boolean flagAc;
    private static int counterBQ;
    private static int counterBR;
    private static int counterBY;
    private static boolean codeMatched;
    private static int counterCb;
    private static int dragDeltaX;
    private static int dragDeltaY;
    private static boolean dropRequested = false;
    private static int counterCe = 0;
    private static int counterCf = 0;
    private static boolean cursorOnArrow = false;
    private static int pendingDigit = -1;
    private static int maxCt = 3;
    private static boolean flagAh;
    private static int counterCQ;
    private static int counterCY2;
    private static int counterCZ2;
    private static int counterDa;
    private static int counterDb;

    /**
     * Runs once per frame: it advances the scene, then applies the rules of the active mode. In
     * some modes it calls finishSuccess() and returns at once, so nothing after that runs in the
     * same frame.
     */
    public static void update() {
        // The empty statement is deliberate. While GameMidlet reports busy, the scene does not
        // advance, and otherwise it advances only once acceptingInput is set.
        if (GameMidlet.isDialogOpen()) ; else if (acceptingInput) updateScene();
        if (miniGameDialogOpen) {
            // While the switching dialog is up, only choice 5 or 2 closes it. Closing sets acceptingInput
            // so the scene starts advancing again, and returns to state 0.
            if ((GameMidlet.getChoice() == 5) || (GameMidlet.getChoice() == 2)) {
                miniGameDialogOpen = false;
                acceptingInput = true;
                setState(0);
                setSoftkeys(20, 9);
            }
        } else
            switch (activeMiniGame) {
                case 3:
                    if (cursorType == 1) {
                    cursorOnArrow = true;
                    setSoftkeys(0, 9);
                } else {
                    cursorOnArrow = false;
                    setSoftkeys(5, 9);
                }
                }
        switch (activeMiniGame) {
            case 6:
                if (pendingChoice) {
                DeviceInfo.showMenu(true);
                pendingChoice = false;
            }
            break;
            case 1:
                // Checking starts only once every cell is filled and no timer is running. Each
                // entered value must equal keypadCode at the same index, so the only accepted
                // entry is 4,2,6,4,6,3 in that order.
                if ((cellFill == keypadEntry.length) && (lastTickMs == 0L)) {
                codeMatched = true;
                for (int i = 0; i < keypadEntry.length; i++) {
                    if (keypadEntry[i] != keypadCode[i]) {
                        codeMatched = false;
                    }
                }
                if (codeMatched) miniGameStates[activeMiniGame] = 2;
                // The timestamp doubles as the "showing result" flag, and paint draws the pass or
                // fail icon only while it is nonzero.
                lastTickMs = System.currentTimeMillis();
            }
            // After about one second the result is acted on. A match completes the state; a
            // mismatch resets cellFill to 0 so entry starts over from the first cell.
            if ((lastTickMs > 0L) && (System.currentTimeMillis() - lastTickMs > 1000L)) {
                lastTickMs = 0L;
                if (codeMatched) {
                    finishSuccess();
                    return;
                } else
                    cellFill = 0;
            }
            break;
            case 2:
                refreshCursor();
                if (dropRequested) {
                setSoftkeys(0, 9);
                // On drop, the touch point moves to the piece centre. For a piece at x 100 with
                // width 40, touchX becomes 120.
                touchX = pieceX[selectedPiece] + (pieceWidth[selectedPiece] >> 1);
                touchY = pieceY[selectedPiece] + (pieceHeight[selectedPiece] >> 1);
                setCursorRefreshSuspended(false);
                dropRequested = false;
                // -1 means no piece is held. This skips the drag block below and turns off the red
                // outline in paint.
                selectedPiece = -1;
                acceptingInput = true;
                // solved when every cell touches another cell and lies on its own piece
                boolean solved = true;
                boolean[][] touching = new boolean[3][2];
                for (int piece = 0; piece <= 2; piece++)
                    for (int pieceAnchor = 0; pieceAnchor <= 1; pieceAnchor++) {
                        for (int otherPiece = 0; otherPiece <= 2; otherPiece++)
                            for (int otherAnchor = 0; otherAnchor <= 1; otherAnchor++)
                                if (((otherPiece != piece) || (otherAnchor != pieceAnchor)) && (Math.abs(cellX[piece][pieceAnchor] - cellX[otherPiece][otherAnchor]) < 23) && (Math.abs(cellY[piece][pieceAnchor] - cellY[otherPiece][otherAnchor]) < 23)) {
                                touching[piece][pieceAnchor] = true;
                                touching[otherPiece][otherAnchor] = true;
                            }
                    }
                for (int piece = 0; piece <= 2; piece++)
                    for (int pieceAnchor = 0; pieceAnchor <= 1; pieceAnchor++)
                        if (!touching[piece][pieceAnchor]) solved = false;
                // The pieceAnchor test runs only if every cell touches another. pieceAt must return
                // the same index as the cell's piece for the board to count as solved.
                if (solved)
                    for (int piece = 0; piece <= 2; piece++)
                        for (int pieceAnchor = 0; pieceAnchor <= 1; pieceAnchor++)
                            if (pieceAt(cellX[piece][pieceAnchor], cellY[piece][pieceAnchor]) != piece) solved = false;
                if (solved) finishSuccess();
            }
            // A piece moves only when the pointer has changed since the last frame. The stored
            // touch point is then updated, so the same offset is not applied again. The piece is
            // clamped and its cell bounds are recomputed after each move.
            if (selectedPiece > -1) {
                setSoftkeys(3, 7);
                dragDeltaX = touchX - GameMidlet.pointerRestX;
                dragDeltaY = touchY - GameMidlet.pointerRestY;
                if ((dragDeltaX != 0) || (dragDeltaY != 0)) {
                    touchX = GameMidlet.pointerRestX;
                    touchY = GameMidlet.pointerRestY;
                    pieceX[selectedPiece] += dragDeltaX;
                    pieceY[selectedPiece] += dragDeltaY;
                    clampSelectedPiece();
                    computePieceAnchors(selectedPiece);
                }
            }
            break;
            case 3:
                countdown -= GameMidlet.frameTime;
                // The result is decided every frame. Only letterIndex 12 with stepIndex 9 stores 2
                // (success), and any other pair stores 3. The submit key later reads this value.
                if ((letterIndex == 12) && (stepIndex == 9))
                miniGameStates[3] = 2;
                else
                    miniGameStates[3] = 3;
                break;
            case 4:
                // In debug mode, choice 1 goes back to the main menu and choice 5 opens screen 6.
                // The early return skips the rest of update for this frame.
                if (gameOverShown) {
                    if (GameMidlet.getChoice() == 1) {
                        GameMidlet.closeDialog();
                        GameMidlet.showMainMenu();
                        gameOverShown = false;
                    }
                    if (GameMidlet.getChoice() == 5) {
                        GameMidlet.closeDialog();
                        GameMidlet.setScreen(6);
                        gameOverShown = false;
                    }
                    return;
                }
                break;
        }
    }

    public static boolean isMiniGameDialogOpen() {
        return miniGameDialogOpen;
    }

    private static boolean item70Placed = false;

    private static boolean flagAr = false;

    private static boolean flagAs = false;

    /**
     * Clears the whole screen to black before each mode draws, so modes that leave areas undrawn
     * show black there.
     */
    public static void paint() {
        ImageLoader.graphics.setColor(0x0);
        ImageLoader.graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
        switch (activeMiniGame) {
            case 6:
                menuLayer.paint(0, buttonSprite, 0, 0, 0);
                buttonSet.paint(0, mainImage, buttonX, 0, 0);
                GameMidlet.setFont(2);
                GameMidlet.drawTextLines(menuLabels, 0, 0, buttonX + 19, 35, 0);
                // visible is cleared while the popup is open and is refreshed every frame.
                if (DeviceInfo.isVisible()) {
                    visible = false;
                } else {
                    visible = true;
                }
                // Each of the four markers is drawn at a fixed position for choices 68 to 71. The
                // shadow and logo markers sit 2 px right of the glow and border markers.
                if (item69Placed) {
                    switch (item69Spot) {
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
                if (item70Placed) {
                    switch (item70Spot) {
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
                if (item71Placed) {
                    switch (item71Spot) {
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
                if (item68Placed) {
                    switch (item68Spot) {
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
                // A positive usedItem marks which zone was under focus when a choice arrived. This
                // is recorded before the switch below consumes usedItem.
                if (usedItem > 0)
                    switch (focusIndex) {
                    case 68:
                        rightZoneUsed = true;
                        break;
                    case 69:
                        upperSpotUsed = true;
                        break;
                    case 70:
                        bottomZoneUsed = true;
                        break;
                    case 71:
                        leftZoneUsed = true;
                        break;
                }
                // Handling a choice resets usedItem to -2 and focusIndex to -1, so each choice is
                // applied once. The chose flags are set only when the focused zone equals the
                // chosen key.
                switch (usedItem) {
                    case 68:
                        if (focusIndex == 68) item68Matched = true;
                        item68Placed = true;
                        item68Spot = focusIndex;
                        usedItem = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        DeviceInfo.removeItem(68);
                        drawFlash();
                        break;
                    case 69:
                        if (focusIndex == 69) item69Matched = true;
                        item69Placed = true;
                        item69Spot = focusIndex;
                        usedItem = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        DeviceInfo.removeItem(69);
                        drawFlash();
                        break;
                    case 70:
                        if (focusIndex == 70) item70Matched = true;
                        item70Placed = true;
                        item70Spot = focusIndex;
                        usedItem = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        DeviceInfo.removeItem(70);
                        drawFlash();
                        break;
                    case 71:
                        if (focusIndex == 71) item71Matched = true;
                        item71Placed = true;
                        item71Spot = focusIndex;
                        usedItem = -2;
                        focusIndex = -1;
                        pendingChoice = false;
                        DeviceInfo.removeItem(71);
                        drawFlash();
                        break;
                }
                // A submit only judges the answer when the hint is shown: all four matching
                // choices complete the state, and anything else aborts it.
                if (hintShown)
                    if (pendingAction == 4) {
                    if (item71Matched && item70Matched && item68Matched && item69Matched) {
                        finishSuccess();
                    } else
                        finishFailure();
                    break;
                }
                if (miniGameDialogOpen) {
                    setSoftkeys(20, 15);
                } else if (cursorType == 1) {
                    setSoftkeys(0, 9);
                    hintShown = false;
                } else {
                    setSoftkeys(5, 9);
                    hintShown = true;
                }
                break;
            case 1:
                mainImage.drawFrame(0, boardX, boardY);
                // The pass or fail icon appears only during the one-second result window set in
                // update.
                if (lastTickMs > 0L) if (codeMatched)
                    buttonSprite.drawFrame(0, boardX + 46, boardY + 156);
                else
                    iconSprite.drawFrame(0, boardX + 82, boardY + 156);
                cardImage.drawFrame(0, centerX, centerY);
                GameMidlet.setFont(3);
                int textX = codeX;
                for (int n = 0; n < cellFill; n++) {
                    // Values below 10 are drawn as digits, 10 as "*", and anything larger as "#".
                    if (keypadEntry[n] < 10)
                        GameMidlet.drawText(String.valueOf(keypadEntry[n]), textX, codeY, 0);
                    else if (keypadEntry[n] == 10)
                        GameMidlet.drawText("*", textX, codeY, 0);
                    else
                        GameMidlet.drawText("#", textX, codeY, 0);
                    textX += cellSpacing;
                }
                // Cells not yet filled are drawn as underscores, so the row always shows
                // keypadEntry.length positions.
                for (int i = cellFill; i < keypadEntry.length; i++) {
                    GameMidlet.drawText("_", textX, codeY, 0);
                    textX += cellSpacing;
                }
                break;
            case 2:
                // Pieces are drawn in row order, so pieces in later rows appear on top. The held
                // piece gets a red frame 2 px wider on each side.
                for (int row = 0; row <= 2; row++)
                    for (int piece = 0; piece <= 2; piece++)
                        if (pieceRow[piece] == row) {
                        if (selectedPiece == piece) {
                            ImageLoader.graphics.setColor(0xff0000);
                            ImageLoader.graphics.fillRect(pieceX[piece] - 2, pieceY[piece] - 2, pieceWidth[piece] + 4, pieceHeight[piece] + 4);
                        }
                        // Piece 2 takes its frames from buttonSprite, and the other pieces from
                        // mainImage.
                        if (piece == 2)
                            buttonSprite.drawFrame(pieceFrame[piece], pieceX[piece], pieceY[piece]);
                        else
                            mainImage.drawFrame(pieceFrame[piece], pieceX[piece], pieceY[piece]);
                    }
                break;
            case 3:
                bgLayer.paint(0, mainImage, bgX, bgY, 0);
                buttonSprite.drawFrame(0, leftArrowX, leftArrowY);
                buttonSprite.drawFrame(1, rightArrowX, rightArrowY);
                stepSprite.paint(stepFrame, iconSprite, GameMidlet.pointerRestX - 7, GameMidlet.pointerRestY - 45, 0);
                letterSprite.paint(letterFrame, iconSprite, GameMidlet.pointerRestX - 5, GameMidlet.pointerRestY - 33, 0);
                break;
            case 4:
                if (gameOverShown) {
                    GameMidlet.drawDialog();
                    drawSoftkeys();
                } else {
                    ImageLoader.graphics.setColor(0x222222);
                    ImageLoader.graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
                    boardLayer.paint(0, mainImage, lockBoardX, lockBoardY, 0);
                    boardTopLayer.paint(0, buttonSprite, middleX, 0, 0);
                    boardBottomLayer.paint(0, iconSprite, bottomX, bottomY, 0);
                    // A pressed digit fills lockDigit1 first, then B, then A. A fourth digit wraps
                    // back to C and overwrites it. The line is drawn as C B A, so the digits
                    // appear in the order they were pressed.
                    if (pendingDigit != -1) {
                        switch (nextDigitSlot) {
                            case 3:
                                lockDigit1 = String.valueOf(pendingDigit);
                                nextDigitSlot = 2;
                                pendingDigit = -1;
                                break;
                            case 2:
                                lockDigit2 = String.valueOf(pendingDigit);
                                nextDigitSlot = 1;
                                pendingDigit = -1;
                                break;
                            case 1:
                                lockDigit3 = String.valueOf(pendingDigit);
                                nextDigitSlot = 3;
                                pendingDigit = -1;
                                break;
                        }
                    }
                    GameMidlet.setFont(3);
                    GameMidlet.drawText(new StringBuffer().append(lockDigit1).append(" ").append(lockDigit2).append(" ").append(lockDigit3).toString(), lockBoardX + 65, lockBoardY + 13, 0);
                    GameMidlet.setFont(2);
                    GameMidlet.drawTextLines(GameMidlet.wrapText(GameMidlet.getText(labelIds[4]), middleWidth - 40), 0, 0, middleX + 19, 35, 0);
                    if (pendingAction == 4) {
                        // Accepted only when the display reads "0 0 1". nextDigitSlot is set to -1 so no
                        // further digit is stored.
                        if (lockDigit3.equals("1") && lockDigit2.equals("0") && lockDigit1.equals("0")) {
                            nextDigitSlot = -1;
                            finishSuccess();
                            break;
                        } else {
                            // A wrong code costs 25 points, and lockCodeRejected then runs the failure path
                            // below in this same frame.
                            GameMidlet.setScore(GameMidlet.getScore() - 25);
                            flashTimer = 1000;
                            lockCodeRejected = true;
                        }
                    } else if (pendingAction == 5) {
                        // pendingAction 5 clears all three digits and restarts entry at
                        // lockDigit1.
                        nextDigitSlot = 3;
                        lockDigit3 = "_";
                        lockDigit2 = "_";
                        lockDigit1 = "_";
                        pendingAction = -1;
                    }
                    if (lockCodeRejected) {
                        GameMidlet.vibrate(2000);
                        flashTimer = 1000;
                        decayHoldTimers();
                        statusFrame = 1;
                        setCursorRefreshSuspended(false);
                        GameMidlet.onFailure();
                        finishFailure();
                    }
                    // With nothing entered, the continue key leaves the mode. Once any digit is
                    // present, that key clears the entry instead.
                    if (lockDigit3.equals("_") && lockDigit2.equals("_") && lockDigit1.equals("_")) {
                        setSoftkeys(20, 9);
                        canContinue = true;
                    } else {
                        if (!gameOverShown) {
                            setSoftkeys(5, 14);
                            canContinue = false;
                        }
                    }
                }
                break;
            case 5:
                drawBarsBackground();
                drawFlash();
                // Each bar's frame is taken from its current fill, so frames always match the
                // latest pour.
                bar1Frame = bar1Sprite.frameRef(bar1Fill);
                bar2Frame = bar2Sprite.frameRef(bar2Fill);
                bar3Frame = bar3Sprite.frameRef(bar3Fill);
                bar3Sprite.paint(bar3Frame, mainImage, bar3X, bar3Y, 0);
                bar2Sprite.paint(bar2Frame, mainImage, bar2X, bar2Y, 0);
                slotLayer.paint(0, mainImage, slotX, slotY, 0);
                bar1Sprite.paint(bar1Frame, mainImage, bar1X, bar1Y, 0);
                if ((buttonArmed) && (activeBar == 1)) {
                bar1Highlight.paint(0, mainImage, bar1X, bar1Y, 0);
                // With bar 1 active, picking target 4 completes only if bar 1 holds exactly 4.
                // Picking target 2 pours bar 1 into bar 2, which holds at most 5. For example,
                // fills 8 and 0 become 3 and 5.
                if (buttonPressed) switch (chosenIndex) {
                    case 4:
                        if (bar1Fill == 4) finishSuccess();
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
                            // Bar 3 takes what bar 1 holds, up to its limit of 3.
                            int poured = Math.min(bar1Fill, 3 - bar3Fill);
                            bar3Fill += poured;
                            bar1Fill -= poured;
                            buttonPressed = false;
                            activeBar = -1;
                        }
                }
            }
            // Bar 2 pours into bar 1 only while bar 1 is not at 8. It pours into bar 3 up to its
            // limit of 3: bar 2 at 5 with bar 3 at 1 becomes 3 and 3.
            if ((buttonArmed) && (activeBar == 2)) {
                bar2Highlight.paint(0, mainImage, bar2X, bar2Y, 0);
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
                            if (bar2Fill == 4) finishSuccess();
                            activeBar = -1;
                            buttonPressed = false;
                            break;
                        case 3:
                            if (bar3Fill == 3) {
                                buttonPressed = false;
                                activeBar = -1;
                                chosenIndex = -1;
                            } else {
                                // Bar 2 is emptied fully only when bar 3 has room for all of it.
                                if (bar2Fill + bar3Fill > 3) {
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
                bar3Highlight.paint(0, mainImage, bar3X, bar3Y, 0);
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
                        if (bar3Fill == 4) finishSuccess();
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
        if (miniGameDialogOpen) GameMidlet.drawDialog();
    }

    /**
     * Mini-game 5 is played over the exploration view. updateScene and handleMove keep the view
     * offset still in mode 5, so the view stays in place behind the bars.
     */
    private static void drawBarsBackground() {
        drawView();
    }

    /**
     * Turns key bits into actions. Debug mode sends every key to the dialog instead.
     */
    public static void handleMiniGameInput() {
        if (gameOverShown) {
            GameMidlet.handleDialogInput();
        } else {
            // In mode 4, bits 0x4 to 0x400 enter digits 1 to 9 (skipping 5) and 0x2 enters 0.
            // paint stores the digit on the next frame.
            if (((ImageLoader.keyState & 0x4) != 0) && (activeMiniGame == 4)) pendingDigit = 1;
            if (((ImageLoader.keyState & 0x8) != 0) && (activeMiniGame == 4)) pendingDigit = 2;
            if (((ImageLoader.keyState & 0x10) != 0) && (activeMiniGame == 4)) pendingDigit = 3;
            if (((ImageLoader.keyState & 0x20) != 0) && (activeMiniGame == 4)) pendingDigit = 4;
            if (((ImageLoader.keyState & 0x80) != 0) && (activeMiniGame == 4)) pendingDigit = 6;
            if (((ImageLoader.keyState & 0x100) != 0) && (activeMiniGame == 4)) pendingDigit = 7;
            if (((ImageLoader.keyState & 0x200) != 0) && (activeMiniGame == 4)) pendingDigit = 8;
            if (((ImageLoader.keyState & 0x400) != 0) && (activeMiniGame == 4)) pendingDigit = 9;
            if (((ImageLoader.keyState & 0x2) != 0) && (activeMiniGame == 4)) pendingDigit = 0;
            // Either fire bit drops a held piece in mode 2. Digit 5 is entered only by 0x40 when
            // 0x20000 is not also set. In mode 6 a press on zones 68 to 71 queues the popup,
            // except while the switching dialog is up.
            if (((ImageLoader.keyState & 0x20000) != 0) || ((ImageLoader.keyState & 0x40) != 0)) {
                if ((activeMiniGame == 2) && (selectedPiece > -1)) dropRequested = true;
                if ((activeMiniGame == 4) && ((ImageLoader.keyState & 0x20000) == 0)) pendingDigit = 5;
                if ((activeMiniGame == 5) && (cursorType == 1)) {
                    buttonPressed = true;
                    buttonArmed = true;
                }
                if (activeMiniGame == 6) switch (focusIndex) {
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                        if (!miniGameDialogOpen) pendingChoice = true;
                        break;
                }
            }
            // Bit 0x80000 also drops a held piece. In mode 4 it leaves the game when nothing is
            // entered, and otherwise asks paint to clear the entry.
            if ((ImageLoader.keyState & 0x80000) != 0) {
                if ((activeMiniGame == 2) && (selectedPiece > -1)) dropRequested = true;
                if (activeMiniGame == 4)
                    if (canContinue) {
                    GameMidlet.setMode(0);
                    GameMidlet.resumeGame();
                } else
                    pendingAction = 5;
            }
            // Bit 0x40000 rotates the held piece: its frame cycles 0 to 3 and width and height
            // swap, then the piece is clamped again.
            if ((ImageLoader.keyState & 0x40000) != 0) {
                int swap;
                if ((activeMiniGame == 2) && (selectedPiece > -1)) {
                    pieceFrame[selectedPiece]++;
                    if (pieceFrame[selectedPiece] > 3) pieceFrame[selectedPiece] = 0;
                    swap = pieceWidth[selectedPiece];
                    pieceWidth[selectedPiece] = pieceHeight[selectedPiece];
                    pieceHeight[selectedPiece] = swap;
                    clampSelectedPiece();
                    computePieceAnchors(selectedPiece);
                }
                if ((activeMiniGame == 4) && !canContinue) pendingAction = 4;
                // In mode 3 the submit result comes from miniGameStates[3], set in update. It is
                // ignored while the switching dialog is up or cursorOnArrow is set.
                if (!miniGameDialogOpen)
                    if ((activeMiniGame == 3) && !cursorOnArrow)
                        if (miniGameStates[activeMiniGame] == 2)
                            finishSuccess();
                        else
                            finishFailure();
                if (activeMiniGame == 6) if (hintShown)
                    pendingAction = 4;
                else if (cursorType == 1) pendingChoice = true;
                if ((activeMiniGame == 5) && (cursorType == 1)) {
                    buttonPressed = true;
                    buttonArmed = true;
                }
            }
        }
    }
}
