/*
 * Plays combat arithmetic, escapes, levelling, item use, the stairs save and equipment through one
 * GameCanvas, run frame by frame by Phone. Each test starts a game and fixes the random sources
 * with set rolls. It then writes player or enemy fields directly, presses keys and runs frames
 * until the scene or phase field reaches the value it checks. Phase 2 is where the command menu
 * waits, phase 5 follows the hero's blow and phase 7 the enemy's. Scene 3 is the dungeon and scene
 * 7 the game over.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules battles, items, equipment and the floors rest on, played through GameCanvas. */
public class BattleTest {

    /**
     * Phone.start launches the MIDlet only once, so every test here drives the same canvas
     * instance.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void launch() throws Exception {
        canvas = Phone.start();
    }

    /**
     * The array read by reflection is the canvas's own, so writing into it changes what the hero
     * holds, as the herbs and stairs tests do.
     */
    static int[] items() throws Exception {
        return (int[]) Phone.get(canvas, "inventoryCounts");
    }

    /** DOWN to the command menu's row, FIRE on it, and the frame that shows its list. */
    static Phone.Screen choose(int row) throws Exception {
        for (int i = 0; i < row; i++) Phone.press(Canvas.DOWN);
        Phone.frame();
        Phone.press(Canvas.FIRE);
        return Phone.frame();
    }

    @Test
    public void aSpellSpendsMpAddsItsPowerAndIsRefusedWhenTooDear() throws Exception {
        Phone.newGame(99);
        // Every canvas roll is fixed at 0, so the damage checked below comes out the same on each
        // run.
        Phone.set(canvas, "random", Phone.rolls(0));
        // Enemy roll 0 picks kind 0, and the drop roll 99 lies above the 64 that EnemyTest shows
        // still drops.
        Enemy enemy = Phone.battle(0, 99);
        // Row 1 opens the spell list and FIRE casts its first entry, which costs all 10 of the
        // starting MP.
        choose(1);
        Phone.press(Canvas.FIRE);
        assertEquals(0, Phone.player().mp);
        Phone.until("phase", 5);
        // Kind 0 starts on 10 HP with defense 5, so the hero's attack 8 plus the spell's 5 minus 5
        // takes 8, leaving 2.
        assertEquals(10 - (8 + 5 - 5), enemy.hp);
        Phone.until("phase", 2);
        Phone.frame();
        // With 0 MP left, the same spell is drawn in red as one the hero cannot pay for.
        assertEquals(0xFF0000, choose(1).colorOf("オービ"));
        Phone.press(Canvas.FIRE);
        Phone.frame();
        // FIRE on it is refused: a frame later the phase is still 2, the command menu.
        assertEquals(2, Phone.num(canvas, "phase"));
    }

    @Test
    public void aDamageOfZeroOrLessIsDodgedOnBothSides() throws Exception {
        Phone.newGame(99);
        Phone.set(canvas, "random", Phone.rolls(0));
        Enemy enemy = Phone.battle(0, 99);
        // Defense 20 against the hero's attack 8 gives 8 - 20 = -12, and defense 10 on the hero
        // likewise leaves kind 0's blow at zero or less.
        enemy.defense = 20;
        Phone.player().defense = 10;
        Phone.press(Canvas.FIRE);
        Phone.until("phase", 5);
        assertTrue(Phone.frame().shows("攻撃をかわされた！"));
        // Both HP stay at their starting 10 and 40, since a dodged blow takes nothing.
        assertEquals(10, enemy.hp);
        Phone.until("phase", 7);
        assertTrue(Phone.frame().shows("攻撃をかわした！"));
        assertEquals(40, Phone.player().hp);
    }

