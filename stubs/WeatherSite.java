// Stand-in for the weather site whose page MainActivity's Load button reads; that site can't be
// reached from here. Start it as: java stubs/WeatherSite.java PORT READINGS
// It listens on 127.0.0.1:PORT and answers every request with a page that it builds, at that
// request, from the properties file READINGS (keys date, time, air, air.class, wind, wind.class,
// gusts, gusts.class and direction). The app reaches it through the JVM settings
// http.proxyHost=127.0.0.1 and http.proxyPort=PORT, whose requests name no path
// ("GET http://host HTTP/1.1"), so it serves from a plain ServerSocket.
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WeatherSite {

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("weather site stand-in on 127.0.0.1:" + server.getLocalPort() + ", readings from " + args[1]);
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(
                            new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line = request.readLine();
                    System.out.println(line);
                    while (line != null && !line.isEmpty())
                        line = request.readLine();
                    byte[] body = page(args[1]).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The page as the app reads it: each label in a cell of its own, its value in the next. */
    static String page(String readingsFile) throws IOException {
        Properties readings = new Properties();
        try (InputStream in = new FileInputStream(readingsFile)) {
            readings.load(in);
        }
        return "<html><body><table>\n"
                + row("Date", "<td>", readings.getProperty("date"))
                + row("Time", "<td>", readings.getProperty("time"))
                + row("Air", "<td class=\"ws" + readings.getProperty("air.class") + "\">", readings.getProperty("air"))
                + row("Wind", "<td class=\"ws" + readings.getProperty("wind.class") + "\">", readings.getProperty("wind"))
                + row("Gusts", "<td class=\"ws" + readings.getProperty("gusts.class") + "\">", readings.getProperty("gusts"))
                + row("Dit", "<td>", "<img alt=\"" + readings.getProperty("direction") + "\"/>")
                + "</table></body></html>\n";
    }

    static String row(String label, String valueCell, String value) {
        return "<tr><td>" + label + "</td>" + valueCell + value + "</td></tr>\n";
    }
}
