public final class Board {
   private static byte[][] tileLayout = new byte[][]{{45, 46, 47}, {14, 48, 15}, {16, 49, 17}, {18, 50, 19}, {-1, 20, -1}};
   private static short[][] viewOffsets = new short[][]{{127, 96}, {205, 96}, {152, 107}, {180, 107}, {73, 75}, {232, 75}, {118, 91}, {180, 91}, {0, 47}, {285, 47}, {0, 0}, {180, 0}, {57, 70}, {180, 70}};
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
   private static SpriteSheet frontSheet3;
   private static Animation frontLeft3;
   private static int frontLeftFrame3;
   private static Animation frontRight3;
   private static int frontRightFrame3;
   private static SpriteSheet sideSheet2;
   private static Animation sideLeft2;
   private static int sideLeftFrame2;
   private static Animation sideRight2;
   private static int sideRightFrame2;
   private static SpriteSheet frontSheet2;
   private static Animation frontLeft2;
   private static int frontLeftFrame2;
   private static Animation frontRight2;
   private static int frontRightFrame2;
   private static SpriteSheet sideSheet1;
   private static Animation sideLeft1;
   private static int sideLeftFrame1;
   private static Animation sideRight1;
   private static int sideRightFrame1;
   private static SpriteSheet frontSheet1;
   private static Animation frontLeft1;
   private static int frontLeftFrame1;
   private static Animation frontRight1;
   private static int frontRightFrame1;
   private static SpriteSheet edgeSheet;
   private static Animation edgeLeft;
   private static int edgeLeftFrame;
   private static Animation edgeRight;
   private static int edgeRightFrame;
   private static SpriteSheet footerWidget;
   private static Animation footerLeft;
   private static int footerLeftFrame;
   private static Animation footerRight;
   private static int footerRightFrame;
   private static boolean actionLocked = false;
   private static boolean dialogOpen = false;
   private static boolean dashHeld = false;
   private static boolean flagS = false;
   private static boolean bombHeld = false;
   private static boolean flagU = false;
   private static boolean flagV = false;
   private static boolean coinHeld = false;
   private static boolean flagX = false;
   private static boolean flagY = false;
   private static boolean flagZ = false;
   private static byte[][] activeGrid;
   private static int activeGridCols;
   private static int activeGridRows;
   private static boolean flagA = false;
   private static int[][] menuSpriteIds = new int[][]{{16777762, 16777361}, {16777762, 16777360}, {16777762, 16777338}, {16777759, 16777359}, {16777759, 16777554}, {16777599, 16777273}};
   private static int[] menuTextIds = new int[]{442, 439, 440, 443, 444};
   private static int[] promoMenuTextIds = new int[]{442, 439, 440, 443, 603, 444};
   private static int[] trialPromoMenuTextIds = new int[]{442, 439, 440, 443, 616, 444};
   private static int[][] extraSpriteIds = new int[][]{{16777587, 16777250}, {16777760, 16777555}, {16777761, 16777556}};
   private static int[] softKeyTextIds = new int[]{462, 416};
   public static final String[] languageNames = new String[]{"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espanol", "Portugues"};
   public static int titleTextId = 464;
   private static SpriteSheet logoSheet;
   private static Animation logoAnim;
   private static int logoFrame;
   private static SpriteSheet trialBadgeSheet;
   private static Animation trialBadgeAnim;
   private static int trialBadgeFrame;
   private static SpriteSheet cursorSheet;
   private static Animation cursorAnim;
   private static int cursorFrame;
   private static SpriteSheet bottomSheet;
   private static Animation bottomAnim;
   private static int bottomFrame;
   private static SpriteSheet backgroundSheet;
   private static Animation backgroundAnim;
   private static int backgroundFrame;
   private static SpriteSheet cornerSheet;
   private static Animation cornerAnim;
   private static int cornerFrame;
   private static SpriteSheet extraSheet;
   private static Animation extraAnim;
   private static int extraFrame;
   private static long elapsedA;
   private static boolean flagB2;
   private static int logoX;
   private static int logoY;
   private static int backgroundY;
   private static int cursorX;
   private static int bottomX;
   private static int bottomY;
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
   private static long timeC;
   private static boolean blinkOn;
   private static int offsetX;
   private static int offsetY;
   public static int viewIndex = 0;
   public static int pendingMenuState = -2;

