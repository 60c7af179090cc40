/*
 * Runs the game's front menu as a state machine shared by two methods. handleKey reads one key
 * code per call, moves between the main menu, About, Help, Options, Quit, Sound and Volume states,
 * and updates cursor, itemGroup, the sound settings and the submenu window's open and close
 * animation. drawScreen paints the current state. It draws each submenu's contents into the
 * off-screen buffer img through g1, then reveals the buffer through a clip narrowed by
 * SubMenuInset. The loading state 101 must be drawn until frameCount passes 50 so that the images
 * and buffer exist before any other state is drawn or a submenu toggles. The lines array is filled
 * by drawScreen and read by handleKey's page keys.
 */
package unnamed;

import Main.BaseCanvas;
import Main.GameMID;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both methods switch on the same state numbers. States 2 to 5 go back to state 1 on key -7, and
 * states 6 and 7 go back to Options (state 4). The layout fields are fixed once in the constructor
 * from the exact screen size.
 */
public final class MenuScreen extends BaseCanvas {

	/**
	 * Holds three animation frames side by side. State 101 shows one third at a time and drops the
	 * reference once the menu images are loaded.
	 */
	private Image loadingImage;

	//Images
	private Image mainMenuBg;
	/**
	 * Used only for its size, to place the main menu label near the bottom of the screen.
	 */
	private Image menuFrame;
	/**
	 * Five labels stacked vertically, one for each mainMenuItem value.
	 */
	private Image menuTitle;
	/**
	 * Tile tiled across the whole screen as the scrolling background in every state.
	 */
	private Image settingBlock;

	private Image leftSoftKey;
	private Image rightSoftKey;
	
	/**
	 * A left and a right mast side by side, each half the image width. handleKey also reads its
	 * width to compute SubMenuClosedInset, so it must be loaded before any submenu opens.
	 */
	private Image erectMast;
	/**
	 * Four titles stacked vertically. Options, Sound and Volume show the first, About the second,
	 * Help the third and Quit the fourth, chosen by drawing the image shifted up by 0, 1, 2 or 3
	 * title heights.
	 */
	private Image upMenuTitle;

	/**
	 * Its height divided by 7 gives one item's height, and half its width is used as the item
	 * width when centring items in the window.
	 */
	private Image itemStrip;
	/**
	 * Two arrow halves side by side. The left arrow shows the left half, and the right arrow is
	 * drawn shifted left by half the width so its right half shows through the clip.
	 */
	private Image arrowhead;
	
	private Image exitImage;
	
	/**
	 * Two stacked halves, each bar cell a half-height slice. Filled cells are drawn shifted up so
	 * the lower half shows, and empty cells show the upper half.
	 */
	private Image volumeImage;
	
	/**
	 * Half-width arrows used beside the main menu label and the volume bar row, clipped the same
	 * way as arrowhead.
	 */
	private Image arrowheadSmall;
	/**
	 * Centred at the bottom edge of every submenu screen.
	 */
	private Image bottomBar;
	
	/**
	 * menuMoved is set on the first left or right press, which resets frameCount to 0 once, and is
	 * never cleared in this class. subMenuToggle is a one-call request that the end of handleKey
	 * consumes and clears.
	 */
	private boolean menuMoved,subMenuToggle;
	
	/**
	 * Selected main menu entry, kept between 0 and 4 by wrap-around in handleKey.
	 */
	private byte mainMenuItem;
	
	private boolean keyHandled;
	
	//Item types in each submenu.
	public static byte types[][] = {{4, 0},{3,4,5,6},{4,1,2}};
	
	//Buffer screen
	private Image img;
	/**
	 * Drawing context of img, created once with img at w_1 by h_1. Submenu contents are painted
	 * here, not on screen.
	 */
	private Graphics g1;
	
	//Size of submenu window
	private int w_1, h_1;
	
	//Submenu open/close animation state
	private int SubMenuInset;
	/**
	 * Per-call step of the window animation. It grows by 2 each call and is reset to 0 whenever a
	 * phase starts or ends.
	 */
	private int SubMenuSpeed;
	/**
	 * The two flags encode three phases. Open without Closing means the window is opening or fully
	 * open. Closing without Open means it is closing. Both set means it is reopening right after a
	 * close.
	 */
	private boolean SubMenuOpen;
	private boolean SubMenuClosing;
	/**
	 * Inset at which the window counts as closed, recomputed on each toggle from w_1 and the mast
	 * width.
	 */
	private int SubMenuClosedInset;
	/**
	 * Newline-separated text, wrapped again to the window width on every About or Help draw.
	 */
	private String strAbout;
	private String helpTxt;
	
	//Store string lines
	private String[] lines;
	
	//Configurations
	private int menuFrameGap;
	/**
	 * Offset of the first Options item from the buffer top. Sound and Volume start instead at
	 * (itemsTop / 5) * 2, which is 16 px when itemsTop is 40.
	 */
	private int itemsTop;
	/**
	 * Top of the title strip on submenu screens.
	 */
	private int titleY;
	private int itemGap;
	/**
	 * Left offset of wrapped text in the buffer, and also the margin taken off each side when
	 * wrapping.
	 */
	private int textMargin;
	private int textTop;
	
	/**
	 * Vertical offset of both masts below the window's top edge.
	 */
	private int mastTop;
	
	/**
	 * Its meaning depends on the state. In About and Help it is the first visible wrapped line and
	 * moves by whole pages. In Options and Sound it is the row, 0 or 1. Volume does not use it.
	 */
	private int cursor;
	
	//Index into types for the current submenu
	private int itemGroup;
	
	//Background scroll offsets
	private int offX, offY;
	
