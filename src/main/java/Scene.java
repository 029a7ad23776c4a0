import javax.microedition.lcdui.Graphics;

/**
 * Base for the screen parts. render returns an event code: Player, Background and Enemy always
 * return 0, Board returns 1 after a successful rollEncounter and 2 after a move into a type 3
 * cell.
 */
abstract class Scene{
    
    protected int variant;
    
    protected int level;
    
    protected int hp;
    protected int maxHp;
    
    protected int mp;
    protected int maxMp;
    
    protected int exp;
    
    protected int attack;
    protected int defense;
    
    protected int speed;
    
    protected int dropItem;
    
    protected int x;
    protected int y;
    
    protected int width;
    protected int height;
    
    /**
     * New instances start active.
     */
    protected boolean active = true;
    
    protected int counter = 0;
    
    /**
     * セッター
     * @param x 
     */
    void setX(int x){
        this.x = x;
    }
    
    /**
     * ゲッター
     * @return x
     */
    int getX(){
        return this.x;
    }
    
    /**
     * セッター
     * @param y 
     */
    void setY(int y){
        this.y = y;
    }
    
    /**
     * ゲッター
     * @return y
     */
    int getY(){
        return this.y;
    }
    
    /**
     * ゲッター
     * @return width
     */
    int getWidth(){
        return this.width;
    }
    
    /**
     * ゲッター
     * @return height
     */
    int getHeight(){
        return this.height;
    }
    
    /**
     * セッター
     * @param active 
     */
    void setActive(boolean active){
        this.active = active;
    }
    
    /**
     * ゲッター
     * @return active
     */
    boolean isActive(){
        return this.active;
    }
    
    /**
     * セッター
     * @param hp 
     */
    void setHp(int hp){
        this.hp = hp;
    }
    
    /**
     * ゲッター
     * @return hp
     */
    int getHp(){
        return this.hp;
    }
    
    /**
     * セッター
     * @param mp 
     */
    void setMp(int mp){
        this.mp = mp;
    }
    
    /**
     * ゲッター
     * @return mp
     */
    int getMp(){
        return this.mp;
    }
    
    /**
     * セッター
     * @param exp 
     */
    void setExp(int exp){
        this.exp = exp;
    }
    
    /**
     * ゲッター
     * @return exp
     */
    int getExp(){
        return this.exp;
    }
    
    /**
     * The meaning of variant is up to each subclass: Player treats 0 as a reset, Board and Enemy
     * use it as a table row index.
     */
    abstract void load(int variant);
    
    abstract int render(Graphics g);
    
    /**
     * Subclasses compare against Canvas game-action constants (UP, DOWN, LEFT, RIGHT), so callers
     * must pass those rather than raw key codes.
     */
    abstract void handleKey(int keyCode);
}