   // Works out which wall pieces are visible ahead in the facing direction, then draws them.
   public static void drawView() {
      dashHeld = true;
      flagS = true;
      // lastState picks one of four facings, and each case scans up to three cells ahead in that
      // direction. At each depth it sets the side flags for the cells beside the path, then a
      // front flag if the path is blocked at that depth.
      switch(lastState) {
      case 0:
         // Cells with a value of 26 or more count as solid. The bounds test comes first in each
         // condition so that && stops before an out-of-range row or column is read.
         if(keyCodeC + 1 < activeGridRows && activeGrid[keyCodeC + 1][column] >= 26) {
            actionLocked = true;
         } else {
            dashHeld = true;
         }

         if(keyCodeC - 1 >= 0 && activeGrid[keyCodeC - 1][column] >= 26) {
            dialogOpen = true;
         } else {
            flagS = true;
         }

         // tileWalls is indexed by cell value minus 26, so the cell at the current position must
         // itself be 26 or more, or the index goes negative and throws.
         if(column - 1 >= 0 && activeGrid[keyCodeC][column - 1] >= 26 && tileWalls[activeGrid[keyCodeC][column] - 26][lastState] == -1) {
            if(keyCodeC + 1 < activeGridRows && activeGrid[keyCodeC + 1][column - 1] >= 26) {
               flagU = true;
            } else {
               dashHeld = true;
            }

            if(keyCodeC - 1 >= 0 && activeGrid[keyCodeC - 1][column - 1] >= 26) {
               flagV = true;
            } else {
               flagS = true;
            }

            if(column - 2 >= 0 && activeGrid[keyCodeC][column - 2] >= 26 && tileWalls[activeGrid[keyCodeC][column - 1] - 26][lastState] == -1) {
               if(column - 2 >= 0) {
                  if(keyCodeC + 1 < activeGridRows && activeGrid[keyCodeC + 1][column - 2] >= 26) {
                     flagX = true;
                  } else {
                     dashHeld = true;
                  }

                  if(keyCodeC - 1 >= 0 && activeGrid[keyCodeC - 1][column - 2] >= 26) {
                     flagY = true;
                  } else {
                     flagS = true;
                  }

                  // A solid cell at the third step leaves flagZ unset. flagZ is set only when the
                  // third step is open or past the edge of the grid.
                  if(column - 3 >= 0 && activeGrid[keyCodeC][column - 3] >= 26) {
                     break;
                  }

                  flagZ = true;
               }
               break;
            }

            // The path is blocked at the second step, so the middle-depth front wall is drawn and
            // the third depth is skipped.
            coinHeld = true;
            break;
         }

         // Nothing lies beyond one step in this direction, so only the nearest front wall is drawn
         // and the deeper side pieces stay unset.
         bombHeld = true;
         break;
      case 1:
         // The perpendicular facings look up tileWalls with column 0 rather than lastState. Both
         // branches of the scan must stay matched, or side pieces will show through walls.
         if(column - 1 >= 0 && activeGrid[keyCodeC][column - 1] >= 26 && tileWalls[activeGrid[keyCodeC][column] - 26][0] == -1) {
            actionLocked = true;
         } else {
            dashHeld = true;
         }

         if(column + 1 < activeGridCols && activeGrid[keyCodeC][column + 1] >= 26) {
            dialogOpen = true;
         } else {
            flagS = true;
         }

         if(keyCodeC - 1 >= 0 && activeGrid[keyCodeC - 1][column] >= 26) {
            if(column - 1 >= 0 && activeGrid[keyCodeC - 1][column - 1] >= 26 && tileWalls[activeGrid[keyCodeC - 1][column] - 26][0] == -1) {
               flagU = true;
            } else {
               dashHeld = true;
            }

            if(column + 1 < activeGridCols && activeGrid[keyCodeC - 1][column + 1] >= 26) {
               flagV = true;
            } else {
               flagS = true;
            }

            if(keyCodeC - 2 >= 0 && activeGrid[keyCodeC - 2][column] >= 26) {
               if(keyCodeC - 2 >= 0) {
                  if(column - 1 >= 0 && activeGrid[keyCodeC - 2][column - 1] >= 26 && tileWalls[activeGrid[keyCodeC - 2][column] - 26][0] == -1) {
                     flagX = true;
                  } else {
                     dashHeld = true;
                  }

                  if(column + 1 < activeGridCols && activeGrid[keyCodeC - 2][column + 1] >= 26) {
                     flagY = true;
                  } else {
                     flagS = true;
                  }

                  if(keyCodeC - 3 >= 0 && activeGrid[keyCodeC - 3][column] >= 26) {
                     break;
                  }

                  flagZ = true;
               }
               break;
            }

            coinHeld = true;
            break;
         }

         bombHeld = true;
         break;
      case 2:
         if(keyCodeC - 1 >= 0 && activeGrid[keyCodeC - 1][column] >= 26) {
            actionLocked = true;
         } else {
            dashHeld = true;
         }

         if(keyCodeC + 1 < activeGridRows && activeGrid[keyCodeC + 1][column] >= 26) {
            dialogOpen = true;
         } else {
            flagS = true;
         }

         if(column + 1 < activeGridCols && activeGrid[keyCodeC][column + 1] >= 26 && tileWalls[activeGrid[keyCodeC][column] - 26][lastState] == -1) {
            if(keyCodeC - 1 >= 0 && activeGrid[keyCodeC - 1][column + 1] >= 26) {
               flagU = true;
            } else {
               dashHeld = true;
            }

            if(keyCodeC + 1 < activeGridRows && activeGrid[keyCodeC + 1][column + 1] >= 26) {
               flagV = true;
            } else {
               flagS = true;
            }

            if(column + 2 < activeGridCols && activeGrid[keyCodeC][column + 2] >= 26 && tileWalls[activeGrid[keyCodeC][column + 1] - 26][lastState] == -1) {
               if(column + 2 < activeGridCols) {
                  if(keyCodeC - 1 >= 0 && activeGrid[keyCodeC - 1][column + 2] >= 26) {
                     flagX = true;
                  } else {
                     dashHeld = true;
                  }

                  if(keyCodeC + 1 < activeGridRows && activeGrid[keyCodeC + 1][column + 2] >= 26) {
                     flagY = true;
                  } else {
                     flagS = true;
                  }

                  if(column + 3 < activeGridCols && activeGrid[keyCodeC][column + 3] >= 26) {
                     break;
                  }

                  flagZ = true;
               }
               break;
            }

            coinHeld = true;
            break;
         }

         bombHeld = true;
         break;
      case 3:
         if(column + 1 < activeGridCols && activeGrid[keyCodeC][column + 1] >= 26) {
            actionLocked = true;
         } else {
            dashHeld = true;
         }

         if(column - 1 >= 0 && activeGrid[keyCodeC][column - 1] >= 26 && tileWalls[activeGrid[keyCodeC][column] - 26][0] == -1) {
            dialogOpen = true;
         } else {
            flagS = true;
         }

         if(keyCodeC + 1 < activeGridRows && activeGrid[keyCodeC + 1][column] >= 26) {
            if(column + 1 < activeGridCols && activeGrid[keyCodeC + 1][column + 1] >= 26) {
               flagU = true;
            } else {
               dashHeld = true;
            }

            if(column - 1 >= 0 && activeGrid[keyCodeC + 1][column - 1] >= 26 && tileWalls[activeGrid[keyCodeC + 1][column] - 26][0] == -1) {
               flagV = true;
            } else {
               flagS = true;
            }

            if(keyCodeC + 2 < activeGridRows && activeGrid[keyCodeC + 2][column] >= 26) {
               if(keyCodeC + 2 < activeGridRows) {
                  if(column + 1 < activeGridCols && activeGrid[keyCodeC + 2][column + 1] >= 26) {
                     flagX = true;
                  } else {
                     dashHeld = true;
                  }

                  if(column - 1 >= 0 && activeGrid[keyCodeC + 2][column - 1] >= 26 && tileWalls[activeGrid[keyCodeC + 2][column] - 26][0] == -1) {
                     flagY = true;
                  } else {
                     flagS = true;
                  }

                  if(keyCodeC + 3 < activeGridRows && activeGrid[keyCodeC + 3][column] >= 26) {
                     break;
                  }

                  flagZ = true;
               }
               break;
            }

            coinHeld = true;
            break;
         }

         bombHeld = true;
      }

      // The screen is cleared to black first, because the pieces below only cover the parts of the
      // view that have walls.
      GameMidlet.setColor(0);
      Gfx.graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      // The outermost pieces (footer, then edges) are painted before the nearer-to-farther front
      // and side layers, so later pieces overlap earlier ones.
      if(dashHeld) {
         // (x * 100) / 100 gives back x for these small offsets. For example, 285 * 100 / 100 =
         // 285. The result is then shifted by the view offset.
         footerLeft.paint(footerLeftFrame, footerWidget, (viewOffsets[10][0] * 100) / 100 + offsetX, (viewOffsets[10][1] * 100) / 100 + offsetY, 0);
      }

      if(flagS) {
         footerRight.paint(footerRightFrame, footerWidget, (viewOffsets[11][0] * 100) / 100 + offsetX, (viewOffsets[11][1] * 100) / 100 + offsetY, 0);
      }

      if(actionLocked) {
         edgeLeft.paint(edgeLeftFrame, edgeSheet, (viewOffsets[8][0] * 100) / 100 + offsetX, (viewOffsets[8][1] * 100) / 100 + offsetY, 0);
      }

      if(dialogOpen) {
         edgeRight.paint(edgeRightFrame, edgeSheet, (viewOffsets[9][0] * 100) / 100 + offsetX, (viewOffsets[9][1] * 100) / 100 + offsetY, 0);
      }

      // A nearer front wall hides everything behind it, so the deeper layers are painted only in
      // the else branches.
      if(bombHeld) {
         frontLeft1.paint(frontLeftFrame1, frontSheet1, (viewOffsets[12][0] * 100) / 100 + offsetX, (viewOffsets[12][1] * 100) / 100 + offsetY, 0);
         frontRight1.paint(frontRightFrame1, frontSheet1, (viewOffsets[13][0] * 100) / 100 + offsetX, (viewOffsets[13][1] * 100) / 100 + offsetY, 0);
      } else {
         if(flagU) {
            sideLeft1.paint(sideLeftFrame1, sideSheet1, (viewOffsets[4][0] * 100) / 100 + offsetX, (viewOffsets[4][1] * 100) / 100 + offsetY, 0);
         }

         if(flagV) {
            sideRight1.paint(sideRightFrame1, sideSheet1, (viewOffsets[5][0] * 100) / 100 + offsetX, (viewOffsets[5][1] * 100) / 100 + offsetY, 0);
         }

         if(coinHeld) {
            frontLeft2.paint(frontLeftFrame2, frontSheet2, (viewOffsets[6][0] * 100) / 100 + offsetX, (viewOffsets[6][1] * 100) / 100 + offsetY, 0);
            frontRight2.paint(frontRightFrame2, frontSheet2, (viewOffsets[7][0] * 100) / 100 + offsetX, (viewOffsets[7][1] * 100) / 100 + offsetY, 0);
         } else {
            if(flagX) {
               sideLeft2.paint(sideLeftFrame2, sideSheet2, (viewOffsets[0][0] * 100) / 100 + offsetX, (viewOffsets[0][1] * 100) / 100 + offsetY, 0);
            }

            if(flagY) {
               sideRight2.paint(sideRightFrame2, sideSheet2, (viewOffsets[1][0] * 100) / 100 + offsetX, (viewOffsets[1][1] * 100) / 100 + offsetY, 0);
            }

            if(flagZ) {
               frontLeft3.paint(frontLeftFrame3, frontSheet3, (viewOffsets[2][0] * 100) / 100 + offsetX, (viewOffsets[2][1] * 100) / 100 + offsetY, 0);
               frontRight3.paint(frontRightFrame3, frontSheet3, (viewOffsets[3][0] * 100) / 100 + offsetX, (viewOffsets[3][1] * 100) / 100 + offsetY, 0);
            }
         }
      }

      // Every flag is cleared after painting so that the next call starts from an empty view.
      // Because the scan only ever sets flags, leaving one set would keep a wall on screen.
      actionLocked = false;
      dialogOpen = false;
      dashHeld = false;
      flagS = false;
      bombHeld = false;
      flagU = false;
      flagV = false;
      coinHeld = false;
      flagX = false;
      flagY = false;
      flagZ = false;
      Hud.draw();
   }