	/**
	 * Stores the About and Help texts and picks the layout sizes for the screen resolution.
	 */
	public MenuScreen(Main.GameUtil gameUtil) {
		super(gameUtil);
		strAbout = "Copyright, 2009"+"\n"+"Example Games Studio"+"\n"+" www.studio.example"+"\n"+"All rights reserved."+"\n"+"The game is a Sample Mobile collection. Silence is a character of the Sample Brand."+"\n"+" www.sample.example"+"\n"+"\n"+"*Silence*"+"\n"+"Silence, the emotional girl that is silently expressive in her own ways. "+"\n";
		helpTxt = "Each key represent each Dotz on the board."+"\n"+"Key 1 – right first Dotz at the first line."+"\n"+"Key 2 – middle Dotz at the first line."+"\n"+"Key 3 – Dotz on the left at the first line."+"\n"+"Key 4 – right first Dotz at the second line."+"\n"+"Key 5 – middle Dotz at the second line."+"\n"+"Key 6 – Dotz on the left at the second line."+"\n"+"Key 7 – right first Dotz at the third line."+"\n"+"Key 8 – middle Dotz at the third line."+"\n"+"Key 9 – Dotz on the left at the third line."+"\n"+"Key * – right first Dotz at the forth line."+"\n"+"Key 0 – middle Dotz at the forth line."+"\n"+"Key # – Dotz on the left at the forth line."+"\n";
		
		// Each branch matches one exact width and height. 240x320, 240x299 and 320x240 share the
		// same values, and 176x208 and 176x220 differ only in menuFrameGap.
		if (screenWidth == 480 && screenHeight == 742) {
			w_1 = 380;
			h_1 = 320;
			menuFrameGap = 2;

			titleY = 40;
			mastTop = 100;
			itemsTop = 100;
			itemGap = 50;
			textMargin = 30;
			textTop = 25;
			
		} else if (screenWidth == 240 && screenHeight == 320) {
			w_1 = 200;
			h_1 = 160;
			menuFrameGap = 13;
	
			titleY = 15;
			mastTop = 40;
			itemsTop = 40;
			itemGap = 25;
			textMargin = 18;
			textTop = 5;
			
		} else if (screenWidth == 240 && screenHeight == 299) {
			w_1 = 200;
			h_1 = 160;
			menuFrameGap = 13;
	
			titleY = 15;
			mastTop = 40;
			itemsTop = 40;
			itemGap = 25;
			textMargin = 18;
			textTop = 5;
			
		} else if (screenWidth == 176 && screenHeight == 208) {
			w_1 = 150;
			h_1 = 110;
			menuFrameGap = 0;
	
			titleY = 15;
			mastTop = 40;
			itemsTop = 30;
			itemGap = 20;
			textMargin = 18;
			textTop = 5;
			
		} else if (screenWidth == 176 && screenHeight == 220) {
			w_1 = 150;
			h_1 = 110;
			menuFrameGap = 8;

			titleY = 15;
			mastTop = 40;
			itemsTop = 30;
			itemGap = 20;
			textMargin = 18;
			textTop = 5;
			
		} else if (screenWidth == 320 && screenHeight == 240) {
			w_1 = 200;
			h_1 = 160;
			menuFrameGap = 13;
			
			titleY = 15;
			mastTop = 40;
			itemsTop = 40;
			itemGap = 25;
			textMargin = 18;
			textTop = 5;
		} else if ((screenWidth == 120 && screenHeight == 160) || (screenWidth == 128 && screenHeight == 128)) {
			// The two smallest screens share one compact layout with tight gaps and no title
			// offset.
			w_1 = 100;
			h_1 = 80;
			menuFrameGap = 0;
			
			titleY = 0;
			mastTop = 10;
			itemsTop = 10;
			itemGap = 6;
			textMargin = 6;
			textTop = 3;
		}
	}

