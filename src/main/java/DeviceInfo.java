/**
 * Runs the player's inventory menu. Forty slot objects each hold one item id, with -1 for empty.
 * The ids are mirrored into slotItems and, while getStage() returns 1, into savedSlots, so
 * restoreSlots can rebuild them. init must run first: it loads the icon art, creates the slots
 * once and centres a 144x96 panel. addItem fills the first empty slot and sorts occupied slots by
 * id, and selectItem turns the chosen id into the icon frame and layout that draw paints.
 * handleInput browses items and moves a one- or two-row option cursor; on fire it uses or examines
 * the item and closes the menu through refresh(false).
 */
public final class DeviceInfo {
	/**
	 * Item id held by this slot, -1 when empty; kept equal to slotItems at the same index.
	 */
	private int itemId = -1;
	/**
	 * Created once by init; slot order is the order in which the arrow keys browse items.
	 */
	public static DeviceInfo[] slots;
	/**
	 * Loaded by init and dropped by release; selectItem and draw dereference it and
	 * itemIconSprite.
	 */
	public static Image itemIconImage;
	public static Sprite itemIconSprite;
	/**
	 * Sprite frame of the selected item, taken from itemIconSprite.frameRef in selectItem.
	 */
	private static int itemIconFrame;
	/**
	 * Highlighted option row: 0 or 1 when the selected item offers two rows, else 0. refresh and
	 * item browsing reset it.
	 */
	private static int cursor;
	private static boolean visible;
	/**
	 * Id shown in the menu, -1 before any selection. It indexes the BattleScreen tables, so draw
	 * and handleInput need it set whenever items exist.
	 */
	private static int selectedItem = -1;
	/**
	 * Slot from which browsing steps. It may point at a slot holding another id until
	 * findSelectedSlot realigns it.
	 */
	private static int selectedIndex;
	/**
	 * Set when the menu closes after showing a message; refresh(false) then leaves the softkeys
	 * and the board view alone.
	 */
	private static boolean pending;
	/**
	 * Receives icon bounds from Sprite.measure; entries 1 and 3 give the icon height.
	 */
	private static int[] boundsBuffer = new int[4];
	private static int itemIconHeight;
	private static int iconX;
	private static int iconY;
	private static int prevArrowX;
	private static int prevArrowY;
	private static int nextArrowX;
	private static int nextArrowY;
	private static int panelX;
	private static int panelY;
	private static int frameX;
	private static int frameY;
	private static int frameWidth;
	private static int frameHeight;
	public static int[] slotItems;
	/**
	 * Copy of the slots written only while getStage() returns 1, with -1 for a gap; init clears
	 * it.
	 */
	public static int[] savedSlots;
	public static boolean ready;
	/**
	 * Set when progress worth saving changes (a rule fired, an item or object taken, the stage or
	 * mode changed, a board won); GameMidlet.onUpdate saves outside the menu and clears it.
	 */
	public static boolean progressChanged;

	static {
		slotItems = new int[40];
		savedSlots = new int[40];
	}

	private DeviceInfo() {}

	public static final void init() {
		// A load failure is only logged, and the rest of the setup still runs.
		try {
			itemIconImage = ImageLoader.loadImage(16777647, false);
			itemIconSprite = Sprite.loadSprite(16777325, 1);
			itemIconFrame = 1;
		} catch (Exception ex) {
			ErrorLog.log(ex.getMessage());
		}

		GameMidlet.setFont(2);
		cursor = 0;
		visible = false;
		// Slot objects are created only on the first call; later calls reuse them and just empty
		// them.
		if (slots == null) {
			slots = new DeviceInfo[40];
			for (int i = 0; i < slots.length; ++i) {
				slots[i] = new DeviceInfo();
			}
		}

		resetSlots();

		// resetSlots leaves savedSlots alone, so it is cleared here separately.
		for (int i = 0; i < savedSlots.length; ++i) {
			savedSlots[i] = -1;
		}

		pending = false;
		// Centres a 144x96 panel: a 240x320 screen gives panelX 48 and panelY 112, with the frame
		// inset 16 px at 112x64.
		panelX = (GameMidlet.screenWidth - 144) / 2;
		panelY = (GameMidlet.screenHeight - 96) / 2;
		frameX = panelX + 16;
		frameY = panelY + 16;
		frameWidth = 112;
		frameHeight = 64;
	}