   public static void setPendingAction(int i) {
      flagN = true;
      hoverSlot = i;
   }

   public static void setPendingChoice(int i, int i1) {
      flagO = true;
      keyCodeE = i;
      keyCodeF = i1;
   }

   public static final void processPending() {
      if(flagA) {
         switch(GameMidlet.getKeyAction()) {
         case 1:
         case 2:
            // Each selection is paired with a stage so that selection + stage = 3. Choosing the
            // stage that is already active does nothing except clear the keys.
            if((GameMidlet.getSelection() != 0 || GameMidlet.getStage() != 3) && (GameMidlet.getSelection() != 1 || GameMidlet.getStage() != 2)
                  && (GameMidlet.getSelection() != 2 || GameMidlet.getStage() != 1)) {
               // Selection 0 leads to stage 3 with entry 224, selection 1 to stage 2 with entry
               // 217, and selection 2 to stage 1 with entry 210. The entry codes are tested again
               // in the switch below.
               if(GameMidlet.getSelection() == 0) {
                  setPendingChoice(3, 224);
               } else if(GameMidlet.getSelection() == 1) {
                  setPendingChoice(2, 217);
               } else if(GameMidlet.getSelection() == 2) {
                  setPendingChoice(1, 210);
               }

               flagA = false;
               setState(0);
               GameMidlet.startFade();
            }

            // Keys are cleared for both accept actions, even when no stage change happens, so the
            // same press is not handled twice.
            GameMidlet.clearKeys();
            break;
         case 5:
            flagA = false;
            setState(0);
            break;
         }
      }

      // Cell changes wait for the fade to finish, so the switch happens while the screen is
      // hidden.
      if(flagM && GameMidlet.isFadeDone()) {
         enterCell(pendingTile, pendingDirection, true);
      }

      if(flagO && GameMidlet.isFadeDone()) {
         flagO = false;
         GameMidlet.setStage(keyCodeE);
         initDifficultyTable();
         // The second value picks the entry cell for the new stage. In stage 2, a value other than
         // 98, 203 or 217 enters no cell.
         switch(keyCodeE) {
         case 1:
            if(keyCodeF == 210) {
               enterCell(36, 0, false);
            } else {
               enterCell(27, 0, false);
            }
            break;
         case 2:
            if(keyCodeF == 98) {
               enterCell(45, 2, false);
            }

            if(keyCodeF == 203) {
               enterCell(47, 0, false);
            }

            if(keyCodeF == 217) {
               enterCell(49, 0, false);
            }
            break;
         case 3:
            if(keyCodeF == 224) {
               enterCell(55, 0, false);
            } else {
               enterCell(53, 0, false);
            }
         }

         setState2(0);
         handleInput();
      }

      // Every animation advances by the same frame delta on every call, even ones not drawn this
      // frame, so they all stay in step.
      frontLeftFrame3 = frontLeft3.advance(frontLeftFrame3, GameMidlet.frameDelta);
      frontRightFrame3 = frontRight3.advance(frontRightFrame3, GameMidlet.frameDelta);
      sideLeftFrame2 = sideLeft2.advance(sideLeftFrame2, GameMidlet.frameDelta);
      sideRightFrame2 = sideRight2.advance(sideRightFrame2, GameMidlet.frameDelta);
      frontLeftFrame2 = frontLeft2.advance(frontLeftFrame2, GameMidlet.frameDelta);
      frontRightFrame2 = frontRight2.advance(frontRightFrame2, GameMidlet.frameDelta);
      sideLeftFrame1 = sideLeft1.advance(sideLeftFrame1, GameMidlet.frameDelta);
      sideRightFrame1 = sideRight1.advance(sideRightFrame1, GameMidlet.frameDelta);
      frontLeftFrame1 = frontLeft1.advance(frontLeftFrame1, GameMidlet.frameDelta);
      frontRightFrame1 = frontRight1.advance(frontRightFrame1, GameMidlet.frameDelta);
      edgeLeftFrame = edgeLeft.advance(edgeLeftFrame, GameMidlet.frameDelta);
      edgeRightFrame = edgeRight.advance(edgeRightFrame, GameMidlet.frameDelta);
      footerLeftFrame = footerLeft.advance(footerLeftFrame, GameMidlet.frameDelta);
      footerRightFrame = footerRight.advance(footerRightFrame, GameMidlet.frameDelta);
      // Opening a level also waits for the fade. flagN is cleared first, so this runs only once
      // per request.
      if(flagN && GameMidlet.isFadeDone()) {
         flagN = false;
         GameMidlet.setMode(0);
         GameMidlet.setLevel(hoverSlot);
         setState2(0);
         openCell(11, hoverSlot);
      }

      Hud.update();
   }

