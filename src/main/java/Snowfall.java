/*
 * Animates fifty white 2x2 flakes. initParticles scatters them at random over the screen and must
 * run before drawParticles. On each call drawParticles moves every flake down 2 pixels and right
 * by 0 to 2 pixels, then draws it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Snowfall {

    private int[] xs, ys;
    private int count = 50;
    private Random random;

     //инициализировать параметры

    public final void initParticles() {
        random = new Random();
        //координаты частиц
        xs = new int[count];
        ys = new int[count];
        for (int i = 0; i < count; i++) {
            xs[i] = random.nextInt(ScreenRenderer.screenWidth);
            ys[i] = random.nextInt(ScreenRenderer.screenHeight);
        }
    }
 
    public final void drawParticles(Graphics g) {
        // белый цвет
        g.setColor(0xFFFFFF);
        for (int i = 0; i < count; i++) {
            //переносим снежинку левее экрана
            if (xs[i] > ScreenRenderer.screenWidth) {
                // A flake past the right or bottom edge restarts at -5, just outside the opposite
                // edge, and keeps its other coordinate.
                xs[i] = -5;
            }

            //переносим снежинку выше экрана
            if (ys[i] > ScreenRenderer.screenHeight) {
                ys[i] = -5;
            }

            //добавляем случайное смещение координаты частицы
            xs[i] += 1 + random.nextInt(2) - random.nextInt(2);
            //смещение вниз
            ys[i] += 2;

            g.fillRect(xs[i], ys[i], 2, 2);
        }
    }

}
