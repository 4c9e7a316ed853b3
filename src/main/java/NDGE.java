import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NDGE extends MIDlet {

    /**
     * Static handles set in startApp so other classes can reach the MIDlet, its display and the
     * engine. Each startApp call builds a new engine.
     */
    public static NDGE midlet;         //объект MIDLet
    public static Display display;     //дисплей данной MIDLet
    public static GameEngine engine;   //игровой движок

 
    public void startApp() {
		midlet = this;								 //инициализируем указатель на объект MIDLet
        display = Display.getDisplay(this);     	 //инициализируем дисплей данной MIDLet
        engine = new GameEngine();            		 //инициализируем движок
        display.setCurrent(engine);                //устанавливаем движок в качестве текущего дисплейного объекта
        engine.start();								 //запускаем движок

    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();				  //сообщаем о завершении работы MIDlet
    }

}