	/**
	 * One call per tick. It advances the counters, applies the key for the current state unless
	 * keyHandled is latched, and then always steps the window animation. The animation therefore
	 * runs on calls with no key at all.
	 */
	public final void handleKey(int key) {
		this.keyCode = key;
		
		//Global counter.
		frameCount++;
		
		//Moving background.
		offX++;
		// The background drifts one pixel per call, and drawTiled wraps these offsets at the tile
		// size.
		offY++;
		// keyHandled latches after a handled key, so a held key acts only once. Only a call with
		// keyCode 0 clears it, and until then every key branch below is skipped.
		if (this.keyCode == 0) {
			keyHandled = false;
		}
		if (!keyHandled) {
			// Keys are ignored during loading in state 101.
			switch (getState()) {
				case 101:
					break;

				case 1: //Main Menu
					switch (keyCode) {
						// Every action accepts a negative key code, a digit, and a letter in both
						// cases. Select opens the entry chosen by mainMenuItem.
						case -5:
						case '5':
						case 'G':
						case 'g':
							keyHandled = true;
							switch (mainMenuItem) {
								case 0:
									setState(103);
									soundManager.playSound(9);
									break;
								case 1:
									setState(4);
									// Entering a submenu clears SubMenuOpen and sets subMenuToggle, so
									// the window always starts its opening animation from closed.
									subMenuToggle = true;
									cursor = 0;
									SubMenuOpen = false;
									break;
								case 2:
									setState(2);
									cursor = 0;
									subMenuToggle = true;
									SubMenuOpen = false;
									break;
								case 3:
									setState(3);
									cursor = 0;
									subMenuToggle = true;
									SubMenuOpen = false;
									break;
								// Quit needs no cursor, so only the window animation is reset
								// here.
								case 4:
									subMenuToggle = true;
									SubMenuOpen = false;
									setState(5);
									break;
							}
							break;

						case -4:
						case '6':
						case 'H':
						case 'h':
							// The first left or right press restarts frameCount from 0. Later
							// presses leave it running.
							if (!menuMoved) {
								frameCount = 0;
								menuMoved = true;
							}
							mainMenuItem++;
							// mainMenuItem wraps over the five entries 0 to 4 in both directions.
							if (mainMenuItem > 4) {
								mainMenuItem = 0;
							}
							keyHandled = true;
							break;

						case -3:
						case '4':
						case 'F':
						case 'f':
							if (!menuMoved) {
								frameCount = 0;
								menuMoved = true;
							}
							mainMenuItem--;
							if (mainMenuItem < 0) {
								mainMenuItem = 4;
							}
							keyHandled = true;
							break;
					}
					break;

				case 2:
					//About
					if (keyCode == -7) {
						setState(1);
					}
					// Up moves back one page, where a page is h_1 / (font height + 5) lines. With
					// h_1 = 160 and a 15 px font that is 8 lines, so cursor goes 16, 8, 0 and is
					// clamped at 0.
					if (keyCode == -1 || keyCode == '2' || keyCode == 'T' || keyCode == 't') {
						if (cursor != 0) {
							cursor -= h_1 / (font.getHeight() + 5);
							subMenuToggle = false;
						}
						if (cursor < 0) {
							cursor = 0;
						}
						keyHandled = true;
						}
					if (keyCode == -2 || keyCode == '8' || keyCode == 'B' || keyCode == 'b') {
						// lines is assigned only by drawScreen in the About and Help states, so a
						// draw must run before these keys are used. Down moves a page only while
						// cursor is below lines.length minus one page: with 20 lines and 8 per
						// page, cursor goes 0, 8, 16 and stops.
						if (cursor < lines.length - h_1 / (font.getHeight() + 5)) {
						cursor += h_1 / (font.getHeight() + 5);
						subMenuToggle = false;
						}
						keyHandled = true;
						}
					break;

				// Paging works the same as About over the wrapped help text.
				case 3:
					//Help
					if (keyCode == -7) {
						setState(1);
					}
					if (keyCode == -1 || keyCode == '2' || keyCode == 'T' || keyCode == 't') {
						if (cursor != 0) {
							cursor -= h_1 / (font.getHeight() + 5);
							subMenuToggle = false;
						}
						if (cursor < 0) {
							cursor = 0;
						}
						keyHandled = true;
						}
					if (keyCode == -2 || keyCode == '8' || keyCode == 'B' || keyCode == 'b') {
						if (cursor < lines.length - h_1 / (font.getHeight() + 5)) {
						cursor += h_1 / (font.getHeight() + 5);
						subMenuToggle = false;
						}
						keyHandled = true;
						}
					break;

				// Options has two rows, matching types[0] = {4, 0} because itemGroup is 0 whenever
				// Options is shown from the paths here.
				case 4:
					//Options
					switch (keyCode) {
						case -7:
							setState(1);
							keyHandled = true;
							break;

						case -2:
						case '8':
						case 'B':
						case 'b':
							if (cursor < 1) {
								cursor++;
							}
							keyHandled = true;
							break;
						case -1:
						case '2':
						case 'T':
						case 't':
							if (cursor > 0) {
								cursor--;
							}
							keyHandled = true;
							break;
						// Row 0 opens Sound with its cursor preset from GameUtil.soundOn (1 when
						// on), and row 1 opens Volume. Both use itemGroup 2, whose three entries
						// Sound draws.
						case -6:
						case -5:
						case '5':
						case 'G':
						case 'g':
							if (cursor == 0) {
			                    subMenuToggle = true;
			                    itemGroup = 2;
			                    if (Main.GameUtil.soundOn) {
			                    	cursor = 1;
			                    } else {
			                    	cursor = 0;
			                    }
			                    setState(6);
			                } else if (cursor == 1) {
			                    subMenuToggle = true;
			                    cursor = 0;
			                    itemGroup = 2;
			                    setState(7);
			                }

			                keyHandled = true;
							break;
					}
					break;

				case 5:
					//Quit
					if (keyCode == -6) {
						GameMID.midlet.destroyApp(true);
					}
					if (keyCode == -7) {
						setState(1);
					}
					break;
					
				case 6:
					//Sound
					if (keyCode != -1 && keyCode != '2' && keyCode != 'T' && keyCode != 't') {
	                    if (keyCode == -2 || keyCode == '8' || keyCode == 'B' || keyCode == 'b') {
	                        if (cursor < 1) {
	                            cursor++;
	                        }
	                        keyHandled = true;
	                    } else if (keyCode != -5 && keyCode != -6 && keyCode != '5' && keyCode != 'G' && keyCode != 'g') {
	                        if (keyCode == -7) {
	                            cursor = 0;
	                            itemGroup = 0;
	                            subMenuToggle = true;
	                            setState(4);
	                            keyHandled = true;
	                        }
	                    } else {
	                        // cursor 0 turns sound off and 1 turns it on, matching the cursor
	                        // position set when Sound was opened. Either way the screen returns to
	                        // Options with the cursor reset.
	                        if (cursor == 0) {
	                            Main.GameUtil.soundOn = false;
	                        } else {
	                        	Main.GameUtil.soundOn = true;
	                            cursor = 0;
	                        }
	                        itemGroup = 0;
	                        cursor = 0;
	                        subMenuToggle = true;
	                        setState(4);
	                        keyHandled = true;
	                    }
	                } else {
	                    if (cursor > 0) {
	                        cursor--;
	                    }
	                    keyHandled = true;
	                }
					break;
					
				case 7:
					//Volume
					if (keyCode != -3 && keyCode != '4' && keyCode != 'F' && keyCode != 'f') {
	                    if (keyCode != -4 && keyCode != '6' && keyCode != 'H' && keyCode != 'h') {
	                        if (keyCode == -6 || keyCode == -5 || keyCode == -7) {
	                            subMenuToggle = true;
	                            itemGroup = 0;
	                            setState(4);
	                            keyHandled = true;
	                        }
	                    } else {
	                        Main.GameUtil.volume += 10;
	                        if (Main.GameUtil.volume > 120) {
	                        	Main.GameUtil.volume = 120;
	                        }
	                        keyHandled = true;
	                    }
	                } else {
	                    Main.GameUtil.volume -= 10;
	                    if (Main.GameUtil.volume < 0) {
	                    	Main.GameUtil.volume = 0;
	                    }
	                    keyHandled = true;
	                }
					break;
			}
		}
		
		//Start opening or closing the submenu window.
		if (subMenuToggle) {
			// SubMenuClosedInset is the inset at which the window counts as closed. At that inset
			// the visible clip w_1 - 2*SubMenuInset is only about half the mast image wide, so
			// the two masts meet in the middle.
			SubMenuClosedInset = w_1 / 2 - erectMast.getWidth() / 4;
			// wasOpen stops a window that was just set to open in this call from flipping straight
			// to closing in the same call.
			boolean wasOpen = true;
			// A window that is not open yet starts closed at SubMenuClosedInset and then opens. A
			// window that is already open and not in a close cycle switches to closing instead.
			if (!SubMenuOpen) {
				SubMenuOpen = true;
				SubMenuInset = SubMenuClosedInset;
				wasOpen = false;
			}
			if (SubMenuOpen && !SubMenuClosing && wasOpen) {
				SubMenuOpen = false;
				SubMenuClosing = true;
			}

			// Each new phase starts with a step of 0, so its first call leaves the inset
			// unchanged.
			SubMenuSpeed = 0;
			subMenuToggle = false;
		}
		
		// Opening: SubMenuInset shrinks by a speed that grows by 2 every tick. With
		// SubMenuClosedInset = 90 it runs 90, 88, 84, 78, 70, 60, 48, 34, 18, 0.
		if (SubMenuOpen) {
			SubMenuInset -= SubMenuSpeed;
			SubMenuSpeed += 2;
			if (SubMenuInset <= 0) {
				SubMenuInset = 0;
				SubMenuSpeed = 0;
				// This is reached only at the end of the reopening that follows a close. Clearing
				// SubMenuClosing lets drawScreen repaint the buffer again.
				if (SubMenuClosing && SubMenuOpen) {
					SubMenuClosing = false;
					return;
				}
			}
		} else if (SubMenuClosing) {
			// Closing mirrors opening. From 0 with SubMenuClosedInset = 90 the inset runs 0, 2, 6,
			// 12, 20, 30, 42, 56, 72, 90.
			SubMenuInset += SubMenuSpeed;
			SubMenuSpeed += 2;
			if (SubMenuInset >= SubMenuClosedInset) {
				SubMenuInset = SubMenuClosedInset;
				SubMenuSpeed = 0;
				// Reaching the closed inset sets both flags, so the next call takes the opening
				// branch and the window reopens at once.
				SubMenuClosing = true;
				SubMenuOpen = true;
			}
		}
	}

