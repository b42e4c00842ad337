/*
 * Stand-in for the weather web API that MainTabFragment and WeatherActivity read, whose server
 * can't be reached here. It answers /weather/now.json, /weather/daily.json and
 * /life/suggestion.json in the JSON layout that beens.WeatherBeen, DailyWeatherBeen and
 * LifeSuggestionBeen read, from its data file (default stubs/weather-data.properties): texts in
 * the asked language (zh-Hans or en), temperatures in the asked unit (c, or f converted), the
 * daily entries from start for days. location=ip is the caller's own city. An unknown location or
 * path gives status 404 and {"status":...}.
 * Start: java stubs/WeatherServer.java PORT [DATAFILE]; run the app with
 * -Dweather.url=http://127.0.0.1:PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the properties file once and answers every request path through answer. answer decodes the
 * query, maps location=ip to a city through the ip.<address> key, and treats a city as known only
 * when its <city>.now key exists. Bodies are built as JSON strings by hand: quote escapes
 * backslashes and quotes, and text looks up code.<code>.<language> or wind.<direction>.<language>,
 * falling back to the raw key. advice splits a brief|details value and gives empty strings when
 * the key is missing. Daily entries stop at the first missing <city>.daily.<n> and are dated from
 * the server's today, so start 1 and days 2 give tomorrow and the day after.
 */
public class WeatherServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/weather-data.properties");
        System.out.println("Weather stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves the data file on 127.0.0.1:port (0: a free port); stop() the returned server. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Properties data) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String language = "zh-Hans".equals(query.get("language")) ? "zh-Hans" : "en";
        boolean fahrenheit = "f".equals(query.get("unit"));
        String location = query.getOrDefault("location", "");
        String city = "ip".equals(location)
                ? data.getProperty("ip." + exchange.getRemoteAddress().getAddress().getHostAddress())
                : location.toLowerCase();
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (city != null && data.getProperty(city + ".now") != null) {
            String head = "{\"results\":[{\"location\":{\"id\":" + quote(city) + ",\"name\":"
                    + quote(data.getProperty(city + "." + language)) + "},";
            if (path.equals("/weather/now.json")) {
                String[] now = data.getProperty(city + ".now").split(",");
                body = head + "\"now\":{\"text\":" + quote(text(data, "code", now[0], language))
                        + ",\"code\":" + quote(now[0]) + ",\"temperature\":"
                        + quote(temperature(now[1], fahrenheit)) + "}}]}";
            } else if (path.equals("/weather/daily.json")) {
                int start = Integer.parseInt(query.getOrDefault("start", "0"));
                int days = Integer.parseInt(query.getOrDefault("days", "3"));
                StringBuilder daily = new StringBuilder();
                for (int day = start; day < start + days; day++) {
                    String entry = data.getProperty(city + ".daily." + day);
                    if (entry == null) {
                        break;
                    }
                    String[] f = entry.split(",");
                    daily.append(daily.length() == 0 ? "" : ",")
                            .append("{\"date\":").append(quote(LocalDate.now().plusDays(day).toString()))
                            .append(",\"text_day\":").append(quote(text(data, "code", f[0], language)))
                            .append(",\"code_day\":").append(quote(f[0]))
                            .append(",\"high\":").append(quote(temperature(f[1], fahrenheit)))
                            .append(",\"low\":").append(quote(temperature(f[2], fahrenheit)))
                            .append(",\"wind_direction\":").append(quote(text(data, "wind", f[3], language)))
                            .append(",\"wind_scale\":").append(quote(f[4])).append('}');
                }
                body = head + "\"daily\":[" + daily + "]}]}";
            } else if (path.equals("/life/suggestion.json")) {
                body = head + "\"suggestion\":{\"dressing\":" + advice(data, city + ".dressing." + language)
                        + ",\"sport\":" + advice(data, city + ".sport." + language) + "}}]}";
            }
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = "{\"status\":" + quote(city == null || data.getProperty(city + ".now") == null
                    ? "Unknown location: " + location : "Unknown path: " + path) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(Properties data, String kind, String key, String language) {
        return data.getProperty(kind + "." + key + "." + language, key);
    }

    private static String temperature(String celsius, boolean fahrenheit) {
        return fahrenheit ? String.valueOf(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32)) : celsius;
    }

    private static String advice(Properties data, String key) {
        String[] parts = data.getProperty(key, "|").split("\\|", 2);
        return "{\"brief\":" + quote(parts[0]) + ",\"details\":" + quote(parts[1]) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
