import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//класс, загружающий текст из ресурсов либо из интернета
public final class TextLoader implements Runnable {

    private InputStream is;
    private HttpConnection connection;
    private boolean eof = false;
    /**
     * Set to 0 while the download thread is working, 1 once its stream is open, -2 for a non-200
     * status and -1 for any exception; the constructor waits for it to leave 0.
     */
    private int operation;
    /**
     * decrypt advances this before each byte, so the key index runs 1, 2 ... length-1 and then
     * back to 1; index 0 is never used.
     */
    private int keyindex = 0;
    private int position = 0;
    private String textbody;
    private String address;
    //Конструктор получает на вход 3 параметра: адрес загружаемого файла,
    //признак загрузки комментариев, признак загрузки постов

    public TextLoader(String locationname, boolean getcomments, boolean getposts) {
        operation = 0;
        textbody = new String();
        if (getcomments) { //получить комментарии
            textbody = ServerApi.fetchComments(locationname);
        } else if (getposts) { //получить посты
            textbody = ServerApi.fetchPosts(locationname);
        } else {
            if (!locationname.toLowerCase().startsWith("http://")) {
                //локальный файл - загружаем
                try {
                    is = NDGE.midlet.getClass().getResourceAsStream(locationname);
                } catch (Exception e) {
                }
            } else { // удаленный файл
                //загружаем данные через буфер потока:
                address = locationname; //присваиваем адрес ресурса
                new Thread(this).start(); //запускаем нить
                //ждем загрузки ресурса
                try {
                    // Polls every millisecond until run() sets operation; the loop has no timeout.
                    while (operation == 0) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                }
            }
            // Up to dataBuffer.length bytes are requested for the key; a short read leaves the
            // older values in the rest of the buffer.
            try {
                //вычитываем первые байты - ключ для расшифровки
                is.read(ScreenRenderer.dataBuffer, 0, ScreenRenderer.dataBuffer.length);
            } catch (IOException e) {
            }
            //вычитываем поток сразу весь
            readAll();
            //расшифровываем
            decrypt();
        }

    }

    public final boolean isEof() { 
        return eof;
    }

    private void readAll() {
        // A quarter of the currently free memory becomes the read buffer, so the chunk size
        // depends on the heap at call time.
        int bufsize = (int) (Runtime.getRuntime().freeMemory() / 4);
        byte[] buf = new byte[bufsize];
        int portion = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while ((portion = is.read(buf)) > 0) {
                out.write(buf, 0, portion);
            }
            is.close();
            out.flush();
        } catch (Exception e) {
        }
        textbody = new String(out.toByteArray());
        try {
            out.close();
        } catch (IOException e) {
        }
        buf = null;
        out = null;
        System.gc();
    }

    //считать строку текста из массива
    public final String readLine() {
        String nextLine;
        // The line ends at the first \r or \n, whichever comes first, or at the end of the text.
        // For "a\r\nb", the first call returns "a" and skips the \n at index 2; the second returns
        // "b" and sets eof.
        int r = textbody.indexOf('\r', position);
        int n = textbody.indexOf('\n', position);
        if (r == -1) {
            r = textbody.length();
        }
        if ((n != -1) && (n < r)) { //\n найден раньше \r
            r = n;
        }
        nextLine = (position < r) ? textbody.substring(position, r) : new String();
        position = r + 1;

        if (position >= textbody.length()) {
            eof = true;
        } else if (textbody.charAt(position) == '\n') {
            position++; //следующий за \r - символ \n - пропускаем его
            if (position >= textbody.length()) {
                eof = true;
            }
        }

        return nextLine;
    }

    private void decrypt() {
        byte[] converted;
        // getBytes and new String both use the platform default encoding, so the key is applied to
        // the body's bytes in that encoding.
        if ((converted = textbody.getBytes()).length > 0) {
            for (int i = 0; i < converted.length; i++) {
                keyindex = (keyindex < (ScreenRenderer.dataBuffer.length - 1)) ? keyindex + 1 : 1;
                converted[i] = (byte) TextCodec.mixKeyByte(converted[i], keyindex);
            }
            textbody = new String(converted);
        }
        converted = null;
    }

    //закрыть поток
    public final void close() {
        is = null;
        textbody = null;
        System.gc();
    }
    //дополнительно для работы с интернетом

    public final void run() {
        try {
            // The third argument asks Connector to throw timeout exceptions.
            connection = (HttpConnection) Connector.open(address, Connector.READ_WRITE, true);
            int rsp = connection.getResponseCode();
            if (rsp != HttpConnection.HTTP_OK) {
                operation = -2;
            } else {
                is = connection.openInputStream();
                operation = 1;
            }
            connection = null;
            System.gc();
        } catch (Exception e) {
            operation = -1;
        }
    }

}