   public static void initMenu() {
      unloadBoard();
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
         elapsedA = 0L;
         flagB2 = false;
         resetMenu();
         menuInitialized = true;
         if(Settings.altTitle) {
            titleTextId = 593;
         }
      }

      try {
         logoSheet = Gfx.loadSheet(menuSpriteIds[0][0], false);
         logoAnim = Animation.load(menuSpriteIds[0][1], 1);
         logoFrame = 1;
         trialBadgeSheet = Gfx.loadSheet(menuSpriteIds[5][0], false);
         trialBadgeAnim = Animation.load(menuSpriteIds[5][1], 1);
         trialBadgeFrame = 1;
         // Cursor and bottom art share the logo sheet, and the corner shares the background sheet.
         // Only the animations differ, so those sheets are loaded once.
         cursorSheet = logoSheet;
         cursorAnim = Animation.load(menuSpriteIds[1][1], 1);
         cursorFrame = 1;
         extraSheet = Gfx.loadSheet(extraSpriteIds[0][0], false);
         extraAnim = Animation.load(extraSpriteIds[0][1], 1);
         extraFrame = 1;
         bottomSheet = logoSheet;
         bottomAnim = Animation.load(menuSpriteIds[2][1], 1);
         bottomFrame = 1;
         backgroundSheet = Gfx.loadSheet(menuSpriteIds[3][0], false);
         backgroundAnim = Animation.load(menuSpriteIds[3][1], 1);
         backgroundFrame = 1;
         cornerSheet = backgroundSheet;
         cornerAnim = Animation.load(menuSpriteIds[4][1], 1);
         cornerFrame = 1;
      } catch(Exception e) {
         Debug.log(e.getMessage());
      }

