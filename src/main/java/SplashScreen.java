/*
 * Runs the game screen each frame. drawFrame handles the OK and START keys, ends a timed pause
 * once Game.pauseTime has passed, and advances GameView while play is not paused. It then draws
 * either the running game with message and pause overlays, or the end-of-level screen. On the end
 * screen, stage counts frames, and once it passes MessageOverlay.delay the lines appear at 500,
 * 1000 and 1500 ms. handleKeyInput turns direction keys into ActionHandler moves, rotations and
 * drops.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends GameScreen {

	public static int stage = -1;
	private static boolean isWinner = false;
	private static boolean titleMode = true;

	private static long messageStartTime;
	private static boolean justReset = false;

	public SplashScreen() {
		setScreen(14);
	}

	public final void reset() {
		needsRepaint = true;
		stage = -1;
		Game.score = 0;
		// Starts a new game at startLevel and startSpeed with a score of 0. justReset hides PAUSE
		// for this frame and clears paused at the end of drawFrame.
		GameView.startGame(startLevel);
		Game.speed = (short) startSpeed;
		Game.updateDelay();
		justReset = true;
		titleMode = true;
	}

	public final void resetStage() {
		needsRepaint = true;
		// Returns to play without restarting the game; stage -1 also lets START act again.
		stage = -1;
	}

	public final void drawFrame(Graphics graphics) {
		// OK is consumed here. From stage 14 on it leaves the end-of-level message. Otherwise it
		// toggles pause, but only while no timed pause is pending (pauseTime == 0).
		if (keyStates[KEY_OK]) {
			keyStates[KEY_OK] = false;

			if (stage >= 14) {
				if (isWinner) {
					// After a win at level 13 the record is saved to bobr.save and screen 0 is
					// shown; a win at a lower level restarts GameView at Game.level.
					if (Game.level == 13) {
						needsRepaint = false;

						saveRecord("bobr.save");
						switchTo(0);
					} else {
						GameView.startGame(Game.level);
					}
				} else {
					// After a loss, the stored canvas graphics is set to black with a full clip
					// before switching to screen 11, and the score is cleared.
					canvasGraphics.setColor(0);
					canvasGraphics.setClip(0, 0, screenWidth,
							screenHeight);
					switchTo(11);

					Game.score = 0;
				}

				stage = -1;
				titleMode = true;
			} else if (Game.pauseTime == 0) {
				paused = !paused;
				GameView.render(canvasGraphics);
			}
		}

		// START only acts during play (stage -1); it pauses and switches to screen 0.
		if (keyStates[KEY_START] && stage == -1) {
			keyStates[KEY_START] = false;
			paused = true;
			switchTo(0);
		} else {
			// When a timed pause has run out, titleMode false selects the end screen and
			// Game.levelUp decides between win and loss.
			if (Game.pauseTime < System.currentTimeMillis()
					&& Game.pauseTime != 0) {
				titleMode = false;
				isWinner = Game.levelUp;
				paused = false;
			}

			if (!paused) {
				GameView.update(canvasGraphics);
				MessageOverlay.updateMessage();
			}
		}

		// Stored for the next frame's key handling, which runs before this assignment.
		canvasGraphics = graphics;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (!titleMode) {
			graphics.setColor(Game.backImage);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			// When stage reaches MessageOverlay.delay (14 unless changed) the reveal clock starts,
			// and text appears only on later frames.
			if (++stage == MessageOverlay.delay) {
				messageStartTime = System.currentTimeMillis();
			}

			if (stage > MessageOverlay.delay) {
				if (System.currentTimeMillis() > messageStartTime + 500) {
					// Text 27 on a win, or 28 on a loss, is wrapped to the screen width and drawn
					// in the band three lines above centre; drawWrappedText treats alignment 9 as
					// centred.
					BitmapFont
							.drawWrappedText(graphics,
									BitmapFont.wrapText(isWinner ? 27 : 28,
											screenWidth, 1, false),
									0,
									new int[] {
											5,
											screenHeight / 2
													- (BitmapFont
															.lineHeightScaled(1,
																	false) * 3),
											screenWidth,
											screenHeight / 2 }, 9, 1, false);
				}

				if (System.currentTimeMillis() > messageStartTime + 1000) {
					BitmapFont.drawText(graphics, 26, screenWidth / 2,
							screenHeight / 2
									+ BitmapFont.lineHeightScaled(1, false), 9,
							1, false);
				}

				if (System.currentTimeMillis() > messageStartTime + 1500) {
					byte[] bs = BitmapFont.encodeText(Game.score + "");
					BitmapFont
							.drawStyledText(
									graphics,
									bs,
									0,
									bs.length,
									screenWidth / 2,
									screenHeight / 2
											+ (BitmapFont
													.lineHeightScaled(1, false) * 3),
									9, 2, new int[] {
											MessageOverlay
													.nextRandom(0xffffff),
											0xffffff }, false);
					// Alignment 8 places text 8 by its bottom-left corner, at x 3 on the bottom
					// edge of the screen.
					BitmapFont.drawText(graphics, 8, 3, screenHeight, 8,
							1, false);
				}

				if (System.currentTimeMillis() > messageStartTime + 1500
						&& isWinner) {
					if (Game.level == 13) {
						BitmapFont.drawText(graphics, 31,
								screenWidth / 2, screenHeight / 2
										+ (BitmapFont.lineHeightScaled(1, false) << 1),
								9, 1, false);
					}
				}
			}

			// Cleared on every end-screen frame, so GameView.update keeps running there.
			paused = false;
		} else if (titleMode) {
			GameView.render(graphics);

			// MessageOverlay.showMessage sets -10, and updateMessage clears it after two seconds.
			if (MessageOverlay.messageState == -10) {
				BitmapFont.drawStyledText(graphics,
						MessageOverlay.messageText, 0,
						MessageOverlay.messageText.length, screenWidth / 2,
						screenHeight / 2, 5, 2, new int[] {
								MessageOverlay.nextRandom(0xffffff), 0xffffff },
						false);
			}

			// PAUSE appears only for a player pause, not during a timed pause or on the frame
			// after reset.
			if (paused && !justReset && Game.pauseTime == 0) {
				byte[] bs = BitmapFont.encodeText("PAUSE");
				BitmapFont.drawStyledText(graphics, bs, 0, bs.length,
						screenWidth / 2, screenHeight / 2, 5, 2,
						new int[] {
								MessageOverlay.nextRandom(0xffffff), 0xffffff },
						false);
			}
		}

		if (justReset) {
			justReset = false;
			paused = false;
		}
	}

	public final void handleEvent(int event) {
		switch (event) {
		case 0:
			GameView.layout(getWidth(), getHeight());
			break;
		case 11:
			GameView.initialize();
			break;
		}
	}

	public final void handleKeyInput(int key) {
		// Keys act only while the first entry of the current menu item is -3 and neither pause
		// flag is set.
		if (menuItems[menuIndex][0] == -3 && !paused && !Game.pause) {
			// Rotate and drop also require that no other direction key is held.
			if (key == KEY_UP && !keyStates[KEY_RIGHT] && !keyStates[KEY_LEFT]
					&& !keyStates[KEY_DOWN] && ActionHandler.canRotate()) {
				ActionHandler.rotate();
			}

			if (key == 0 && !keyStates[KEY_RIGHT] && !keyStates[KEY_LEFT]
					&& !keyStates[KEY_DOWN] && ActionHandler.canDrop()) {
				ActionHandler.drop();
			}

			if (key == KEY_LEFT) {
				ActionHandler.move(1);
			}

			if (key == KEY_RIGHT) {
				ActionHandler.move(2);
			}
		}
	}
}
