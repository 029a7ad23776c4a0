/*
 * Runs the scrolling field map for six areas. load copies the area's 32-by-32 map into grid, opens
 * randomly chosen rectangles as walkable cells and places the view at a start cell. handleKey
 * checks the target cell with canMove and starts a step. Each render call advances the step by 8
 * units, draws the cells around the player and returns 0, 1 for a random encounter or 2 after
 * bumping into a type-3 cell. It also sets tileKind, chestSword and chestShield from the cell
 * under the player.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Board extends Scene{
    
    
    /**
     * These are grid cell values as render and canMove read them: 0 draws nothing and blocks, 1
     * draws tile 0 of the set and is walkable, and 2 draws tile 1 and blocks.
     */
    private static final short ZERO = 0;

    
    private static final short ONE = 1;

 
    private static final short TWO = 2;
    
    
    private LevelMaps levels = new LevelMaps();
    
    /**
     * Rows are tile sets chosen per area by render's tileSets; the column is a cell's low four
     * bits minus 1. overlays is indexed by bits 4-7 minus 1.
     */
    private Image[][] tiles;
    
    private Image[] overlays;
    
    private Random random;
    
    /**
     * These are negative offsets in map units. When idle they are -32 times the column and row of
     * the player's cell, and a step moves them by 8 for four frames.
     */
    protected int scrollX;
    protected int scrollY;
    
    /**
     * moveDir is -1 while idle, otherwise 0 up, 1 down, 2 left or 3 right as set by handleKey;
     * moveStep counts the frames of the current step.
     */
    protected int moveDir;
    protected int moveStep;
    
    protected int tileKind;
    
    protected int chestSword;
    
    protected int chestShield;
    
    protected int stepCount;
    
    /**
     * handleKey sets this to 1 when canMove returns 2; the next render turns it into result 2 and
     * clears it.
     */
    protected int encounter;
    
    /**
     * This is the working copy of the current map. Bits 0-3 hold the base tile index plus 1, which
     * also decides passability; bits 4-7 hold the overlay index plus 1, which is also the cell
     * type; bits 8-11 hold the argument for types 4 and 5.
     */
    protected short[][] grid = new short[32][32];
    
    /**
     * Holds one {column, row} start cell per area. The leading-zero literals here and below are
     * octal, but all are below 8, so they equal their decimal reading.
     */
    protected int[][] startPositions = { { 06, 24}, { 25, 20}, { 04, 05}, { 14, 15}, { 29, 29}, { 03, 02} };
    
    /**
     * Per area {period, threshold}: rollEncounter can fire only on every period-th step, and then
     * only if a roll of 0 to 99 is at most the threshold.
     */
    protected int[][] encounterRules = { { 04, 40}, { 04, 40}, { 04, 40}, { 04, 40}, { 04, 40}, { 04, 40} };
    
    protected int[] regionCounts = {  9, 13, 13, 03,  9, 11 };
    
    /**
     * Per area, entries are {first column, first row, last column, last row, group}, and
     * regionCounts gives how many entries each area has.
     */
    protected int[][][] regions = {
                                    { { 12, 22, 20, 22, 00 }, { 26, 22, 29, 22, 00 }, { 22,  8, 22, 11, 00 }, {  8, 14,  8, 20, 01 }, { 03, 05,  8, 05, 01 }, { 17, 05, 19, 05, 01 },
                                      {  8, 14,  8, 20, 02 }, { 11, 13, 19, 13, 02 }, { 22,  8, 22, 11, 02 } },
                                    { { 13,  9, 13, 12, 00 }, { 14, 16, 14, 17, 00 }, { 17, 19, 20, 19, 00 }, { 15, 07, 18, 07, 01 }, { 28, 04, 28, 07, 01 }, { 24, 07, 27, 07, 01 },
                                      { 22,  9, 22, 11, 01 }, { 23, 15, 23, 18, 01 }, { 05, 05, 07, 05, 02 }, { 05, 16, 05, 18, 02 }, { 07, 23, 07, 25, 02 }, { 10, 27, 13, 27, 02 }, 
                                      { 23, 23, 23, 27, 02 } },
                                    { { 06, 07, 06,  9, 00 }, { 11, 12, 12, 12, 00 }, { 19, 13, 21, 13, 00 }, { 10, 20, 23, 20, 00 }, {  8, 22,  8, 25, 00 }, { 10, 06, 12, 06, 01 }, 
                                      { 19, 07, 21, 07, 01 }, { 27, 10, 27, 12, 01 }, { 11, 27, 22, 27, 01 }, { 06, 07, 06,  9, 02 }, { 07, 13, 07, 18, 02 }, { 10, 20, 23, 20, 02 }, 
                                      { 11, 27, 22, 27, 02 } },
                                    { {  8, 27, 11, 27, 00 }, { 04,  8, 04, 15, 01 }, { 07, 21, 24, 21, 02 } },
                                    { { 21, 02, 24, 02, 00 }, { 21, 10, 23, 10, 00 }, { 28, 25, 28, 27, 00 }, { 13, 04, 16, 04, 01 }, { 24, 29, 26, 29, 01 }, {  8, 01, 16, 01, 02 },
                                      { 04, 18, 06, 18, 02 }, { 14, 18, 16, 18, 02 }, { 28, 25, 28, 27, 02 } },
                                    { { 15, 13, 15, 14, 00 }, { 22, 18, 27, 18, 00 }, { 11, 21, 15, 21, 00 }, { 17, 13, 17, 14, 01 }, {  9, 15,  9, 20, 01 }, { 17, 21, 22, 21, 01 },
                                      { 23, 21, 23, 24, 01 }, { 05, 10, 07, 10, 02 }, { 24, 11, 27, 11, 02 }, { 16, 18, 16, 22, 02 }, { 15, 28, 17, 28, 02 } }
                                  };
    
    /**
     * コンストラクタ（マップ・オーバーレイチップの読み込み）
     */
    Board(){
        random = new Random();
        tiles = new Image[3][3];
        overlays = new Image[5];
        try {
            tiles[0][0] = Image.createImage("/y00.png");
            tiles[0][1] = Image.createImage("/y01.png");
            tiles[1][0] = Image.createImage("/y10.png");
            tiles[1][1] = Image.createImage("/y11.png");
            tiles[2][0] = Image.createImage("/y20.png");
            tiles[2][1] = Image.createImage("/y21.png");
            tiles[2][2] = Image.createImage("/y22.png");
            overlays[0] = Image.createImage("/tkr.png");
            overlays[1] = Image.createImage("/kdn.png");
            overlays[2] = Image.createImage("/drg.png");
            overlays[3] = Image.createImage("/tkr.png");
            overlays[4] = Image.createImage("/tkr.png");
        } catch (Exception e) { }
        this.width = tiles[0][0].getWidth(); 
        this.height = tiles[0][0].getHeight();
    }
    
    /**
     * 各エリアの初期値設定（見る方向、スクロール位置、敵と遭遇するか）
     * @param variant
     */
    void load(int variant){
        this.variant = variant;
        // Area 0 starts at column 6, row 24, which gives scrollX -192 and scrollY -768.
        this.scrollX = -32 * this.startPositions[this.variant][0];
        this.scrollY = -32 * this.startPositions[this.variant][1];
        this.moveDir = -1;
        this.moveStep = 0;
        this.tileKind = 0;
        this.stepCount = 0;
        int region = Math.abs(random.nextInt() % 3);
        int regionCount = regionCounts[this.variant];
        // Values are copied cell by cell so the edits below change only grid, never the stored
        // level map; the random group 0 to 2 then opens every region tagged with it.
        for (int row = 0; row < 32; row++){
            for (int col = 0; col < 32; col++){
                grid[row][col] = levels.maps[this.variant][row][col];
            }
        }
        if (this.variant != 5){
            for (int entry = 0; entry < regionCount; entry++){
                if (region == regions[this.variant][entry][4]){
                    for(int r = regions[this.variant][entry][1]; r <= regions[this.variant][entry][3]; r++) {
                        for (int c = regions[this.variant][entry][0]; c <= regions[this.variant][entry][2]; c++){
                            // Rows run top to bottom, so each lower row's upper neighbour has just
                            // been set to ONE; only cells directly above a rectangle's first row
                            // can turn from 0 to 2.
                            if (r > 0) { if (grid[r - 1][c] == ZERO) { grid[r - 1][c] = TWO; } }
                            grid[r][c] = ONE;
                        }    
                    }
                }    
            }    
        } else {
            for (int entry = 0; entry < regionCount; entry++){
                if (region == regions[this.variant][entry][4]){
                    // Area 5 runs bottom-up and edits the cell below instead, so only cells under
                    // a rectangle's last row change, from 3 to 2.
                    for (int r = regions[this.variant][entry][3]; r >= regions[this.variant][entry][1]; r--) {
                        for (int c = regions[this.variant][entry][0]; c <= regions[this.variant][entry][2]; c++){
                            if (r < 31) { if (grid[r + 1][c] == 3) { grid[r + 1][c] = 2; } }
                            grid[r][c] = ONE;
                        }      
                    }    
                }    
            }    
        }
        this.encounter = 0;
    }
    
    /**
     * マップの描画
     * @param g
     */
    int render(Graphics g){
        int result = 0;
        int tileRow = 0;
        int[] tileSets = {0, 0, 0, 1, 1, 2};
                
        switch (this.moveDir) {
            
            // Moving up raises scrollY, so the map is drawn lower and the view advances upward;
            // the other cases mirror this.
            case 0:
                this.scrollY += 8;
                this.moveStep++;
                break;
            case 1:
                this.scrollY -= 8;
                this.moveStep++;
                break;
            case 2:
                this.scrollX += 8;
                this.moveStep++;
                break;
            case 3:
                this.scrollX -= 8;
                this.moveStep++;
                break;
            default:
                this.moveStep = 0;
                break;
        }
        // Four frames of 8 make one 32-unit step. Only then is the offset an exact cell multiple
        // again, so the step is counted and an encounter rolled here.
        if(this.moveStep >= 4){
            this.moveDir = -1;
            this.moveStep = 0;
            result = rollEncounter();
            this.stepCount++;
        }
        if(this.encounter == 1){
            this.encounter = 0;
            result = 2;
        }
        
        this.x = 237 - (this.width * 7 / 2);
        this.y = 37;
        
        // Java's / and % truncate toward zero, so mid-step values split cleanly: scrollX -184
        // gives startCol 5 and a shift of -24.
        int startX = x + (this.scrollX % 32);
        int startY = y + (this.scrollY % 32);
        int startCol = -(this.scrollX / 32);
        int startRow = -(this.scrollY / 32);
        
        // It draws 8 columns by 6 rows, one more each way than the 7-by-5 window, so partial tiles
        // fill the edges mid-step. The player's cell lands in row 2, column 3, and cells off the
        // map are skipped.
        for (int row = 0; row < 6; row++){
            if ((startRow + row - 2 >= 0) && (startRow + row - 2 < 32)){
                for (int col = 0; col < 8; col++){
                    if ((startCol + col - 3 >= 0) && (startCol + col - 3 < 32)){
                        // A zero nibble gives -1, which means no base tile and therefore no
                        // overlay either.
                        int cellA = (this.grid[startRow + row - 2][startCol + col - 3] & 0x0F) - 1;
                        int cellB = ((this.grid[startRow + row - 2][startCol + col - 3] & 0xF0) >> 4) - 1;
                        if (cellA >= 0){
                            g.drawImage(tiles[tileSets[variant]][cellA], startX + col * width, startY + row * height, Graphics.TOP|Graphics.LEFT);
                            if (cellB >= 0) {
                                g.drawImage(overlays[cellB], startX + col * width, startY + row * height, Graphics.TOP|Graphics.LEFT);
                            }
                        }
                    }
                }
            }
        }

        this.tileKind = 0;
        this.chestSword = 0;
        this.chestShield = 0;
        if ((startCol >= 0) && (startCol < 32) && (startRow >= 0) && (startRow < 32)) {
            int cellLow = this.grid[startRow][startCol] & 0x0F;
            int cellType = ((this.grid[startRow][startCol] & 0xF0) >> 4);
            int cellArg = ((this.grid[startRow][startCol] & 0xF00) >> 8);
            // Types 1 and 2 give tileKind 1 and 2; types 4 and 5 also give 1 and pass bits 8-11 on
            // as chestSword or chestShield.
            if (cellType == ONE)  { this.tileKind = 1; }
            if (cellType == TWO)  { this.tileKind = 2; }
            if (cellType == 4)    { this.tileKind = 1; this.chestSword = cellArg; }
            if (cellType == 5)    { this.tileKind = 1; this.chestShield = cellArg; }
        }
        
        // Black 32-wide bands hide tile spill outside the 7-by-5 window, and then a 2-unit white
        // frame outlines it.
        int boardW = this.width * 7;
        int boardH = this.height * 5;
        g.setColor(0);
        g.fillRect(x - 32,          y - 32,          32,         boardH + 64);
        g.fillRect(x + boardW,      y - 32,          32,         boardH + 64);
        g.fillRect(x,               y - 32,          boardW,     32);
        g.fillRect(x,               y + boardH,      boardW,     32);
        g.setColor(0xFFFFFF);
        g.fillRect(x - 2,           y - 2,           boardW + 4, 2);
        g.fillRect(x - 2,           y - 2,           2,          boardH + 4);
        g.fillRect(x,               y + boardH,      boardW + 2, 2);
        g.fillRect(x + boardW,      y,               2,          boardH + 2);
        return result;
    }
    
    /**
     * キー入力に応じた処理
     * @param keyCode 
     */
    void handleKey(int keyCode){
        int result = 0;
        // Keys are ignored mid-step, so canMove only ever sees an exact cell offset.
        if (this.moveDir >= 0) return;
        switch (keyCode){
            case Canvas.UP:
                result = canMove(0, -1);
                if(result == 0) { this.moveDir = 0; }
                break;
            case Canvas.LEFT:
                result = canMove(-1, 0);
                if (result == 0) { this.moveDir = 2; }
                break;
            case Canvas.RIGHT:
                result = canMove(+1, 0);
                if (result == 0) { this.moveDir = 3; }
                break;
            case Canvas.DOWN:
                result = canMove(0, +1);
                if (result == 0) { this.moveDir = 1; }
                break;
        }
        // A type-3 cell blocks the move and queues an encounter for the next render.
        if (result == 2) {this.encounter = 1; }
    }
    
    /**
     * 目の前が通れるかどうかの判定
     * @param dx
     * @param dy
     */
    int canMove(int dx, int dy){
        int result = 0;
        int col = -(this.scrollX / 32) + dx;
        int row = -(this.scrollY / 32) + dy;
        if ((col >= 0) && (col < 32) && (row >= 0) && (row < 32)){
            int cellA = (this.grid[row][col] & 0x0F);
            int cellType = (this.grid[row][col] & 0xF0) >> 4;
            // Low nibbles 0, 2 and 3 block; a type-3 cell in bits 4-7 then replaces the result
            // with 2.
            switch(cellA){
                case ZERO:
                case TWO:
                case 3:
                    result = 1;
                    break;
            }
            switch(cellType){
                case 3:
                    result = 2;
                    break;
            }
        }
        return result;
    }
    
    /**
     * 敵に遭遇するかどうかの抽選
     */
    int rollEncounter(){
        int result = 0;
        // stepCount starts at 0 and is counted after this call, so a period of 4 tests the 4th,
        // 8th and 12th steps. abs of nextInt % 100 is 0 to 99, so threshold 40 passes 41 of 100
        // values.
        if((stepCount % encounterRules[this.variant][0] == encounterRules[this.variant][0] - 1) && (Math.abs(random.nextInt() % 100) <= encounterRules[variant][1])){
            result = 1; 
        }
        return result;
    }
}
