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

	/**
	 * Restarts at startLevel and startSpeed. justReset hides the PAUSE label for one frame and is
	 * cleared, with paused, at the end of drawFrame.
	 */
	public final void reset() {
		needsRepaint = true;
		stage = -1;
		Game.score = 0;
		GameView.startGame(startLevel);
		Game.speed = (short) startSpeed;
		Game.updateDelay();
		justReset = true;
		titleMode = true;
	}

	public final void resetStage() {
		needsRepaint = true;
		stage = -1;
	}

	public final void drawFrame(Graphics screenGraphics) {
		SplashScreen la = this;

		// OK is consumed here. From stage 14 on it leaves the end-of-level message. Otherwise it
		// toggles pause, but only while no timed pause is pending (pauseTime == 0).
		if (la.keyStates[KEY_OK]) {
			la.keyStates[KEY_OK] = false;

			if (la.stage >= 14) {
				if (la.isWinner) {
					// A win on level 13 saves and switches to screen 0. Any other win starts
					// Game.level again through startGame.
					if (Game.level == 13) {
						la.needsRepaint = false;

						saveRecord("bobr.save");
						la.switchTo(0);
					} else {
						GameView.startGame(Game.level);
					}
				} else {
					canvasGraphics.setColor(0);
					canvasGraphics.setClip(0, 0, la.screenWidth,
							la.screenHeight);
					la.switchTo(11);

					Game.score = 0;
				}

				la.stage = -1;
				la.titleMode = true;
			} else if (Game.pauseTime == 0) {
				la.paused = !la.paused;
				GameView.render(canvasGraphics);
			}
		}

		// START only opens screen 0 while no end-of-level sequence is running (stage -1).
		if (la.keyStates[KEY_START] && la.stage == -1) {
			la.keyStates[KEY_START] = false;
			la.paused = true;
			la.switchTo(0);
		} else {
			// A timed pause that is set and already expired ends title mode and starts the message
			// sequence. isWinner is taken from Game.levelUp at that moment.
			if (Game.pauseTime < System.currentTimeMillis()
					&& Game.pauseTime != 0) {
				la.titleMode = false;
				la.isWinner = Game.levelUp;
				la.paused = false;
			}

			if (!la.paused) {
				GameView.update(canvasGraphics);
				MessageOverlay.updateMessage();
			}
		}

		// Drawing below uses the Graphics passed in. It is also kept in canvasGraphics for the
		// next frame's update and key handling.
		canvasGraphics = screenGraphics;
		Graphics graphics = screenGraphics;
		SplashScreen la1 = la;
		graphics.setClip(0, 0, la1.screenWidth, la1.screenHeight);
		if (!la.titleMode) {
			graphics.setColor(Game.backImage);
			graphics.setClip(0, 0, la1.screenWidth, la1.screenHeight);
			graphics.fillRect(0, 0, la1.screenWidth, la1.screenHeight);

			// stage counts frames. On the frame it reaches MessageOverlay.delay (14 unless
			// changed), the time that the 500, 1000 and 1500 ms reveals below wait on is recorded.
			if (++la.stage == MessageOverlay.delay) {
				la.messageStartTime = System.currentTimeMillis();
			}

			if (la.stage > MessageOverlay.delay) {
				Graphics graphics1 = graphics;
				if (System.currentTimeMillis() > la.messageStartTime + 500) {
					BitmapFont
							.drawWrappedText(graphics1,
									BitmapFont.wrapText(la.isWinner ? 27 : 28,
											la1.screenWidth, 1, false),
									0,
									new int[] {
											5,
											la1.screenHeight / 2
													- (BitmapFont
															.lineHeightScaled(1,
																	false) * 3),
											la1.screenWidth,
											la1.screenHeight / 2 }, 9, 1, false);
				}

				if (System.currentTimeMillis() > la.messageStartTime + 1000) {
					BitmapFont.drawText(graphics1, 26, la1.screenWidth / 2,
							la1.screenHeight / 2
									+ BitmapFont.lineHeightScaled(1, false), 9,
							1, false);
				}

				if (System.currentTimeMillis() > la.messageStartTime + 1500) {
					// The first palette colour is random on every frame, so the score flickers.
					byte[] bs = BitmapFont.encodeText(Game.score + "");
					BitmapFont
							.drawStyledText(
									graphics1,
									bs,
									0,
									bs.length,
									la1.screenWidth / 2,
									la1.screenHeight / 2
											+ (BitmapFont
													.lineHeightScaled(1, false) * 3),
									9, 2, new int[] {
											MessageOverlay
													.nextRandom(0xffffff),
											0xffffff }, false);
					BitmapFont.drawText(graphics1, 8, 3, la1.screenHeight, 8,
							1, false);
				}

				if (System.currentTimeMillis() > la.messageStartTime + 1500
						&& la.isWinner) {
					if (Game.level == 13) {
						BitmapFont.drawText(graphics1, 31,
								la1.screenWidth / 2, la1.screenHeight / 2
										+ (BitmapFont.lineHeightScaled(1, false) << 1),
								9, 1, false);
					}
				}
			}

			// Cleared on every frame while the message shows, so the update step above keeps
			// running.
			la.paused = false;
		} else if (la.titleMode) {
			GameView.render(graphics);

			// showMessage sets -10, and updateMessage returns it to -1 after 2000 ms.
			if (MessageOverlay.messageState == -10) {
				BitmapFont.drawStyledText(graphics,
						MessageOverlay.messageText, 0,
						MessageOverlay.messageText.length, la1.screenWidth / 2,
						la1.screenHeight / 2, 5, 2, new int[] {
								MessageOverlay.nextRandom(0xffffff), 0xffffff },
						false);
			}

			if (la.paused && !la.justReset && Game.pauseTime == 0) {
				byte[] bs = BitmapFont.encodeText("PAUSE");
				BitmapFont.drawStyledText(graphics, bs, 0, bs.length,
						la1.screenWidth / 2, la1.screenHeight / 2, 5, 2,
						new int[] {
								MessageOverlay.nextRandom(0xffffff), 0xffffff },
						false);
			}
		}

		if (la.justReset) {
			la.justReset = false;
			la.paused = false;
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
		// Play input only counts when the current menu item's first value is -3 and neither pause
		// flag is set. Rotate and drop also need no other direction key held.
		if (menuItems[menuIndex][0] == -3 && !paused && !Game.pause) {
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
