/*
 * Runs the whole game on one MIDP Canvas. A background thread requests a repaint about every 50
 * ms, and paint both draws and advances the current scene: title, prologue, floor banner, dungeon,
 * battle, ending, game over or help. Key presses and soft-key commands only change shared fields
 * such as scene, phase, the menu flags and the cursor indices, and the next paint acts on them;
 * some effects, such as using an item or entering a battle, happen inside the drawing code.
 * setupState resets per-floor state and either saves or restores an inventory snapshot, which is
 * what "continue" returns to after a defeat.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable supplies the frame loop in run, and CommandListener routes soft-key presses to
 * commandAction; keyPressed is declared synchronized, while paint and commandAction are not.
 */
class GameCanvas extends Canvas implements Runnable, CommandListener {
	// ゲームの画面サイズ
	private int screenWidth;
	private int screenHeight;
	private Dragon game; // アプリ本体（効果音・終了）
	/**
	 * Besides drawing, the map is read through render's encounter code, tileKind under the hero,
	 * moveDir, scrollX/scrollY, grid and the chest contents chestSword/chestShield.
	 */
	private Board dungeon = new Board(); // ダンジョンのマップ
	private Player player = new Player(); // プレイヤー
	private Enemy enemy = new Enemy(); // 敵
	private Background background = new Background(); // 戦闘画面の背景
	private Image titleImage; // タイトル・イメージ
	private Image heroImage; // 主人公のグラフィック
	private Image damageImage; // 通常攻撃時の斬撃グラフィック
	private boolean stopped; // trueでゲームループを抜ける
	private static final long FRAME_DELAY = 50L; // １フレームの待ち時間（ミリ秒）
	private boolean commandMenuOpen; // コマンドメニュー表示中にtrue
	private boolean itemListOpen; // コマンドメニュー右側のリストを操作中にtrue
	private boolean messageShown; // メッセージ・ウインドウ表示中にtrue
	private boolean optionsReady; // ゲームオーバー画面で選択肢が表示されていればtrue
	private boolean stairsPrompt; // 階段を下りるかの確認中にtrue
	private boolean hpEffect; // 体力回復時のエフェクト用
	private boolean mpEffect; // 魔法力回復時のエフェクト用
	private boolean useConfirmed; // リストで選んだアイテムの使用が決定されたときにtrue
	private boolean itemUnusable; // リストで選択中の項目が使えないときにtrue
	private boolean enemyVisible; // 戦闘中の敵の表示フラグ
	private boolean itemWaiting; // 戦闘中、魔法・アイテム決定後の入力を止める
	private Random random = new Random(); // 各種ランダムな値用
	/////////////////////////////////
	// コマンド
	/////////////////////////////////
	private Command startCommand = new Command("スタート", Command.SCREEN, 7);
	private Command menuCommand = new Command("メニュー", Command.ITEM, 6);
	private Command resumeCommand = new Command("再開", Command.ITEM, 5); // コマンドメニュー表示中に使う
	private Command helpCommand = new Command("ヘルプ", Command.HELP, 4);
	private Command abortCommand = new Command("中断", Command.STOP, 3); // タイトル画面に戻る
	private Command backCommand = new Command("戻る", Command.HELP, 2); // ヘルプ画面から戻る
	private Command exitCommand = new Command("終了", Command.EXIT, 1); // アプリ終了用
	private Font font = Font.getDefaultFont(); // システムのデフォルトフォント
	////////////////////////////
	// シーン関連
	////////////////////////////
	private int floor; // いま何階にいるか（0が地下１階）
	/**
	 * Shared by drawIntroScene and drawEndingScene and reset to 0 only in setupState, so each
	 * sequence starts at step 0 because setupState has run before it.
	 */
	private int titleStep; // プロローグ・エンディングの表示段階
	private int menuTimer;
	/**
	 * drawMenu, paint and keyPressed switch on these scene values; SCENE_QUIT draws nothing and
	 * only takes the exit command away.
	 */
	private static final short SCENE_TITLE = 0; // タイトル画面
	private static final short SCENE_HELP = 1; // ヘルプ画面
	private static final short SCENE_NEW_GAME = 2; // スタート後のプロローグ
	private static final short SCENE_DUNGEON = 3; // ダンジョン探索
	private static final short SCENE_BATTLE = 4; // 戦闘
	private static final short SCENE_FLOOR_INTRO = 5; // 「地下～階」表示
	private static final short SCENE_ENDING = 6; // エンディング
	private static final short SCENE_GAME_OVER = 7; // ゲームオーバー
	private static final short SCENE_QUIT = 8; // 終了
	private short scene; // いま何のシーンなのかを示す
	private short lastScene; // シーン変更の検出に使う
	private short returnScene; // ヘルプを呼ぶ前のシーン
	private int frameCounter; // 経過フレーム数
	/**
	 * Reused by the floor banner, game over, prologue and ending; the banner resets it when it
	 * leaves, and the prologue skip and setupState also reset it.
	 */
	private int timer; // 画面の表示・切り替えのタイミングに使う
	private int menuIndex; // コマンドメニューの選択位置
	/**
	 * drawMenu sets this to -1 on every frame the list is closed, and the list drawers treat -1 as
	 * "draw every row white with no cursor".
	 */
	private int itemIndex; // 右側のリストで選択しているカーソル位置（-1は未操作）
	/**
	 * Written by whichever list drawMenu drew last (items, spells, or the selected equipment
	 * column); keyPressed treats the value as the index of the trailing back row and as the cursor
	 * limit.
	 */
	private int itemCount; // リストの項目数
	private int targetIndex; // 装備画面で選んでいる欄（0:剣 1:盾）

	/**
	 * Values index swordNames/shieldNames and the rows of player.equipTable, where column 0 is
	 * sword attack and column 1 is shield defense.
	 */
	private int[] equippedIndex = new int[2]; // 装備中の剣と盾の番号
	private int[] savedEquippedIndex = new int[2]; // 階の開始時点の装備
	private int[] ownedCounts = new int[2]; // 所持している剣と盾の種類数
	/**
	 * The draw and equip loops look at columns 0 to 3, matching the four names in swordNames and
	 * shieldNames; the save and restore loops copy all five columns.
	 */
	private int[][] ownedItems = new int[2][5]; // 剣と盾それぞれの所持フラグ
	private int[][] savedOwnedItems = new int[2][5]; // 階の開始時点の剣と盾
	/**
	 * Indexed like itemNames 0 to 4; each way of gaining an item caps the count at 99.
	 */
	private int[] inventoryCounts = new int[5]; // 道具それぞれの所持数
	private int[] savedInventoryCounts = new int[5]; // 階の開始時点の道具
	private int itemKindCount; // 所持している道具の種類数
	/**
	 * Indexed like spellNames and the rows of player.magicTable; any positive value means the
	 * spell is listed.
	 */
	private int[] spellsKnown = new int[5]; // 魔法それぞれを覚えているか
	private int[] savedSpellsKnown = new int[5]; // 階の開始時点の魔法
	private int spellCount; // 覚えている魔法の数
	/**
	 * messageKind indexes messages, and message is placed in front of it, so a kind of 18 with
	 * message "12" shows the damage line for 12 points.
	 */
	private int messageKind; // 表示中のメッセージの番号
	private String message; // メッセージの前に付ける文字列（敵の名前など）

	/**
	 * Eight particle slots; a dead slot is respawned on the next effect frame, so the bars keep
	 * cycling while the effect lasts.
	 */
	private int[] particleAlive = new int[8]; // 回復エフェクトの粒の有無
	private int[] particleX = new int[8]; // 粒のｘ座標
	private int[] particleY = new int[8]; // 粒のｙ座標
	private int effectTimer; // 回復エフェクトの経過フレーム

	private int requiredMp; // 選択中の魔法の消費MP
	private int confirmChoice; // 階段の「Ｙｅｓ」「Ｎｏ」の選択
	private int optionChoice; // ゲームオーバー時の「コンティニュー」「タイトルへ戻る」の選択

	private int stateTimer; // 戦闘のphaseが変わってからの経過フレーム
	private short phase; // 戦闘の進行状態
	/**
	 * Set to 0 by the plain attack and to spell number + 1 by the spell list; PHASE_HERO_ATTACK
	 * uses it only to choose between the orb and the slash animation.
	 */
	private int pendingSpell; // 攻撃に使う魔法の番号+1（0は通常攻撃）
	private int[] damageDealt = new int[2]; // 0:与えたダメージ 1:受けたダメージ
	/**
	 * Reset to 0 at the start of every battle, set to 999 by the smoke ball, and forced to -999
	 * against enemy kind 7 in PHASE_ESCAPE, so that kind wins over the smoke ball.
	 */
	private int escapeBonus; // 逃走判定に加える値
	private int spellPower; // 魔法攻撃の威力
	/////////////////////////////////
	// 戦闘の進行状態
	/////////////////////////////////
	private static final short PHASE_FADE_IN = 0; // 戦闘開始の演出
	private static final short PHASE_ENCOUNTER = 1; // 敵の出現メッセージ
	private static final short PHASE_COMMAND = 2; // コマンド選択
	private static final short PHASE_ITEM_USE = 3; // 道具の使用
	private static final short PHASE_HERO_ATTACK = 4; // プレイヤーの攻撃
	private static final short PHASE_HERO_HIT = 5; // 与えたダメージの表示
	private static final short PHASE_ENEMY_ATTACK = 6; // 敵の攻撃
	private static final short PHASE_ENEMY_HIT = 7; // 受けたダメージの表示
	private static final short PHASE_ESCAPE = 8; // 逃走
	private static final short PHASE_ENEMY_DEFEATED = 9; // 敵を倒した
	private static final short PHASE_HERO_DEFEATED = 10; // プレイヤーが死んだ
	private static final short PHASE_EXP_GAIN = 11; // 経験値の獲得
	private static final short PHASE_LEVEL_UP = 12; // レベルアップ
	private static final short PHASE_ITEM_GAIN = 13; // 道具の獲得
	private static final short PHASE_END = 14; // 戦闘終了
	// phaseの変化を検出するのに使う
	private short lastPhase;