	/**
	 * Covers the screen with copies of img shifted by the scroll offsets. The two extra columns
	 * and the rows starting at -2 fill the gaps the shift uncovers. A 240 px wide screen with 32
	 * px tiles gets 240 / 32 + 2 = 9 columns.
	 */
	private void drawTiled(Graphics g, Image img, int screenWidth, int screenHeight) {
		//Tile number of the image on a row and a column.
		final int colNum = screenWidth / img.getWidth() + 2;
		final int rowNum = screenHeight / img.getHeight() + 2;

		//Backgrond moving algorithm.
		if (offX >= img.getWidth()) {
			offX = 0;
		}
		if (offY >= img.getHeight()) {
			offY = 0;
		}

		//Draw background by tiling for each column.
		for (int col = 0; col < colNum; col++) {
			//Draw for each row of each column from row -2
			for (int row = -2; row < rowNum; row++) {
				g.drawImage(img, col * img.getWidth() - offX, row * img.getHeight() + offY, 0);
			}
		}
	}

	/**
	 * Paints the current state onto screen. Submenu states repaint img only while the window is
	 * opening or open, then always blit it through the SubMenuInset clip and draw the masts on
	 * top.
	 */
	public final void drawScreen() {
		switch (getState()) {
			case 101:
				loadingImage = Main.GameUtil.loadImage(loadingImage, "/loading1.png"); //Loading
				settingBlock = Main.GameUtil.loadImage(settingBlock, "/MenuRes/SettingBlock.png");

				drawTiled(screen, settingBlock, screenWidth, screenHeight);

				// Each frame is a third of the image width. The clip shows one frame, and shifting
				// the image left by 0, 1 or 2 frame widths picks which one: frameCount % 30 values
				// 0 to 9 give frame 0, 10 to 19 frame 1, and 20 to 29 frame 2.
				int ldW = loadingImage.getWidth() / 3;
				int ldH = loadingImage.getHeight();

				int ldX = screenWidth / 2 - ldW / 2;
				int ldY = screenHeight / 2 - ldH / 2;

				screen.setClip(ldX, ldY, ldW, ldH);

				if ((frameCount % 30) < 10) {
					screen.drawImage(loadingImage, ldX, ldY, 0);
				}
				if ((frameCount % 30) >= 10 && (frameCount % 30) < 20) {
					screen.drawImage(loadingImage, ldX - ldW, ldY, 0);
				}
				if ((frameCount % 30) >= 20) {
					screen.drawImage(loadingImage, ldX - ldW * 2, ldY, 0);
				}
				
				// frameCount is advanced here only by handleKey, so the loading screen lasts about
				// 50 handleKey calls. The mainMenuBg and img null checks load the images and
				// create the buffer only once.
				if (frameCount > 50) {
					loadingImage = null;
					if (mainMenuBg == null) {
						mainMenuBg = Main.GameUtil.loadImage(mainMenuBg, "/MenuRes/MainMenu.png");
						menuFrame = Main.GameUtil.loadImage(menuFrame, "/MenuRes/MenuFrame.png");
						menuTitle = Main.GameUtil.loadImage(menuTitle, "/MenuRes/MenuStr.png");

						leftSoftKey = Main.GameUtil.loadImage(leftSoftKey, "/MenuRes/LeftSoftIm.png");//left button
						rightSoftKey = Main.GameUtil.loadImage(rightSoftKey, "/MenuRes/RightSoftIm.png");//Right button
						
						erectMast = Main.GameUtil.loadImage(erectMast, "/GameRes/ErectMast.png"); //Image resource of erect mast
						upMenuTitle = Main.GameUtil.loadImage(upMenuTitle, "/MenuRes/UpMenuStr.png");

						itemStrip = Main.GameUtil.loadImage(itemStrip, "/GameRes/ImageStr2.png");
						arrowhead = Main.GameUtil.loadImage(arrowhead, "/GameRes/Arrowhead.png");
						
						exitImage = Main.GameUtil.loadImage(exitImage, "/MenuRes/Exit.png");
						
						volumeImage = Main.GameUtil.loadImage(volumeImage, "/MenuRes/VolumeIm.png");
						
						arrowheadSmall = Main.GameUtil.loadImage(arrowheadSmall, "/MenuRes/Arrowhead_Small.png");
						
						bottomBar = Main.GameUtil.loadImage(bottomBar, "/downCote.png");
					}

					if (img == null) {
						img = Image.createImage(w_1, h_1);
						g1 = img.getGraphics();
					}

					setState(1);
				}
				break;
				
			case 1://Main menu
				drawTiled(screen, settingBlock, screenWidth, screenHeight);

				screen.drawImage(mainMenuBg, 0, 0, 0);

				final int menuFrameW = menuFrame.getWidth();
				final int menuFrameH = menuFrame.getHeight();

				// The label sits two thirds of the way down the frame, less 15 px. On a 320 px
				// screen with a 90 px frame and gap 13 that is 320 - 90 - 13 + 60 - 15 = 262.
				int menuFrameY = screenHeight - menuFrameH - menuFrameGap;

				final int menuTitleW = menuTitle.getWidth();
				final int menuTitleH = menuTitle.getHeight() / 5;

				final int dX = screenWidth / 2;

				menuFrameY += ((menuFrameH / 3) << 1) - 15;

				final int xString = dX - menuTitleW / 2 + 5;
				screen.setClip(xString, menuFrameY, menuTitleW, menuTitleH);
				// menuTitle holds five stacked labels, one per mainMenuItem value. Shifting the
				// image up by mainMenuItem label heights puts the selected label inside the clip.
				screen.drawImage(menuTitle, xString, menuFrameY - mainMenuItem * menuTitleH, 0);

				// The two half arrows flank the label 5 px outside its edges and show the left and
				// right halves of arrowheadSmall.
				int xArr = dX - menuTitleW / 2 - 5 - arrowheadSmall.getWidth() / 2 + 10;
				int yArr = menuFrameY + menuTitleH / 2 - arrowheadSmall.getHeight() / 2;
				screen.setClip(xArr, yArr, arrowheadSmall.getWidth() / 2, arrowheadSmall.getHeight());
				screen.drawImage(arrowheadSmall, xArr, yArr, 0);

				xArr = dX + menuTitleW / 2 + 5;
				screen.setClip(xArr, yArr, arrowheadSmall.getWidth() / 2, arrowheadSmall.getHeight());
				screen.drawImage(arrowheadSmall, xArr - arrowheadSmall.getWidth() / 2, yArr, 0);
				break;

			// Draws the bottom bar, the second title, the paged text window, scroll arrows and
			// masts.
			case 2://About
				drawTiled(screen, settingBlock, screenWidth, screenHeight);
				
				final int w = bottomBar.getWidth();
				final int h = bottomBar.getHeight();
				final int xBar = screenWidth / 2 - w / 2;
				final int yBar = screenHeight - h;
				screen.setClip(xBar, yBar, w, h);
				screen.drawImage(bottomBar, xBar, yBar, 0);
				
				final int w1 = upMenuTitle.getWidth();
				final int h1 = upMenuTitle.getHeight() / 4;
				final int x1 = screenWidth / 2 - w1 / 2;
				final int y1 = titleY;
				screen.setClip(x1, y1, w1, h1);
				screen.drawImage(upMenuTitle, x1, y1 - h1, 0);
				
				final int subMenuRectW = w_1;
				final int subMenuRectH = h_1;

				final int subMenuRectX = screenWidth / 2 - subMenuRectW / 2;
				final int subMenuRectY = screenHeight / 2 - subMenuRectH / 2;
				
				// The text is wrapped on every draw to the window width less textMargin on each
				// side. With w_1 = 200 and textMargin = 18 that width is 164 px.
				lines = Main.GameUtil.wrapText(strAbout, font, subMenuRectW - (textMargin << 1), " ");
				
				// The buffer is repainted only while the window is opening or fully open
				// (SubMenuOpen set, SubMenuClosing clear). During a close and the reopen after it,
				// the previous contents are shown.
				if (!SubMenuClosing && SubMenuOpen) {
					g1.setColor(0xfffeffc5);
					g1.setClip(0, 0, subMenuRectW, subMenuRectH);
					g1.fillRect(0, 0, subMenuRectW, subMenuRectH);
					
					g1.setColor(0xff000000);

					int textY = textTop;
					int endLine = h_1 / (font.getHeight() + 5) + cursor > lines.length ? lines.length : h_1 / (font.getHeight() + 5) + cursor;
					for (int line = cursor; line < endLine; line++) {
						g1.drawString(lines[line], textMargin, textY, 0);
						textY += font.getHeight() + 5;
					}
				}
				
				// The clip widens from the centre outward as SubMenuInset falls, so the buffer is
				// revealed evenly on both sides.
				screen.setClip(subMenuRectX + SubMenuInset, subMenuRectY, w_1 - (SubMenuInset << 1), h_1);
				screen.drawImage(img, subMenuRectX, subMenuRectY, 0);
				
				Main.GameUtil.resetClip(screen);
				
				// A 14 by 8 arrow centred on the screen is drawn above the window when earlier
				// lines exist, and below it under the same test that lets handleKey page down.
				final int xPoint1 = screenWidth / 2 - 7;
				int yPoint1 = subMenuRectY - 8 - 2;
				if(cursor > 0) {
					Main.GameUtil.drawArrow(screen, xPoint1, yPoint1, 14, 8, 0xffef6177, 2);
				}
				
				yPoint1 = subMenuRectY + h_1 + 2;
				if(cursor < lines.length - h_1 / (font.getHeight() + 5)) {
					Main.GameUtil.drawArrow(screen, xPoint1, yPoint1, 14, 8, 0xffef6177, 3);
				}
				
				// Each mast is centred on a window edge, offset by a quarter of the image width,
				// which is half a mast. SubMenuInset pulls both masts inward together with the
				// clip edges.
				final int ox = subMenuRectX - erectMast.getWidth() / 4;
				final int ox2 = subMenuRectX + subMenuRectW - erectMast.getWidth() / 4;
				final int oy = subMenuRectY + mastTop;
				final int t = erectMast.getWidth() / 2;
				final int t1 = erectMast.getHeight();
				
				// erectMast holds a left and a right mast side by side. Each clip is half the
				// image width, and the right mast is drawn shifted left by that half so its second
				// half shows. Both masts move toward the centre by SubMenuInset.
				screen.setClip(ox + SubMenuInset, oy, t, t1);
				screen.drawImage(erectMast, ox + SubMenuInset, oy, 0);
				
				screen.setClip(ox2 - SubMenuInset, oy, t, t1);
				screen.drawImage(erectMast, ox2 - SubMenuInset - t, oy, 0);
				
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, -1, 0);
				break;

			// Same layout and paging as About, with the third title and the help text.
			case 3://Help
				drawTiled(screen, settingBlock, screenWidth, screenHeight);
				
				final int w2 = bottomBar.getWidth();
				final int h2 = bottomBar.getHeight();
				final int x5 = screenWidth / 2 - w2 / 2;
				final int y5 = screenHeight - h2;
				screen.setClip(x5, y5, w2, h2);
				screen.drawImage(bottomBar, x5, y5, 0);
				
				final int w3 = upMenuTitle.getWidth();
				final int h3 = upMenuTitle.getHeight() / 4;
				final int x6 = screenWidth / 2 - w3 / 2;
				final int y6 = titleY;
				screen.setClip(x6, y6, w3, h3);
				screen.drawImage(upMenuTitle, x6, y6 - (h3 << 1), 0);
				
				final int subMenuRectW2 = w_1;
				final int subMenuRectH2 = h_1;

				final int subMenuRectX2 = screenWidth / 2 - subMenuRectW2 / 2;
				final int subMenuRectY2 = screenHeight / 2 - subMenuRectH2 / 2;
				
				lines = Main.GameUtil.wrapText(helpTxt, font, subMenuRectW2 - (textMargin << 1), " ");
				
				if (!SubMenuClosing && SubMenuOpen) {
					g1.setColor(0xfffeffc5);
					g1.setClip(0, 0, subMenuRectW2, subMenuRectH2);
					g1.fillRect(0, 0, subMenuRectW2, subMenuRectH2);
					
					g1.setColor(0xff000000);
					
					int textY = textTop;
					int endLine = h_1 / (font.getHeight() + 5) + cursor > lines.length ? lines.length : h_1 / (font.getHeight() + 5) + cursor;
					for (int line = cursor; line < endLine; line++) {
						g1.drawString(lines[line], textMargin, textY, 0);
						textY += font.getHeight() + 5;
					}
				}
				
				screen.setClip(subMenuRectX2 + SubMenuInset, subMenuRectY2, w_1 - (SubMenuInset << 1), h_1);
				screen.drawImage(img, subMenuRectX2, subMenuRectY2, 0);
				
				Main.GameUtil.resetClip(screen);
				
				final int xPoint11 = screenWidth / 2 - 7;
				int yPoint11 = subMenuRectY2 - 8 - 2;
				if(cursor > 0) {
					Main.GameUtil.drawArrow(screen, xPoint11, yPoint11, 14, 8, 0xffef6177, 2);
				}
				
				yPoint11 = subMenuRectY2 + h_1 + 2;
				if(cursor < lines.length - h_1 / (font.getHeight() + 5)) {
					Main.GameUtil.drawArrow(screen, xPoint11, yPoint11, 14, 8, 0xffef6177, 3);
				}
				
				final int ox3 = subMenuRectX2 - erectMast.getWidth() / 4;
				final int ox4 = subMenuRectX2 + subMenuRectW2 - erectMast.getWidth() / 4;
				final int oy1 = subMenuRectY2 + mastTop;
				final int t2 = erectMast.getWidth() / 2;
				final int t3 = erectMast.getHeight();
				
				screen.setClip(ox3 + SubMenuInset, oy1, t2, t3);
				screen.drawImage(erectMast, ox3 + SubMenuInset, oy1, 0);
				
				screen.setClip(ox4 - SubMenuInset, oy1, t2, t3);
				screen.drawImage(erectMast, ox4 - SubMenuInset - t2, oy1, 0);
				
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, -1, 0);
				break;