	/**
	 * Empties every slot and its slotItems entry but keeps savedSlots and the selection fields.
	 */
	public static final void resetSlots() {
		for (int i = 0; i < slots.length; ++i) {
			slots[i].itemId = -1;
			slotItems[i] = -1;
		}
	}

	/**
	 * Rebuilds the inventory through addItem, so the result is compacted and sorted. At stage 1,
	 * addItem's writes cannot reach savedSlots[i] before it is read, because they touch only
	 * indexes below the count added so far, which is at most i.
	 */
	public static final void restoreSlots() {
		resetSlots();
		for (int i = 0; i < slots.length; ++i) {
			if (savedSlots[i] != -1) {
				addItem(savedSlots[i]);
			}
		}

		// At difficulty 1 addItem has just rewritten savedSlots from slot 0 up, closing the gaps
		// that removeItem left; what lies past the restored items is a stale copy.
		if (GameMidlet.getStage() == 1) {
			// Example at stage 1: [4,-1,2] adds 4 to slot 0, skips the gap, then adds 2 to slot 1
			// and sorts, leaving [2,4,2]. This loop starts at count 2 and clears index 2.
			for (int i = countItems(); i < savedSlots.length; ++i) {
				savedSlots[i] = -1;
			}
		}
	}

	public static final boolean isVisible() {
		return visible;
	}

	public static final void refresh() {
		refresh(false);
	}

	public static final void showMenu(boolean show) {
		refresh(show);
	}

	/**
	 * Same flag as isVisible.
	 */
	public static final boolean isBusy() {
		return visible;
	}

	public static final boolean hasPendingMenu() {
		return pending;
	}





	/**
	 * Opens (show true) or closes the menu and resets the cursor. Both paths first grant items 68
	 * and 71 once their rules have fired at stage 3, unless the item is held or already placed on
	 * the board.
	 */
	public static final void refresh(boolean show) {
		visible = show;
		cursor = 0;
		if (GameMidlet.isRuleFired(13) && GameMidlet.getStage() == 3 && !containsItem(68) && !Board.item68Placed) {
			addItem(68);
		}

		if (GameMidlet.isRuleFired(16) && GameMidlet.getStage() == 3 && !containsItem(71) && !Board.item71Placed) {
			addItem(71);
		}

		if (show) {
			pending = false;
			// An empty inventory gets left softkey 20 instead of 0.
			if (countItems() > 0) {
				Board.setSoftkeys(0, 9);
			} else {
				Board.setSoftkeys(20, 9);
			}

			// Reselects when nothing is chosen or the chosen slot has emptied, taking the lowest
			// occupied slot.
			if (selectedItem == -1 || slots[selectedIndex].itemId == -1) {
				for (int i = 0; i < slots.length; ++i) {
					if (slots[i].itemId != -1) {
						selectItem(slots[i].itemId);
						return;
					}
				}
			}
		} else if (!pending) {
			// Closing with pending set skips this block, so the softkeys and view stay as the
			// message shown from the menu left them.
			if (Board.getState() == 1) {
				Board.setSoftkeys(0, 9);
			} else if (!GameMidlet.isDialogOpen()) {
				Board.setSoftkeys(Board.previousLeftSoftkey, Board.previousRightSoftkey);
				// The board view resumes only when no dialog is open and input is not blocked.
				if (!GameMidlet.inputBlocked) {
					Board.resumeView();
				}
			}
		}
	}