	// コマンドメニューの位置
	private static final short MENU_EXAMINE = 0;
	private static final short MENU_ITEM = 1;
	private static final short MENU_EQUIP = 2;
	private static final short MENU_STATUS = 3;
	private static final short MENU_CLOSE = 4;

	/////////////////////////////////////////////////
	// 表示する文字列
	/////////////////////////////////////////////////
	private String[] monsterNames = { "サイム", "スラビー", "ゴラ", "ヘモル", "ラボーン", "デビス", "テイラー", "ハル", "ドラゴン" };
	private String[] swordNames = { "青銅の剣", "鋼鉄の剣", "勇者の剣", "伝説の剣" };
	private String[] shieldNames = { "青銅の盾", "鋼鉄の盾", "勇者の盾", "伝説の盾" };
	/**
	 * Entries 0 to 4 are real items, counted in inventoryCounts; entry 5 is the trailing back row
	 * shared by every list, and entry 6 is the placeholder shown when a list is empty. The leading
	 * ideographic spaces indent those two.
	 */
	private String[] itemNames = { "緑の薬草", "赤い薬草", "青い薬", "黄の薬", "煙玉", "\u3000＜戻る＞", "\u3000\u3000なし" };
	private String[] spellNames = { "オービ", "ラウーク", "ベウーダ", "ヤウーダ", "ディザーク" };
	private String[] commandNames = { "調べる", "アイテム", "装備", "ステータス", "攻撃", "魔法", "逃げる", " ＜再開＞" };
	/**
	 * Indexes 0 to 4 describe items (same index as the item), 5 describes the back row, 6 to 8 are
	 * the examine results for tileKind 0 to 2, 9 to 13 describe spells (9 + spell index), and the
	 * rest are suffixes shown after a name or number held in message.
	 */
	private String[] messages = { "体力を回復（効果小）", "体力を回復（効果大）", "魔法力を回復（効果小）", "魔法力を回復（効果大）",
			"戦闘時、必ず逃げられる", "メインメニューに戻る", "何も発見できなかった。", "宝箱を開けた。", "階段があります。",
			"攻撃魔法（威力小）", "攻撃魔法（威力中）", "攻撃魔法（威力大）", "攻撃魔法（威力特大）", "禁断の攻撃魔法", "を手に入れた。",
			"を使った。", "が現れた！", "の攻撃！", "のダメージを与えた！", "のダメージを受けた！", "攻撃をかわされた！", "攻撃をかわした！",
			"回り込まれた！", "を倒した！！", "の経験値を手に入れた。", "レベルが上がった。", "を覚えた。", "サイムは死んでしまった。",
			"逃げきった。" };
	private String[] storyLines = { "遥か遠い東のある国でのお話。", "人々は幸せに暮らしていました。", "突然、平穏な暮らしは引き裂かれました。",
			"凶悪なドラゴンが現れ", "モンスターが徘徊し、人々を襲い", "畑を荒らし始めたのです。", "勇者は１人立ち上がりました。",
			"ドラゴンを倒す為に\uff65\uff65\uff65。", "勇者は地底奥深く", "暗く－\u3000\u3000\u3000\u3000\u3000\u3000\u3000",
			"\u3000\u3000\u3000\u3000\u3000\u3000\u3000寒い－", "地獄へ繋がる洞窟に入っていきました。", "みんなの幸せの為に…",
			"災いをもたらしていたドラゴンは倒され", "王国に真の平和が訪れたのです。", "そして、「あなた」は伝説の勇者として人々の心に",
			"いつまでも語り告がれるようになったのでした。", "Ｆｉｎ", "ＥＸＡＭＰＬＥ－ＴＥＡＭ", "ＥＸＡＭＰＬＥＳＯＦＴ" };

	////////////////////////////////////
	// キャンバスの基本設定
	////////////////////////////////////
	GameCanvas(Dragon game) {
		this.game = game;
		screenWidth = getWidth();
		screenHeight = getHeight();
		try {
			this.titleImage = Image.createImage("/title.png");
			this.heroImage = Image.createImage("/my.png");
			this.damageImage = Image.createImage("/dmg.png");
		} catch (Exception e) {
		}
		setCommandListener(this);

		// ゲームループのスレッドを開始
		new Thread(this).start();
		scene = SCENE_TITLE;
		// Setting lastScene equal to scene here keeps the run loop from rebuilding the title
		// commands a second time, since the next line already builds them.
		lastScene = returnScene = scene;
		updateCommands(); // シーンに応じたコマンドを表示
	}

	// 描画を行うときに自動的に呼ばれるメソッド
	protected void paint(Graphics graphics) {
		// 背景を黒に塗りつぶす
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setFont(this.font);
		switch (this.scene) {// いま何シーン中か
			case SCENE_DUNGEON:
				// render returns 0 when no enemy is met, 2 for the boss (loaded with -1), and any
				// other non-zero value for a normal enemy of the current floor. The rest of this
				// dungeon frame is still drawn, and battle drawing starts on the next paint.
				int encounter = dungeon.render(graphics); // マップを描き、敵との遭遇を調べる
				// 敵に遭遇したら戦闘へ移行（2はボス）
				if (encounter != 0) {
					if (encounter == 2)
						enemy.load(-1);
					else
						enemy.load(floor);
					background.load(floor);
					phase = PHASE_FADE_IN;
					scene = SCENE_BATTLE;
				}
				player.render(graphics);
				drawStatus(graphics);
				if (commandMenuOpen) {
					drawMenu(graphics);
				}
				if (messageShown) {
					drawMessage(graphics, messageKind, message);
					// 階段の上なら下りるかを確認する
					if (dungeon.tileKind == 2)
						stairsPrompt = true;
				}
				if (stairsPrompt)
					drawStairsPrompt(graphics);
				break;
			case SCENE_BATTLE:
				drawBattle(graphics);
				drawStatus(graphics);
				if (commandMenuOpen) {
					drawMenu(graphics);
				}
				if (messageShown) {
					drawMessage(graphics, messageKind, message);
				}
				break;
			case SCENE_HELP:
				drawHelp(graphics);
				break;
			case SCENE_TITLE:
				// タイトル画像を中央に表示
				int titleX = (screenWidth - titleImage.getWidth()) / 2;
				graphics.drawImage(titleImage, titleX, 48, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0xFFFFFF); // 白
				graphics.setFont(this.font);
				String copyright = "(C)2003 EXAMPLESOFT";
				graphics.drawString(copyright, (screenWidth - font.stringWidth(copyright)) / 2, 160,
						Graphics.TOP | Graphics.LEFT);
				break;
			case SCENE_NEW_GAME:
				int introDone = drawIntroScene(graphics);
				if (introDone == 1)
					this.scene = SCENE_FLOOR_INTRO;
				break;
			case SCENE_FLOOR_INTRO:
				drawStatus(graphics);
				graphics.setColor(0xFFFFFF);// 白
				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
				String floorName = "地下" + (floor + 1) + "階";
				// The banner uses the large font but measures with the default font, so the x
				// offset treats the large text as twice that width.
				graphics.drawString(floorName, (screenWidth - (font.stringWidth(floorName)) * 2) / 2, 109,
						Graphics.TOP | Graphics.LEFT);
				// 一定時間表示したらダンジョンへ
				if (timer > 30) {
					this.scene = SCENE_DUNGEON;
					timer = 0;
				} else {
					timer++;
				}
				break;
			case SCENE_ENDING:
				int endingDone = drawEndingScene(graphics);
				if (endingDone == 1)
					this.scene = SCENE_TITLE;
				break;
			case SCENE_GAME_OVER:
				graphics.setColor(0xFFFFFF);// 白
				graphics.setFont(this.font);
				String gameover = "ＧＡＭＥ　ＯＶＥＲ";
				graphics.drawString(gameover, (screenWidth - font.stringWidth(gameover)) / 2, 109,
						Graphics.TOP | Graphics.LEFT);
				// Until timer passes 20 only the title is drawn, and optionsReady stays false, so
				// keyPressed ignores choices made during those first 21 frames.
				if (timer > 20) {
					// 選択中の項目を白、それ以外を灰色で表示
					this.optionsReady = true;
					if (this.optionChoice == 0) {
						graphics.setColor(0xFFFFFF);// 白
					} else {
						graphics.setColor(0x606060);// 灰色
					}
					String contin = "コンティニュー";
					graphics.drawString(contin, (screenWidth - font.stringWidth(contin)) / 2, 149,
							Graphics.TOP | Graphics.LEFT);
					if (this.optionChoice == 1) {
						graphics.setColor(0xFFFFFF);// 白
					} else {
						graphics.setColor(0x606060);// 灰色
					}
					String gotitle = "タイトルへ戻る";
					graphics.drawString(gotitle, (screenWidth - font.stringWidth(gotitle)) / 2, 169,
							Graphics.TOP | Graphics.LEFT);
				} else {
					timer++;
				}
				break;
		}
		frameCounter++;
	}