      // >> 1 halves the width to centre the logo. For example, with halfWidth 120 and width 200,
      // logoX = 20.
      logoX = GameMidlet.halfWidth - (logoSheet.getWidth(0) >> 1);
      logoY = 4;
      bottomX = GameMidlet.halfWidth - (bottomSheet.getWidth(1) >> 1);
      bottomY = GameMidlet.screenHeight - bottomSheet.getHeight(1);
      backgroundY = GameMidlet.halfWidth + logoY - logoSheet.getHeight(0);
      cornerX = GameMidlet.halfWidth - cornerSheet.getWidth(0);
      cornerY = GameMidlet.halfWidth + logoY - logoSheet.getHeight(0);
      menuTextX = cursorX;
      menuTop = 100;
      // Six rows share the height left after a top of 100 and a bottom margin of 20. For example,
      // a height of 320 gives (320 - 120) / 6 = 33 pixels per row.
      menuSpacing = (GameMidlet.screenHeight - 20 - 100) / 6;
      layoutMenuText();
      menuIndex = 0;
      if(GameMidlet.getMenuState() == -1) {
         updateSoftKeys();
      }

      if(GameMidlet.getMenuState() == -2) {
         GameMidlet.setFont(1);
         messageLines = GameMidlet.wrapText(GameMidlet.getString(472), GameMidlet.screenWidth);
         // Message lines stack upward so that the last line ends at the top of the bottom art.
         messageTop = bottomY - GameMidlet.fontHeight * messageLines.length;
      }

