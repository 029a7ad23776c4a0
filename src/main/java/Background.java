/*
 * Draws one background image that slides up into place: load puts it at y 234, and each render
 * call lifts it toward y 128, centred about x 237.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Background extends Scene{
    
    private Image image;
    
    /**
     * コンストラクタ（画像の取得、幅・高さの設定）
     */
    Background(){
        try {
            image = Image.createImage("/bk00.png");
        } catch (Exception e) { throw new RuntimeException(e.toString()); }
        this.width = image.getWidth(); 
        this.height = image.getHeight();
    }
    
    /**
     * 描画位置の設定
     * @param variant
     */
    void load(int variant){
        this.variant = variant;
        this.y = 234;
    }
    
    /**
     * 背景の描画とスクロール指定
     * @param g
     */
    int render(Graphics g){
        this.x = 240 - (this.width / 2) - 3;
        // It moves up 16 per frame and is clamped at 128, so from 234 it takes seven frames: 218,
        // 202, 186, 170, 154, 138, then 122 clamped to 128.
        if (this.y > 128) this.y -= 16;
        if (this.y < 128) this.y = 128;
        g.drawImage(image, this.x, this.y, Graphics.TOP|Graphics.LEFT);
        return 0;
    }
    
    /**
     * キーの入力に応じた処理（何もしない）
     * @param keyCode 
     */
    void handleKey(int keyCode){
    }
}
