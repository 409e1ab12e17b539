public final class Board {
    private static byte[][] cornerTileIds = {
            {0, 1, 26, 27, 28, 29},
            {30, 2, 31, 3, 32, 4},
            {33, 34, 35, 5, 36, 6},
            {37, 7, 38, 8, 39, 9},
            {40, 10, 41, 42, 11, -1},
            {43, 44, 12, 13, -1, -1}};
    private static byte[][] edgeTileIds = {
            {45, 46, 47},
            {14, 48, 15},
            {16, 49, 17},
            {18, 50, 19},
            {-1, 20, -1
            }
    };
    private static byte[][] sideTileIds = {
            {51, 52, 53},
            {21, 54, -1},
            {22, 55, 23},
            {24, 56, -1},
            {-1, 25, -1
            }
    };
    private static short[][] bounds = {{130, 97, 136, 225, 97, 243},
            {151, 111, 155, 205, 111, 194},
            {165, 121, 167, 193, 121, 167},
            {240, 98, 249, 273, 107, 222},
            {209, 114, 210, 225, 118, 178},
            {81, 98, 89, 113, 107, 222},
            {130, 114, 131, 146, 118, 178}};

    private static int currentScene = -1;
    private static int lastState = -1;
    private static boolean initialized;
    private static boolean loaded;
    private static int pendingScene = -1;
    private static Image backdrop;

    private static Sprite backgroundLayer;

    private static Image cellSprite;

    private static Sprite cursorPainter;

    private static Image bgSprite;

    private static Sprite bottomLayer;
    private static int layerWidth;

    private static Image overlayImage;

    private static Sprite enemyLayer;
    private static int overlayFrame;

    private static Image bannerImage;

    private static int animTick;
    private static int animFrame;

    private static Image footerWidget;

    private static boolean actionLocked;
    private static boolean dashHeld;
    private static boolean jumpHeld;
    private static boolean coinHeld;
    public static boolean canMove = true;
    private static byte[][] activeGrid;
    private static int[][] buttonRegions = {
            {16777762, 16777361},
            {16777762, 16777360},
            {16777762, 16777338},
            {16777759, 16777359},
            {16777759, 16777554},
            {16777599, 16777273}};
    private static int[][] choiceRegions = {
            {16777587, 16777250},
            {16777760, 16777555},
            {16777761, 16777556}};
    private static int[] dimensions = {462, 416};

    private static long lastTime;
    private static int frameCounter;
    private static int bufferIndex;
    private static String[] labels;
    private static int labelCount;
    public static int currentValue;
    private static int bottomMargin;
    private static int inputMode;
    private static int cursorType;
    private static int optionIndex;
    private static int returnMode;

    private static boolean inputDisabled;
    private static int touchX;
    private static int touchY;
    private static int repeatCountX;
    private static int repeatCountY;
    private static long holdTimeX;
    private static long holdTimeY;
    private static boolean horizontalHeld;
    private static boolean verticalHeld;
    private static int previousKeys;
    private static int currentKeys;
    private static boolean cursorVisible = true;
    private static int pressedDirection = -1;
    public static Image backgroundImage;
    public static Sprite backgroundSprite;
    private static Sprite optionSprite;
    private static int backgroundFrame;
    private static int optionFrame;
    private static int boundsWidth;
    private static int boundsHeight;

    private static int footerHeight;
    private static int bandTop;
    private static int bandBottom;
    private static boolean actionDone;
    private static int offsetX;
    private static int offsetY;
    public static int verticalOffset;
    private static int[] boundsBuffer = new int[4];
    private static int[] toolWidths = {54, 37, 35, 94};
    private static int[] toolHeights = {38, 95, 76, 38};
    private static int[] itemWidths = {35, 35, 40, 30, 0, 35};
    private static int[] itemHeights = {105, 105, 80, 105, 0, 70};
    private static int[][] colorTable = {{14, 37, 75},
            {14, 37, 75},
            {64, 85, 85},
            {14, 37, 75},
            {0, 0, 0
            },
            {64, 85, 85}};
    private static int[] figureWidths = {50, 50, 50, 50, 25, 25, 25, 25, 40, 35, 40, 40, 40, 35, 40, 40};
    private static int[] figureHeights = {180, 150, 150, 180, 80, 70, 70, 80, 105, 80, 85, 105, 95, 80, 85, 95};
    private static int lastActionId = -1;
    private static Sprite[] animations = new Sprite[16];
    private static int anchorX;
    private static int anchorY;
    private static int anchorSlots;
    private static boolean firing;
    private static int selectedItem;
    private static int toolIndex = -1;
    public static int[] actionCounts = {0, 0, 0, 0, 0, 0, 0};
    public static int activeMode = -1;

    private static boolean puzzleActive;

    public static int cellFill = 0;
    private static int countdown = 0;
    private static int holdDelay = 300;
    private static int chosenIndex = -1;
    private static boolean buttonArmed;

    private static int focusIndex = -1;
    public static int keyCode = -2;

    private static boolean leftZoneUsed;

    private static boolean rightZoneUsed;

    private static boolean centerZoneUsed;

    private static boolean bottomZoneUsed;

    /**
     * Derives the cursor shape and the selection highlight from the pointer position and the
     * current mode, then redraws the cursor. Later setCursor calls override earlier ones, so the
     * order of checks sets their priority. Nothing changes while input is disabled.
     */
    public static void handleInput() {
        if (inputDisabled) {
            return;
        }

        // In mode 1 with input blocked, only the default selection and cursor 0 are set and the
        // method returns, so no zone, inventory or edge test runs and updateCursor is skipped.
        if (GameMidlet.getMode() == 1) {
            if (!GameMidlet.inputBlocked) {

            } else {
                if (DeviceInfo.isFlagSet(121)) {
                    setSelection(16, 11);
                } else {
                    setSelection(20, 11);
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
            } else if (DeviceInfo.isFlagSet(121)) {
                setSelection(16, 11);
            } else {
                setSelection(20, 11);
            }
        } else {
            setSelection(20, 9);
        }
        setCursor(0);
        // The edge tests use the size of the current cursor frame (boundsWidth/boundsHeight), so
        // the right and bottom trigger bands move with the shape last set.
        if (touchX > GameMidlet.screenWidth - 1 - boundsWidth) {
            if (GameMidlet.getMode() == 1) {
                setCursor(5);
            }
        } else if (touchX < 1) {
            if (GameMidlet.getMode() == 1) {
                setCursor(4);
            }
        } else if (touchY > GameMidlet.screenHeight - boundsHeight - 1 - bottomMargin) {
            if (GameMidlet.getMode() == 1) {
                setCursor(6);
            }
        } else if (touchY > bandTop && touchY < bandBottom && canMove && GameMidlet.getMode() == 1) {
            setCursor(2);
        }
        if (GameMidlet.getMode() == 1) {
            if (!GameMidlet.moving) {
                if (ActionZone.isBuildingAt(touchX, touchY)) {
                    setSelection(0, 11);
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
                    // slotOffsets for the current scene and state, not from the zone. This needs
                    // currentScene >= 26 and lastState to be a valid column, or the array access
                    // throws.
                    for (int i8 = 29; i8 >= 0; i8--) {
                        if (ActionZone.zones[i8].type == -1 || i1 < ActionZone.zones[i8].x1 || i1 > ActionZone.zones[i8].x2
                                || i2 < ActionZone.zones[i8].y1 || i2 > ActionZone.zones[i8].y2 || ActionZone.zones[i8].kind != 0) {
                            continue;
                        }
                        if (slotOffsets[currentScene - 26][lastState] == 98 || slotOffsets[currentScene - 26][lastState] == 161) {
                            i7 = 1;
                            break;
                        }
                        if (slotOffsets[currentScene - 26][lastState] == 154 || slotOffsets[currentScene - 26][lastState] == 203) {
                            i7 = 2;
                            break;
                        }
                        if (slotOffsets[currentScene - 26][lastState] == 210 || slotOffsets[currentScene - 26][lastState] == 217
                                || slotOffsets[currentScene - 26][lastState] == 224) {
                            i7 = 3;
                            break;
                        }
                    }

                    // Kind 0 (no matching zone or unlisted slot value) falls back to the interact
                    // cursor. Kinds 1 and 2 choose a left or right cursor by which side of centerX
                    // the pointer is on; kind 3 uses cursor 14.
                    switch (i7) {
                        case 0:
                            setSelection(0, 11);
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
            // On screens taller than 320 pixels the footer sits at 320 + verticalOffset, not at
            // the screen bottom, so this extra test catches the bar there as well.
            if (320 < GameMidlet.screenHeight && touchY > (320 + verticalOffset) - boundsHeight - footerHeight) {
                setCursor(6);
            }
        }


        // Inventory cursor: 12 when the pointer is over the dragged object or a hotspot, 13
        // otherwise. With no action selected (lastActionId -1) it stays 13.
        if (GameMidlet.inventoryShown && !GameMidlet.isMenuOpen()) {
            int i = touchX;
            int i1 = touchY;
            int i2 = i;
            int i3 = 13;
            if (lastActionId != -1) {
                i3 = 12;
                if (anchorSlots <= 0) {
                    i3 = 13;
                } else if (i2 < anchorX + getPanelOffsetX() || i1 < anchorY + getPanelOffsetY()) {
                    i3 = 13;
                } else {
                    int i4 = 0;
                    int i5 = anchorX + getPanelOffsetX();
                    // Box width by action: 1 uses a fixed 27, 2 uses 41 for the three tool slots
                    // or toolWidths[toolIndex] otherwise, 3 and 4 use the per-item tables indexed
                    // by selectedItem. Any other id leaves 0, so only the anchor column matches.
                    if (lastActionId == 1) {
                        i4 = 27;
                    } else if (lastActionId == 2) {
                        if (selectedItem == primaryToolSlot() || selectedItem == secondaryToolSlot() || selectedItem == extraToolSlot()) {
                            i4 = 41;
                        } else {
                            i4 = toolWidths[toolIndex];
                        }
                    } else if (lastActionId == 3) {
                        i4 = itemWidths[selectedItem];
                    } else if (lastActionId == 4) {
                        i4 = figureWidths[selectedItem];
                    }

                    // The right and bottom edges are inclusive. For action 1 with the anchor at
                    // (10, 20) after offsets, the box covers x 10..37 and y 20..82.
                    if (i2 > i5 + i4) {
                        i3 = 13;
                    } else {
                        int i6 = anchorY + getPanelOffsetY();
                        int i7 = 0;
                        if (lastActionId == 1) {
                            i7 = 62;
                        } else if (lastActionId == 2) {
                            if (selectedItem == primaryToolSlot() || selectedItem == secondaryToolSlot() || selectedItem == extraToolSlot()) {
                                i7 = 48;
                            } else {
                                i7 = toolHeights[toolIndex];
                            }
                        } else if (lastActionId == 3) {
                            i7 = itemHeights[selectedItem];
                        } else if (lastActionId == 4) {
                            i7 = figureHeights[selectedItem];
                        }

                        if (i1 > i6 + i7) {
                            i3 = 13;
                        } else {
                            i3 = 12;
                        }
                    }

                    // A hotspot hit or an active fire overrides the box test and keeps cursor 12.
                    if (findHotspot(i2, i1) != -1) {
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
                        setSelection(4, 11);
                    }
                } else if (GameMidlet.isOverlayShown() || DeviceInfo.isBusy()) {
                } else {
                    setSelection(20, 11);
                }

                setCursor(i3);
            }
        }

        // In mode 3 the cursor is 1 over an interactive element of the active puzzle (activeMode)
        // and 0 elsewhere. Modes 4 and others never highlight.
        if (GameMidlet.getMode() == 3) {
            int i2 = touchX;
            int i1 = touchY;
            int i5 = 0;
            switch (activeMode) {
                case 1:
                    if (gridCellAt(i2, i1) > -1) {
                        i5 = 1;
                    }
                    break;
                case 2:
                    if (findSlotAt(i2, i1) > -1) {
                        i5 = 1;
                    }
                    break;
                case 3:
                    if (hitArrow(i2, i1) > 0) {
                        i5 = 1;
                    }
                    break;
                // hitButton is called once per branch. chosenIndex is only written while
                // buttonArmed, but the cursor highlights either way.
                case 5:
                    if (hitButton(i2, i1) == 1) {
                        if (buttonArmed) {
                            chosenIndex = 1;
                        }
                        i5 = 1;
                    } else if (hitButton(i2, i1) == 2) {
                        if (buttonArmed) {
                            chosenIndex = 2;
                        }
                        i5 = 1;
                    } else if (hitButton(i2, i1) == 3) {
                        if (buttonArmed) {
                            chosenIndex = 3;
                        }
                        i5 = 1;
                    } else if (hitButton(i2, i1) == 4) {
                        if (buttonArmed) {
                            chosenIndex = 4;
                        }
                        i5 = 1;
                    }
                    break;
                case 6:
                    // four round spots (radius 14), each usable only once
                    if ((120 - i2) * (120 - i2) + (141 - i1) * (141 - i1) < 196 && !centerZoneUsed) {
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
                    setSelection(0, 9);
                } else if (DeviceInfo.isFlagSet(121)) {
                    setSelection(16, 11);
                } else {
                    setSelection(20, 11);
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
            int state = 0;
            for (int i8 = 29; i8 >= 0; i8--) {
                if (ActionZone.zones[i8].type != -1 && ActionZone.zones[i8].flag == 0 && ActionZone.zones[i8].kind == 1 && localX >= ActionZone.zones[i8].x1 && localX <= ActionZone.zones[i8].x2 && localY >= ActionZone.zones[i8].y1 && localY <= ActionZone.zones[i8].y2) {
                    state = 1;
                    break;
                }
            }

            if (state != 0 && cursorType == 0) {
                setCursor(1);
                setSelection(0, 11);
            }
            // The bottom bar in mode 0 shows cursor 3; in mode 1 that same region was cursor 6.
            if (touchY > GameMidlet.screenHeight - boundsHeight - 1 - bottomMargin && GameMidlet.getMode() == 0) {
                setCursor(3);
            }
            if (320 < GameMidlet.screenHeight && touchY > (320 + verticalOffset) - boundsHeight - footerHeight) {
                setCursor(3);
            }
        }

        updateCursor();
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
            int i2 = currentKeys;
            // Only bits that were not set last frame are checked. A later test overrides an
            // earlier one, so if several become pressed in the same frame, the highest-numbered
            // direction wins. If the keys are unchanged, the previous direction is kept.
            if (i2 != previousKeys) {
                int i3;
                if (((i3 = i2 & ~previousKeys) & 32768) != 0 || (i3 & 8) != 0) {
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
        horizontalHeld = false;
        verticalHeld = false;
        switch (inputMode) {
            case 0:
                if (GameMidlet.getMode() == 3) {
                    handleMove(pressedDirection);
                    // In puzzle 3 the action is repeated for as long as a select key is held.
                    // Releasing it resets the hold delay to 300 and the countdown to 0. The other
                    // puzzles react only to a fresh press.
                    if (puzzleActive) {
                        if (activeMode == 3) {
                            if ((ImageLoader.keysHeld & 131072) != 0 || (ImageLoader.keysHeld & 64) != 0 || (ImageLoader.keysHeld & 262144) != 0) {
                                if (cursorType == 1) {
                                    onPointer(touchX, touchY);
                                }
                            } else {
                                holdDelay = 300;
                                countdown = 0;
                            }
                        } else if ((ImageLoader.keysPressed & 131072) != 0 || (ImageLoader.keysPressed & 64) != 0 || (ImageLoader.keysPressed & 262144) != 0) {
                            if (cursorType == 1) {
                                onPointer(touchX, touchY);
                            }
                        }
                    }

                    // Leaving a puzzle completes it only if its action count reached 2 (never for
                    // puzzle 3); otherwise it is aborted. The view is reset in both cases.
                    if ((ImageLoader.keysPressed & 524288) != 0 && puzzleActive) {
                        if (actionCounts[activeMode] == 2 && activeMode != 3) {
                            completeState();
                        } else {
                            abortState();
                        }

                        resetView();
                    }
                } else if (!actionDone) {
                    if ((ImageLoader.keysPressed & 2048) != 0 || (ImageLoader.keysPressed & 4096) != 0) {
                        DeviceInfo.showMenu(true);
                    }

                    if ((GameMidlet.getMode() == 1) || (GameMidlet.getMode() == 0)) {
                        // With flag 121 set, this key goes back to the previous screen unless the
                        // interact cursor is showing. The return skips the rest of the frame,
                        // including the save of previousKeys.
                        if (((ImageLoader.keysPressed & 262144) == 0) || !DeviceInfo.isFlagSet(121) || (cursorType == 1)) {
                        } else {
                            GameMidlet.switchTo(GameMidlet.getPreviousScreen());
                            return;
                        }
                    }

                    if (GameMidlet.getMode() != 1 || !GameMidlet.inputBlocked) {
                        handleMove(pressedDirection);
                        if ((ImageLoader.keysPressed & 131072) != 0 || (ImageLoader.keysPressed & 64) != 0) {
                            // Cursors that start movement or a scene change set actionDone, so the
                            // same press cannot also trigger another action. Cursors 3 and 14 do
                            // not set it.
                            switch (cursorType) {
                                case 2:
                                    tryMove();
                                    actionDone = true;
                                    break;
                                case 3:
                                    GameMidlet.toggleInventory();
                                    resetView();
                                    break;
                                case 4:
                                    requestTurnLeft();
                                    actionDone = true;
                                    break;
                                case 5:
                                    requestTurnRight();
                                    actionDone = true;
                                    break;
                                case 6:
                                    if (GameMidlet.getMode() == 1) {
                                        requestReverse();
                                        actionDone = true;
                                    }
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                    if (ActionZone.interact(touchX, touchY)) {
                                        GameMidlet.changeScene();
                                    }

                                    actionDone = true;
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
                        if ((ImageLoader.keysPressed & 131072) != 0 || (ImageLoader.keysPressed & 64) != 0 || (ImageLoader.keysPressed & 262144) != 0) {
                            switch (cursorType) {
                                case 1:
                                    setState(1);
                                    break;
                                case 12:
                                    applyItem(true);
                                    break;
                                case 13:
                                    applyItem(false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if ((ImageLoader.keysPressed & 524288) != 0) {
                        GameMidlet.openPauseMenu();
                    }
                }
                break;
            case 1:
                // The option index wraps within 0..2 in both directions, and the sprite frame
                // follows it.
                if ((ImageLoader.keysPressed & 8192) != 0 || (ImageLoader.keysPressed & 32) != 0) {
                    optionIndex++;
                    if (optionIndex > 2) {
                        optionIndex = 0;
                    }

                    optionFrame = optionSprite.frameRef(optionIndex);
                }

                if ((ImageLoader.keysPressed & 16384) != 0 || (ImageLoader.keysPressed & 128) != 0) {
                    optionIndex--;
                    if (optionIndex < 0) {
                        optionIndex = 2;
                    }

                    optionFrame = optionSprite.frameRef(optionIndex);
                }

                if ((ImageLoader.keysPressed & 131072) != 0 || (ImageLoader.keysPressed & 64) != 0 || (ImageLoader.keysPressed & 262144) != 0) {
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
                                                if ((BattleScreen.objectFlagTexts[i6][0] != -1) && (GameMidlet.hasFlag(BattleScreen.objectFlagTexts[i6][1]))) {
                                                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectFlagTexts[i6][0]));
                                                    DeviceInfo.refresh();
                                                } else {
                                                    GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectTexts[i6][GameMidlet.getStage() - 1]));
                                                    DeviceInfo.refresh();
                                                }
                                            } else if ((BattleScreen.objectFlagTexts[i6][0] != -1) && (GameMidlet.hasFlag(BattleScreen.objectFlagTexts[i6][1]))) {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectFlagTexts[i6][0]));
                                                DeviceInfo.refresh();
                                            } else {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectTexts[i6][0]));
                                                DeviceInfo.refresh();
                                            }
                                        } else if (BattleScreen.objectTextsAlt[i6].length > 1) {
                                            if ((BattleScreen.objectFlagTextsAlt[i6][0] != -1) && (GameMidlet.hasFlag(BattleScreen.objectFlagTextsAlt[i6][1]))) {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectFlagTextsAlt[i6][0]));
                                                DeviceInfo.refresh();
                                            } else {
                                                GameMidlet.showMessage(GameMidlet.getText(BattleScreen.objectTextsAlt[i6][GameMidlet.getStage() - 1]));
                                                DeviceInfo.refresh();
                                            }
                                        } else if ((BattleScreen.objectFlagTextsAlt[i6][0] != -1) && (GameMidlet.hasFlag(BattleScreen.objectFlagTextsAlt[i6][1]))) {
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
                                    if (GameMidlet.getTileState(activeGrid[getTargetRow()][getTargetColumn()]) == 1) {
                                        GameMidlet.changeScene();
                                        actionDone = true;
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

                if ((ImageLoader.keysPressed & 524288) != 0) {
                    setState(0);
                }
                break;
            case 2:
                GameMidlet.updateDialog();
                // Outside mode 3, the dialog returns to the mode saved in returnMode either on a
                // confirm key or automatically in game state 5, unless currentValue is 20. A menu
                // requested during the dialog is opened then.
                if (GameMidlet.getMode() != 3) {
                    if ((ImageLoader.keysPressed & 131072) != 0 || (ImageLoader.keysPressed & 64) != 0) {
                        setState(returnMode);
                        if (DeviceInfo.hasPendingMenu()) {
                            DeviceInfo.showMenu(true);
                        }
                    }
                    if (GameMidlet.getState() == 5) {
                        if (currentValue != 20) {
                            setState(returnMode);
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
        if (!horizontalHeld) {
            repeatCountX = 2;
            holdTimeX = 0L;
        }

        if (!verticalHeld) {
            repeatCountY = 2;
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
        backgroundFrame = backgroundSprite.frameRef(cursorType);
        backgroundSprite.measureFrame(cursorType, backgroundImage, 0, boundsBuffer, 0);
        boundsWidth = boundsBuffer[2] - boundsBuffer[0];
        boundsHeight = boundsBuffer[3] - boundsBuffer[1];
    }


    public static void setVisible(boolean visible) {
        cursorVisible = visible;
    }

    public static int getCursor() {
        return cursorType;
    }


}
