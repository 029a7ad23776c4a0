/*
 * Models one opponent for a fight. load picks an enemy kind, either by a weighted random roll for
 * the area number or as kind 7 for a negative number. It then copies that kind's stats, an item
 * drop and the sprite size into the inherited Scene fields. render draws the chosen sprite centred
 * about x 237 with its bottom at y 157, jolting it up on alternate frames while shaking is 1.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Enemy extends Scene{
    
    private Image[] sprites;
    
    protected int animTick;
    
    protected int kind;
    
    /**
     * When this is 1, render lifts the sprite 4 pixels on every even animTick; load clears it.
     */
    protected int shaking;
    
    private Random random;
        
    /**
     * Spawn chances, one row per load argument 0 to 5 and one column per kind 0 to 7. Each row
     * sums to 100, so one roll of 0 to 99 lands in exactly one band.
     */
    private int spawnWeights[][] = { { 80, 20, 00, 00, 00, 00, 00, 00 }, { 20, 75, 05, 00, 00, 00, 00, 00 }, { 05, 35, 50, 10, 00, 00, 00, 00 }, { 00, 00, 40, 40, 20, 00, 00, 00 },
                             { 00, 00, 10, 60, 20, 10, 00, 00 }, { 00, 00, 00, 00, 40, 30, 30, 00 } };
    
    /**
     * Per kind: hp and its max, attack, defense, speed, exp, then the
     * percent chance of dropping an item.
     */
    private int enemyStats[][] = { { 10,  8,  5,   8,  3, 65 },  {15,  9,  6,  9,  5, 75 },
                                       { 28, 14,  6,  15,  8, 60 },  {38, 18,  7, 18, 14, 40 },
                                       { 48, 23,  8,  24, 20, 85 },  {59, 30,  9, 36, 25, 55 },
                                       { 70, 35, 10,  41, 30, 60 },  {350, 50, 14, 999, 74,  0 } };
    
    /**
     * コンストラクタ（画像の取得）
     */
    Enemy(){
        random = new Random();
        sprites = new Image[8];
        try {
            sprites[0] = Image.createImage("/e00.png");
            sprites[1] = Image.createImage("/e01.png");
            sprites[2] = Image.createImage("/e02.png");
            sprites[3] = Image.createImage("/e03.png");
            sprites[4] = Image.createImage("/e04.png");
            sprites[5] = Image.createImage("/e05.png");
            sprites[6] = Image.createImage("/e06.png");
            sprites[7] = Image.createImage("/e07.png");
        } catch (Exception e) { }
    }
    
    /**
     * 各エリアの初期値設定（ステータスの設定、幅・高さの設定）
     * @param variant
     */
    void load(int variant){
        if(variant >= 0){
            this.variant = variant;
            int roll = Math.abs(random.nextInt() % 100);
            int pick = 0;
            int left = 0;
            int right = 0;
            // Walks cumulative bands: for area 1 the bands are [0,20), [20,95) and [95,100), so a
            // roll of 90 picks kind 1. Zero-weight kinds get empty bands.
            for (int entry = 0; entry < 8; entry++){
                left = right;
                right = left + spawnWeights[variant][entry];
                if ((roll >= left) && (roll < right)) pick = entry;
            }
            if (pick < 0) pick = 0;
            if (pick >= 8) pick = 0;
            this.kind = pick;
        } else {
            // A negative argument skips the roll and keeps the previous variant, always giving
            // kind 7.
            this.kind = 7;
        }
        this.animTick = 0;
        this.shaking = 0;
        this.hp = this.maxHp = this.enemyStats[this.kind][0];
        
        this.maxMp = 0; 
        this.mp = 0;
        
        this.attack = this.enemyStats[this.kind][1];
        this.defense = this.enemyStats[this.kind][2];
        
        this.speed = this.enemyStats[this.kind][3]; 
        this.exp= this.enemyStats[this.kind][4];
        // dropItem ends up 0-4 or -1; kind 7 has chance 0 and always gets -1.
        if(Math.abs(random.nextInt() % 100) < this.enemyStats[this.kind][5]) {
            this.dropItem = Math.abs(random.nextInt() % 5);
        } else {
            this.dropItem = -1; 
        }
        this.width = sprites[kind].getWidth();
        this.height = sprites[kind].getHeight();
    }
    
    /**
     * 敵の姿を描画する
     * @param g
     */
    int render(Graphics g){
        int shake = 0;
        if ((this.shaking == 1) && ((this.animTick & 1) == 0)){
            shake = -4;
        }
        this.x = 240 - (this.width / 2) - 3;
        // The bottom edge stays at 157 whatever the sprite height.
        this.y = 160 - 3 - this.height + shake;
        g.drawImage(sprites[kind], this.x, this.y, Graphics.TOP|Graphics.LEFT);
        this.animTick++;
        return 0;
    }
    
    /**
     * キー入力に応じた敵の処理（何もしない）
     * @param keyCode 
     */
    void handleKey(int keyCode){
    }
}
