import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Test helper: starts the MIDlet once in MicroEmulator's headless phone, stops its game loop and
 * the emulator's event thread, and then runs it frame by frame into a Screen that records what is
 * drawn.
 */
class Phone {

    static Dragon dragon;
    static GameCanvas canvas;
    /** The first frame and soft-key commands, taken before any test acts. */
    static Screen launchScreen;
    static List<String> launchCommands;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] { "--appclassloader", "system", "--device", "device/device.xml", "Dragon" });
            for (int i = 0; i < 100 && canvas == null; i++) {
                dragon = (Dragon) MIDletBridge.getCurrentMIDlet();
                Displayable current = dragon == null ? null : Display.getDisplay(dragon).getCurrent();
                if (current instanceof GameCanvas) canvas = (GameCanvas) current; else Thread.sleep(100);
            }
            set(canvas, "stopped", true);
            // The emulator's event thread would paint the shown canvas whenever its commands change.
            ((EventDispatcher) get(Display.getDisplay(dragon), "eventDispatcher")).cancel();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getMethodName().equals("run") && (e.getClassName().equals("GameCanvas")
                            || e.getClassName().equals(EventDispatcher.class.getName()))) t.join();
                }
            }
            launchCommands = commands();
            launchScreen = frame();
        }
        return canvas;
    }

    /** One pass of GameCanvas.run without its sleep: the commands follow the scene, then a paint. */
    static Screen frame() throws Exception {
        if (num(canvas, "lastScene") != scene()) {
            set(canvas, "lastScene", get(canvas, "scene"));
            canvas.updateCommands();
        }
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen;
    }

    static Screen frames(int count) throws Exception {
        Screen screen = null;
        for (int i = 0; i < count; i++) screen = frame();
        return screen;
    }

    static Player player() throws Exception {
        return (Player) get(canvas, "player");
    }

    static int scene() throws Exception {
        return num(canvas, "scene");
    }

    /** Runs frames until the field reads the value; fails after 400 frames. */
    static Screen until(String field, int value) throws Exception {
        for (int i = 0; i < 400; i++) {
            Screen screen = frame();
            if (num(canvas, field) == value) return screen;
        }
        throw new AssertionError(field + " never became " + value);
    }

    /** A Random whose nextInt() returns the values in turn, the last one for ever. */
    static Random rolls(final int... values) {
        return new Random() {
            int next;
            public int nextInt() { return values[Math.min(next++, values.length - 1)]; }
        };
    }

    /** スタート with the board's rolls, FIRE past the prologue, frames into the dungeon of 地下1階. */
    static Board newGame(int... boardRolls) throws Exception {
        Board board = (Board) get(canvas, "dungeon");
        set(board, "random", rolls(boardRolls));
        command("スタート");
        press(Canvas.FIRE);
        until("scene", 3);
        return board;
    }

    /** From the dungeon: a step that the board's rolls make an encounter, frames to the command menu. */
    static Enemy battle(int... enemyRolls) throws Exception {
        Board board = (Board) get(canvas, "dungeon");
        Enemy enemy = (Enemy) get(canvas, "enemy");
        set(board, "random", rolls(0));
        set(enemy, "random", rolls(enemyRolls));
        board.stepCount = 3;
        for (int[] step : STEPS) {
            if (board.canMove(step[1], step[2]) == 0) { press(step[0]); break; }
        }
        until("phase", 2);
        frame();
        return enemy;
    }

    static final int[][] STEPS = { { Canvas.UP, 0, -1 }, { Canvas.DOWN, 0, 1 }, { Canvas.LEFT, -1, 0 }, { Canvas.RIGHT, 1, 0 } };

    /** For each cell (row * 32 + col) the cell it is reached from, over moves canMove allows; -1 if none. */
    static int[] ways(Board board) {
        int scrollX = board.scrollX, scrollY = board.scrollY;
        int[] from = new int[32 * 32];
        Arrays.fill(from, -1);
        int start = -scrollY / 32 * 32 - scrollX / 32;
        List<Integer> queue = new ArrayList<Integer>();
        queue.add(start);
        from[start] = start;
        for (int i = 0; i < queue.size(); i++) {
            int cell = queue.get(i);
            board.scrollX = -32 * (cell % 32);
            board.scrollY = -32 * (cell / 32);
            for (int[] step : STEPS) {
                int next = cell + step[1] + 32 * step[2];
                if (board.canMove(step[1], step[2]) == 0 && from[next] < 0) { from[next] = cell; queue.add(next); }
            }
        }
        board.scrollX = scrollX;
        board.scrollY = scrollY;
        return from;
    }

    /** Walks the hero over the shortest way the board lets through, four frames a step. */
    static void walkTo(int col, int row) throws Exception {
        Board board = (Board) get(canvas, "dungeon");
        int[] from = ways(board);
        List<Integer> path = new ArrayList<Integer>();
        for (int cell = row * 32 + col; from[cell] != cell; cell = from[cell]) {
            if (from[cell] < 0) throw new AssertionError("no way to " + col + "," + row);
            path.add(0, cell);
        }
        for (int cell : path) {
            int here = -board.scrollY / 32 * 32 - board.scrollX / 32;
            for (int[] step : STEPS) if (here + step[1] + 32 * step[2] == cell) press(step[0]);
            frames(4);
        }
    }

    /** Walks to the stairs, FIRE on them and on Yes, frames into the next floor's dungeon. */
    static void downStairs(int col, int row) throws Exception {
        walkTo(col, row);
        press(Canvas.FIRE);
        frame();
        press(Canvas.FIRE);
        until("scene", 3);
    }

    static void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    static void command(String label) throws Exception {
        for (String name : new String[] { "startCommand", "menuCommand", "resumeCommand", "helpCommand", "abortCommand", "backCommand", "exitCommand" }) {
            Command c = (Command) get(canvas, name);
            if (c.getLabel().equals(label)) { canvas.commandAction(c, canvas); return; }
        }
        throw new IllegalArgumentException(label);
    }

    static List<String> commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        List<String> labels = new ArrayList<String>();
        for (Object c : (Vector<?>) m.invoke(canvas)) labels.add(((Command) c).getLabel());
        return labels;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }

    /** A Graphics that keeps the strings and images drawn, each string with its colour. */
    static class Screen extends Graphics {
        final List<String> texts = new ArrayList<String>();
        final List<Integer> colors = new ArrayList<Integer>();
        final List<Image> images = new ArrayList<Image>();
        private int color;

        public void setColor(int color) { this.color = color; }
        public int getColor() { return color; }
        public void setFont(Font font) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void drawImage(Image image, int x, int y, int anchor) { images.add(image); }
        public void drawString(String s, int x, int y, int anchor) { texts.add(s); colors.add(color); }

        boolean shows(String text) {
            for (String s : texts) if (s.contains(text)) return true;
            return false;
        }

        int colorOf(String text) {
            for (int i = 0; i < texts.size(); i++) if (texts.get(i).contains(text)) return colors.get(i);
            throw new AssertionError(text + " not drawn in " + texts);
        }
    }
}
