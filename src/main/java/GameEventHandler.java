//===============================ОБРАБОТЧИК СОБЫТИЙ===============================//
public interface GameEventHandler {

    /**
     * Key and pointer input arrive as separate press, repeat or drag, and release callbacks.
     */
    void onKey(int key);  //нажата клавиша
    void onKeyReleased();  //отпущена клавиша
    void onKeyRepeated(int key); //клавиша удерживается
    void onPointerPressed(int x, int y); //касание тачскрина
    void onPointerReleased();  // тачскрин отпущен
    void onPointerDragged(int x, int y); // касание сдвинулось
    
    
}
