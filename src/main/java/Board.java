public final class Board {
    /**
     * Each of the 78 rows holds exactly three values and is read by row index. Adding or removing
     * a row shifts every later index.
     */
    private static byte[][] codeSpec = {{1, 1, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 4}, {1, 2, 1}, {1, 1, 2}, {1, 3, 2}, {1, 2, 1}, {1, 2, 2}, {1, 2, 2}, {1, 2, 1}, {1, 2, 1}, {1, 3, 3}, {1, 2, 1}, {1, 3, 1}, {1, 3, 2}, {1, 2, 1}, {1, 2, 1}, {1, 2, 2}, {1, 2, 1}, {1, 2, 2}, {1, 3, 3}, {1, 3, 1}, {1, 2, 6}, {1, 2, 1}, {1, 3, 1}, {1, 1, 1}, {1, 2, 1}, {1, 2, 1}, {1, 2, 1}, {1, 2, 3}, {1, 1, 2}, {1, 1, 3}, {1, 2, 1}, {1, 2, 1}, {1, 1, 3}, {1, 1, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 2}, {1, 1, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 2}, {1, 2, 1}, {1, 1, 3}, {1, 1, 1}, {1, 2, 1}, {1, 2, 1}, {1, 2, 1}, {1, 1, 1}, {1, 1, 4}, {1, 1, 3}, {1, 2, 1}, {1, 1, 3}, {1, 1, 3}, {1, 1, 3}, {1, 1, 3}, {1, 0, 3}, {1, 4, 3}, {1, 1, 4}, {1, 1, 2}, {1, 1, 1}, {1, 2, 2}, {1, 2, 1}, {1, 1, 1}, {1, 2, 2}, {1, 2, 1}, {1, 1, 1}, {1, 1, 3}, {1, 4, 1}, {1, 1, 1}, {1, 2, 2}, {1, 1, 2}, {1, 3, 2}, {1, 1, 1}, {1, 2, 1}};
    /**
     * Each entry has three parts. A part may be a single opcode or a variable-length list, and one
     * middle part is empty (new short[0]). Readers must handle a zero-length part and must not
     * assume a fixed length.
     */
    private static short[][][] stepTable = {{{4, 145}, {2, 1}, {4, 1}}, {{4, 152}, {2, 1, 6, 35}, {4, 3}}, {{4, 53}, {2, 3}, {4, 4}}, {{9, 4}, {2, 1}, {21, 5, 18, 0, 20, 500, 1, 5}}, {{4, 144}, {7, 2, 2, 1}, {11}}, {{8, 4}, {2, 3}, {2, 54, 1, 3, 54, 0}}, {{4, 31}, {0, 31, 2, 5, 1, 2, 1}, {2, 31, 1, 7, 105}}, {{6, 37, 105}, {4, 10, 5, 1}, {7, 106}}, {{4, 18}, {4, 1, 5, 1}, {7, 107, 3, 19, 1}}, {{4, 47}, {4, 13, 5, 1}, {7, 108, 3, 143, 1}}, {{4, 85}, {4, 18, 5, 1}, {7, 109}}, {{4, 84}, {4, 18, 5, 1}, {7, 6}}, {{4, 62}, {4, 9, 5, 2, 2, 1}, {7, 111, 7, 72, 14, 1, 10}}, {{6, 136, 107}, {4, 4, 5, 2}, {7, 68}}, {{4, 139}, {4, 5, 5, 2, 2, 1}, {7, 112}}, {{4, 95}, {2, 1, 4, 20, 5, 1}, {7, 72, 14, 1, 10}}, {{4, 90}, {4, 24, 5, 1}, {7, 71}}, {{4, 89}, {4, 24, 5, 1}, {7, 113}}, {{4, 100}, {4, 14, 5, 2}, {7, 72, 14, 1, 10}}, {{4, 100}, {4, 3, 5, 2}, {7, 6}}, {{4, 100}, {4, 21, 5, 2}, {7, 72, 14, 1, 10}}, {{4, 141}, {4, 11, 5, 2, 2, 2}, {7, 120, 7, 73, 14, 2, 5}}, {{4, 56}, {4, 19, 5, 1, 2, 2}, {7, 115}}, {{4, 140}, {4, 7, 2, 3}, {7, 120, 7, 73, 14, 2, 10, 7, 111, 7, 72, 14, 1, 15}}, {{4, 30}, {4, 7, 2, 3}, {7, 6}}, {{6, 23, 107}, {5, 1, 4, 2, 2, 3}, {7, 116}}, {{4, 54}, {0, 54, 1}, {7, 70}}, {{4, 50}, {4, 15, 5, 1}, {7, 114}}, {{4, 141}, {4, 11, 2, 3}, {7, 69}}, {{4, 50}, {4, 15, 5, 2}, {7, 117}}, {{4, 139}, {4, 22, 5, 2}, {7, 73, 14, 2, 10, 7, 114}}, {{10, 13}, {2, 1}, {18, 1, 1, 6}}, {{9, 7}, {2, 1}, {11, 18, 0, 1, 8}}, {{10, 20}, {5, 2, 2, 1}, {1, 9}}, {{5, 65}, {2, 1, 5, 2}, {1, 10}}, {{6, 80, 110}, {3, 113}, {18, 0, 3, 81, 0, 1, 11, 15, 49}}, {{0, 2}, {2, 2}, {13, 13}}, {{13, 0}, {9, 1, 2, 2}, {1, 14}}, {{0, 3}, {2, 3}, {13, 18}}, {{9, 18}, {2, 3}, {18, 3, 1, 19}}, {{11, 11}, {12}, {1, 21}}, {{12, 2}, {2, 3, 4, 20}, {13, 22}}, {{9, 22}, {2, 3}, {1, 23}}, {{11, 25}, {12, 2, 3}, {1, 25}}, {{13, 4}, {2, 3}, {18, 3, 1, 26}}, {{16, 0}, {2, 3, 5, 1}, {1, 20}}, {{4, 117}, {2, 3}, {1, 24, 16, 0, 17, 100}}, {{12, 1}, {2, 2}, {1, 16}}, {{11, 7}, {2, 2, 3, 115}, {1, 17}}, {{4, 98}, {3, 108, 3, 109}, {4, 2}}, {{14, 196}, {2, 3, 5, 2}, {4, 6}}, {{4, 159}, {2, 3}, {4, 5}}, {{8, 2}, {2, 1}, {8, 108, 8, 109, 3, 144, 0, 13, 7}}, {{8, 3}, {2, 1}, {18, 0, 5, 7, 1, 12}}, {{4, 41}, {4, 24, 5, 1}, {7, 114}}, {{8, 1}, {2, 1}, {18, 0, 15, 91, 5, 13}}, {{8, 5}, {2, 3}, {18, 0, 15, 77, 5, 11}}, {{6, 133, 106}, {2, 1}, {18, 0, 15, 133, 5, 18}}, {{6, 189, 112}, {2, 1}, {18, 0, 15, 189, 5, 24}}, {{6, 112, 116}, new short[0], {18, 0, 15, 112, 5, 15}}, {{4, 115}, {2, 2, 3, 115, 6, 48, 5, 1}, {8, 115, 18, 2, 10, 2}}, {{8, 6}, {2, 3}, {18, 0, 15, 196, 5, 25, 1, 25}}, {{9, 12}, {2, 1}, {18, 2, 10, 1}}, {{4, 166}, {8, 121}, {7, 121}}, {{13, 0}, {9, 5, 2, 2}, {3, 144, 0, 1, 15}}, {{4, 144}, {2, 2, 9, 4}, {11}}, {{4, 144}, {2, 3}, {11}}, {{4, 41}, {4, 8, 2, 2}, {7, 73, 14, 2, 5}}, {{4, 152}, {2, 1, 10, 35}, {0, 494}}, {{6, 80, 110}, {8, 113}, {0, 495}}, {{15, 4}, {2, 3}, {18, 0, 2, 54, 1, 3, 54, 0}}, {{10, 10}, {2, 2, 11, 10, 3, 120, 5, 2}, {0, 500}}, {{4, 98}, {2, 2}, {0, 503}}, {{4, 136}, {2, 3, 4, 4}, {7, 72, 14, 1, 5}}, {{4, 137}, {2, 3}, {7, 73, 14, 2, 3}}, {{4, 18}, {4, 1, 5, 1, 8, 107}, {7, 107, 3, 19, 1}}, {{9, 26}, {2, 3}, {19}}, {{4, 144}, {2, 2, 9, 5}, {11}}};
    /**
     * These stay null until assigned elsewhere, so any read before that assignment fails.
     */
    private static short[] conditionScript;
    private static short[] actionScript;
    /**
     * This is a 6x6 grid. -1 marks a cell with no tile, and it appears only at the end of the last
     * two rows, so lookups must skip -1 rather than use it as an id.
     */
    private static byte[][] cornerTileIds = {{0, 1, 26, 27, 28, 29}, {30, 2, 31, 3, 32, 4}, {33, 34, 35, 5, 36, 6}, {37, 7, 38, 8, 39, 9}, {40, 10, 41, 42, 11, -1}, {43, 44, 12, 13, -1, -1}};
    /**
     * This is a 5x3 grid that uses the same -1 convention for empty cells.
     */
    private static byte[][] edgeTileIds = {{45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};
    private static byte[][] gridLayoutC = {{51, 52, 53}, {21, 54, -1}, {22, 55, 23}, {24, 56, -1}, {-1, 25, -1}};
    /**
     * Fourteen coordinate pairs, read two values per row.
     */
    private static short[][] rectTable = {{127, 96}, {205, 96}, {152, 107}, {180, 107}, {73, 75}, {232, 75}, {118, 91}, {180, 91}, {0, 47}, {285, 47}, {0, 0}, {180, 0}, {57, 70}, {180, 70}};
    /**
     * This array has 31 rows of four columns and is index-aligned with slotMap. -1 means the
     * column has no value. The field is final, but its rows are still mutable, so outside code can
     * change entries.
     */
    public static final short[][] slotOffsets = {{7, -1, -1, -1}, {-1, -1, 98, -1}, {-2, -1, -1, -1}, {-1, -1, -1, -1}, {-1, 0, -1, -1}, {14, -1, -1, -1}, {21, -1, 28, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {35, -1, 210, -1}, {-1, -1, 49, -1}, {-1, -1, -1, -1}, {56, -1, 63, 77}, {-1, -1, 70, -1}, {-1, -1, -1, 84}, {-1, -1, -1, 91}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {154, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 161, -1}, {105, -1, 112, -1}, {119, -1, 217, -1}, {133, -1, 140, 147}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 203, -1}, {168, -1, -1, -1}, {175, -1, 224, -1}, {189, -1, -1, 196}};
    /**
     * This must keep the same 31x4 shape as slotOffsets, because both are indexed by the same row
     * and column.
     */
    private static short[][] slotMap = {{-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 166, -1}, {-1, -1, 180, -1}, {-1, -1, 152, -1}, {-1, -1, -1, -1}, {-1, -1, -1, 159}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, 145}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 180, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, 180, -1}, {-1, -1, -1, 173}};
    /**
     * Seven rows of six values, the same row count as the second level of rangeTable.
     */
    private static short[][] bounds = {{130, 97, 136, 225, 97, 243}, {151, 111, 155, 205, 111, 194}, {165, 121, 167, 193, 121, 167}, {240, 98, 249, 273, 107, 222}, {209, 114, 210, 225, 118, 178}, {81, 98, 89, 113, 107, 222}, {130, 114, 131, 146, 118, 178}};
    /**
     * The shape is 6 x 7 x 6. Only the first row of the first five blocks fills all six values.
     * Other rows give one pair followed by -1 padding, so readers should stop at the first -1.
     */
    private static short[][][] rangeTable = {{{91, 122, 91, 117, 122, 175}, {132, 125, -1, -1, -1, -1}, {155, 131, -1, -1, -1, -1}, {232, 127, -1, -1, -1, -1}, {205, 130, -1, -1, -1, -1}, {117, 127, -1, -1, -1, -1}, {148, 130, -1, -1, -1, -1}}, {{84, 105, 84, 120, 105, 179}, {128, 115, -1, -1, -1, -1}, {154, 124, -1, -1, -1, -1}, {231, 113, -1, -1, -1, -1}, {205, 124, -1, -1, -1, -1}, {70, 114, -1, -1, -1, -1}, {122, 113, -1, -1, -1, -1}}, {{86, 192, 86, 272, 192, 280}, {130, 161, -1, -1, -1, -1}, {155, 154, -1, -1, -1, -1}, {232, 127, -1, -1, -1, -1}, {205, 130, -1, -1, -1, -1}, {117, 127, -1, -1, -1, -1}, {148, 130, -1, -1, -1, -1}}, {{150, 115, 150, 209, 115, 155}, {167, 126, -1, -1, -1, -1}, {174, 131, -1, -1, -1, -1}, {266, 119, -1, -1, -1, -1}, {223, 125, -1, -1, -1, -1}, {65, 119, -1, -1, -1, -1}, {125, 125, -1, -1, -1, -1}}, {{173, 175, 174, 188, 175, 187}, {175, 157, -1, -1, -1, -1}, {177, 144, -1, -1, -1, -1}, {232, 127, -1, -1, -1, -1}, {205, 130, -1, -1, -1, -1}, {117, 127, -1, -1, -1, -1}, {148, 130, -1, -1, -1, -1}}, {{175, 88, -1, -1, -1, -1}, {175, 157, -1, -1, -1, -1}, {177, 144, -1, -1, -1, -1}, {256, 100, -1, -1, -1, -1}, {216, 112, -1, -1, -1, -1}, {94, 98, -1, -1, -1, -1}, {136, 113, -1, -1, -1, -1}}};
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
    private static boolean flagM = false;
    private static boolean flagN = false;
    private static boolean flagO = false;
    private static int hoverSlot = -1;
    private static int keyCodeE = -1;
    private static int keyCodeF = -1;
    private static Image backdrop;
    private static Sprite backgroundLayer;
    private static int countS;
    private static Sprite bannerSprite;
    private static int countT;
    private static Image cellSprite;
    private static Sprite cardSet;
    private static int countU;
    private static Sprite cursorPainter;
    private static int countV;
    private static Image bgSprite;
    private static Sprite bottomLayer;
    private static int countW;
    private static Sprite listG;
    private static int countX;
    private static Image imageD;
    private static Sprite listH;
    private static int countY;
    private static Sprite cursorLayer;
    private static int countZ;
    private static Image cursorImage;
    private static Sprite hudSprite;
    private static int countA;
    private static Sprite enemyLayer;
    private static int countB;
    private static Image bannerImage;
    private static Sprite bannerSprite2;
    private static int countC;
    private static Sprite hudLayer;
    private static int countD;
    private static Image footerWidget;
    private static Sprite extraLayerA;
    private static int countE;
    private static Sprite extraLayerB;
    private static int countF;
    private static boolean flagP = false;
    private static boolean flagQ = false;
    private static boolean flagR = false;
    private static boolean flagS = false;
    private static boolean flagT = false;
    private static boolean flagU = false;
    private static boolean flagV = false;
    private static boolean flagW = false;
    private static boolean flagX = false;
    private static boolean flagY = false;
    private static boolean flagZ = false;
    /**
     * Movement is allowed from the start and stays allowed until something clears this flag.
     */
    public static boolean canMove = true;
    private static byte[][] activeGrid;
    private static int activeGridCols;
    private static int activeGridRows;
    private static boolean flagA = false;
    /**
     * Six pairs, read two values per row.
     */
    private static int[][] buttonRegions = {{16777762, 16777361}, {16777762, 16777360}, {16777762, 16777338}, {16777759, 16777359}, {16777759, 16777554}, {16777599, 16777273}};
    /**
     * Three variants of one id list. The second and third each insert one extra id before the
     * final 444, so they are one entry longer.
     */
    private static int[] idListD = {442, 439, 440, 443, 444};
    private static int[] idListE = {442, 439, 440, 443, 603, 444};
    private static int[] idListF = {442, 439, 440, 443, 616, 444};
    private static int[] idListG = {448, 449, 445, 450, 451, 452, 478, 453, 446, 454, 437, 455, 456, 441, 457, 458, 401, 508, 603, 609, 475};
    /**
     * Three pairs in the same two-value layout as buttonRegions.
     */
    private static int[][] choiceRegions = {{16777587, 16777250}, {16777760, 16777555}, {16777761, 16777556}};
    private static int[] idListH = {459, 460, 461};
    private static int[] dimensions = {462, 416};
    private static int[] helpIds = {466, 465};
    private static int[] idListK = {467, 468};
    /**
     * This array is index-aligned with localeCodes: entry i here names the locale at entry i
     * there. Both hold six entries and must be changed together.
     */
    public static final String[] languageNames = {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espanol", "Portugues"};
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
    private static Image panelImage;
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
    private static long timeC;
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
    public static int[] coordinates = new int[3];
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
    private static int cameraX;
    private static int cameraY;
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
    public static Image backgroundImage;
    private static Image mapImage;
    public static Sprite backgroundSprite;
    private static Sprite listX;
    private static Sprite buttonSprite2;
    private static int backgroundFrame;
    private static int countAF;
    private static int buttonFrame;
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
    private static Sprite leftCounterSprite;
    private static int countAM;
    private static Sprite listAf;
    private static int countAN;
    private static Sprite centerCounterSprite;
    private static int centerCounterFrame;
    private static int countAP;
    private static int countAQ;
    private static int boundsWidth;
    private static int boundsHeight;
    private static int countAT;
    private static boolean blockLeft = false;
    private static boolean blockRight = false;
    private static boolean blockUp = false;
    private static boolean blockDown = false;
    private static int bandTop;
    private static int bandBottom;
    private static boolean actionDone = false;
    private static int offsetX;
    private static int offsetY;
    private static int countAY;
    public static int optionIndexE;
    /**
     * A four-slot scratch array that is reused instead of being allocated on each call.
     */
    private static int[] boundsBuffer = new int[4];
    private static int centerCounterWidth;
    private static int countBa;
    private static int countBb;
    private static int countBc;
    private static int countBd;
    /**
     * Sixteen entries, indexed by frame. Some ids repeat, so several indexes map to the same
     * value.
     */
    private static short[] frameIndexTable = {475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1};
    private static int[][] idPairsC = {{16777597, 16777270}, {16777628, 16777309}};
    /**
     * Twenty-five codes read by position. A 0 entry marks a position with no code.
     */
    public static final int[] keyCodes = {69, 68, 70, 71, 116, 0, 111, 107, 112, 0, 118, 115, 106, 120, 117, 121, 6, 114, 73, 72, 105, 110, 113, 108, 109};
    /**
     * This array is index-aligned with levelThresholds. The thresholds rise from 0, so a value is
     * placed at the highest index whose threshold it reaches. For example, 3000 reaches 2500 but
     * not 5000, which selects index 1 and cost 20.
     */
    private static int[] levelCosts = {10, 20, 35};
    private static int[] levelThresholds = {0, 2500, 5000};
    /**
     * This table and the next four arrays all have five rows and share the same row index. Row 0
     * is all zeros in each one, so index 0 contributes nothing.
     */
    private static int[][] unitCostTable = {{0, 0, 0}, {30, 30, 20}, {30, 15, 20}, {30, 20, 15}, {30, 20, 15}};
    private static int[][] damageTable = {{0, 0, 0}, {1000, 1500, 1500}, {1000, 1500, 1500}, {1000, 1000, 1000}, {1000, 1000, 1000}};
    private static int[][] damageTable2 = {{0, 0, 0}, {20, 10, 0}, {50, 40, 30}, {80, 60, 50}, {100, 70, 60}};
    private static int[] baseCosts = {0, 2000, 1500, 2000, 3000};
    private static int[] iconIds = {0, 16777654, 16777758, 16777756, 16777648};
    /**
     * These three arrays are parallel, three entries each, and are read with the same index.
     */
    private static int[] mainStats = {2, 1, 1};
    private static int[] subStats = {5, 4, 9};
    private static int[] statOffsets = {-39, -22, 5};
    private static int[] textIds = {16777391, 16777388, 16777390, 16777389};
    /**
     * The levels rise in order 0, 30, 60, 100, so a lookup can scan forward until the next value
     * is too large.
     */
    private static int[] levelXp = {0, 30, 60, 100};
    /**
     * Four entries that are index-aligned with rankBonuses, colorIndexA, colorIndexB and the rows
     * of both point tables. The percentages add up to 79, not 100.
     */
    private static int[] rankPercents = {42, 25, 10, 2};
    private static int[] rankBonuses = {4, 8, 6, 4};
    private static int[] colorIndexA = {54, 37, 35, 94};
    private static int[] colorIndexB = {38, 95, 76, 38};
    /**
     * Three entries, parallel with colorIndexD.
     */
    private static int[] colorIndexC = {68, 70, 66};
    private static int[] colorIndexD = {3, 28, 63};
    /**
     * Four rows of three values, matching the four rank entries above.
     */
    private static int[][] pointTableA = {{58, 79, 9}, {29, 33, 8}, {35, 30, 32}, {61, 63, 76}};
    private static int[][] pointTableB = {{40, 37, 36}, {61, 43, 32}, {56, 77, 100}, {16, 36, 52}};
    /**
     * Ten ids. The value at index 0 appears again at index 3, so two positions resolve to the same
     * id.
     */
    private static int[] stringIdsA = {16777549, 16777550, 16777552, 16777549, 16777547, 16777551, 16777553, 16777545, 16777548, 16777546};
    private static int[] stringIdsB = {16777541, 16777542};
    private static int[] stringIdsC = {16777543, 16777537, 16777544, 16777538, 16777539, 16777540};
    /**
     * This array and the next four tables are parallel, six entries each. Index 4 is zero in all
     * of them, so any width, height or rate computed for that index comes out as zero.
     */
    private static int[] speedTableA = {20, 22, 20, 22, 0, 20};
    private static int[] speedTableB = {5, 5, 50, 5, 0, 50};
    private static int[] itemWidths = {35, 35, 40, 30, 0, 35};
    private static int[] itemHeights = {105, 105, 80, 105, 0, 70};
    private static int[][] rateTable = {{38, 37, 63}, {38, 37, 69}, {35, 37, -15}, {38, 37, 63}, {0, 0, 0}, {35, 37, -15}};
}