	// ゲームループ
	public void run() {
		try {
			// repaint only requests a paint, so drawing happens on the UI thread, and this loop
			// paces frames with the fixed sleep. The loop stops when stopped is true or when any
			// exception escapes, including an interrupt during the sleep.
			while (!this.stopped) {
				// シーンが変わったらコマンドを入れ替える
				if (this.lastScene != this.scene) {
					this.lastScene = this.scene;
					updateCommands();
				}
				repaint();
				Thread.sleep(FRAME_DELAY);
			}
		} catch (Exception e) {
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		// Key code 0 is dropped before getGameAction is called.
		if (keyCode == 0) {
			return;
		}
		final int GameAction = this.getGameAction(keyCode);
		switch (this.scene) {
			case SCENE_NEW_GAME:
				// 決定キーでプロローグを飛ばす
				if (GameAction == Canvas.FIRE) {
					this.scene = SCENE_FLOOR_INTRO;
					this.timer = 0;
					this.game.playAlert((short) 3);
				}
				break;
			case SCENE_DUNGEON:
				// 階段を下りるかの確認
				if (this.stairsPrompt) {
					if (GameAction == Canvas.LEFT) {
						this.confirmChoice = 0;// Ｙｅｓ
					}
					if (GameAction == Canvas.RIGHT) {
						this.confirmChoice = 1;// Ｎｏ
					}
					// All overlay flags are cleared, so after "No" the prompt does not come back
					// until the tile is examined again.
					if (GameAction == Canvas.FIRE) {
						this.game.playAlert((short) 3);
						this.commandMenuOpen = false;
						this.itemListOpen = false;
						this.messageShown = false;
						this.stairsPrompt = false;
						removeCommand(this.resumeCommand);
						addCommand(this.menuCommand);// 「メニュー」に戻す
						// Ｙｅｓなら次の階へ
						if (this.confirmChoice == 0) {
							// floor must be raised before setupState, because setupState loads the
							// player and the map for the current floor and then snapshots the
							// inventory for a later continue.
							this.floor++;
							setupState(1);
							this.scene = SCENE_FLOOR_INTRO;
						}
					}
					return;
				}
				// メッセージ表示中
				if (messageShown) {
					if (GameAction == Canvas.FIRE) {
						this.game.playAlert((short) 3);
						this.commandMenuOpen = false;
						this.itemListOpen = false;
						this.messageShown = false;
						removeCommand(this.resumeCommand);
						addCommand(this.menuCommand);// 「メニュー」に戻す
						// 宝箱を開けたら中身を手に入れる
						if (messageKind == 7 && dungeon.tileKind == 1) {
							if (dungeon.chestSword == 0 && dungeon.chestShield == 0) {
								// 剣も盾も入っていなければランダムな道具
								int index = Math.abs(random.nextInt() % 5);
								this.inventoryCounts[index]++;
								if (this.inventoryCounts[index] > 99) {
									this.inventoryCounts[index] = 99;
								}
								this.message = itemNames[index];
							} else {
								// A value of 0 means "none" in both chest fields, so a chest can
								// hold sword or shield number 1 to 3 but never number 0.
								if (dungeon.chestShield == 0) {// 剣か盾か
									this.ownedItems[0][dungeon.chestSword] = 1;
									this.message = swordNames[dungeon.chestSword];
								} else {
									this.ownedItems[1][dungeon.chestShield] = 1;
									this.message = shieldNames[dungeon.chestShield];
								}
							}
							// Replacing the message with kind 14 means the next FIRE closes it
							// without reaching this branch again, because the kind is no longer 7.
							this.messageShown = true;
							this.messageKind = 14;
							// 開けた宝箱をマップから消す
							int mapX = -(dungeon.scrollX / 32);
							int mapY = -(dungeon.scrollY / 32);
							dungeon.grid[mapY][mapX] &= 0xF;
						}
					}
					return;
				}
				// 右側のリストを操作中
				if (this.itemListOpen) {
					// Switching columns keeps itemIndex, and the clamp below uses the itemCount of
					// the column drawn last frame, so the cursor can briefly sit past the new
					// column's back row until the next key.
					if (this.menuIndex == MENU_EQUIP) { // 装備：剣か盾か
						if (GameAction == Canvas.LEFT) {
							this.targetIndex = 0; // 剣
						}
						if (GameAction == Canvas.RIGHT) {
							this.targetIndex = 1; // 盾
						}
					}
					if (GameAction == Canvas.UP && this.itemIndex > 0) {
						this.itemIndex--;
					}
					// The cursor may reach itemCount itself, which is the back row drawn after the
					// last entry.
					if (GameAction == Canvas.DOWN && this.itemIndex < this.itemCount) {
						this.itemIndex++;
					}
					if (GameAction == Canvas.FIRE) {
						// 末尾の「戻る」を選んだとき
						if (this.itemIndex == this.itemCount) {
							this.game.playAlert((short) 2);
							this.itemListOpen = false;
						} else {
							this.game.playAlert((short) 3);
							if (this.menuIndex == MENU_EQUIP) {// 装備の変更
								// The cursor row is the itemIndex-th owned entry of the current
								// column (targetIndex).
								int row = -1;
								// The && short-circuits, so row advances only on owned entries;
								// with swords 0 and 2 owned and itemIndex 1, row becomes 0 at i=0
								// and 1 at i=2, which equips sword 2.
								for (int i = 0; i < 4; i++) {
									if (this.ownedItems[this.targetIndex][i] > 0 && ++row == this.itemIndex)
										this.equippedIndex[this.targetIndex] = i;
								}
							} else if (!this.itemUnusable) {
								// 道具の使用はdrawItemMenuで行う
								this.useConfirmed = true;
							}
						}
					}
					// The list can shrink between frames, for example when the last item of a kind
					// is used up, so the cursor is pulled back to the new back row.
					if (this.itemIndex > itemCount) {
						this.itemIndex = this.itemCount;
					}
				} else {
					if (this.commandMenuOpen) {
						if (GameAction == Canvas.UP && this.menuIndex > 0) {
							this.menuIndex--;
						}
						// The upper bound 4 is the last row, MENU_CLOSE; MENU_STATUS has no FIRE
						// case because its panel is shown just by moving the cursor onto it.
						if (GameAction == Canvas.DOWN && this.menuIndex < 4) {
							this.menuIndex++;
						}
						if (GameAction == Canvas.FIRE) {
							switch (this.menuIndex) {
								case MENU_EXAMINE:// 調べる
									this.messageShown = true;
									// tileKind 0, 1 or 2 selects message 6, 7 or 8: nothing found,
									// chest opened, or stairs.
									this.messageKind = this.dungeon.tileKind + 6;
									this.message = "";
									this.game.playAlert((short) 3);
									break;
								case MENU_ITEM:// アイテム
									// itemCount here comes from drawItemMenu, which drawMenu
									// already runs while the cursor rests on this row, so an empty
									// inventory keeps the list closed.
									if (this.itemCount > 0) {
										this.itemIndex = 0;
										this.itemListOpen = true;
										this.game.playAlert((short) 3);
									}
									break;
								case MENU_EQUIP:// 装備
									this.itemListOpen = true;
									this.itemIndex = 0;
									this.targetIndex = 0;
									this.game.playAlert((short) 3);
									break;
								case MENU_CLOSE: // 再開
									this.commandMenuOpen = false;
									this.messageShown = false;
									removeCommand(this.resumeCommand);
									addCommand(this.menuCommand);// 「メニュー」に戻す
									this.game.playAlert((short) 2);
									break;
							}
						}
					}
					// 移動中
					else {
						// Player keys and examining are taken only while dungeon.moveDir is
						// negative. dungeon.handleKey gets every key.
						if (this.dungeon.moveDir < 0) {
							player.handleKey(GameAction);
							// 足元を調べる
							if (GameAction == Canvas.FIRE) {
								this.messageShown = true;
								this.messageKind = this.dungeon.tileKind + 6;
								this.message = "";
								this.game.playAlert((short) 3);
							}
						}
						this.dungeon.handleKey(GameAction);
					}
				}
				break;
			case SCENE_BATTLE:
				// 魔法・アイテムのリストを操作中
				if (this.itemListOpen) {
					// itemWaiting freezes the list after a spell or item has been chosen, so
					// repeated keys cannot choose again; it is cleared on the first key handled
					// with the command menu open and the list closed.
					if (!this.itemWaiting) {
						if (GameAction == Canvas.UP && this.itemIndex > 0) {
							this.itemIndex--;
						}
						if (GameAction == Canvas.DOWN && this.itemIndex < this.itemCount) {
							this.itemIndex++;
						}
						if (GameAction == Canvas.FIRE) {
							if (this.itemIndex == this.itemCount) {
								this.itemListOpen = false;
								this.game.playAlert((short) 2);
							} else {
								if (!this.itemUnusable) {
									this.game.playAlert((short) 3);
									if (this.menuIndex == 1) {
										// 魔法：MPを消費して攻撃へ
										this.itemListOpen = false;
										// pendingSpell is the spell number plus 1, so 0 always
										// means a plain attack. requiredMp was set by
										// drawSpellMenu for this row, and itemUnusable was set
										// there when MP falls short.
										this.pendingSpell = this.itemIndex + 1;
										this.phase = PHASE_HERO_ATTACK;
										// requiredMp was set by drawSpellMenu for this row on the
										// last frame; the clamp keeps MP at 0 or above.
										this.player.mp -= this.requiredMp;
										if (this.player.mp < 0)
											this.player.mp = 0;
										// Column 0 of magicTable is the MP cost and column 1 the
										// power; PHASE_HERO_ATTACK adds spellPower once, on its
										// first frame, and then clears it.
										this.spellPower = this.player.magicTable[this.itemIndex][1];
										this.itemWaiting = true;
									}
									if (this.menuIndex == 2) {
										// アイテム：使用はdrawItemMenuで行う
										this.useConfirmed = true;
										// PHASE_ITEM_USE keeps the menu and list drawn, so
										// drawItemMenu uses up useConfirmed on the next paint.
										this.phase = PHASE_ITEM_USE;
										this.itemWaiting = true;
									}
								}
							}
						}
					}
					if (this.itemIndex > this.itemCount) {
						this.itemIndex = this.itemCount;
					}
				} else {
					if (this.commandMenuOpen) {
						this.itemWaiting = false;
						if (GameAction == Canvas.UP && this.menuIndex > 0) {
							this.menuIndex--;
						}
						if (GameAction == Canvas.DOWN && this.menuIndex < 4) {
							this.menuIndex++;
						}
						if (GameAction == Canvas.FIRE) {
							switch (this.menuIndex) {
								// Row 4 (status) has no case, so FIRE on it does nothing; its
								// panel is already drawn by drawMenu.
								case 0:// 攻撃
									this.pendingSpell = 0;
									this.phase = PHASE_HERO_ATTACK;
									this.game.playAlert((short) 4);
									break;
								case 1:// 魔法
									// The command-menu row for magic draws drawSpellMenu, so
									// itemCount here is the number of spells known.
									if (this.itemCount > 0) {
										this.itemIndex = 0;
										this.itemListOpen = true;
										this.game.playAlert((short) 4);
									}
									break;
								case 2:// アイテム
									if (this.itemCount > 0) {
										this.itemIndex = 0;
										this.itemListOpen = true;
										this.game.playAlert((short) 3);
									}
									break;
								case 3:// 逃げる
									this.phase = PHASE_ESCAPE;
									this.game.playAlert((short) 2);
									break;
							}
						}
					}
				}
				break;
			case SCENE_GAME_OVER:
				if (this.optionsReady) {
					if (GameAction == Canvas.UP) {
						this.optionChoice = 0;// コンティニュー
					}
					if (GameAction == Canvas.DOWN) {
						this.optionChoice = 1;// タイトルへ戻る
					}
					if (GameAction == Canvas.FIRE) {
						this.game.playAlert((short) 3);
						if (this.optionChoice == 1) { // タイトルへ戻る
							this.scene = SCENE_TITLE;
						} else {// コンティニュー：階の開始時点の状態に戻す
							// restore runs first, then setupState(2) calls player.load(floor) and
							// the map load before copying back the saved inventory, spells and
							// equipment.
							this.player.restore();
							this.setupState(2);
							this.scene = SCENE_FLOOR_INTRO;
						}
					}
				}
				break;
		}
	}

	/**
	 * Held keys call keyPressed again, so a held direction keeps moving the hero or the cursor,
	 * and a held FIRE repeats too.
	 */
	protected void keyRepeated(int KeyCode) {
		keyPressed(KeyCode);
	}

	// コマンドが選択されたとき、そのコマンドに応じた処理を行う
	public void commandAction(Command command, Displayable displayable) {
		// Scene changes made here are picked up by the run loop, which swaps the soft keys through
		// updateCommands on its next pass.
		if (command == this.startCommand) {
			this.game.playAlert((short) 3);
			this.scene = SCENE_NEW_GAME;
			// floor is set before setupState(0), which loads floor 0 and falls through to save the
			// starting inventory as the first snapshot.
			this.floor = 0;
			setupState(0);// ゲームを最初から
			return;
		}
		if (command == this.exitCommand) {
			this.game.playAlert((short) 3);
			this.scene = SCENE_QUIT;
			this.game.quit(); // アプリを終了
			return;
		}
		// The scene does not change when the menu opens or closes, so updateCommands is not
		// triggered and the menu and resume keys are swapped here directly.
		if (command == this.menuCommand) {
			this.game.playAlert((short) 3);
			this.commandMenuOpen = true;
			this.itemListOpen = false;
			this.messageShown = false;
			this.menuIndex = 0;
			removeCommand(this.menuCommand);
			addCommand(this.resumeCommand);// 代わりに「再開」を出す
			return;
		}
		if (command == this.resumeCommand) {
			this.game.playAlert((short) 3);
			this.commandMenuOpen = false;
			this.itemListOpen = false;
			this.messageShown = false;
			removeCommand(this.resumeCommand);
			addCommand(this.menuCommand);// 「メニュー」に戻す
			return;
		}
		if (command == this.helpCommand) {
			this.game.playAlert((short) 3);
			// While the help scene is shown, drawBattle and the dungeon are not painted, so battle
			// phases and timers pause until back restores the scene.
			this.returnScene = this.scene; // 戻る先のシーンを覚えておく
			this.scene = SCENE_HELP;
			return;
		}
		if (command == this.backCommand) {
			this.game.playAlert((short) 3);
			this.scene = this.returnScene; // ヘルプを呼ぶ前のシーンに戻る
			return;
		}
		if (command == this.abortCommand) {
			// Abort only changes the scene; the game state is rebuilt when start is chosen again.
			this.game.playAlert((short) 3);
			this.scene = SCENE_TITLE;
			return;
		}
	}

	// 現在のシーンに合わせて、必要なコマンドを登録する
	public void updateCommands() {
		// 終了以外のコマンドをいったんすべて消す
		removeCommand(this.startCommand);
		removeCommand(this.helpCommand);
		removeCommand(this.backCommand);
		removeCommand(this.menuCommand);
		removeCommand(this.resumeCommand);
		removeCommand(this.abortCommand);
		switch (this.scene) {
			case SCENE_TITLE:
				addCommand(this.startCommand);
				addCommand(this.helpCommand);
				addCommand(this.exitCommand);
				break;
			case SCENE_HELP:
				addCommand(this.backCommand);
				addCommand(this.exitCommand);
				break;
			case SCENE_NEW_GAME:
				addCommand(this.helpCommand);
				addCommand(this.exitCommand);
				break;
			// Choosing between menu and resume from commandMenuOpen keeps the right key after
			// returning from help with the menu still open.
			case SCENE_DUNGEON:
				// コマンドメニュー表示中なら「再開」、それ以外は「メニュー」
				if (!this.commandMenuOpen) {
					this.addCommand(this.menuCommand);
				} else {
					this.addCommand(this.resumeCommand);
				}
				this.addCommand(this.helpCommand);
				this.addCommand(this.abortCommand);
				this.addCommand(this.exitCommand);
				break;
			case SCENE_BATTLE:
				addCommand(this.helpCommand);
				addCommand(this.exitCommand);
				break;
			case SCENE_FLOOR_INTRO:
				addCommand(this.helpCommand);
				addCommand(this.exitCommand);
				break;
			case SCENE_ENDING:
				addCommand(this.helpCommand);
				addCommand(this.exitCommand);
				break;
			case SCENE_GAME_OVER:
				addCommand(this.helpCommand);
				addCommand(this.exitCommand);
				break;
			case SCENE_QUIT:
				// Only on quit is the exit command removed too, leaving no soft keys.
				removeCommand(this.exitCommand);
				break;
			default:
				break;
		}
	}

	// 階の開始時の初期化
	// 0:最初から 1:次の階へ（所持品を保存） 2:コンティニュー（保存した所持品に戻す）
	void setupState(int c) {
		// Both loads use the current floor, so callers set floor first; the many resets below
		// clear any overlay, battle or sequence state left from before.
		this.player.load(floor);
		this.dungeon.load(floor);
		this.stopped = false;
		this.commandMenuOpen = false;
		this.itemListOpen = false;
		this.messageShown = false;
		this.optionsReady = false;
		this.stairsPrompt = false;
		this.confirmChoice = 0;
		this.hpEffect = false;
		this.mpEffect = false;
		this.useConfirmed = false;
		this.itemUnusable = false;
		this.enemyVisible = false;
		this.titleStep = 0;
		this.menuTimer = 0;
		this.frameCounter = 0;
		this.timer = 0;
		this.menuIndex = 0;
		this.itemIndex = 0;
		this.effectTimer = 0;
		this.messageKind = 0;
		this.message = "";
		// lastPhase is left as it was; stateTimer is cleared here, so the first battle frame still
		// counts from 0.
		this.phase = PHASE_FADE_IN;
		this.stateTimer = 0;
		this.itemKindCount = 0;
		this.spellCount = 0;
		// Case 0 sets the starting gear and then falls through into case 1 to take the first
		// snapshot; case 2 copies the snapshot back.
		switch (c) {
			case 0:
				// 初期装備は青銅の剣と青銅の盾
				this.equippedIndex[0] = 0;// 剣
				this.equippedIndex[1] = 0;// 盾
				this.ownedItems[0][0] = 1;
				this.ownedItems[0][1] = 0;
				this.ownedItems[0][2] = 0;
				this.ownedItems[0][3] = 0;
				this.ownedItems[1][0] = 1;
				this.ownedItems[1][1] = 0;
				this.ownedItems[1][2] = 0;
				this.ownedItems[1][3] = 0;

				// 初期の道具
				this.inventoryCounts[0] = 2;
				this.inventoryCounts[1] = 1;
				this.inventoryCounts[2] = 1;
				this.inventoryCounts[3] = 0;
				this.inventoryCounts[4] = 1;
				// 魔法はすべて覚えている
				this.spellsKnown[0] = 1;
				this.spellsKnown[1] = 1;
				this.spellsKnown[2] = 1;
				this.spellsKnown[3] = 1;
				this.spellsKnown[4] = 1;
				// そのまま所持品を保存する
			case 1:
				// 所持品を保存
				for (int i = 0; i < 5; i++) {
					this.savedInventoryCounts[i] = this.inventoryCounts[i];
					this.savedSpellsKnown[i] = this.spellsKnown[i];
					this.savedOwnedItems[0][i] = this.ownedItems[0][i];
					this.savedOwnedItems[1][i] = this.ownedItems[1][i];
				}
				this.savedEquippedIndex[0] = this.equippedIndex[0];
				this.savedEquippedIndex[1] = this.equippedIndex[1];

				break;
			case 2:
				// 保存した所持品に戻す
				for (int i = 0; i < 5; i++) {
					this.inventoryCounts[i] = this.savedInventoryCounts[i];
					this.spellsKnown[i] = this.savedSpellsKnown[i];
					this.ownedItems[0][i] = this.savedOwnedItems[0][i];
					this.ownedItems[1][i] = this.savedOwnedItems[1][i];
				}

				this.equippedIndex[0] = this.savedEquippedIndex[0];
				this.equippedIndex[1] = this.savedEquippedIndex[1];

				break;
		}
	}

	// 主人公の画像とLV・HP・MP、回復エフェクトを描く
	void drawStatus(Graphics graphics) {
		// Drawn in the dungeon, the battle and the floor banner; the floor label and the red title
		// line appear only in the first two.
		graphics.drawImage(heroImage, 16, 38, Graphics.TOP | Graphics.LEFT);
		graphics.setFont(this.font);
		graphics.setColor(0xFFFFFF);// 白
		// player.level is zero-based, so level 0 is shown as LV 1.
		graphics.drawString("LV : " + (this.player.level + 1), 16, 140, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("HP : " + this.player.hp + "/" + this.player.maxHp, 16, 160, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("MP : " + this.player.mp + "/" + this.player.maxMp, 16, 176, Graphics.LEFT | Graphics.TOP);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// 探索中と戦闘中は階数とタイトルを表示
		if (this.scene == SCENE_DUNGEON || this.scene == SCENE_BATTLE) {
			String floorName = "地下" + (floor + 1) + "階";
			graphics.drawString(floorName, 384, 183, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xFF0000);// 赤
			graphics.drawString("- Dragon Exploler -", 8, 8, Graphics.LEFT | Graphics.TOP);
		}
		// 回復エフェクト：主人公の画像の上を光の粒が昇る
		if (this.hpEffect || this.mpEffect) {
			// New particles get x from 16 to 16 + width - 1 and y from 30 + height/2 to about 30 +
			// height - 1; for a 40 by 60 image that is x 16 to 55 and y 60 to 89.
			int posX = this.heroImage.getWidth();
			int posY = this.heroImage.getHeight();
			posY = posY / 2;

			// When both flags are set the MP colour wins.
			if (mpEffect)// 魔法力回復
				graphics.setColor(0xFF007F);
			else // 体力回復
				graphics.setColor(0x007FFF);

			for (int i = 0; i < 8; i++) {
				if (this.particleAlive[i] == 0) {
					// 新しい粒を画像の下半分に置く
					this.particleX[i] = Math.abs((this.random.nextInt() % posX));
					this.particleX[i] += 16;
					this.particleY[i] = Math.abs(this.random.nextInt() % posY);
					this.particleY[i] += 30;
					this.particleY[i] += posY;
					this.particleAlive[i] = 1;
				} else {
					// 上昇処理
					this.particleY[i] = this.particleY[i] - 8;
					// Each live particle rises 8 pixels per frame and dies once its y reaches 32
					// or less; the dead slot respawns lower down on the next frame.
					if (this.particleY[i] - 32 <= 0) {
						this.particleAlive[i] = 0;
					} else {
						graphics.fillRoundRect(particleX[i], particleY[i], 3, 32, 3, 3);
					}
				}
			}
			this.effectTimer++;
			// The effect lasts 21 frames, and the next frame without an effect resets effectTimer;
			// particle slots are not cleared, so a new effect may continue from old positions.
			if (this.effectTimer > 20) { // 20フレームで終了
				this.hpEffect = false;
				this.mpEffect = false;
			}
		} else {
			this.effectTimer = 0;
		}
	}

	// 探索中や戦闘中に表示されるコマンドメニューを描く
	void drawMenu(Graphics graphics) {
		// 各行に表示するコマンド名の番号（0:探索中 1:戦闘中）
		int[][] menuItems = { { 0, 1, 2, 3, 7 }, { 4, 5, 1, 6, 3 } };

		int x = 0;
		if (this.scene == SCENE_BATTLE) {
			x = 1;
		} else {
			x = 0;
		}
		// 枠（リスト操作中は灰色）
		if (!this.itemListOpen) {
			graphics.setColor(0xFFFFFF);// 白
		} else {
			graphics.setColor(0x808080);// 灰色
		}
		// Five rows at 18 pixels plus margins fit the 106-pixel frame; the black box inside leaves
		// a 2-pixel border.
		graphics.fillRoundRect(364, 53, 96, 6 + 5 * 20, 5, 5);
		graphics.setColor(0x000000);
		graphics.fillRoundRect(366, 55, 92, 2 + 5 * 20, 5, 5);

		graphics.setFont(this.font);
		for (int i = 0; i < 5; i++) {
			String commandname = this.commandNames[menuItems[x][i]];
			if (this.itemListOpen) {
				graphics.setColor(0x606060);// 灰色
			} else if (i == this.menuIndex) {
				graphics.setColor(0xFFFFFF);// 白
			} else {
				graphics.setColor(0x606060);// 灰色
			}
			graphics.drawString(commandname, 372, 62 + i * 18, Graphics.TOP | Graphics.LEFT);
		}
		// リストを操作していないときはカーソルを出さない
		if (!this.itemListOpen) {
			// Resetting here each frame is why keyPressed must set itemIndex to 0 when it opens a
			// list.
			this.itemIndex = -1;
		}
		// 選択中のコマンドに応じたリストを表示
		switch (menuItems[x][this.menuIndex]) {
			case 1:
				drawItemMenu(graphics);
				break;
			case 2:
				drawEquipMenu(graphics);
				break;
			case 3:
				drawStats(graphics);
				break;
			case 5:
				this.drawSpellMenu(graphics);
				break;
		}
	}

	// 道具のリストを描き、使用が決定されていれば効果を適用する
	void drawItemMenu(Graphics graphics) {
		this.itemKindCount = 0;
		for (int i = 0; i < 5; i++) {
			if (this.inventoryCounts[i] > 0) {
				this.itemKindCount++;
			}
		}
		// 枠の行数
		int rows = this.itemKindCount;
		if (this.itemListOpen)
			rows++;
		if (rows == 0)
			rows = rows + 1;
		this.itemCount = this.itemKindCount;
		if (this.itemListOpen) {
			graphics.setColor(0xFFFFFF); // 白
		} else {
			graphics.setColor(0x808080);// 灰色
		}
		graphics.fillRoundRect(169, 32, 136, 10 + rows * 20, 5, 5);

		graphics.setColor(0x000000);// 黒
		graphics.fillRoundRect(171, 34, 132, 6 + rows * 20, 5, 5);

		graphics.setFont(this.font);
		int count = 0;
		// 使えない道具（戦闘中はなし、探索中は煙玉）
		int disabledIndex;
		if (this.scene == SCENE_BATTLE)
			disabledIndex = -1;
		else
			disabledIndex = 4;

		if (this.itemKindCount > 0) {
			for (int i = 0; i < 5; i++) {
				if (this.inventoryCounts[i] > 0) {
					if (this.itemIndex == -1) {
						graphics.setColor(0xFFFFFF);
					} else if (this.itemIndex == count) {
						// 選択中の道具の説明
						drawMessage(graphics, (i), "");
						if (i == disabledIndex) {
							graphics.setColor(0xFF0000);// 赤
							this.useConfirmed = false;
							this.itemUnusable = true;
						} else {
							this.itemUnusable = false;
							graphics.setColor(0xFFFFFF);// 白
							// Item effects are applied here during painting, not in keyPressed.
							// The key handler only raises useConfirmed, and the next paint that
							// draws this list with the cursor on the same row uses it up. In
							// battle, PHASE_ITEM_USE keeps commandMenuOpen true for about 15
							// frames, so this list is still drawn then.
							if (this.useConfirmed) {
								this.useConfirmed = false;
								int addMP = 0;
								int addHP = 0;
								switch (i) {
									case 0:// 最大HPの4割回復
										this.hpEffect = true;
										// Integer math: maxHp * 100 * 4 / 1000 is 40 percent
										// rounded down, so a maxHp of 57 gives 22800 / 1000 = 22
										// HP.
										addHP = this.player.maxHp * 100 * 4 / 1000;
										break;
									case 1:// 最大HPの8割回復
										this.hpEffect = true;
										addHP = this.player.maxHp * 100 * 8 / 1000;
										break;
									case 2:// 最大MPの4割回復
										this.mpEffect = true;
										addMP = this.player.maxMp * 100 * 4 / 1000;
										break;
									case 3:// 最大MPの8割回復
										this.mpEffect = true;
										addMP = this.player.maxMp * 100 * 8 / 1000;
										break;
									case 4:// 煙玉：必ず逃げられる
										// The smoke ball replaces PHASE_ITEM_USE with
										// PHASE_ESCAPE, so the enemy gets no attack after it; the
										// HP and MP steps below add 0.
										this.escapeBonus = 999;
										this.phase = PHASE_ESCAPE;
										break;

								}
								// HP回復
								this.player.hp += addHP;
								if (this.player.hp > this.player.maxHp) {
									this.player.hp = this.player.maxHp;
								}
								// MP回復
								this.player.mp += addMP;
								if (this.player.mp > this.player.maxMp) {
									this.player.mp = this.player.maxMp;
								}
								// 使った道具を減らす
								this.inventoryCounts[i]--;
								if (this.inventoryCounts[i] < 0) {
									this.inventoryCounts[i] = 0;
								}
							}
						}
					} else if (i == disabledIndex) {
						graphics.setColor(0x600000);// 暗い赤
					} else {
						graphics.setColor(0x606060);// 灰色
					}
					graphics.drawString(this.itemNames[i], 177, 38 + count * 20,
							Graphics.TOP | Graphics.LEFT);

					graphics.drawString(" × " + this.inventoryCounts[i], 247, 38 + count * 20,
							Graphics.TOP | Graphics.LEFT);
					count = count + 1;
				}
			}
			// 末尾の「戻る」
			if (this.itemListOpen) {
				// count now equals itemKindCount, which is the back row's index, matching the
				// itemIndex == itemCount test in keyPressed.
				if (this.itemIndex == count) {
					drawMessage(graphics, 5, "");
				} else {
					graphics.setColor(0x606060); // 灰色
				}
				graphics.drawString(this.itemNames[5], 177, 38 + count * 20, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// 道具を何も持っていないとき
			graphics.setColor(0xFFFFFF); // 白
			// With no items the list cannot be opened, because keyPressed requires itemCount > 0.
			graphics.drawString(this.itemNames[6], 181, 38, Graphics.TOP | Graphics.LEFT);

		}
	}

	// 魔法のリストを描く
	void drawSpellMenu(Graphics graphics) {
		this.spellCount = 0;
		for (int i = 0; i < 5; i++) {
			if (this.spellsKnown[i] > 0) {
				this.spellCount++;
			}
		}
		// 枠の行数
		int rows = this.spellCount;
		if (this.itemListOpen)
			rows++;
		if (rows == 0)
			rows = rows + 1;
		this.itemCount = this.spellCount;
		if (this.itemListOpen)
			graphics.setColor(0xFFFFFF); // 白
		else
			graphics.setColor(0x808080);// 灰色
		graphics.fillRoundRect(169, 32, 136, 10 + rows * 20, 5, 5);

		graphics.setColor(0x000000);// 黒
		graphics.fillRoundRect(171, 34, 132, 6 + rows * 20, 5, 5);
		// Cleared each frame and set only when the cursor row is affordable, so a spell chosen
		// just after the cursor moved would charge only what this frame computed.
		this.requiredMp = 0;
		graphics.setFont(this.font);
		int count = 0;

		if (this.spellCount > 0) {
			for (int i = 0; i < 5; i++) {
				if (this.spellsKnown[i] > 0) {
					if (this.itemIndex == -1) {
						graphics.setColor(0xFFFFFF);
					} else {
						// MPが足りなければ使えない
						boolean ng = false;
						// Column 0 of magicTable is the MP cost; for example, with 5 MP a spell
						// costing 8 is drawn dark red, or bright red under the cursor, and cannot
						// be chosen.
						if (this.player.mp < this.player.magicTable[i][0])
							ng = true;
						if (this.itemIndex == count) {
							// 選択中の魔法の説明
							drawMessage(graphics, (9 + i), "");

							if (ng) {
								graphics.setColor(0xFF0000);// 赤
								this.itemUnusable = true;
							} else {
								graphics.setColor(0xFFFFFF);// 白
								this.itemUnusable = false;
								this.requiredMp = this.player.magicTable[i][0];
							}
						} else {
							if (ng)
								graphics.setColor(0x600000);// 暗い赤
							else
								graphics.setColor(0x606060);// 灰色
						}
					}
					graphics.drawString(this.spellNames[i], 177, 38 + count * 20, Graphics.TOP | Graphics.LEFT);
					// 消費MP
					graphics.drawString(String.valueOf(this.player.magicTable[i][0]), 265, 38 + count * 20,
							Graphics.TOP | Graphics.LEFT);
					count = count + 1;
				}
			}
			// 末尾の「戻る」
			if (this.itemListOpen) {
				if (this.itemIndex == count) {
					drawMessage(graphics, 5, "");
				} else {
					graphics.setColor(0x606060); // 灰色
				}
				// Like the item list, the back row's index equals spellCount, the value copied
				// into itemCount.
				graphics.drawString(this.itemNames[5], 185, 38 + count * 20, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// 魔法を何も覚えていないとき
			graphics.setColor(0xFFFFFF); // 白
			graphics.drawString(this.itemNames[6], 187, 38, Graphics.TOP | Graphics.LEFT);
		}
	}

	// 剣と盾の装備画面を描く
	void drawEquipMenu(Graphics graphics) {
		// 所持している剣の数
		this.ownedCounts[0] = 0;
		for (int i = 0; i < 4; i++) {
			if (this.ownedItems[0][i] > 0) {
				this.ownedCounts[0]++;
			}
		}

		// 剣のリストの枠
		int rows = this.ownedCounts[0];
		if (this.itemListOpen)
			rows++;
		if (rows == 0)
			rows = rows + 1;
		if (this.itemListOpen) {
			graphics.setColor(0xFFFFFF); // 白
		} else {
			graphics.setColor(0x808080);// 灰色
		}
		// Both columns have a frame even when nothing is owned; the row count follows the same
		// rule as the item list.
		graphics.fillRoundRect(147, 72, 80, 10 + rows * 20, 5, 5);
		graphics.setColor(0x000000);

		graphics.fillRoundRect(149, 74, 76, 6 + rows * 20, 5, 5);

		// 所持している盾の数
		this.ownedCounts[1] = 0;
		for (int i = 0; i < 4; i++) {
			if (this.ownedItems[1][i] > 0)
				this.ownedCounts[1]++;
		}

		// 盾のリストの枠
		int count = this.ownedCounts[1];
		if (this.itemListOpen) {
			count++;
		}
		if (count == 0) {
			count++;
		}
		// 選択中の欄の項目数
		this.itemCount = this.ownedCounts[this.targetIndex];
		int listTop = 72;
		if (this.itemListOpen) {
			graphics.setColor(0xFFFFFF); // 白
		} else {
			graphics.setColor(0x808080);// 灰色
		}
		graphics.fillRoundRect(247, listTop, 80, 10 + count * 20, 5, 5);
		graphics.setColor(0x000000);// 黒
		graphics.fillRoundRect(249, listTop + 2, 76, 6 + count * 20, 5, 5);

		// 装備中の剣と盾の枠
		int headerTop = 32;
		if (this.itemListOpen) {
			graphics.setColor(0xFFFFFF); // 白
		} else {
			graphics.setColor(0x808080);// 灰色
		}
		graphics.fillRoundRect(147, headerTop, 80, 30, 5, 5);
		graphics.fillRoundRect(247, headerTop, 80, 30, 5, 5);
		graphics.setColor(0x000000);// 黒
		graphics.fillRoundRect(149, headerTop + 2, 76, 26, 5, 5);
		graphics.fillRoundRect(249, headerTop + 2, 76, 26, 5, 5);

		graphics.setFont(this.font);
		graphics.setColor(0xFFFFFF);// 白
		// The header boxes show the equipped pieces, always drawn in white whether or not the list
		// is open.
		graphics.drawString(this.swordNames[this.equippedIndex[0]], 156, 38, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(this.shieldNames[this.equippedIndex[1]], 256, 38, Graphics.TOP | Graphics.LEFT);

		// 剣のリスト
		count = 0;
		if (this.ownedCounts[0] > 0) {
			for (int i = 0; i < 4; i++) {
				if (this.ownedItems[0][i] > 0) {
					if (this.itemIndex == -1) {
						graphics.setColor(0xFFFFFF);
					} else {
						// The cursor highlights a row only in the selected column; the other
						// column stays grey while the list is open.
						if (this.itemIndex == count && this.targetIndex == 0) {
							graphics.setColor(0xFFFFFF);// 白
						} else
							graphics.setColor(0x606060);
					}

					graphics.drawString(this.swordNames[i], 156, 78 + count * 20, Graphics.TOP | Graphics.LEFT);
					count = count + 1;
				}
			}
			if (this.itemListOpen) {
				// A back row is drawn under each column, but only the one in the selected column
				// can light up.
				if (this.itemIndex == count && this.targetIndex == 0) {
					graphics.setColor(0xFFFFFF);// 白
				} else {
					graphics.setColor(0x606060); // 灰色
				}
				graphics.drawString(this.itemNames[5], 141, 78 + count * 20, Graphics.TOP | Graphics.LEFT);
			}
		}

		// 盾のリスト
		count = 0;
		if (this.ownedCounts[1] > 0) {
			for (int i = 0; i < 4; i++) {
				if (this.ownedItems[1][i] > 0) {
					if (this.itemIndex == -1) {
						graphics.setColor(0xFFFFFF);
					} else {
						if (this.itemIndex == count && this.targetIndex == 1) {
							graphics.setColor(0xFFFFFF);// 白
						} else {
							graphics.setColor(0x606060);
						}
					}

					graphics.drawString(this.shieldNames[i], 256, 78 + count * 20,
							Graphics.TOP | Graphics.LEFT);
					count = count + 1;
				}
			}
			if (this.itemListOpen) {
				if (this.itemIndex == count && this.targetIndex == 1) {
					graphics.setColor(0xFFFFFF);// 白
				} else {
					graphics.setColor(0x606060); // 灰色
				}
				graphics.drawString(this.itemNames[5], 241, 78 + count * 20, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// 階段を下りるかの確認ウインドウ
	void drawStairsPrompt(Graphics graphics) {

		graphics.setColor(0xFFFFFF);// 白
		graphics.fillRoundRect(141, 32, 192, 50, 5, 5);

		graphics.setColor(0x000000);// 黒
		graphics.fillRoundRect(143, 34, 188, 46, 5, 5);

		graphics.setColor(0xFFFFFF);// 白
		String stair = "階段を下りますか？";
		// Text is centred on x 237, the centre used by the messages; Yes and No sit 48 pixels to
		// the left and right of it.
		graphics.drawString(stair, 237 - font.stringWidth(stair) / 2, 38, Graphics.TOP | Graphics.LEFT);

		if (confirmChoice == 0) {
			graphics.setColor(0xFFFFFF);// 白
		} else {
			graphics.setColor(0x606060);// 灰色
		}
		String yes = "Ｙｅｓ";
		graphics.drawString(yes, 237 - font.stringWidth(yes) / 2 - 48, 58,
				Graphics.TOP | Graphics.LEFT);

		if (confirmChoice == 1) {
			graphics.setColor(0xFFFFFF);// 白
		} else {
			graphics.setColor(0x606060);// 灰色
		}
		String no = "Ｎｏ";
		graphics.drawString(no, 237 - font.stringWidth(no) / 2 + 48, 58, Graphics.TOP | Graphics.LEFT);
	}

	// ステータス画面
	void drawStats(Graphics graphics) {
		graphics.setColor(0x808080);// 灰色
		// Five rows spaced 20 pixels apart fit the 130-pixel frame; the frame stays grey because
		// this panel never takes the cursor.
		graphics.fillRoundRect(141, 52, 192, 5 + 5 * 25, 5, 5);

		graphics.setColor(0x000000);// 黒
		graphics.fillRoundRect(143, 54, 188, 1 + 5 * 25, 5, 5);

		graphics.setColor(0xFFFFFF);// 白
		graphics.setFont(this.font);
		graphics.drawString("　体力 ： " + this.player.hp + "／" + this.player.maxHp, 155, 58,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString("魔法力 ： " + this.player.mp + "／" + this.player.maxMp, 155, 78,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString("攻撃力 ： " + this.player.attack, 155, 98, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("防御力 ： " + this.player.defense, 155, 118, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("素早さ ： " + this.player.speed, 155, 138, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("経験値 ： " + this.player.exp, 155, 158, Graphics.TOP | Graphics.LEFT);
		return;
	}

	// 画面下のメッセージ・ウインドウ（moji + messages[num] を表示）
	void drawMessage(Graphics graphics, int num, String moji) {
		graphics.setColor(0xFFFFFF);// 白
		graphics.fillRoundRect(125, 169, 224, 25, 5, 5);

		graphics.setColor(0x000000);// 黒
		graphics.fillRoundRect(127, 171, 220, 21, 5, 5);
		graphics.setColor(0xFFFFFF);// 白

		graphics.setFont(this.font);
		// The prefix comes first, so "12" with message 18 and a monster name with message 16 both
		// read as one sentence, centred on x 237.
		String text = moji + messages[num];
		graphics.drawString(text, 237 - font.stringWidth(text) / 2, 173, Graphics.TOP | Graphics.LEFT);
		return;
	}

	// プロローグ。最後まで表示したら1を返す
	int drawIntroScene(Graphics graphics) {
		// Steps 0 to 6 show prologue lines; a step lasts 62 paints (timer counts to 61), about
		// three seconds, and step 7 returns 1 so paint moves to the floor banner.
		int done = 0;
		switch (this.titleStep) {
			case 0:
				drawTxt(graphics, 0, -20);
				drawTxt(graphics, 1, 0);
				break;
			case 1:
				drawTxt(graphics, 2, -40);
				drawTxt(graphics, 3, -20);
				drawTxt(graphics, 4, 0);
				drawTxt(graphics, 5, 20);
				break;
			case 2:
				drawTxt(graphics, 6, -20);
				drawTxt(graphics, 7, 0);
				break;
			case 3:
				// A single line uses -8 so that it sits between the -20 and 0 positions of a
				// two-line step.
				drawTxt(graphics, 8, -8);
				break;
			case 4:
				drawTxt(graphics, 9, -20);
				drawTxt(graphics, 10, 0);
				break;
			case 5:
				drawTxt(graphics, 11, -8);
				break;
			case 6:
				drawTxt(graphics, 12, -8);
				break;
			case 7:
				done = 1;
				break;
		}
		// 60フレームごとに次の段階へ
		if (this.timer > 60) {
			this.titleStep++;
			this.timer = 0;
		} else {
			this.timer++;
		}
		return done;
	}

	// エンディング。最後まで表示したら1を返す
	int drawEndingScene(Graphics graphics) {
		// Steps 0 to 4 show the ending lines with the same 62-frame timing; step 5 returns 1 and
		// paint goes back to the title.
		int done = 0;
		switch (this.titleStep) {
			case 0:
				drawTxt(graphics, 13, -8);
				break;
			case 1:
				drawTxt(graphics, 14, -8);
				break;
			case 2:
				drawTxt(graphics, 15, -20);
				drawTxt(graphics, 16, 0);
				break;
			case 3:
				drawTxt(graphics, 17, -8);
				break;
			case 4:
				drawTxt(graphics, 18, -30);
				drawTxt(graphics, 19, 10);
				break;
			case 5:
				done = 1;
				break;
		}
		// 60フレームごとに次の段階へ
		if (timer > 60) {
			titleStep++;
			timer = 0;
		} else {
			timer++;
		}
		return done;
	}

	// 物語の一行を影付きで中央に表示する
	void drawTxt(Graphics graphics, int lineIndex, int offsetY) {
		graphics.setFont(this.font);
		String txt = this.storyLines[lineIndex];
		int txtX = (screenWidth - this.font.stringWidth(txt)) / 2;
		// offsetY is an offset from y 117, where 0 is the middle line.
		int txtY = 117 + offsetY;
		graphics.setColor(0xFF);// 影は青
		graphics.drawString(txt, txtX + 1, txtY + 1, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xFFFFFF); // 白
		graphics.drawString(txt, txtX, txtY, Graphics.TOP | Graphics.LEFT);
	}

	// 戦闘の進行と描画
	void drawBattle(Graphics graphics) {
		// These flags are rebuilt every frame from phase and stateTimer, so an effect shows only
		// on the frames where a phase sets it.
		boolean flash = false; // 敵の攻撃時の画面フラッシュ
		boolean slash = false; // 通常攻撃の斬撃
		boolean orb = false; // 攻撃魔法の光球
		int orbSize = 0; // 光球の大きさ
		// phaseが変わったら経過フレームを0から数え直す
		if (this.lastPhase != this.phase) {
			this.lastPhase = this.phase;
			this.stateTimer = 0;
		} else {
			this.stateTimer++;
		}
		switch (this.phase) {
			case PHASE_FADE_IN:
				// 背景の演出が終わったら敵の出現へ
				if (this.background.getY() == 128)
					this.phase = PHASE_ENCOUNTER;
				this.enemyVisible = false;
				this.messageShown = false;
				this.commandMenuOpen = false;
				this.itemListOpen = false;
				this.menuIndex = 0;
				this.itemIndex = 0;
				this.escapeBonus = 0;
				this.spellPower = 0;
				break;
			case PHASE_ENCOUNTER:
				this.enemyVisible = true;
				this.messageShown = true;
				this.messageKind = 16;
				// Entry 0 is the hero's own name, used as the attacker in PHASE_HERO_ATTACK, so enemy
				// kind k uses entry k+1.
				this.message = this.monsterNames[(enemy.kind + 1)];
				// The appearance message stays for 22 frames before the command menu opens.
				if (this.stateTimer > 20) {
					this.messageShown = false;
					this.phase = PHASE_COMMAND;
				}
				break;
			case PHASE_COMMAND:
				// This phase only opens the menu and waits; keyPressed moves the battle on by
				// setting the next phase.
				this.enemy.shaking = 0;
				this.commandMenuOpen = true;
				break;
			case PHASE_ITEM_USE:
				// 道具の効果はdrawItemMenuで適用済み
				if (this.stateTimer > 15) {
					this.commandMenuOpen = false;
					this.itemListOpen = false;
					this.phase = PHASE_ENEMY_ATTACK;
				}
				break;
			case PHASE_HERO_ATTACK:
				// 与えるダメージ＝攻撃力＋剣の威力＋魔法の威力－敵の防御力＋乱数
				if (this.stateTimer == 0) {
					this.damageDealt[0] = this.player.attack + this.player.equipTable[this.equippedIndex[0]][0] + spellPower - this.enemy.defense
							+ Math.abs(this.random.nextInt() % (this.enemy.defense / 2));
					this.spellPower = 0;
				}
				if (this.stateTimer > 8) {
					if (this.damageDealt[0] > 0)
						this.enemy.shaking = 1;
				} else {
					// Frames 0 to 8 animate; the orb shrinks as 240, 120, 80, 60, 48, 40, 34, 30,
					// 26 pixels, and the slash image moves 16 pixels down and left each frame.
					if (this.pendingSpell > 0) { // 魔法なら縮んでいく光球
						orb = true;
						orbSize = 240 / (this.stateTimer + 1);
					} else { // 通常攻撃なら斬撃
						slash = true;
					}
				}
				this.commandMenuOpen = false;
				this.messageShown = true;
				this.messageKind = 17;
				this.message = this.monsterNames[0];
				if (this.stateTimer > 15) {
					// Zero or negative damage leaves the enemy's HP unchanged, and PHASE_HERO_HIT
					// then shows the miss message instead of a number.
					if (this.damageDealt[0] > 0)
						this.enemy.hp -= this.damageDealt[0];
					this.phase = PHASE_HERO_HIT;
				}
				break;
			case PHASE_HERO_HIT:
				this.enemy.shaking = 0;
				this.messageShown = true;
				if (this.damageDealt[0] > 0) {
					this.messageKind = 18;
					this.message = String.valueOf(this.damageDealt[0]);
				} else {
					this.messageKind = 20;
					this.message = "";
				}
				if (this.stateTimer > 20) {
					// Any HP of 0 or less goes to the victory phase; otherwise the enemy attacks
					// back.
					if (this.enemy.hp > 0) {
						this.phase = PHASE_ENEMY_ATTACK;
						break;
					}
					this.phase = PHASE_ENEMY_DEFEATED;
				}
				break;
			case PHASE_ENEMY_ATTACK:
				// 画面を点滅させる
				if (this.stateTimer % 4 < 2)
					flash = true;
				this.commandMenuOpen = false;
				this.messageShown = true;
				this.messageKind = 17;
				this.message = this.monsterNames[enemy.kind + 1];
				if (this.stateTimer > 15) {
					// 受けるダメージ＝敵の攻撃力－（防御力＋盾の防御力）＋乱数
					// Example: enemy attack 20, defense 6, shield 4 gives 20-10 = 10, plus a
					// random 0..2 (6/2 = 3), so 10..12. A result of 0 or less leaves HP unchanged
					// and shows the "dodged" message.
					this.damageDealt[1] = this.enemy.attack - (this.player.defense + this.player.equipTable[this.equippedIndex[1]][1])
							+ Math.abs(this.random.nextInt() % (this.player.defense / 2));
					if (this.damageDealt[1] > 0) {
						this.player.hp -= this.damageDealt[1];
					}
					if (this.player.hp < 0)
						this.player.hp = 0;
					this.phase = PHASE_ENEMY_HIT;
					// The flash is switched off on the frame the damage is applied.
					flash = false;
				}
				break;
			case PHASE_ENEMY_HIT:
				this.messageShown = true;
				if (this.damageDealt[1] > 0) {
					this.messageKind = 19;
					this.message = String.valueOf(this.damageDealt[1]);
				} else {
					this.messageKind = 21;
					this.message = "";
				}
				if (this.stateTimer > 20) {
					// A surviving hero goes back to command selection with the cursor on attack; 0
					// HP leads to the defeat phase and then game over.
					if (this.player.hp > 0) {
						// 次のターンのコマンド選択へ
						this.messageShown = false;
						this.menuIndex = 0;
						this.phase = PHASE_COMMAND;
						break;
					}
					this.phase = PHASE_HERO_DEFEATED;
				}
				break;
			case PHASE_ESCAPE:
				if (this.stateTimer == 0) {
					message = "";
					this.messageShown = true;
					// ドラゴンからは逃げられない
					if (this.enemy.kind == 7) {
						this.escapeBonus = -999;
					}
					// 素早さの乱数比べ
					if (Math.abs(this.random.nextInt() % this.player.speed) + this.escapeBonus >= Math.abs(this.random.nextInt() % this.enemy.speed)) {
						messageKind = 28; // 逃げきった
					} else {
						messageKind = 22; // 回り込まれた
					}
				}
				// A failed escape gives the enemy a free attack; a successful one ends the battle
				// without experience or items.
				if (this.stateTimer > 20) {
					if (this.messageKind == 22) {
						this.phase = PHASE_ENEMY_ATTACK;
					} else {
						this.phase = PHASE_END;
					}
					this.commandMenuOpen = false;
					this.itemListOpen = false;
				}
				break;
			case PHASE_ENEMY_DEFEATED:
				this.enemyVisible = false;
				this.messageShown = true;
				this.messageKind = 23;
				this.message = this.monsterNames[enemy.kind + 1];
				if (this.stateTimer > 20) {
					this.phase = PHASE_EXP_GAIN;
				}
				break;
			case PHASE_HERO_DEFEATED:
				this.messageShown = true;
				this.messageKind = 27;
				this.message = "";
				if (this.stateTimer > 20) {
					this.messageShown = false;
					this.commandMenuOpen = false;
					this.itemListOpen = false;
					this.enemyVisible = false;
					this.scene = SCENE_GAME_OVER;
				}
				break;
			case PHASE_EXP_GAIN:
				this.messageShown = true;
				this.messageKind = 24;
				this.message = String.valueOf(this.enemy.exp);
				if (this.stateTimer > 20) {
					// Experience is capped at 999, and only one level is gained per battle because
					// a single threshold is checked.
					this.player.exp += this.enemy.exp;
					if (this.player.exp > 999)
						this.player.exp = 999;

					// 次のレベルの必要経験値に達したらレベルアップ
					if (this.player.exp >= this.player.levelTable[(this.player.level + 1)][5]) {
						this.player.level++;
						this.phase = PHASE_LEVEL_UP;
						this.game.playAlert((short) 1);
						break;
					}
					// A negative dropItem means the enemy carries nothing; otherwise it indexes
					// itemNames and inventoryCounts.
					if (this.enemy.dropItem >= 0) {
						this.phase = PHASE_ITEM_GAIN;
						break;
					}
					this.phase = PHASE_END;
				}
				break;
			case PHASE_LEVEL_UP:
				this.messageShown = true;
				this.messageKind = 25;
				this.message = "";
				if (this.stateTimer > 20) {
					// 新しいレベルの能力値にする
					this.player.maxHp = this.player.levelTable[this.player.level][0];
					this.player.maxMp = this.player.levelTable[this.player.level][1];
					this.player.attack = this.player.levelTable[this.player.level][2];
					this.player.defense = this.player.levelTable[this.player.level][3];
					this.player.speed = this.player.levelTable[this.player.level][4];
					if (this.enemy.dropItem >= 0) {
						this.phase = PHASE_ITEM_GAIN;
						break;
					}
					this.phase = PHASE_END;
				}
				break;
			case PHASE_ITEM_GAIN:
				this.messageShown = true;
				this.messageKind = 14;
				this.message = this.itemNames[enemy.dropItem];
				if (this.stateTimer > 20) {
					this.inventoryCounts[enemy.dropItem]++;
					if (this.inventoryCounts[enemy.dropItem] > 99) {
						this.inventoryCounts[enemy.dropItem] = 99;
					}
					this.phase = PHASE_END;
				}
				break;
			case PHASE_END:
				this.messageShown = false;
				this.commandMenuOpen = false;
				this.itemListOpen = false;
				this.enemyVisible = false;
				// ドラゴンを倒したらエンディングへ
				if (this.enemy.kind == 7) {
					this.scene = SCENE_ENDING;
					break;
				}
				this.scene = SCENE_DUNGEON;
				break;
			default:
				break;
		}
		// Draw order puts the background under the enemy, then the flash, the orb and the slash on
		// top.
		this.background.render(graphics);
		if (this.enemyVisible)
			this.enemy.render(graphics);

		if (flash) {
			graphics.setColor(0xFFFFFF);// 白
			graphics.fillRoundRect(117, 27, 240, 140, 64, 64);
		}

		if (orb) {
			graphics.setColor(0xFF2020);
			graphics.fillRoundRect(237 - orbSize / 2, 117 - orbSize / 2, orbSize, orbSize, orbSize, orbSize);
		}

		if (slash) {
			graphics.drawImage(damageImage, 301 - stateTimer * 16, 21 + stateTimer * 16, Graphics.TOP | Graphics.LEFT);
		}
	}

	// ヘルプ画面（操作説明を影付きで表示）
	void drawHelp(Graphics graphics) {
		// 枠
		graphics.setColor(0xFFFFFF);
		// 31 pixels at the bottom are kept clear, and the white frame around the blue panel is 2
		// pixels wide.
		graphics.fillRoundRect(4, 4, screenWidth - 8, screenHeight - 31 - 8, 10, 10);

		graphics.setColor(0x122EFF);
		graphics.fillRoundRect(6, 6, screenWidth - 12, screenHeight - 31 - 12, 10, 10);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_LARGE));

		graphics.setColor(0x0C20AF);
		// The heading's shadow is offset 4 pixels right and 2 down; the body lines below use a
		// 1-pixel offset.
		graphics.drawString("操作説明", screenWidth / 2 + 4, 57, Graphics.BASELINE | Graphics.HCENTER);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("操作説明", screenWidth / 2, 55, Graphics.BASELINE | Graphics.HCENTER);

		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// 影
		graphics.setColor(0x0C20AF);
		graphics.drawString("コマンド、主人公上移動 ＝ ジョイスティック「上」\u3000", screenWidth / 2 + 1, 96,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("コマンド、主人公下移動 ＝ ジョイスティック「下」\u3000", screenWidth / 2 + 1, 116,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("\u3000\u3000\u3000\u3000\u3000主人公左移動 ＝ ジョイスティック「左」\u3000", screenWidth / 2 + 1, 136,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("\u3000\u3000\u3000\u3000\u3000主人公右移動 ＝ ジョイスティック「右」\u3000", screenWidth / 2 + 1, 156,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("コマンド決定、調べる\u3000 ＝ ジョイスティック「実行」", screenWidth / 2 + 1, 176,
				Graphics.BASELINE | Graphics.HCENTER);

		// 本文
		graphics.setColor(0xFFFFFF);
		graphics.drawString("コマンド、主人公上移動 ＝ ジョイスティック「上」\u3000", screenWidth / 2, 95,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("コマンド、主人公下移動 ＝ ジョイスティック「下」\u3000", screenWidth / 2, 115,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("\u3000\u3000\u3000\u3000\u3000主人公左移動 ＝ ジョイスティック「左」\u3000", screenWidth / 2, 135,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("\u3000\u3000\u3000\u3000\u3000主人公右移動 ＝ ジョイスティック「右」\u3000", screenWidth / 2, 155,
				Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString("コマンド決定、調べる\u3000 ＝ ジョイスティック「実行」", screenWidth / 2, 175,
				Graphics.BASELINE | Graphics.HCENTER);

	}
}