	public static final void clearPending() {
		pending = false;
	}

	public static final boolean isPending() {
		return pending;
	}

	/**
	 * Scans all 40 slots on every call; draw and handleInput call it several times per frame.
	 */
	private static final int countItems() {
		int count = 0;
		for (int idx = 0; idx < 40; ++idx) {
			if (slots[idx].itemId != -1) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Items 72 and 73 are refused, with null returned, when already held; any other id may fill
	 * several slots. Also returns null when all 40 slots are full. Otherwise it returns the slot
	 * it filled, which after the sort may hold a different id.
	 */
	public static final DeviceInfo addItem(int itemId) {
		if (itemId == 72 && containsItem(72)) {
			return null;
		} else if (itemId == 73 && containsItem(73)) {
			return null;
		} else {
			for (int i = 0; i < slots.length; ++i) {
				if (slots[i].itemId == -1) {
					slots[i].itemId = itemId;
					slotItems[i] = itemId;
					if (GameMidlet.getStage() == 1) {
						savedSlots[i] = itemId;
					}

					// Only a sole item becomes the selection here. Otherwise the current selection
					// stays, and findSelectedSlot follows it after the sort.
					if (countItems() <= 1) {
						selectItem(itemId);
						selectedIndex = i;
					}

					if (countItems() > 1) {
						// With non-negative ids, a pair whose left slot is empty never swaps, so
						// gaps left by removeItem stay put and only runs of occupied slots between
						// them are ordered. Example: [5,9,7] swaps 9 and 7 in the first pass,
						// giving [5,7,9]; the second pass swaps nothing and ends the loop.
						int swapped = 1;

						// keep occupied slots ordered by item id
						while (swapped != 0) {
							swapped = 0;
							for (int j = 1; j < slots.length; ++j) {
								if (slots[j].itemId != -1 && slots[j].itemId < slots[j - 1].itemId) {
									swapped = 1;
									int swapItem = slots[j].itemId;
									slots[j].itemId = slots[j - 1].itemId;
									// slotItems and savedSlots are swapped in step with slots so
									// the mirrors keep matching.
									slotItems[j] = slotItems[j - 1];
									if (GameMidlet.getStage() == 1) {
										savedSlots[j] = slotItems[j - 1];
									}

									slots[j - 1].itemId = swapItem;
									slotItems[j - 1] = swapItem;
									if (GameMidlet.getStage() == 1) {
										savedSlots[j - 1] = swapItem;
									}
								}
							}
						}

						findSelectedSlot();
					}

					return slots[i];
				}
			}

			return null;
		}
	}

	/**
	 * When other items remain, clears only the lowest slot holding the id and selects the lowest
	 * occupied slot. The gap is not closed. If this was the last item, the selection still names
	 * the removed id; an id not held changes nothing.
	 */
	public static final void removeItem(int itemId) {
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i].itemId == itemId) {
				slots[i].itemId = -1;
				slotItems[i] = -1;
				if (GameMidlet.getStage() == 1) {
					savedSlots[i] = -1;
				}

				for (int j = 0; j < slots.length; ++j) {
					if (slots[j].itemId != -1) {
						selectItem(slots[j].itemId);
						return;
					}
				}
			}
		}

	}

	public static final boolean containsItem(int itemId) {
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i].itemId == itemId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The sort in addItem and the first-item picks in refresh and removeItem move the selection
	 * without its slot; browsing must step from the slot of the item shown.
	 */
	private static final void findSelectedSlot() {
		// The downward scan leaves selectedIndex at the lowest slot holding the id; if no slot
		// holds it, selectedIndex is unchanged.
		if (slots[selectedIndex].itemId != selectedItem) {
			for (int i = slots.length - 1; i >= 0; --i) {
				if (slots[i].itemId == selectedItem) {
					selectedIndex = i;
				}
			}
		}
	}

	/**
	 * Finds the sprite frame from the item's last position in Board.iconItemIds, falling back to
	 * frame 0 when the id is absent. For example, itemIconHeight 20 puts the icon at panelY+42, and
	 * item 107 is raised a further 5 px to panelY+37.
	 */
	private static final void selectItem(int id) {
		selectedItem = id;
		int index = 0;
		findSelectedSlot();

		for (int i = 0; i < Board.iconItemIds.length; ++i) {
			if (Board.iconItemIds[i] == selectedItem) {
				index = i;
			}
		}

		itemIconFrame = itemIconSprite.frameRef(index);
		itemIconSprite.measure(itemIconImage, 0, boundsBuffer, 0);
		itemIconHeight = boundsBuffer[3] - boundsBuffer[1];
		// x = panelX+76 centres the icon on the 144-wide panel plus 4 px; the arrows sit 100 px
		// apart at panelX+19 and panelX+119.
		iconX = panelX + 72 + 4;
		iconY = panelY + 32 + (itemIconHeight >> 1);
		if (id == 107) {
			iconY -= itemIconHeight >> 2;
		}

		prevArrowX = 15 + panelX + 4;
		// With itemIconHeight 20 both arrows sit at panelY+32.
		prevArrowY = 10 + panelY + 32 - itemIconHeight / 2;
		nextArrowX = panelX + 115 + 4;
		nextArrowY = prevArrowY;
	}

	/**
	 * The title is looked up by selectedItem, so a selection must exist whenever items do; an
	 * empty inventory shows text 412 centred instead.
	 */
	public static final void draw() {
		Board.drawSoftkeys();
		ImageLoader.graphics.setColor(12303291);
		GameMidlet.setFont(2);
		GameMidlet.drawPanel(frameX, frameY, frameWidth, frameHeight);
		if (countItems() > 0) {
			GameMidlet.drawText(GameMidlet.getText(BattleScreen.itemTitleIds[selectedItem]), panelX + 72 + 4, panelY + 3, 17);
		} else {
			GameMidlet.drawText(GameMidlet.getText(412), panelX + 72 + 4, panelY + 48 - GameMidlet.fontHeight / 2, 17);
		}

		if (countItems() > 0) {
			ImageLoader.graphics.fillRect(panelX + 6, panelY + GameMidlet.fontHeight + 4, 136, 1);
		}

		if (countItems() > 0) {
			itemIconSprite.paint(itemIconFrame, itemIconImage, iconX, iconY, 0);
			// Items 72 and 73 also show a count from GameMidlet.getReserveRounds(1 or 2) near the
			// panel's right edge.
			if (selectedItem == 72) {
				GameMidlet.drawText(String.valueOf(GameMidlet.getReserveRounds(1)), panelX - 30 + 6 + 136, panelY + 32 + itemIconImage.getHeight(0) / 2 + 6, 40);
			}

			if (selectedItem == 73) {
				GameMidlet.drawText(String.valueOf(GameMidlet.getReserveRounds(2)), panelX - 30 + 6 + 136, panelY + 32 + itemIconImage.getHeight(0) / 2 + 6, 40);
			}
		}

		if (countItems() > 1) {
			GameMidlet.drawArrow(1, prevArrowX, prevArrowY);
			GameMidlet.drawArrow(0, nextArrowX, nextArrowY);
		}

		if (countItems() > 0) {
			ImageLoader.graphics.fillRect(panelX + 6, panelY + 32 + itemIconImage.getHeight(0) / 2 + 6, 136, 1);
		}

		// This eleven-id test, repeated in handleInput, chooses between two rows (413 or 499, then
		// 414, 13 px apart from panelY+61) and one row (414 at panelY+67). All copies must match
		// so the highlight lines up with the action taken.
		if (countItems() > 0) {
			if (Board.getCursor() == 1 || selectedItem == 6 || selectedItem == 114 || selectedItem == 115 || selectedItem == 72 || selectedItem == 121 || selectedItem == 118 || selectedItem == 117 || selectedItem == 73 || selectedItem == 120 || selectedItem == 111) {
				ImageLoader.graphics.fillRect(panelX + 24 + 4, panelY + 61 - GameMidlet.fontHeight / 2 + 3 + cursor * 13, 96, GameMidlet.fontHeight);
			} else {
				ImageLoader.graphics.fillRect(panelX + 24 + 4, panelY + 67 - GameMidlet.fontHeight / 2 + 3 + cursor * 13, 96, GameMidlet.fontHeight);
			}
		}

		if (countItems() > 0) {
			if (Board.getCursor() == 1 || selectedItem == 6 || selectedItem == 114 || selectedItem == 115 || selectedItem == 72 || selectedItem == 121 || selectedItem == 118 || selectedItem == 117 || selectedItem == 73 || selectedItem == 120 || selectedItem == 111) {
				// Items 118, 111 and 120 label their first row with text 499 instead of 413.
				if (selectedItem != 118 && selectedItem != 111 && selectedItem != 120) {
					GameMidlet.drawText(GameMidlet.getText(413), panelX + 72 + 4, panelY + 61, 1);
				} else {
					GameMidlet.drawText(GameMidlet.getText(499), panelX + 72 + 4, panelY + 61, 1);
				}

				GameMidlet.drawText(GameMidlet.getText(414), panelX + 72 + 4, panelY + 74, 1);
			} else {
				GameMidlet.drawText(GameMidlet.getText(414), panelX + 72 + 4, panelY + 67, 1);
			}
		}

	}

	/**
	 * Acts on the keys in ImageLoader.keyState for this frame. The tests run in turn, so a close
	 * key does not stop later keys in the same call from acting.
	 */
	public static final void handleInput() {
		if ((ImageLoader.keyState & 2048) != 0 || (ImageLoader.keyState & 4096) != 0) {
			refresh(false);
		}

		// Previous item: steps selectedIndex down, wrapping at 0, until an occupied slot, for at
		// most one lap of 40 slots; with one item nothing moves.
		if ((ImageLoader.keyState & 8192) != 0 || (ImageLoader.keyState & 32) != 0) {
			cursor = 0;
			if (countItems() > 1) {
				for (int i = 0; i < slots.length; ++i) {
					if (--selectedIndex < 0) {
						selectedIndex += slots.length;
					}

					if (slots[selectedIndex].itemId != -1) {
						selectItem(slots[selectedIndex].itemId);
						break;
					}
				}
			}
		}

		// Next item: same walk upward, wrapping past slot 39 to 0.
		if ((ImageLoader.keyState & 16384) != 0 || (ImageLoader.keyState & 128) != 0) {
			cursor = 0;
			if (countItems() > 1) {
				for (int i = 0; i < slots.length; ++i) {
					if (++selectedIndex >= slots.length) {
						selectedIndex -= slots.length;
					}

					if (slots[selectedIndex].itemId != -1) {
						selectItem(slots[selectedIndex].itemId);
						break;
					}
				}
			}
		}

		if (countItems() > 0) {
			// The decrement runs only when an up key is down, as && short-circuits; below 0 it
			// wraps to the last row, 1 with two rows and 0 with one.
			if (((ImageLoader.keyState & 32768) != 0 || (ImageLoader.keyState & 8) != 0)
					&& --cursor < 0) {
				if (Board.getCursor() == 1 || selectedItem == 6 || selectedItem == 114 || selectedItem == 115 || selectedItem == 72 || selectedItem == 121 || selectedItem == 118 || selectedItem == 117 || selectedItem == 73 || selectedItem == 120 || selectedItem == 111) {
					cursor = 1;
				} else {
					cursor = 0;
				}
			}

			// Down wraps past the last row back to 0.
			if ((ImageLoader.keyState & 65536) != 0 || (ImageLoader.keyState & 512) != 0) {
				++cursor;
				if (Board.getCursor() == 1 || selectedItem == 6 || selectedItem == 114 || selectedItem == 115 || selectedItem == 72 || selectedItem == 121 || selectedItem == 118 || selectedItem == 117 || selectedItem == 73 || selectedItem == 120 || selectedItem == 111) {
					if (cursor >= 2) {
						cursor = 0;
					}
				} else if (cursor >= 1) {
					cursor = 0;
				}
			}

			if ((ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0
					|| (ImageLoader.keyState & 262144) != 0) {
				Board.notifyAction(0);
				if (Board.getCursor() == 1 || selectedItem == 6 || selectedItem == 114 || selectedItem == 115 || selectedItem == 72 || selectedItem == 121 || selectedItem == 118 || selectedItem == 117 || selectedItem == 73 || selectedItem == 120 || selectedItem == 111) {
					// Row 0 is use. A board hit, first tryFireAt with the zone type under the
					// touch point and then tryFire 4, wins over the item's own effect.
					switch (cursor) {
						case 0:
							if (Board.tryFireAt(6, ActionZone.typeAt(Board.getTouchX(), Board.getTouchY()),
									selectedItem)) {
								// Items 107 and 110 stay after a successful hit, and nothing is
								// consumed while 113 is held.
								if (selectedItem != 107 && selectedItem != 110 && !containsItem(113)) {
									removeItem(selectedItem);
								}

								refresh(false);
								return;
							} else {
								if (Board.tryFire(4, selectedItem)) {
									removeItem(selectedItem);
									refresh(false);
									return;
								}

								// Items 118, 111 and 120 select weapons 0, 1 and 2 and close the
								// menu without consuming the item.
								if (selectedItem == 118) {
									GameMidlet.selectWeapon(0);
									refresh(false);
									return;
								} else if (selectedItem == 111) {
									GameMidlet.selectWeapon(1);
									refresh(false);
									return;
								} else if (selectedItem == 120) {
									GameMidlet.selectWeapon(2);
									refresh(false);
									return;
								} else {
									if (selectedItem == 6) {
										GameMidlet.restoreHealth();
										Board.resetCounts();
										removeItem(6);
										refresh(false);
										return;
									}

									if (selectedItem == 114) {
										GameMidlet.restartLevel();
										Board.resetCounts();
										removeItem(114);
										refresh(false);
										return;
									}

									// Items 72 and 73 open screens 1 and 2 and return without
									// closing the menu.
									if (selectedItem == 72) {
										GameMidlet.openScreen(1);
										return;
									}

									if (selectedItem == 73) {
										GameMidlet.openScreen(2);
										return;
									}
								}

								// In mode 4 none of the remaining uses run and the menu stays
								// open.
								if (GameMidlet.getMode() != 4) {
									if (selectedItem == 121) {
										GameMidlet.loadLevel(GameMidlet.getNextLevel());
										return;
									}

									// Item 115 tries tryFire 4 once more; on failure it shows text
									// 415 and closes.
									if (selectedItem == 115) {
										if (!Board.tryFire(4, selectedItem)) {
											GameMidlet.showMessage(GameMidlet.getText(415));
											pending = true;
											refresh(false);
										}
									} else if (selectedItem == 69) {
										// Items 68 to 71 count only inside mini-game 6, where the
										// choice goes to Board.usedItem; elsewhere they show text
										// 415.
										if (Board.activeMiniGame == 6) {
											Board.usedItem = 69;
											Board.pendingChoice = false;
										} else {
											GameMidlet.showMessage(GameMidlet.getText(415));
											pending = true;
										}

										refresh(false);
									} else if (selectedItem == 68) {
										if (Board.activeMiniGame == 6) {
											Board.usedItem = 68;
											Board.pendingChoice = false;
										} else {
											GameMidlet.showMessage(GameMidlet.getText(415));
											pending = true;
										}

										refresh(false);
									} else if (selectedItem == 70) {
										if (Board.activeMiniGame == 6) {
											Board.usedItem = 70;
											Board.pendingChoice = false;
										} else {
											GameMidlet.showMessage(GameMidlet.getText(415));
											pending = true;
										}

										refresh(false);
									} else if (selectedItem == 71) {
										if (Board.activeMiniGame == 6) {
											Board.usedItem = 71;
											Board.pendingChoice = false;
										} else {
											GameMidlet.showMessage(GameMidlet.getText(415));
											pending = true;
										}

										refresh(false);
									} else {
										if (Board.activeMiniGame == 6) {
											Board.miniGameDialogOpen = true;
										}

										GameMidlet.showMessage(GameMidlet.getText(415));
										// pending is set before refresh(false), so closing does
										// not restore the softkeys or resume the view under the
										// message.
										pending = true;
										refresh(false);
									}
								}

							}
							break;
						case 1:
							// Row 1 is examine: tryFire 7 runs regardless of result, then a text
							// comes from messageIds under control type 1, else from hintIds. An
							// entry with several texts is indexed by stage minus 1, so stage 3
							// reads index 2; a single text serves every stage.
							Board.tryFire(7, selectedItem);
							if (GameMidlet.getControlType() == 1) {
								if (BattleScreen.messageIds[selectedItem].length > 1) {
									GameMidlet.showMessage(GameMidlet.getText(BattleScreen.messageIds[selectedItem][GameMidlet.getStage() - 1]));
								} else {
									GameMidlet.showMessage(GameMidlet.getText(BattleScreen.messageIds[selectedItem][0]));
								}
							} else if (BattleScreen.hintIds[selectedItem].length > 1) {
								GameMidlet.showMessage(GameMidlet.getText(BattleScreen.hintIds[selectedItem][GameMidlet.getStage() - 1]));
							} else {
								GameMidlet.showMessage(GameMidlet.getText(BattleScreen.hintIds[selectedItem][0]));
							}

							if (Board.activeMiniGame == 6) {
								Board.miniGameDialogOpen = true;
							}

							pending = true;
							refresh(false);
							break;
						default:
							break;
					}
				} else {
					switch (cursor) {
						case 0:
							// With one row, row 0 examines the item the same way but without
							// raising the mini-game dialog flag.
							Board.tryFire(7, selectedItem);
							if (GameMidlet.getControlType() == 1) {
								if (BattleScreen.messageIds[selectedItem].length > 1) {
									GameMidlet.showMessage(GameMidlet.getText(BattleScreen.messageIds[selectedItem][GameMidlet.getStage() - 1]));
								} else {
									GameMidlet.showMessage(GameMidlet.getText(BattleScreen.messageIds[selectedItem][0]));
								}
							} else if (BattleScreen.hintIds[selectedItem].length > 1) {
								GameMidlet.showMessage(GameMidlet.getText(BattleScreen.hintIds[selectedItem][GameMidlet.getStage() - 1]));
							} else {
								GameMidlet.showMessage(GameMidlet.getText(BattleScreen.hintIds[selectedItem][0]));
							}

							pending = true;
							refresh(false);
							break;
						default:
							break;
					}
				}
			}
		}

		// With an empty inventory, fire just closes the menu.
		if (countItems() == 0
				&& ((ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0
						|| (ImageLoader.keyState & 262144) != 0)) {
			pending = false;
			refresh(false);
		}

		// This key also clears Board.pendingChoice.
		if ((ImageLoader.keyState & 524288) != 0) {
			Board.pendingChoice = false;
			pending = false;
			refresh(false);
		}

	}

	/**
	 * init must run again before selectItem or draw, which dereference both.
	 */
	public static final void release() {
		itemIconImage = null;
		itemIconSprite = null;
	}
}
