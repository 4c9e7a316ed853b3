/*
 * Talks to a web script over HTTP for a small message board. postMessage sends a name and a text,
 * fetchPosts and fetchComments return text that the server wraps in marker tags, and sendLike
 * posts a name to a fixed address. Text fields are first turned into UTF-8 by TextCodec and then
 * form-encoded by urlEncode. fetchPosts and sendLike send ScreenRenderer.flags as the number
 * field. Both fetch methods also overwrite byte 0 of ScreenRenderer.dataBuffer, the buffer into
 * which TextLoader reads its key.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerApi {
    //здесь находятся методы взаимодействия с сервером через HTTP
    private static final String[] tags = {"[ndge]", "[/ndge]"}; //теги вывода строки с сервера
    /**
     * Must be set before any request, since every method sends it as the User-Agent header.
     */
    public static String userAgent; //User-Agent для HTTP-запросов


    //кодирование строки для передачи в теле запроса
    private static String urlEncode(String s) {
        // Copies runs of unreserved characters unchanged, turns each space into '+', and
        // percent-encodes each run of other characters byte by byte, so "a b/c" becomes "a+b%2Fc".
        final int n = s.length();
        int unreservedStart = 0;
        int i = 0;
        StringBuffer sb = new StringBuffer(n);
        // The loop ends only through the return below, once i has passed the last character.
        while (true) {
            if (i < n && isUnreserved(s.charAt(i))) {
                i++;
                continue;
            }
            sb.append(s.substring(unreservedStart, i));
            if (i >= n) {
                return sb.toString();
            }
            if (s.charAt(i) == ' ') {
                sb.append('+');
                i++;
            } else {
                int encodeStart = i;
                for (; i < n; i++) {
                    char c = s.charAt(i);
                    if ((c == ' ') || isUnreserved(c)) {
                        break;
                    }
                }
                // Bytes come from the platform default encoding, and each byte becomes %XX with
                // uppercase hex digits.
                byte[] bytes = s.substring(encodeStart, i).getBytes();
                for (int j = 0; j < bytes.length; j++) {
                    sb.append('%');
                    byte b = bytes[j];
                    // Masking with 0xF0 before the shift keeps negative bytes in range: byte 0xD0
                    // gives the digits D and 0.
                    sb.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
                    sb.append("0123456789ABCDEF".charAt(b & 0x0F));
                }
            }
            unreservedStart = i;
        }
    }

    /**
     * Letters, digits and - _ . * pass through unchanged; everything else, space included, is
     * handled separately by urlEncode.
     */
    private static boolean isUnreserved(char c) {
        if ((c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9')
                || (c == '-' || c == '_' || c == '.' || c == '*')) {
            return true;
        }
        return false;
    }

	//получить JAD или MANIFEST свойство
    public static String getAppProperty(String key) {
        // Reads the key from the MIDlet's JAD or manifest attributes.
        return NDGE.midlet.getAppProperty(key);
    }

    /**
     * Sends name and msg as a form POST to the script with act=addpost. The reply body is read to
     * its end and then dropped. Any IOException or non-200 status is ignored, so the caller gets
     * no sign of success.
     */
    public static void postMessage(String phpScriptURL, String senderName, String post) {
        //собираем запрос: имя отправителя и текст сообщения
        String requestURL = phpScriptURL.concat("?act=addpost");
        //кодируем по UTF-8
        String nm = urlEncode(TextCodec.encodeText(senderName, 2));
        String msg = urlEncode(TextCodec.encodeText(post, 2));
        // With name "Ann" and post "hi there", the body is name=Ann&msg=hi+there.
        String data = "name=".concat(nm).concat("&msg=").concat(msg);
        HttpConnection connection = null;
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;
        byte rawRequestBody[] = data.getBytes();
        
            try {
                connection = (HttpConnection) Connector.open(requestURL, Connector.READ_WRITE);
                //явно задаём метод POST
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Charset", "UTF-8");
                // The length is the byte count of the body, which urlEncode keeps to ASCII
                // characters.
                connection.setRequestProperty("Content-Length", Integer.toString(rawRequestBody.length));
                //открываем поток для передачи данных
                outputStream = connection.openDataOutputStream();
                //передаем данные
                outputStream.write(rawRequestBody);
                outputStream.flush(); //освобождаем буфер
                //читаем код ответа от веб-сервера после обмена данными
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpConnection.HTTP_OK) {
                    //код 200 => успешно
                    //открываем поток для получения ответа от веб-сервера:
                    inputStream = connection.openDataInputStream();
                    //поток для получения строки
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int actual = 0;
                    // The loop stops at end of stream, where read returns -1, and also on a 0-byte
                    // read.
                    while ((actual = inputStream.read(buffer)) > 0) {
                        bytestream.write(buffer, 0, actual);
                    }

                    bytestream.flush();
                    bytestream.close();
                }

            } catch (IOException ioe) {
            }
        
        //освобождаем ресурсы, связанные с данным запросом к веб-серверу
         if (outputStream != null) {
                    // Streams are closed before the connection, each in its own try, so one
                    // failure does not skip the rest.
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {
                    }
                }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioe) {
            }
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ioe) {
            }
        }

    }

    /**
     * Posts number=flags to the script with act=get and returns the reply found between the marker
     * tags. Any IOException, including the one raised here for a non-200 status, yields a fixed
     * connection-error message instead.
     */
    public static String fetchPosts(String phpScriptURL) {
        String result = new String();
        DataInputStream inputStream = null;
        String data = new StringBuffer().append("number=").append(ScreenRenderer.flags).toString();
        String requestURL = phpScriptURL.concat("?act=get");
        // Byte 0 of the shared buffer is set before the request; TextLoader's decrypt starts its
        // key index at 1 and never reads this byte.
        ScreenRenderer.dataBuffer[0] = 0x2; //служебный байт буфера данных
        HttpConnection connection = null;
        DataOutputStream outputStream = null;
        byte rawRequestBody[] = data.getBytes();
        try {
            connection = (HttpConnection) Connector.open(requestURL, Connector.READ_WRITE);
            //явно задаём метод POST
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Charset", "UTF-8");
            connection.setRequestProperty("Content-Length", Integer.toString(rawRequestBody.length));
            //открываем поток для передачи данных
            outputStream = connection.openDataOutputStream();
            //передаем данные
            outputStream.write(rawRequestBody);
            outputStream.flush(); //освобождаем буфер
            //читаем код ответа от веб-сервера после обмена данными
            int responseCode = connection.getResponseCode();
            // A non-200 status becomes an IOException, so it falls into the same error result as a
            // network failure.
            if (responseCode != HttpConnection.HTTP_OK) {
                //код 200 => успешно
                throw new IOException("HTTP response code: " + responseCode);
            }
            //открываем поток для получения ответа от веб-сервера:
            inputStream = connection.openDataInputStream();
            //поток для получения строки
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int actual = 0;
            while ((actual = inputStream.read(buffer)) > 0) {
                bytestream.write(buffer, 0, actual);
            }
            bytestream.flush();
            // The bytes are decoded with the platform default encoding.
            result = new String(bytestream.toByteArray());
            // For the reply "x[ndge]one[/ndge]y", these two cuts leave "one".
            if (result.indexOf(tags[0]) != -1) {
                result = result.substring(result.indexOf(tags[0]) + tags[0].length());
            }
            if (result.indexOf(tags[1]) != -1) {
                result = result.substring(0, result.indexOf(tags[1]));
            }
            bytestream.close();
            bytestream = null;
        } catch (IOException ioe) {
            result = "Ошибка подключения!";
        }
        //освобождаем ресурсы, связанные с данным запросом к веб-серверу
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ioe) {
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioe) {
            }
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ioe) {
            }
        }
        return result;
    }

    /**
     * Fetches with a GET to act=getcomments and returns the text between the marker tags. A
     * non-200 status or an IOException gives a fixed error message, which lacks the exclamation
     * mark that fetchPosts uses. The input stream is opened before the status is read; either call
     * moves an HttpConnection into its connected state.
     */
    public static String fetchComments(String phpScriptURL) {
        String result = new String();
        DataInputStream inputStream = null;
        String requestURL = phpScriptURL.concat("?act=getcomments");
        ScreenRenderer.dataBuffer[0] = 0x2; //служебный байт буфера данных
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(requestURL, Connector.READ_WRITE);
            //метод по умолчанию - GET
            connection.setRequestProperty("User-Agent", userAgent);
            //открываем поток для получения ответа
            inputStream = connection.openDataInputStream();
            //читаем код ответа от веб-сервера после обмена данными
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                result = "Ошибка подключения";
            } else {
                //поток для получения строки
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int actual = 0;
                while ((actual = inputStream.read(buffer)) > 0) {
                    bytestream.write(buffer, 0, actual);
                }
                bytestream.flush();
                result = new String(bytestream.toByteArray());
                if (result.indexOf(tags[0]) != -1) {
                    result = result.substring(result.indexOf(tags[0]) + tags[0].length());
                }
                if (result.indexOf(tags[1]) != -1) {
                    result = result.substring(0, result.indexOf(tags[1]));
                }
                bytestream.close();
                bytestream = null;
            }

        } catch (IOException ioe) {
            result = "Ошибка подключения";
        }
        //освобождаем ресурсы, связанные с данным запросом к веб-серверу
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioe) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ioe) {
            }
        }
        return result;
    }

    /**
     * Posts the given name and ScreenRenderer.flags to an address built from a byte array. It
     * returns true only when the server answers 200, and any IOException gives false; the reply
     * body is never read.
     */
    public static boolean sendLike(String postUserName) {
        boolean status = false;
        byte[] serveraddress = {104, 116, 116, 112, 58, 47, 47, 102, 111, 114, 117, 109,
            46, 101, 120, 97, 109, 112, 108, 101, 47, 110, 100, 103, 101, 47, 108, 105, 107, 101, 46, 112, 104, 112, 63, 97, 99, 116, 61, 97, 100, 100};
        String nm = urlEncode(TextCodec.encodeText(postUserName, 2));
        String requestdata = new StringBuffer().append("name=").append(nm).append("&number=").append(ScreenRenderer.flags).toString();
        // The byte array becomes the URL through the platform default encoding.
        String requestURL = new String(serveraddress);
        HttpConnection connection = null;
        DataOutputStream outputStream = null;
        byte rawRequestBody[] = requestdata.getBytes();
        try {
            connection = (HttpConnection) Connector.open(requestURL, Connector.READ_WRITE);
            //явно задаём метод POST
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Charset", "UTF-8");
            connection.setRequestProperty("Content-Length", Integer.toString(rawRequestBody.length));
            //открываем поток для передачи данных
            outputStream = connection.openDataOutputStream();
            //передаем данные
            outputStream.write(rawRequestBody);
            outputStream.flush(); //освобождаем буфер
            //читаем код ответа от веб-сервера после обмена данными
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                //код 200 => успешно
                throw new IOException("HTTP response code: " + responseCode);
            } else {
                status = true;
            }
        } catch (IOException ioe) {
            status = false;
        }
        //освобождаем ресурсы, связанные с данным запросом к веб-серверу
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ioe) {
            }
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ioe) {
            }
        }
        return status;
    }

}