    @Test
    public void escapeRollsSpeedTheSmokeBallAlwaysGetsAwayAndTheDragonNeverLets() throws Exception {
        Phone.newGame(99);
        Phone.battle(0, 99);
        // With rolls 0, 5, 0, the escape command on row 3 fails and the enemy cuts the hero off.
        Phone.set(canvas, "random", Phone.rolls(0, 5, 0));
        choose(3);
        assertTrue(Phone.frame().shows("回り込まれた！"));
        Phone.until("phase", 2);
        Phone.frame();
        // Rolls 5 and 5 let the same command get away, and the battle ends back in the dungeon.
        Phone.set(canvas, "random", Phone.rolls(5, 5));
        choose(3);
        assertTrue(Phone.frame().shows("逃げきった。"));
        Phone.until("scene", 3);
        Phone.battle(0, 99);
        // After rolls 0 then 7, the fourth row of the item list is the smoke ball, and using it
        // escapes and spends the only one held.
        Phone.set(canvas, "random", Phone.rolls(0, 7));
        choose(2);
        for (int i = 0; i < 3; i++) Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertTrue(Phone.frame().shows("逃げきった。"));
        assertEquals(0, items()[4]);
        Phone.until("scene", 3);
        ((Enemy) Phone.battle(0, 99)).kind = 7;
        // The loaded kind 0 enemy is relabelled kind 7, and even rolls 7 then 0 are refused.
        Phone.set(canvas, "random", Phone.rolls(7, 0));
        choose(3);
        assertTrue(Phone.frame().shows("回り込まれた！"));
    }

    @Test
    public void levelUpTakesTheNextTableRowAndExperienceStopsAt999() throws Exception {
        Phone.newGame(99);
        Phone.set(canvas, "random", Phone.rolls(0));
        Player player = Phone.player();
        // Exp 12 plus the 3 that kind 0 gives makes 15, enough here to go from level 0 to 1.
        player.exp = 12;
        player.hp = 30;
        // An enemy on 1 HP makes the hero's first blow end the battle.
        Phone.battle(0, 99).hp = 1;
        Phone.press(Canvas.FIRE);
        Phone.until("phase", 12);
        assertTrue(Phone.frame().shows("レベルが上がった。"));
        Phone.until("scene", 3);
        // The level 1 row gives max HP 53, max MP 12, attack 9, defense 6 and speed 9, while HP
        // stays at 30, so levelling does not refill it.
        assertArrayEquals(new int[] { 1, 30, 53, 12, 9, 6, 9, 15 }, new int[] { player.level, player.hp, player.maxHp,
                player.maxMp, player.attack, player.defense, player.speed, player.exp });
        // From level 19 with 998 exp, the 3 gained would make 1001, but exp stops at 999 and the
        // level stays at 19.
        player.level = 19;
        player.exp = 998;
        Phone.battle(0, 99).hp = 1;
        Phone.press(Canvas.FIRE);
        Phone.until("scene", 3);
        assertEquals(999, player.exp);
        assertEquals(19, player.level);
    }

    @Test
    public void herbsAndPotionsRestoreTheirShareOfTheMaximumAndStopThere() throws Exception {
        Phone.newGame(99);
        // HP 30 of 40 and MP 0 of 10, with one item 3 added to the starting counts 2, 1, 1, 0, 1.
        Phone.player().hp = 30;
        Phone.player().mp = 0;
        items()[3] = 1;
        Phone.command("メニュー");
        // Row 1 of the item list is item 1, and FIRE uses it.
        choose(1);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.frame();
        // Item 1's share would take HP past 40, so it stops at the maximum.
        assertEquals(40, Phone.player().hp);
        // Item 1 is now used up and the same row holds item 2, which lifts MP from 0 to 4 of the
        // maximum 10.
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertEquals(4, Phone.player().mp);
        // Item 3 then lifts MP from 4 to its cap of 10.
        Phone.press(Canvas.FIRE);
        Phone.frame();
        assertEquals(10, Phone.player().mp);
        // Items 1, 2 and 3 each went down by one, leaving each at zero.
        assertArrayEquals(new int[] { 2, 0, 0, 0, 1 }, items());
    }

    /** A battle the hero loses, up to the game over's options. */
    static void die() throws Exception {
        // One HP and an enemy attack of 50 make the enemy's first blow fatal, while the hero's 8
        // against defense 5 leaves kind 0 alive.
        Phone.player().hp = 1;
        Phone.set(canvas, "random", Phone.rolls(0));
        Phone.battle(0, 99).attack = 50;
        Phone.press(Canvas.FIRE);
        Phone.until("scene", 7);
        // The game over screen needs these frames before its options are drawn.
        Phone.frames(22);
    }

