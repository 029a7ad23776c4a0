/*
 * Sets Enemy's random source to set rolls and calls load on a fresh Enemy. In these tests the
 * first roll picks the kind, the next decides the drop and a third picks the item.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Enemy.load: the weighted pick of a kind for the floor, its stats and its dropped item. */
public class EnemyTest {

    Enemy enemy;

    @Before
    public void makeEnemy() throws Exception {
        Phone.start();
        enemy = new Enemy();
    }

    void load(int variant, int... rolls) throws Exception {
        Phone.set(enemy, "random", Phone.rolls(rolls));
        enemy.load(variant);
    }

    @Test
    public void loadPicksTheKindByTheFloorsWeightsAndCopiesItsStats() throws Exception {
        // On floor 1, rolls up to 19 give kind 0, rolls from 20 to 94 give kind 1, and -95 gives
        // kind 2.
        int[][] picks = { { 19, 0 }, { 20, 1 }, { 94, 1 }, { -95, 2 } };
        for (int[] pick : picks) {
            load(1, pick[0], 99);
            assertEquals("roll " + pick[0], pick[1], enemy.kind);
        }
        // These are kind 2's stats, left by the last pick.
        assertArrayEquals(new int[] { 28, 28, 0, 14, 6, 15, 8 }, new int[] { enemy.hp, enemy.maxHp, enemy.mp,
                enemy.attack, enemy.defense, enemy.speed, enemy.exp });
    }

    @Test
    public void theDropComesWithTheKindsChanceAndTheDragonHasNone() throws Exception {
        // Kind 0 drops on a roll of 64 but not on 65, and item roll 7 gives item 2.
        load(0, 0, 64, 7);
        assertEquals(2, enemy.dropItem);
        load(0, 0, 65);
        assertEquals(-1, enemy.dropItem);
        // Variant -1 loads the dragon, kind 7, on 350 HP with no drop.
        load(-1, 0);
        assertEquals(7, enemy.kind);
        assertEquals(350, enemy.hp);
        assertEquals(-1, enemy.dropItem);
    }
}