			// Options shows the first title and draws the types[itemGroup] items as centred rows.
			case 4://Options
				drawTiled(screen, settingBlock, screenWidth, screenHeight);
				
				final int w6 = bottomBar.getWidth();
				final int h6 = bottomBar.getHeight();
				final int x11 = screenWidth / 2 - w6 / 2;
				final int y11 = screenHeight - h6;
				screen.setClip(x11, y11, w6, h6);
				screen.drawImage(bottomBar, x11, y11, 0);
				
				final int w7 = upMenuTitle.getWidth();
				final int h7 = upMenuTitle.getHeight() / 4;
				final int x12 = screenWidth / 2 - w7 / 2;
				final int y12 = titleY;
				screen.setClip(x12, y12, w7, h7);
				screen.drawImage(upMenuTitle, x12, y12, 0);
				
				final int subMenuRectW3 = w_1;
				final int subMenuRectH3 = h_1;

				final int subMenuRectX3 = screenWidth / 2 - subMenuRectW3 / 2;
				final int subMenuRectY3 = screenHeight / 2 - subMenuRectH3 / 2;
				
				if (!SubMenuClosing && SubMenuOpen) {
					g1.setColor(0xfffeffc5);
					g1.setClip(0, 0, subMenuRectW3, subMenuRectH3);
					g1.fillRect(0, 0, subMenuRectW3, subMenuRectH3);
				
					// Items are centred at w_1 / 2 - itemWidth / 2. Each row advances by one item
					// height plus itemGap.
					int xPointSelected = itemStrip.getWidth() / 2;
					int yPointSelected = itemStrip.getHeight() / 7;
					int xPoint = w_1 / 2 - xPointSelected / 2;
					int yPoint = 0 + itemsTop;

					for (int i = 0; i < types[itemGroup].length; i++) {
						// Options items start itemsTop px from the buffer top. Each item is a seventh
						// of itemStrip's height, and items are spaced itemGap px apart.
						boolean selected = false;
						if (cursor == i) {
							selected = true;
						}
						Main.GameUtil.drawStripItem(g1, itemStrip, xPoint, yPoint, 7, types[itemGroup][i], selected);

						if (cursor == i) {
							int xArrowMiddle = arrowhead.getWidth() / 2;
							int yArrowMiddle = arrowhead.getHeight();
										
							int xArrow = xPoint - xArrowMiddle - 5;
							// Both arrows are centred vertically on the selected row and sit 5 px
							// outside its left and right edges.
							int yArrow = yPoint + yPointSelected / 2 - arrowhead.getHeight() / 2;
										
							g1.setClip(xArrow, yArrow, xArrowMiddle, yArrowMiddle);
							g1.drawImage(arrowhead, xArrow, yArrow, 0);

							xArrow = xPoint + xPointSelected + 5;
							yArrow = yPoint + yPointSelected / 2 - arrowhead.getHeight() / 2;
										
							g1.setClip(xArrow, yArrow, xArrowMiddle, yArrowMiddle);
							g1.drawImage(arrowhead, xArrow - xArrowMiddle, yArrow, 0);
						}

						yPoint += yPointSelected + itemGap;
					}
				}
				
