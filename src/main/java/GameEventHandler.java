//===============================ОБРАБОТЧИК СОБЫТИЙ===============================//
public interface GameEventHandler {

    /**
     * Key and pointer input each arrive as separate press and release callbacks.
     */
    void onKey(int key);  //нажата клавиша
    void onUpdate();  //обновляем экземпляр класса
    void onKeyReleased(int key); //отпущена клавиша
    void onPointerPressed(int x, int y); //касание тачскрина
    void onRender();  //нужно рисовать
    void onPointerReleased(int x, int y); // тачскрин отпущен
    
    
}
