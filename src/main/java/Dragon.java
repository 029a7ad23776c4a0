/*
 * Starts the game as a MIDlet. The constructor builds a GameCanvas that receives this object and
 * puts it on the display at once, so the lifecycle callbacks have nothing to do. Other code can
 * ask it to play one of five system alert sounds or to end the application.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Dragon extends MIDlet{
    
    private Display display;
    private GameCanvas canvas;
    
    public Dragon(){
        // ゲーム画面を作る
        canvas = new GameCanvas(this);
        // ディスプレイを取得する
        display = Display.getDisplay(this);
        // ゲーム画面を表示させる
        display.setCurrent(canvas);
    }
    
    /**
     * サービス(やること:何もない)
     */
    protected void startApp() throws MIDletStateChangeException{}
    /**
     * サービス(やること:何もない)
     */
    protected void pauseApp(){}
    /**
     * サービス(やること:何もない)
     */
    protected void destroyApp(boolean b) throws MIDletStateChangeException{}
    
    /**
     * サービス(アラートを鳴らすサービス)
     * @param aType
     */
    void playAlert(short aType){
        // Codes 0 to 4 pick alarm, confirmation, error, info and warning; any other code plays
        // nothing.
        switch(aType){
            case 0:
                AlertType.ALARM.playSound(display);
                break;
            case 1:
                AlertType.CONFIRMATION.playSound(display);
                break;
            case 2:
                AlertType.ERROR.playSound(display);
                break;
            case 3:
                AlertType.INFO.playSound(display);
                break;
            case 4:
                AlertType.WARNING.playSound(display);
                break;
        }
    }
    
    /**
     * サービス(ゲーム終了サービス)
     */
    void quit(){
        // Runs its own cleanup before notifyDestroyed tells the platform that the MIDlet has
        // ended.
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (MIDletStateChangeException mse){
        }
    }
}