				screen.setClip(subMenuRectX3 + SubMenuInset, subMenuRectY3, w_1 - (SubMenuInset << 1), h_1);
				screen.drawImage(img, subMenuRectX3, subMenuRectY3, 0);
				
				Main.GameUtil.resetClip(screen);
				
				final int ox7 = subMenuRectX3 - erectMast.getWidth() / 4;
				final int ox8 = subMenuRectX3 + subMenuRectW3 - erectMast.getWidth() / 4;
				final int oy4 = subMenuRectY3 + mastTop;
				final int t8 = erectMast.getWidth() / 2;
				final int t9 = erectMast.getHeight();
				
				screen.setClip(ox7 + SubMenuInset, oy4, t8, t9);
				screen.drawImage(erectMast, ox7 + SubMenuInset, oy4, 0);
				
				screen.setClip(ox8 - SubMenuInset, oy4, t8, t9);
				screen.drawImage(erectMast, ox8 - SubMenuInset - t8, oy4, 0);
				
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, -1, 0);
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, 0, 0);
				break;

			// Quit shows the fourth title and centres exitImage in the window.
			case 5://Quit
				drawTiled(screen, settingBlock, screenWidth, screenHeight);
				
				final int w8 = bottomBar.getWidth();
				final int h8 = bottomBar.getHeight();
				final int x13 = screenWidth / 2 - w8 / 2;
				final int y13 = screenHeight - h8;
				screen.setClip(x13, y13, w8, h8);
				screen.drawImage(bottomBar, x13, y13, 0);
				
				final int w9 = upMenuTitle.getWidth();
				final int h9 = upMenuTitle.getHeight() / 4;
				final int x14 = screenWidth / 2 - w9 / 2;
				final int y14 = titleY;
				screen.setClip(x14, y14, w9, h9);
				screen.drawImage(upMenuTitle, x14, y14 - h9 * 3, 0);
				
				final int subMenuRectW4 = w_1;
				final int subMenuRectH4 = h_1;

				final int subMenuRectX4 = screenWidth / 2 - subMenuRectW4 / 2;
				final int subMenuRectY4 = screenHeight / 2 - subMenuRectH4 / 2;
				
				if (!SubMenuClosing && SubMenuOpen) {
					g1.setColor(0xfffeffc5);
					g1.setClip(0, 0, subMenuRectW4, subMenuRectH4);
					g1.fillRect(0, 0, subMenuRectW4, subMenuRectH4);
				
					int dAx = w_1 / 2 - exitImage.getWidth() / 2;
					int dAy = h_1 / 2 - exitImage.getHeight() / 2;
				
					g1.drawImage(exitImage, dAx, dAy, 0);
				}
				
				screen.setClip(subMenuRectX4 + SubMenuInset, subMenuRectY4, w_1 - (SubMenuInset << 1), h_1);
				screen.drawImage(img, subMenuRectX4, subMenuRectY4, 0);
				
				Main.GameUtil.resetClip(screen);
				
				final int ox9 = subMenuRectX4 - erectMast.getWidth() / 4;
				final int ox10 = subMenuRectX4 + subMenuRectW4 - erectMast.getWidth() / 4;
				final int oy6 = subMenuRectY4 + mastTop;
				final int t10 = erectMast.getWidth() / 2;
				final int t11 = erectMast.getHeight();
				
				screen.setClip(ox9 + SubMenuInset, oy6, t10, t11);
				screen.drawImage(erectMast, ox9 + SubMenuInset, oy6, 0);
				
				screen.setClip(ox10 - SubMenuInset, oy6, t10, t11);
				screen.drawImage(erectMast, ox10 - SubMenuInset - t10, oy6, 0);
				
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, 0, 0);
				break;
				
			// Sound draws the three types[2] entries from (itemsTop / 5) * 2, with the first entry
			// shown only as a heading.
			case 6://Sound
				drawTiled(screen, settingBlock, screenWidth, screenHeight);
				
				final int w10 = bottomBar.getWidth();
				final int h10 = bottomBar.getHeight();
				final int x15 = screenWidth / 2 - w10 / 2;
				final int y15 = screenHeight - h10;
				screen.setClip(x15, y15, w10, h10);
				screen.drawImage(bottomBar, x15, y15, 0);
				
				final int w11 = upMenuTitle.getWidth();
				final int h11 = upMenuTitle.getHeight() / 4;
				final int x16 = screenWidth / 2 - w11 / 2;
				final int y16 = titleY;
				screen.setClip(x16, y16, w11, h11);
				screen.drawImage(upMenuTitle, x16, y16, 0);
				
				final int subMenuRectW5 = w_1;
				final int subMenuRectH5 = h_1;

				final int subMenuRectX5 = screenWidth / 2 - subMenuRectW5 / 2;
				final int subMenuRectY5 = screenHeight / 2 - subMenuRectH5 / 2;
				
				if (!SubMenuClosing && SubMenuOpen) {
					g1.setColor(0xfffeffc5);
					g1.setClip(0, 0, subMenuRectW5, subMenuRectH5);
					g1.fillRect(0, 0, subMenuRectW5, subMenuRectH5);

					int xPointSelected = itemStrip.getWidth() / 2;
					int yPointSelected = itemStrip.getHeight() / 7;
					int xPoint2 = w_1 / 2 - xPointSelected / 2;
					int yPoint2 = 0 + (itemsTop / 5 << 1);
					
					for (int i = 0; i < types[itemGroup].length; i++) {
						boolean selected = false;
						// The first entry of types[2] is never selectable: cursor 0 highlights
						// entry 1 and cursor 1 highlights entry 2.
						if (cursor + 1 == i) {
							selected = true;
						}
						Main.GameUtil.drawStripItem(g1, itemStrip, xPoint2, yPoint2, 7, types[itemGroup][i], selected);

						if (cursor == i) {
							int xArrowMiddle = arrowhead.getWidth() / 2;
							int yArrowMiddle = arrowhead.getHeight();
									
							int xArrow = xPoint2 - xArrowMiddle - 5;
							// The test is cursor == i, but y gains one item height plus 20 px.
							// This moves the arrows down about one row, beside the highlighted
							// entry cursor + 1.
							int yArrow = yPoint2 + yPointSelected / 2 - arrowhead.getHeight() / 2 + yPointSelected + 20;
									
							g1.setClip(xArrow, yArrow, xArrowMiddle, yArrowMiddle);
							g1.drawImage(arrowhead, xArrow, yArrow, 0);

							xArrow = xPoint2 + xPointSelected + 5;
							g1.setClip(xArrow, yArrow, xArrowMiddle, yArrowMiddle);
							g1.drawImage(arrowhead, xArrow - xArrowMiddle, yArrow, 0);
						}

						yPoint2 += yPointSelected + itemGap;
					}
				}
				
				screen.setClip(subMenuRectX5 + SubMenuInset, subMenuRectY5, w_1 - (SubMenuInset << 1), h_1);
				screen.drawImage(img, subMenuRectX5, subMenuRectY5, 0);
				
				Main.GameUtil.resetClip(screen);
				
				final int ox11 = subMenuRectX5 - erectMast.getWidth() / 4;
				final int ox12 = subMenuRectX5 + subMenuRectW5 - erectMast.getWidth() / 4;
				final int oy8 = subMenuRectY5 + mastTop;
				final int t12 = erectMast.getWidth() / 2;
				final int t13 = erectMast.getHeight();
				
				screen.setClip(ox11 + SubMenuInset, oy8, t12, t13);
				screen.drawImage(erectMast, ox11 + SubMenuInset, oy8, 0);
				
				screen.setClip(ox12 - SubMenuInset, oy8, t12, t13);
				screen.drawImage(erectMast, ox12 - SubMenuInset - t12, oy8, 0);
				
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, -1, 0);
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, 0, 0);
				break;
				
			// Volume draws strip item 0 as a heading, then a row of six bar cells filled according
			// to GameUtil.volume.
			case 7://Volume
				drawTiled(screen, settingBlock, screenWidth, screenHeight);
				
				final int w12 = bottomBar.getWidth();
				final int h12 = bottomBar.getHeight();
				final int x17 = screenWidth / 2 - w12 / 2;
				final int y17 = screenHeight - h12;
				screen.setClip(x17, y17, w12, h12);
				screen.drawImage(bottomBar, x17, y17, 0);
				
				final int w13 = upMenuTitle.getWidth();
				final int h13 = upMenuTitle.getHeight() / 4;
				final int x18 = screenWidth / 2 - w13 / 2;
				final int y18 = titleY;
				screen.setClip(x18, y18, w13, h13);
				screen.drawImage(upMenuTitle, x18, y18, 0);
				
				final int subMenuRectW6 = w_1;
				final int subMenuRectH6 = h_1;

				final int subMenuRectX6 = screenWidth / 2 - subMenuRectW6 / 2;
				final int subMenuRectY6 = screenHeight / 2 - subMenuRectH6 / 2;
				
				if (!SubMenuClosing && SubMenuOpen) {
					g1.setColor(0xfffeffc5);
					g1.setClip(0, 0, subMenuRectW6, subMenuRectH6);
					g1.fillRect(0, 0, subMenuRectW6, subMenuRectH6);
				
					int xPointSelected = itemStrip.getWidth() / 2;
					int xPoint2 = w_1 / 2 - xPointSelected / 2;
					int yPoint2 = itemsTop / 5 << 1;
					
					Main.GameUtil.drawStripItem(g1, itemStrip, xPoint2, yPoint2, 7, 0, false);

					int xSound = volumeImage.getWidth(), ySound = volumeImage.getHeight() / 2;
					// The six cells are centred as a group, starting three cell widths left of the
					// window's centre, and the row sits screenHeight / 10 plus one item height
					// below the heading.
					int startPointXSound = w_1 / 2 - xSound * 6 / 2, startPointYSound = yPoint2 + (screenHeight / 10 + itemStrip.getHeight() / 7);
					int tmp = startPointXSound;

					final int soundMax = 6;
					// One filled cell per 20 volume. A volume of 70 fills 3 cells and the maximum
					// of 120 fills all 6.
					int soundNum = Main.GameUtil.volume / 20;
					for (int i = 0; i < soundMax; ++i, startPointXSound += xSound) {
						if (i < soundNum) {
							g1.setClip(startPointXSound, startPointYSound, xSound, ySound);
							g1.drawImage(volumeImage, startPointXSound, startPointYSound - ySound, 0);
						} else {
							g1.setClip(startPointXSound, startPointYSound, xSound, ySound);
							g1.drawImage(volumeImage, startPointXSound, startPointYSound, 0);
						}
					}
					
					int xArrowMiddle = arrowheadSmall.getWidth() / 2;
					int yArrowMiddle = arrowheadSmall.getHeight();
									
					// After the loop startPointXSound is six cells past tmp, so the two arrows sit
					// 2 px outside the first and last cells.
					int yArrow = startPointYSound + (volumeImage.getHeight() / 4 - yArrowMiddle / 2);
					int xArrow = tmp - (xArrowMiddle + 2);
									
					g1.setClip(xArrow, yArrow, xArrowMiddle, yArrowMiddle);
					g1.drawImage(arrowheadSmall, xArrow, yArrow, 0);
								
					xArrow = startPointXSound + 2;
					g1.setClip(xArrow, yArrow, xArrowMiddle, yArrowMiddle);
					g1.drawImage(arrowheadSmall, xArrow - xArrowMiddle, yArrow, 0);
				}
				
				screen.setClip(subMenuRectX6 + SubMenuInset, subMenuRectY6, w_1 - (SubMenuInset << 1), h_1);
				screen.drawImage(img, subMenuRectX6, subMenuRectY6, 0);
				
				Main.GameUtil.resetClip(screen);
				
				final int ox13 = subMenuRectX6 - erectMast.getWidth() / 4;
				final int ox14 = subMenuRectX6 + subMenuRectW6 - erectMast.getWidth() / 4;
				final int oy10 = subMenuRectY6 + mastTop;
				final int t14 = erectMast.getWidth() / 2;
				final int t15 = erectMast.getHeight();
				
				screen.setClip(ox13 + SubMenuInset, oy10, t14, t15);
				screen.drawImage(erectMast, ox13 + SubMenuInset, oy10, 0);
				
				screen.setClip(ox14 - SubMenuInset, oy10, t14, t15);
				screen.drawImage(erectMast, ox14 - SubMenuInset - t14, oy10, 0);
				
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, -1, 0);
				Main.GameUtil.drawSoftKeys(screen, Main.GameUtil.softKeyBg, leftSoftKey, rightSoftKey, 0, 0);
				break;
		}
	}

	/**
	 * Chooses the font by exact screen size, and any size not listed gets the small font.
	 * handleKey and drawScreen derive lines per page from this font's height, so the choice also
	 * changes paging.
	 */
	public final void setFontForScreen(int width, int height) {
		if (width == 240 && height == 320) {
			font = Main.GameUtil.fontMedium;
		} else if (width == 240 && height == 299) {
			font = Main.GameUtil.fontLarge;
		} else if (width == 176 && height == 208) {
			font = Main.GameUtil.fontMedium;
		} else if ((width == 120 && height == 160) || (width == 128 && height == 128)) {
			font = Main.GameUtil.fontSmall;
		} else if (width == 480 && height == 742) {
			font = Main.GameUtil.fontLarge;
		} else {
			font = Main.GameUtil.fontSmall;
		}
		screen.setFont(font);
	}
}
