/*
 * Holds the hero's stats and draws the hero at a fixed spot in the middle of the field window.
 * load(0) resets the stats to level 0 from levelTable, while any other argument snapshots the
 * current stats into the saved fields, which restore later copies back. handleKey only turns the
 * hero to face the pressed direction, and render alternates between the two frames of that facing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Player extends Scene{
    
    private Image[][] sprites;
     
    /**
     * Counts render calls; render derives the animation frame from it.
     */
    private int animTick;
    
    /**
     * The facing is used as the first sprites index: 0 down, 1 up, 2 right, 3 left, as set by
     * handleKey.
     */
    protected int pose;
    
    /**
     * These are snapshot slots filled by load with a non-zero argument. Until then all are 0, so
     * restore before any snapshot zeroes every stat.
     */
    protected int savedLevel;
    
    protected int savedHp;
    protected int savedMaxHp;
    
    protected int savedMp;
    protected int savedMaxMp;
    
    protected int savedAttack;
    protected int savedDefense;
    
    protected int savedSpeed;
    protected int savedExp;
    
    protected int equipTable[][] = { { 00,  0}, { 02,  3}, { 04,  8}, {  8, 13} };        
    
    protected int magicTable[][] = { { 10,  5}, { 20, 10}, { 50, 20}, {100, 40}, {200, 90} };
    
    /**
     * One row per level, 0 to 20. Columns: hp and its max, mp and its max, attack,
     * defense, speed, exp.
     */
    protected int levelTable[][] = {
                                    { 40, 10,  8, 05,  8,      00}, 
                                    { 53, 12,  9, 06,  9,      15},
                                    { 60, 20, 10, 07, 10,      30}, 
                                    { 71, 30, 11,  8, 10,      45}, 
                                    { 82, 38, 12,  9, 10,      60}, 
                                    { 90, 42, 13, 10, 10,      75}, 
                                    {100, 55, 14, 10, 10,      95}, 
                                    {105, 59, 15, 10, 11,     115},
                                    {110, 64, 15, 10, 11,     130},
                                    {115,100, 16, 10, 12,     150},
                                    {120,120, 16, 11, 12,     180},
                                    {125,140, 16, 11, 12,     220},
                                    {127,160, 16, 11, 13,     260},
                                    {129,200, 17, 12, 13,     310},
                                    {130,220, 17, 12, 13,     360},
                                    {131,240, 17, 12, 13,     420},
                                    {132,260, 17, 13, 13,     500},
                                    {133,280, 18, 13, 14,     600},
                                    {134,300, 18, 13, 14,     700},
                                    {135,320, 19, 14, 14,     900},
                                    {135,340, 19, 14, 15,    9999} 
                                  };
    
    /**
     * コンストラクタ（キャラクタの見え方リスト、幅・高さの設定、向きの初期化）
     */
    Player (){
        // Four facings by two animation frames.
        sprites = new Image[4][2];
        try {
            sprites[0][0] = Image.createImage("/m00a.png");
            sprites[0][1] = Image.createImage("/m00b.png");
            sprites[1][0] = Image.createImage("/m01a.png");
            sprites[1][1] = Image.createImage("/m01b.png");
            sprites[2][0] = Image.createImage("/m02a.png");
            sprites[2][1] = Image.createImage("/m02b.png");
            sprites[3][0] = Image.createImage("/m03a.png");
            sprites[3][1] = Image.createImage("/m03b.png");
        } catch (Exception e) { }
        this.width = sprites[0][0].getWidth();
        this.height = sprites[0][0].getHeight();
        this.pose = 0;
    }
    
    /**
     *  パラメータの読み登録、アニメーションフレームの初期化
     * @param variant 0:初期化　それ以外:現在値を保存
     */   
    void load(int variant){
        
        this.variant = variant;
        // Level 0 is the first levelTable row, so hp starts at 40 and mp at 10, with exp 0.
        if (this.variant == 0){
            this.level = 0;
            
            this.hp = this.maxHp = this.levelTable[this.level][0];
            
            this.mp = this.maxMp = this.levelTable[this.level][1];
            
            this.attack = this.levelTable[this.level][2];
            this.defense = this.levelTable[this.level][3];
            
            this.speed = this.levelTable[this.level][4];
            this.exp = this.levelTable[this.level][5];
        } else {
            // It stores the current values, not the table's, so the live hp, mp and exp are kept
            // as they are.
            this.savedLevel = this.level;
            
            this.savedHp = this.hp;
            this.savedMaxHp = this.maxHp; 
            
            this.savedMp = this.mp; 
            this.savedMaxMp = this.maxMp;
            
            this.savedAttack = this.attack; 
            this.savedDefense = this.defense;
            
            this.savedSpeed = this.speed; 
            this.savedExp = this.exp;
        }
        // Both branches restart the walking animation at frame 0.
        this.animTick = 0;
    }
    
    /**
     * プレイヤーの姿の描画
     * @param g
     */
    int render(Graphics g){
        // Division binds tighter than &, so the frame flips every third call: ticks 0-2 give frame
        // 0, 3-5 frame 1, and 6-8 frame 0 again.
        int frame = animTick / 3 & 0x01;
        // This is a fixed spot. With 32-unit tiles it is where Board draws window row 2, column 3,
        // the player's own cell.
        this.x = 221;
        this.y = 101;
        g.drawImage(sprites[this.pose][frame], this.x, this.y, Graphics.TOP|Graphics.LEFT);
        animTick++;
        return 0;
    }
    
    /**
     * キーの入力に応じたプレイヤーの処理
     * @param keyCode 
     */
    void handleKey(int keyCode){
        
        // Keys other than the four directions leave the facing unchanged.
        switch (keyCode) {
            
            case Canvas.UP:
                this.pose = 1;
                break;
            case Canvas.LEFT:
                this.pose = 3;
                break;
            case Canvas.RIGHT:
                this.pose = 2;
                break;
            case Canvas.DOWN:
                this.pose = 0;
                break;
        }
    }
    
    /**
     * セーブしていたものを戻す（レベル・ステータス）
     */
    void restore(){
        // Copies back every field that load's snapshot branch saved, level included.
        this.level = this.savedLevel;
        
        this.hp = this.savedHp;
        this.maxHp =this.savedMaxHp; 
            
        this.mp =this.savedMp; 
        this.maxMp =this.savedMaxMp;
            
        this.attack =this.savedAttack; 
        this.defense =this.savedDefense;
            
        this.speed =this.savedSpeed; 
        this.exp =this.savedExp;
    }
}
