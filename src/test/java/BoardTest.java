/*
 * Builds a fresh Board for each test after Phone.start, sets its random source to set rolls and
 * calls its methods directly, without GameCanvas frames. The hero's cell comes from the scroll
 * offsets: column -scrollX / 32 and row -scrollY / 32. The grid is indexed by row, then column.
 * Bits 4 to 7 of a cell hold its type (2 stairs, 3 dragon, 4 sword, 5 shield), and the bits from 8
 * up hold an item number.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Board's rules: moves, encounters, the floors load makes and what render reports. */
public class BoardTest {

    Board board;

    @Before
    public void makeBoard() throws Exception {
        Phone.start();
        board = new Board();
    }

    /**
     * The single roll picks which group of cells load opens on the floor variant.
     */
    void load(int variant, int group) throws Exception {
        Phone.set(board, "random", Phone.rolls(group));
        board.load(variant);
    }

    @Test
    public void canMoveLetsOnlyFloorThroughAndReportsTheDragon() throws Exception {
        load(0, 0);
        // The hero stands at column 1, row 1, with 0x00 above, 0x02 below, 0x21 (stairs) to the
        // left and 0x31 (dragon) to the right.
        board.scrollX = board.scrollY = -32;
        board.grid[0][1] = 0x00;
        board.grid[2][1] = 0x02;
        board.grid[1][0] = 0x21;
        board.grid[1][2] = 0x31;
        // canMove returns 0 for an allowed step, 1 for a blocked one and 2 for the dragon, and of
        // these four only the 0x21 cell lets the hero through.
        assertEquals(1, board.canMove(0, -1));
        assertEquals(1, board.canMove(0, 1));
        assertEquals(0, board.canMove(-1, 0));
        assertEquals(2, board.canMove(1, 0));
        // A type 0 cell with low digit 3 blocks, where the dragon cell reported 2.
        board.grid[1][2] = 0x03;
        assertEquals(1, board.canMove(1, 0));
        // With scrollX at 0 the hero stands in column 0, and canMove(-1, 0) reads 0 there.
        board.scrollX = 0;
        assertEquals(0, board.canMove(-1, 0));
    }

    @Test
    public void rollEncounterFiresOnEveryFourthStepUpToTheChance() throws Exception {
        load(0, 0);
        int[] results = new int[8];
        // With roll -40, only step counts 3 and 7 fire: every fourth step.
        Phone.set(board, "random", Phone.rolls(-40));
        for (board.stepCount = 0; board.stepCount < 8; board.stepCount++) results[board.stepCount] = board.rollEncounter();
        assertArrayEquals(new int[] { 0, 0, 0, 1, 0, 0, 0, 1 }, results);
        // Roll 41 on a fourth step gives nothing, so 41 lies past floor 0's chance.
        Phone.set(board, "random", Phone.rolls(41));
        board.stepCount = 3;
        assertEquals(0, board.rollEncounter());
    }

    @Test
    public void loadOpensOnlyTheDrawnGroupAndLeavesTheFloorsUntouched() throws Exception {
        // Group 1 on floor 0 opens cell (row 5, col 3) to 1 while maps[0] still reads 0 there, so
        // the opening went into grid only.
        load(0, 1);
        short[][][] maps = ((LevelMaps) Phone.get(board, "levels")).maps;
        assertEquals(1, board.grid[5][3]);
        assertEquals(2, board.grid[4][3]);
        assertEquals(1, board.grid[14][8]);
        assertEquals(0, maps[0][5][3]);
        // Cell (row 22, col 12) stays closed.
        assertEquals(0, board.grid[22][12]);
        // On floor 5 with group 2, grid reads 2 at (row 12, col 24) while maps[5] reads 3 there.
        load(5, 2);
        assertEquals(1, board.grid[11][24]);
        assertEquals(2, board.grid[12][24]);
        assertEquals(3, maps[5][12][24]);
        assertEquals(1, board.grid[18][16]);
        assertEquals(3, board.grid[18][22]);
    }

    @Test
    public void everyFloorLeadsToItsStairsOrDragonWhicheverGroupOpens() throws Exception {
        int[] swords = new int[6], shields = new int[6];
        for (int variant = 0; variant < 6; variant++) {
            for (int group = 0; group < 3; group++) {
                load(variant, group);
                // For each cell row * 32 + col, the cell it is first reached from over moves
                // canMove allows, or -1.
                int[] from = Phone.ways(board);
                int goals = 0;
                for (int cell = 0; cell < 32 * 32; cell++) {
                    int type = board.grid[cell / 32][cell % 32] >> 4 & 0xF;
                    if (type == 4) swords[variant] = board.grid[cell / 32][cell % 32] >> 8;
                    if (type == 5) shields[variant] = board.grid[cell / 32][cell % 32] >> 8;
                    // A stairs cell counts if it can be reached.
                    if (type == 2 && from[cell] >= 0) goals++;
                    // A dragon cell counts if any of its four neighbours can be reached, since
                    // canMove never lets the hero onto it.
                    if (type == 3 && (from[cell - 1] >= 0 || from[cell + 1] >= 0 || from[cell - 32] >= 0 || from[cell + 32] >= 0)) goals++;
                }
                // Each floor and group must lead to exactly one goal.
                assertEquals("floor " + variant + " group " + group, 1, goals);
            }
        }
        // Swords 1, 2 and 3 lie on floors 0, 2 and 4, and shields 1, 2 and 3 on floors 1, 3 and 5.
        assertArrayEquals(new int[] { 1, 0, 2, 0, 3, 0 }, swords);
        assertArrayEquals(new int[] { 0, 1, 0, 2, 0, 3 }, shields);
    }

    @Test
    public void renderReportsTheCellUnderTheHeroAndABump() throws Exception {
        load(0, 0);
        Phone.Screen screen = new Phone.Screen();
        // A shield 2 chest cell, 0x251, is placed below the start at column 6, row 24, and DOWN
        // begins a step onto it.
        board.grid[25][6] = 0x251;
        board.handleKey(Canvas.DOWN);
        // A step takes four renders of 8 pixels each, and none of them reports anything.
        for (int i = 0; i < 3; i++) assertEquals(0, board.render(screen));
        assertEquals(0, board.render(screen));
        // After the fourth render the hero is on row 25, with the chest's item number 2 in
        // chestShield.
        assertEquals(-800, board.scrollY);
        assertEquals(1, board.tileKind);
        assertEquals(2, board.chestShield);
        board.grid[26][6] = 0x31;
        // The dragon below blocks the step, so moveDir stays -1.
        board.handleKey(Canvas.DOWN);
        assertEquals(-1, board.moveDir);
        // The bump is reported as 2 on one render only, and the next one returns 0.
        assertEquals(2, board.render(screen));
        assertEquals(0, board.render(screen));
        // scrollY 32 puts the hero on row -1, and render then sets tileKind to 0.
        board.scrollY = 32;
        board.render(screen);
        assertEquals(0, board.tileKind);
    }
}
