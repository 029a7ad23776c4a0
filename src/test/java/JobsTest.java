/*
 * Covers each player action, one test each, on the shared GameCanvas. Keys and soft-key commands
 * go in through Phone, and each test checks what a painted frame draws and which canvas fields
 * change. Scenes used: 0 title, 3 dungeon, 4 battle, 5 floor intro, 6 ending, 7 game over, 8 quit.
 * Phone.newGame, battle, walkTo and downStairs reach each starting state, and set rolls fix the
 * random steps a test checks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each thing a player does, run through GameCanvas as the MIDlet joins it. */
public class JobsTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void launch() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void job01Launch() throws Exception {
        // The display is 480 by 272 pixels.
        assertEquals(480, canvas.getWidth());
        assertEquals(272, canvas.getHeight());
        // launchScreen and launchCommands were recorded by Phone.start before any test acted, so
        // they show the first title frame whatever ran before.
        assertTrue(Phone.launchScreen.images.contains(Phone.get(canvas, "titleImage")));
        assertTrue(Phone.launchScreen.shows("(C)2003 EXAMPLESOFT"));
        assertTrue(Phone.launchCommands.containsAll(Arrays.asList("スタート", "ヘルプ", "終了")));
    }

    @Test
    public void job02Help() throws Exception {
        Phone.newGame(99);
        // Help is asked for mid-battle, while the command menu waits.
        Phone.battle(0, 99);
        Phone.command("ヘルプ");
        assertTrue(Phone.frame().shows("操作説明"));
        // The help screen swaps the soft keys for two commands, one of them 戻る.
        assertEquals(2, Phone.commands().size());
        assertTrue(Phone.commands().contains("戻る"));
        Phone.command("戻る");
        // Going back returns to scene 4 at phase 2, so the battle resumes where it stopped.
        assertEquals(4, Phone.scene());
        assertEquals(2, Phone.num(canvas, "phase"));
    }

    @Test
    public void job03Quit() throws Exception {
        Phone.command("終了");
        // After 終了 the scene is 8 and the emulator's current MIDlet is no longer the one Phone
        // started.
        assertEquals(8, Phone.scene());
        assertNotSame(Phone.dragon, MIDletBridge.getCurrentMIDlet());
        // This frame's command update leaves no soft keys.
        Phone.frame();
        assertTrue(Phone.commands().isEmpty());
    }

    @Test
    public void job04NewGame() throws Exception {
        Phone.command("スタート");
        assertTrue(Phone.frame().shows("遥か遠い東のある国でのお話。"));
        Player player = Phone.player();
        // The fresh hero is on level 0 with max HP 40 and MP 10, and has nothing equipped.
        assertEquals(0, player.level);
        assertEquals(40, player.maxHp);
        assertEquals(10, player.mp);
        assertArrayEquals(new int[] { 0, 0 }, (int[]) Phone.get(canvas, "equippedIndex"));
        // The first sword and first shield are owned from the start.
        assertEquals(1, ((int[][]) Phone.get(canvas, "ownedItems"))[0][0]);
        assertEquals(1, ((int[][]) Phone.get(canvas, "ownedItems"))[1][0]);
        assertArrayEquals(new int[] { 2, 1, 1, 0, 1 }, (int[]) Phone.get(canvas, "inventoryCounts"));
        assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, (int[]) Phone.get(canvas, "spellsKnown"));
        // FIRE leaves the prologue for the 地下1階 intro, which then gives way to the dungeon.
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.frame().shows("地下1階"));
        Phone.until("scene", 3);
    }

    @Test
    public void job05Walk() throws Exception {
        Board board = Phone.newGame(99);
        // RIGHT turns the hero to pose 2 and starts a step, and each frame scrolls 8 pixels, from
        // -192 to -200.
        Phone.press(Canvas.RIGHT);
        assertEquals(2, Phone.player().pose);
        Phone.frame();
        assertEquals(-192 - 8, board.scrollX);
        // Three more frames reach -224, one 32-pixel cell on, and moveDir is back to -1.
        Phone.frames(3);
        assertEquals(-224, board.scrollX);
        assertEquals(-1, board.moveDir);
        Phone.walkTo(7, 21);
        // At column 7, row 21 the cell above is closed: UP turns the hero to pose 1 but starts no
        // move.
        Phone.press(Canvas.UP);
        assertEquals(-1, board.moveDir);
        assertEquals(1, Phone.player().pose);
        // On the fourth step count, roll 40 falls within floor 0's chance, so the DOWN step ends
        // in battle after its four frames.
        board.stepCount = 3;
        Phone.set(board, "random", Phone.rolls(40));
        Phone.press(Canvas.DOWN);
        Phone.frames(4);
        assertEquals(4, Phone.scene());
    }

    @Test
    public void job06Examine() throws Exception {
        Board board = Phone.newGame(99);
        // FIRE on an empty cell reports nothing found, and the next FIRE closes the message.
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.frame().shows("何も発見できなかった。"));
        Phone.press(Canvas.FIRE);
        // Two FIREs on the chest at column 3, row 26 open it and give sword 1.
        Phone.walkTo(3, 26);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.frame().shows("宝箱を開けた。"));
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.frame().shows("鋼鉄の剣を手に入れた。"));
        assertEquals(1, ((int[][]) Phone.get(canvas, "ownedItems"))[0][1]);
        // The emptied chest becomes plain floor, 0x01, so it cannot be opened again.
        assertEquals(0x01, board.grid[26][3]);
        Phone.press(Canvas.FIRE);
        Phone.walkTo(24, 25);
        // The chest at column 24, row 25 takes its item from the canvas rolls, and roll 3 gives
        // item 3.
        Phone.set(canvas, "random", Phone.rolls(3));
        Phone.press(Canvas.FIRE);
        Phone.frame();
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.frame().shows("黄の薬を手に入れた。"));
        assertEquals(1, ((int[]) Phone.get(canvas, "inventoryCounts"))[3]);
    }

    @Test
    public void job07Stairs() throws Exception {
        Phone.newGame(99);
        Phone.walkTo(24, 4);
        // FIRE on the stairs asks whether to go down.
        Phone.press(Canvas.FIRE);
        Phone.Screen screen = Phone.frame();
        assertTrue(screen.shows("階段があります。"));
        assertTrue(screen.shows("階段を下りますか？"));
        // RIGHT then FIRE chooses No: the question closes and the floor stays 0.
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.FIRE);
        assertFalse(Phone.frame().shows("階段を下りますか？"));
        assertEquals(0, Phone.num(canvas, "floor"));
        Phone.press(Canvas.FIRE);
        Phone.frame();
        // Asked again, LEFT then FIRE chooses Yes and floor 1's intro shows 地下2階.
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.frame().shows("地下2階"));
        assertEquals(1, Phone.num(canvas, "floor"));
        // The save made on the way down matches the hero's HP and item counts.
        assertEquals(Phone.player().hp, Phone.player().savedHp);
        assertArrayEquals((int[]) Phone.get(canvas, "inventoryCounts"), (int[]) Phone.get(canvas, "savedInventoryCounts"));
    }

    @Test
    public void job08CommandMenu() throws Exception {
        Phone.newGame(99);
        Phone.command("メニュー");
        Phone.Screen screen = Phone.frame();
        // The menu lists its five rows and adds the 再開 soft key.
        for (String row : new String[] { "調べる", "アイテム", "装備", "ステータス", "＜再開＞" }) assertTrue(screen.shows(row));
        assertTrue(Phone.commands().contains("再開"));
        Phone.press(Canvas.DOWN);
        // The highlighted row is drawn in white.
        assertEquals(0xFFFFFF, Phone.frame().colorOf("アイテム"));
        // Both the 再開 soft key and FIRE on the fifth row close the menu.
        Phone.command("再開");
        assertFalse(Phone.frame().shows("＜再開＞"));
        Phone.command("メニュー");
        for (int i = 0; i < 4; i++) Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertFalse(Phone.frame().shows("＜再開＞"));
    }

    @Test
    public void job09Items() throws Exception {
        Phone.newGame(99);
        Phone.player().hp = 10;
        Phone.command("メニュー");
        Phone.press(Canvas.DOWN);
        Phone.frame();
        Phone.press(Canvas.FIRE);
        Phone.Screen screen = Phone.frame();
        // Row 0 is item 0 with its description and its count of 2.
        assertTrue(screen.shows("体力を回復（効果小）"));
        assertTrue(screen.shows(" × 2"));
        Phone.press(Canvas.FIRE);
        Phone.frame();
        // Item 0 restores 16 of the maximum 40, so HP 10 becomes 26.
        assertEquals(10 + 16, Phone.player().hp);
        // Item 3 is not held, so row 3 is the smoke ball, drawn red outside battle, and FIRE
        // leaves its count at 1.
        for (int i = 0; i < 3; i++) Phone.press(Canvas.DOWN);
        assertEquals(0xFF0000, Phone.frame().colorOf("煙玉"));
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertEquals(1, ((int[]) Phone.get(canvas, "inventoryCounts"))[4]);
        // The row after the items returns to the main menu and clears itemListOpen.
        Phone.press(Canvas.DOWN);
        Phone.frame();
        Phone.press(Canvas.FIRE);
        assertFalse(Phone.frame().shows("メインメニューに戻る"));
        assertFalse((Boolean) Phone.get(canvas, "itemListOpen"));
        // With every count zeroed, the next frame draws なし.
        Arrays.fill((int[]) Phone.get(canvas, "inventoryCounts"), 0);
        assertTrue(Phone.frame().shows("なし"));
    }

    @Test
    public void job10Equip() throws Exception {
        Phone.newGame(99);
        // The three FIREs at the chest take sword 1.
        Phone.walkTo(3, 26);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        Phone.command("メニュー");
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.frame();
        // FIRE on the equipment row, then on the list's second row, equips sword 1.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        // RIGHT moves targetIndex to 1.
        Phone.press(Canvas.RIGHT);
        Phone.Screen screen = Phone.frame();
        assertArrayEquals(new int[] { 1, 0 }, (int[]) Phone.get(canvas, "equippedIndex"));
        assertEquals(1, Phone.num(canvas, "targetIndex"));
        assertTrue(screen.shows("鋼鉄の剣"));
        Phone.command("再開");
        Phone.set(canvas, "random", Phone.rolls(0));
        Enemy enemy = Phone.battle(0, 99);
        Phone.press(Canvas.FIRE);
        Phone.until("phase", 5);
        // Sword 1 adds 2: 8 + 2 - 5 = 5 damage against kind 0.
        assertEquals(8 + 2 - 5, enemy.maxHp - enemy.hp);
    }

    @Test
    public void job11Status() throws Exception {
        Phone.newGame(99);
        Phone.command("メニュー");
        // Highlighting the status row is enough to draw the stats, with no FIRE.
        for (int i = 0; i < 3; i++) Phone.press(Canvas.DOWN);
        Phone.Screen screen = Phone.frame();
        for (String line : new String[] { "体力 ： 40／40", "魔法力 ： 10／10", "攻撃力 ： 8", "防御力 ： 5", "素早さ ： 8", "経験値 ： 0" }) {
            assertTrue(line, screen.shows(line));
        }
    }

    @Test
    public void job12Battle() throws Exception {
        Phone.newGame(99);
        Phone.set(canvas, "random", Phone.rolls(0));
        // Enemy rolls 0, 0, 1 give kind 0, a drop and item 1.
        Enemy enemy = Phone.battle(0, 0, 1);
        assertEquals(128, ((Background) Phone.get(canvas, "background")).getY());
        // With 3 HP, one blow of 8 - 5 = 3 wins, and phase 9 shows the victory.
        enemy.hp = 3;
        Phone.press(Canvas.FIRE);
        Phone.until("phase", 9);
        assertTrue(Phone.frame().shows("スラビーを倒した！！"));
        // Phase 13 shows the dropped item.
        Phone.until("phase", 13);
        assertTrue(Phone.frame().shows("赤い薬草を手に入れた。"));
        Phone.until("scene", 3);
        // Exp rises from 0 to 3 and item 1's count from 1 to 2.
        assertEquals(3, Phone.player().exp);
        assertEquals(2, ((int[]) Phone.get(canvas, "inventoryCounts"))[1]);
    }

    @Test
    public void job13GameOver() throws Exception {
        Phone.newGame(99);
        Phone.set(canvas, "random", Phone.rolls(0));
        Phone.battle(0, 99);
        // With HP at 1, kind 0's counterblow kills, and phase 10 shows the death.
        Phone.player().hp = 1;
        Phone.press(Canvas.FIRE);
        Phone.until("phase", 10);
        assertTrue(Phone.frame().shows("サイムは死んでしまった。"));
        Phone.until("scene", 7);
        Phone.Screen screen = Phone.frame();
        assertTrue(screen.shows("ＧＡＭＥ　ＯＶＥＲ"));
        // The continue option is hidden on the first game over frame and drawn 21 frames later.
        assertFalse(screen.shows("コンティニュー"));
        assertTrue(Phone.frames(21).shows("コンティニュー"));
        // UP then FIRE continues into the floor intro, scene 5, with HP back at 40.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        assertEquals(5, Phone.scene());
        assertEquals(40, Phone.player().hp);
    }

    @Test
    public void job14BossAndEnding() throws Exception {
        Board board = Phone.newGame(99);
        int[][] stairs = { { 24, 4 }, { 11, 4 }, { 5, 28 }, { 3, 4 }, { 19, 5 } };
        // Five flights of stairs lead to floor index 5.
        for (int[] cell : stairs) Phone.downStairs(cell[0], cell[1]);
        assertEquals(5, Phone.num(canvas, "floor"));
        Phone.walkTo(19, 26);
        // The dragon lies below column 19, row 26, so DOWN starts its battle, and phase 1
        // announces it.
        Phone.press(Canvas.DOWN);
        Phone.until("phase", 1);
        assertTrue(Phone.frame().shows("ドラゴンが現れた！"));
        Enemy enemy = (Enemy) Phone.get(canvas, "enemy");
        assertEquals(7, enemy.kind);
        Phone.until("phase", 2);
        Phone.frame();
        // Enemy HP 1 and hero attack 20 make one blow win.
        enemy.hp = 1;
        Phone.player().attack = 20;
        Phone.press(Canvas.FIRE);
        // The ending runs as scene 6, shows Ｆｉｎ at titleStep 3 and then returns to the title.
        Phone.until("scene", 6);
        Phone.until("titleStep", 3);
        assertTrue(Phone.frame().shows("Ｆｉｎ"));
        Phone.until("scene", 0);
    }

    @Test
    public void job15Abort() throws Exception {
        Phone.newGame(99);
        // 中断 returns to the title, which offers スタート again.
        Phone.command("中断");
        Phone.Screen screen = Phone.frame();
        assertEquals(0, Phone.scene());
        assertTrue(screen.shows("(C)2003 EXAMPLESOFT"));
        assertTrue(Phone.commands().contains("スタート"));
    }

    @Test
    public void job16Sounds() throws Exception {
        // Each index 0 to 4 gets its own recording AlertType.
        final List<Integer> played = new ArrayList<Integer>();
        String[] names = { "ALARM", "CONFIRMATION", "ERROR", "INFO", "WARNING" };
        // AlertType's five constants are static final, so Unsafe writes the recording stubs
        // straight into their static slots.
        Class<?> type = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = type.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Method base = type.getMethod("staticFieldBase", Field.class);
        Method offset = type.getMethod("staticFieldOffset", Field.class);
        Method put = type.getMethod("putObject", Object.class, long.class, Object.class);
        AlertType[] saved = new AlertType[5];
        for (int i = 0; i < 5; i++) {
            final int code = i;
            Field f = AlertType.class.getField(names[i]);
            saved[i] = (AlertType) f.get(null);
            put.invoke(unsafe, base.invoke(unsafe, f), offset.invoke(unsafe, f), new AlertType() {
                public boolean playSound(Display display) { played.add(code); return true; }
            });
        }
        try {
            // Codes 0 to 4 each play the AlertType at that index, and code 5 plays none.
            for (short code = 0; code <= 5; code++) Phone.dragon.playAlert(code);
            assertEquals(Arrays.asList(0, 1, 2, 3, 4), played);
            played.clear();
            // スタート and FIRE each play INFO, index 3.
            Phone.command("スタート");
            Phone.press(Canvas.FIRE);
            assertEquals(Arrays.asList(3, 3), played);
        } finally {
            // The original constants go back even if an assertion fails, so later tests see the
            // real ones.
            for (int i = 0; i < 5; i++) {
                Field f = AlertType.class.getField(names[i]);
                put.invoke(unsafe, base.invoke(unsafe, f), offset.invoke(unsafe, f), saved[i]);
            }
        }
    }

    @Test
    public void job17FloorIntroAndStatus() throws Exception {
        Phone.command("スタート");
        Phone.press(Canvas.FIRE);
        Phone.Screen screen = Phone.frame();
        // The intro frame shows the floor label, the hero image, and LV 1 for level 0.
        assertTrue(screen.shows("地下1階"));
        assertTrue(screen.images.contains(Phone.get(canvas, "heroImage")));
        for (String line : new String[] { "LV : 1", "HP : 40/40", "MP : 10/10" }) assertTrue(screen.shows(line));
        // The title banner is drawn only in the dungeon, not on the intro.
        assertFalse(screen.shows("- Dragon Exploler -"));
        Phone.until("scene", 3);
        screen = Phone.frame();
        assertTrue(screen.shows("- Dragon Exploler -"));
        assertTrue(screen.shows("地下1階"));
        Phone.command("メニュー");
        Phone.press(Canvas.DOWN);
        Phone.frame();
        // Using item 0 from the menu sets hpEffect.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertTrue((Boolean) Phone.get(canvas, "hpEffect"));
        // After 21 frames, hpEffect is cleared.
        Phone.frames(21);
        assertFalse((Boolean) Phone.get(canvas, "hpEffect"));
    }
}