      timeC = System.currentTimeMillis();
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
         } else if(GameMidlet.stringWidth(GameMidlet.getString(menuTextIds[index])) > GameMidlet.screenWidth - cursorX) {
            menuTextX = cursorX = GameMidlet.screenWidth - GameMidlet.stringWidth(GameMidlet.getString(menuTextIds[index]));
         }
      }

      // The cursor is laid out again because cursorX may have changed above.
      layoutCursor();
   }

   private static void updateSoftKeys() {
      if(menuIndex == -5) {
         setSoftKeys(18, 12);
         return;
      }

      if(menuIndex == -6) {
         setSoftKeys(20, 12);
         return;
      }

      // Only the last item (index 5 with more games, 4 without) gets 20 on the second soft key.
      // Every other item gets 12.
      if(showMoreGames && menuIndex != 5 || !showMoreGames && menuIndex != 4) {
         setSoftKeys(0, 12);
         return;
      }

      setSoftKeys(0, 20);
   }

   public static void paintMenu() {
      switch(GameMidlet.getMenuState()) {
      case -6:
      case -5:
      case -4:
      case -3:
      case 4:
         paintSubMenu();
         break;
      case -2:
         cornerAnim.paint(cornerFrame, cornerSheet, cornerX, cornerY, 0);
         logoAnim.paint(logoFrame, logoSheet, logoX, logoY, 0);
         if(GameMidlet.trialMode) {
            trialBadgeAnim.paint(trialBadgeFrame, trialBadgeSheet, logoX, logoY, 0);
         }

         bottomAnim.paint(bottomFrame, bottomSheet, bottomX, bottomY, 0);
         GameMidlet.setFont(1);
         for(int line = 0; line < messageLines.length; line++) {
            // Each line is centred: halfWidth minus half the string width. Anchor 20 is TOP | LEFT
            // in MIDP Graphics.
            GameMidlet.drawString(messageLines[line], GameMidlet.halfWidth - (GameMidlet.stringWidth(messageLines[line]) >> 1), messageTop + GameMidlet.fontHeight * line, 20);
         }
         break;
      case -1: {
         backgroundAnim.paint(backgroundFrame, backgroundSheet, 0, backgroundY, 0);
         logoAnim.paint(logoFrame, logoSheet, logoX, logoY, 0);
         if(GameMidlet.trialMode) {
            trialBadgeAnim.paint(trialBadgeFrame, trialBadgeSheet, logoX, logoY, 0);
         }

         // Without more games there are only five items, so an index of 5 is pulled back to the
         // last one.
         if(!showMoreGames && menuIndex == 5) {
            menuIndex--;
         }

         // The cursor's y uses the same row spacing as the text, so index n lines up with row n.
         cursorAnim.paint(cursorFrame, cursorSheet, cursorX, menuTop + menuSpacing * menuIndex + cursorOffsetY, 0);
         // The more-games entry blinks every 250 ms.
         if(System.currentTimeMillis() - timeC > 250L) {
            blinkOn = !blinkOn;
            timeC = System.currentTimeMillis();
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
                        GameMidlet.drawString(moreGamesLabel, menuTextX, textY, 20);
                     } else {
                        GameMidlet.drawString(GameMidlet.getString(menuTextIds[item]), menuTextX, textY, 20);
                     }
                  }
               } else {
                  GameMidlet.drawString(GameMidlet.getString(menuTextIds[item]), menuTextX, textY, 20);
               }

               textY += menuSpacing;
            }
         }
         break;
      }
      default:
         backgroundAnim.paint(backgroundFrame, backgroundSheet, 0, backgroundY, 0);
         logoAnim.paint(logoFrame, logoSheet, logoX, logoY, 0);
         if(GameMidlet.trialMode) {
            trialBadgeAnim.paint(trialBadgeFrame, trialBadgeSheet, logoX, logoY, 0);
         }

         paintSubMenu();
         break;
      }

      paintSoftKeys();
   }

}
