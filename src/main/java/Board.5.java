public final class Board {

    private static int pendingIndex = -1;
    private static int savedIndex = -1;
    private static int previousIndex = -1;
    private static int targetIndex = -1;
    private static int queuedIndex = -1;
    private static int lastIndex = -1;
    private static int tickCount;
    private static Sprite bannerSprite;
    private static int frameCount;
    private static int stepCount;
    private static Sprite overlaySprite;
    private static GameImage imageD;

    private static int[] idListE = {442, 439, 440, 443, 603, 444};

    private static int[] idListF = {442, 439, 440, 443, 616, 444};

    // Softkey label text ids
    private static int[] idListG = {448, 449, 445, 450, 451, 452, 478, 453, 446, 454, 437, 455, 456, 441, 457, 458, 401,
            508, 603, 609, 475};

    private static GameImage backgroundImage2;
    private static GameImage iconImage;
    private static GameImage arrowImage;
    private static GameImage frameImage;
    private static GameImage buttonImage;
    private static GameImage cursorImage2;
    private static GameImage panelImage;
    private static Sprite panelSprite;
    private static int panelFrame;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuSpacing;
    private static int menuSelection;
    private static boolean extraItemEnabled;

    public static boolean exitConfirmed;
    private static boolean refreshOnly = false;
    public static String customUrl;

    public static int infoTextId = 464;

    private static int bottomMargin;
    private static int leftSoftkey;
    public static int rightSoftkey;
    private static int rightSoftkeyX;
    private static int softkeyY;
    public static int previousLeftSoftkey;
    public static int previousRightSoftkey;

    private static boolean marginInitialized = false;

    public static int[] coordinates = new int[3];

    public static final String[] languageNames = {
            "English",
            "Fran\u00e7ais",
            "Italiano",
            "Deutsch",
            "Espanol",
            "Portugues"
    };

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
                        GameMidlet.saveSettings();
                        GameMidlet.setMenuState(-3);
                        break;
                    }
                    if (GameMidlet.getMenuState() == -3) {
                        GameMidlet.setMenuState(-2);
                        setSelection(20, 20);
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
                        refreshMainMenu();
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
                            // When exitConfirmed is set, the exit screen (-5) is shown before the
                            // application closes instead of closing right away.
                            GameMidlet.leaveMenu();
                            if (exitConfirmed) {
                                GameMidlet.setMenuState(-5);
                                showState(-5);
                                break;
                            }
                            GameMidlet.prepareExit();
                            App.midlet.notifyDestroyed();
                            break;
                        }
                        GameMidlet.setMenuState(-1);
                        refreshMainMenu();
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
                            refreshMainMenu();
                            break;
                        }
                        if (GameMidlet.getMenuState() == 5) {
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.leaveMenu();
                                if (exitConfirmed) {
                                    GameMidlet.setMenuState(-5);
                                    showState(-5);
                                    break;
                                }
                                GameMidlet.prepareExit();
                                App.midlet.notifyDestroyed();
                                break;
                            }
                            GameMidlet.setMenuState(-1);
                            refreshMainMenu();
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
                        coordinates[2]++;
                        if (coordinates[2] > 5) {
                            coordinates[2] = 0;
                        }
                        GameMidlet.setLanguage(coordinates[2]);
                        applyLanguage();
                        // The full options menu is redrawn after the language changes so every
                        // line is rebuilt with text in the new language.
                        GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, false);
                    } else if (GameMidlet.getSelectedIndex() == 0) {
                        // Sound and vibration flags are stored as 0 or 1, so subtracting from 1
                        // toggles them; coordinates[0] is sound and coordinates[1] is vibration.
                        coordinates[GameMidlet.getSelectedIndex()] = 1 - coordinates[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getSoundOption() == 1) {
                            GameMidlet.setSoundOption(0);
                        } else {
                            GameMidlet.setSoundOption(1);
                        }
                    } else {
                        coordinates[GameMidlet.getSelectedIndex()] = 1 - coordinates[GameMidlet.getSelectedIndex()];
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
                        coordinates[2]--;
                        if (coordinates[2] < 0) {
                            coordinates[2] = 5;
                        }
                        GameMidlet.setLanguage(coordinates[2]);
                        applyLanguage();
                        GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, false);
                    } else if (GameMidlet.getSelectedIndex() == 0) {
                        coordinates[GameMidlet.getSelectedIndex()] = 1 - coordinates[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getSoundOption() == 1) {
                            GameMidlet.setSoundOption(0);
                        } else {
                            GameMidlet.setSoundOption(1);
                        }
                    } else {
                        coordinates[GameMidlet.getSelectedIndex()] = 1 - coordinates[GameMidlet.getSelectedIndex()];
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
                        coordinates[2]++;
                        if (coordinates[2] > 5) {
                            coordinates[2] = 0;
                        }
                        GameMidlet.setLanguage(coordinates[2]);
                        applyLanguage();
                        GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, false);
                    } else if (GameMidlet.getSelectedIndex() == 0) {
                        coordinates[GameMidlet.getSelectedIndex()] = 1 - coordinates[GameMidlet.getSelectedIndex()];
                        if (GameMidlet.getSoundOption() == 1) {
                            GameMidlet.setSoundOption(0);
                        } else {
                            GameMidlet.setSoundOption(1);
                        }
                    } else {
                        coordinates[GameMidlet.getSelectedIndex()] = 1 - coordinates[GameMidlet.getSelectedIndex()];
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
                            refreshMainMenu();
                            // Settings are saved when leaving the hints screen or the options
                            // menu, so option changes persist.
                            GameMidlet.saveSettings();
                            break;
                        case 2:
                        case 3:
                            GameMidlet.setMenuState(-1);
                            refreshMainMenu();
                            break;
                        case 4:
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.leaveMenu();
                                GameMidlet.setMenuState(-1);
                                refreshMainMenu();
                                break;
                            }
                            GameMidlet.leaveMenu();
                            break;
                        case 5:
                            if (GameMidlet.getSelectedIndex() == 0) {
                                GameMidlet.setMenuState(-1);
                                refreshMainMenu();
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
        if (Engine.anyKeyPressed) {
            skipRequested = true;
        }
    }

    public static void handleNavigation() {
        if (GameMidlet.getMenuState() == -1) {
            if ((Engine.keyState & 0x8000) != 0 || (Engine.keyState & 8) != 0) {
                menuSelection--;
                // When the extra item is disabled, index 4 is skipped so the cursor moves from 5
                // straight to 3.
                if (!extraItemEnabled && menuSelection == 4) {
                    menuSelection--;
                }
                if (menuSelection < 0) {
                    menuSelection = 5;
                }
                refreshMainMenu();
            }
            if ((Engine.keyState & 0x10000) != 0 || (Engine.keyState & 0x200) != 0) {
                menuSelection++;
                // With the extra item disabled, the last reachable index is 4, which wraps to 0;
                // with it enabled, 5 wraps to 0.
                if ((menuSelection > 5) || (!extraItemEnabled && menuSelection > 4)) {
                    menuSelection = 0;
                }
                refreshMainMenu();
            }
            if ((Engine.keyState & 0x20000) != 0 || (Engine.keyState & 0x40) != 0 || (Engine.keyState & 0x40000) != 0) {
                // With the extra item disabled, index 4 stands for the entry at 5, so the state is
                // shifted up by one.
                if (!extraItemEnabled && menuSelection == 4) {
                    GameMidlet.setMenuState(menuSelection + 1);
                    showState(menuSelection + 1);
                } else {
                    GameMidlet.setMenuState(menuSelection);
                    showState(menuSelection);
                }
            }
            // This key opens the exit confirmation (state 5) unless the cursor already rests on
            // the exit entry, whose index depends on extraItemEnabled.
            if ((Engine.keyState & 0x80000) != 0
                    && ((extraItemEnabled && menuSelection != 5) || (!extraItemEnabled && menuSelection != 4))) {
                GameMidlet.setMenuState(5);
                showState(5);
                return;
            }
        } else {
            // On device type 3, actions 6 and 7 reset the language to the device language before
            // menu input is handled.
            if (GameMidlet.getDeviceType() == 3 && (GameMidlet.getAction() == 7 || GameMidlet.getAction() == 6)) {
                coordinates[2] = GameMidlet.deviceLanguage;
                GameMidlet.setLanguage(coordinates[2]);
            }
            GameMidlet.handleMenuInput();
        }
    }

    public static void releaseImages2() {
        backgroundImage2 = null;
        arrowImage = null;
        frameImage = null;
        buttonImage = null;
        cursorImage2 = null;
        panelImage = null;
        iconImage = null;
    }

    private static void initOnce() {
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
    public static void drawItems() {
        GameMidlet.setFont(1);

        if (leftSoftkey != 20) {
            StringBuffer sb = new StringBuffer();
            // Decorated softkeys add text 618 before the left label and text 619 after the right
            // label.
            if (Config.decoratedSoftkeys) sb.append(GameMidlet.getText(618));
            sb.append(GameMidlet.getText(idListG[leftSoftkey]));
            GameMidlet.drawString(sb.toString(), 0, softkeyY, 0);
        }
        if (rightSoftkey != 20) {
            StringBuffer sb2 = new StringBuffer();
            sb2.append(GameMidlet.getText(idListG[rightSoftkey]));
            if (Config.decoratedSoftkeys) sb2.append(GameMidlet.getText(619));
            GameMidlet.drawString(sb2.toString(), rightSoftkeyX, softkeyY, 0);
        }
    }

    public static void setSelection(int leftId, int rightId) {
        GameMidlet.setFont(1);
        previousLeftSoftkey = leftSoftkey;
        previousRightSoftkey = rightSoftkey;
        leftSoftkey = leftId;
        // The softkeys sit one font height above the bottom edge; the margin must be set before
        // this, or the labels end up at the screen's edge.
        softkeyY = GameMidlet.screenHeight - bottomMargin;
        rightSoftkey = rightId;
        computeItemX();
    }

    // Right-aligns the right softkey label
    private static void computeItemX() {
        // The x position starts from screen width minus label width; for example, 240 wide with a
        // 50-wide label gives 190, and with decorated softkeys the 619 suffix width is also
        // subtracted.
        rightSoftkeyX = GameMidlet.screenWidth - GameMidlet.stringWidth(GameMidlet.getText(idListG[rightSoftkey]));
        if (Config.decoratedSoftkeys) rightSoftkeyX -= GameMidlet.stringWidth(GameMidlet.getText(619));
    }

    private static int[][] choiceRegions = {
            {16777587, 16777250},
            {16777760, 16777555},
            {16777761, 16777556}
    };

    private static GameImage currentImage;
    private static Sprite currentSprite;
    private static int currentFrame,
            imageX, imageY;

    public static void loadImageSet(int id) {
        try {
            currentImage = Engine.loadImage(choiceRegions[id][0], false);
            currentSprite = Sprite.loadSprite(choiceRegions[id][1], 0);
            currentFrame = 1;
        } catch (Exception e) {
            App.log(e.getMessage());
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
        currentFrame = currentSprite.transform(currentFrame, GameMidlet.frameTime);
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

    private static long delayStart;

    private static String[] menuLines;

    private static final int CHOICE_DELAY_TIME = 2000,
            SKIP_DELAY = 10000;

    private static int[] idListH = {459, 460, 461};

    /**
     * Loads the saved sound, vibration and language values into coordinates, then measures menu
     * widths from the widest label and value texts.
     */
    public static void measureLayout() {
        coordinates[0] = GameMidlet.soundOption;
        coordinates[1] = GameMidlet.vibrationOption;
        coordinates[2] = GameMidlet.getLanguage();
        int len1 = GameMidlet.textWidth(GameMidlet.getText(idListK[0]));
        int len2 = GameMidlet.textWidth(GameMidlet.getText(idListK[1]));
        if (len2 > len1) {
            len1 = len2;
        }
        int len3 = GameMidlet.textWidth(GameMidlet.getText(idListH[0]));
        int len4 = GameMidlet.textWidth(GameMidlet.getText(idListH[1]));
        if (len4 > len3) {
            len3 = len4;
        }
        // The short options width is the widest option label plus the widest on/off value text.
        shortOptionsWidth = len1 + len3;
        int len5 = GameMidlet.textWidth(GameMidlet.getText(idListH[2]));
        int lenMax = 0;
        for (int i = 0; i <= 5; i++) {
            int lenOpt = GameMidlet.textWidth(languageNames[i]);
            if (lenOpt > lenMax) {
                lenMax = lenOpt;
            }
        }
        // The full options width also covers the language line, using the widest of the six
        // language names.
        if (lenMax + len5 > shortOptionsWidth) {
            fullOptionsWidth = lenMax + len5;
        } else {
            fullOptionsWidth = shortOptionsWidth;
        }

        // Device type 3 starts with only a left softkey, index 0, and no right label.
        if (GameMidlet.getDeviceType() == 3) {
            setSelection(0, 20);
        }
    }

    private static int fullOptionsWidth = 0, shortOptionsWidth = 0;

    private static int[] idListK = {467, 468};

    private static int[] helpIds = {466, 465};

    private static int[] dimensions = {462, 416};

    public static void showState(int id) {
        switch (id) {
            case -6:
                // With textExitScreen set, the exit screen shows a message; otherwise the panel is
                // drawn by drawDialog. Both cases record the time for the five-second auto-close.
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
                // Only the language list shows; the language applied stays coordinates[2] until a
                // choice is made.
                GameMidlet.setLanguage(coordinates[2]);
                return;
            case -3:
                // The options menu has no vibration line when vibration is not supported, so the
                // language line index shifts from 2 to 1, as the handleKeyInput checks expect.
                menuLines = new String[Config.vibrationSupported ? 2 : 1];
                menuLines[0] = GameMidlet.getText(idListH[0]) + GameMidlet.getText(idListK[coordinates[0]]);
                if (Config.vibrationSupported) {
                    menuLines[1] = GameMidlet.getText(idListH[1]) + GameMidlet.getText(idListK[coordinates[1]]);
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
                if (GameMidlet.shouldShowHints()) {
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
                if (extraItemEnabled) {
                    if (GameMidlet.textExitScreen) {
                        // A customUrl, when set, replaces the default link text in the info box;
                        // the default comes from idListF or idListE depending on textExitScreen.
                        if (customUrl != null) {
                            GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                                    + "\"" + customUrl + "\"" + GameMidlet.getText(612),
                                    GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                            return;
                        }
                        GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                                + "\"" + GameMidlet.getText(idListF[4]) + "\"" + GameMidlet.getText(612),
                                GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                        return;
                    }
                    if (customUrl != null) {
                        GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                                + "\"" + customUrl + "\"" + GameMidlet.getText(608),
                                GameMidlet.screenWidth - 60, GameMidlet.screenHeight - 100);
                        return;
                    }
                    GameMidlet.showTextBox(GameMidlet.getText(infoTextId) + "\n\n" + GameMidlet.getText(611)
                            + "\"" + GameMidlet.getText(idListE[4]) + "\"" + GameMidlet.getText(608),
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
                menuLines[0] = GameMidlet.getText(idListH[0]) + GameMidlet.getText(idListK[coordinates[0]]);
                if (Config.vibrationSupported) {
                    menuLines[1] = GameMidlet.getText(idListH[1]) + GameMidlet.getText(idListK[coordinates[1]]);
                    menuLines[2] = GameMidlet.getText(idListH[2]) + languageNames[coordinates[2]];
                } else {
                    menuLines[1] = GameMidlet.getText(idListH[2]) + languageNames[coordinates[2]];
                }
                if (refreshOnly) {
                    GameMidlet.updateMenu(menuLines);
                    refreshOnly = false;
                    return;
                }
                GameMidlet.showMenu(menuLines, fullOptionsWidth, 20, 9, false, true);
                return;
            case 2: {
                // The array is sized by helpIds.length but filled from dimensions; both arrays
                // hold two entries.
                String[] str = new String[helpIds.length];
                for (int i = 0; i < str.length; i++) {
                    str[i] = GameMidlet.getText(dimensions[i]);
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

    private static long exitPromptTime;

    private static void drawDialog() {
        // The panel sprite is drawn only on the exit screens and only when textExitScreen is
        // false; every other case uses the standard menu drawing.
        if (GameMidlet.textExitScreen
                || !(GameMidlet.getMenuState() == -5 || GameMidlet.getMenuState() == -6)) {
            GameMidlet.drawMenu();
        } else {
            panelSprite.paint(panelFrame, panelImage,
                    (GameMidlet.screenWidth - panelImage.getWidth(0)) >> 1,
                    (GameMidlet.screenHeight - panelImage.getHeight(0)) >> 1,
                    0);
        }
        // The softkeys on the non-text exit screen are set again every time it is drawn.
        if (GameMidlet.getMenuState() == -5 && !GameMidlet.textExitScreen) {
            setSelection(18, 12);
        }
    }

}