    @Test
    public void theStairsSaveTheKitAndStatsThatContinueRestores() throws Exception {
        Phone.newGame(99);
        Player player = Phone.player();
        // Level, HP, exp, the second sword owned and equipped: all are set before the stairs so
        // that the save takes them in.
        player.level = 2;
        player.hp = 50;
        player.exp = 40;
        ((int[][]) Phone.get(canvas, "ownedItems"))[0][1] = 1;
        ((int[]) Phone.get(canvas, "equippedIndex"))[0] = 1;
        // Going down saves the kit and stats, and this snapshot is what continue must bring back.
        Phone.downStairs(24, 4);
        int[] saved = { player.level, player.hp, player.maxHp, player.mp, player.maxMp, player.attack,
                player.defense, player.speed, player.exp };
        // Each change made after the save is one that continue must undo: item 0 spent, the second
        // shield gained, the sword taken off and level 5.
        items()[0] = 0;
        ((int[][]) Phone.get(canvas, "ownedItems"))[1][1] = 1;
        ((int[]) Phone.get(canvas, "equippedIndex"))[0] = 0;
        player.level = 5;
        die();
        // FIRE on the default row continues and restarts floor index 1, where the stairs led.
        Phone.press(Canvas.FIRE);
        Phone.until("scene", 3);
        assertEquals(1, Phone.num(canvas, "floor"));
        assertArrayEquals(saved, new int[] { player.level, player.hp, player.maxHp, player.mp, player.maxMp,
                player.attack, player.defense, player.speed, player.exp });
        assertArrayEquals(new int[] { 2, 1, 1, 0, 1 }, items());
        // The shield gained after the save is no longer owned, and the sword is equipped again.
        assertEquals(0, ((int[][]) Phone.get(canvas, "ownedItems"))[1][1]);
        assertArrayEquals(new int[] { 1, 0 }, (int[]) Phone.get(canvas, "equippedIndex"));
        // The floor restarts at its entry: -32 * 25 = -800 puts the view on column 25.
        assertEquals(-32 * 25, ((Board) Phone.get(canvas, "dungeon")).scrollX);
        die();
        // The second game over option goes back to the title, scene 0.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(0, Phone.scene());
    }

    @Test
    public void equipTakesTheChosenRowsOwnedSwordWhenAnEarlierChestWasSkipped() throws Exception {
        Phone.newGame(99);
        // Floor 0's sword chest is passed by, and on floor index 2 the chest at column 3, row 4
        // gives sword 2 after three FIREs.
        Phone.downStairs(24, 4);
        Phone.downStairs(11, 4);
        Phone.walkTo(3, 4);
        for (int i = 0; i < 3; i++) Phone.press(Canvas.FIRE);
        Phone.command("メニュー");
        // With sword 1 never owned, the second row of the equipment list is sword 2, so FIRE there
        // equips index 2.
        choose(2);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.Screen screen = Phone.frame();
        assertArrayEquals(new int[] { 2, 0 }, (int[]) Phone.get(canvas, "equippedIndex"));
        assertTrue(screen.shows("勇者の剣"));
        assertFalse(screen.shows("鋼鉄の剣"));
        Phone.command("再開");
        Phone.set(canvas, "random", Phone.rolls(0));
        Enemy enemy = Phone.battle(0, 99);
        int before = enemy.hp;
        Phone.press(Canvas.FIRE);
        Phone.until("phase", 5);
        // Sword 2 adds 4 to the hero's blow, so the damage is attack + 4 - defense.
        assertEquals(Phone.player().attack + 4 - enemy.defense, before - enemy.hp);
    }

    @Test
    public void theFloorIntroLastsItsFullLengthAfterFireLateInAProloguePage() throws Exception {
        Phone.command("スタート");
        // FIRE comes 55 frames into the prologue.
        Phone.frames(55);
        Phone.press(Canvas.FIRE);
        Phone.frames(31);
        // After FIRE, 31 frames still show the floor intro, scene 5, and the 32nd returns to the
        // dungeon.
        assertEquals(5, Phone.scene());
        Phone.frame();
        assertEquals(3, Phone.scene());
    }
}
