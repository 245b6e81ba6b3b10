// Stand-in for the Pixabay API, for runs and tests on this machine: answers GET /api/ from the image
// records of a CSV file (id,user,tags,type,width,height,likes,date,safe; tags split by '|')
// and serves each image as a one-colour PNG at /img/<id>.png.
package pixabay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixabayServer {

  private final HttpServer server;
  private final List<String[]> records = new ArrayList<>();
  public final String base;
  /** The address to give the app as "KeyApiUrl". */
  public final String api;

  /** Starts the stand-in on a free loopback port, serving the records of the given CSV file. */
  public static PixabayServer start(String csv) throws IOException {
    return new PixabayServer(csv);
  }

  private PixabayServer(String csv) throws IOException {
    for (String line : Files.readAllLines(Paths.get(csv))) {
      if (!line.startsWith("id,")) {
        records.add(line.split(","));
      }
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    api = base + "/api/?";
    server.createContext("/api/", exchange -> answer(exchange, search(exchange)));
    server.createContext("/img/", exchange -> answer(exchange, image(exchange)));
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private static void answer(HttpExchange exchange, Object body) throws IOException {
    byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(body instanceof Integer ? (Integer) body : 200, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  /** The JSON answer, or an HTTP status for a missing key or a page out of range. */
  private Object search(HttpExchange exchange) {
    Map<String, String> p = new HashMap<>();
    for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
      String[] kv = pair.split("=", 2);
      p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    // Any non-empty key is accepted, whereas Pixabay rejects a key that isn't valid.
    if (p.getOrDefault("key", "").isEmpty()) {
      return 400;
    }
    List<String[]> hits = new ArrayList<>();
    for (String[] r : records) {
      List<String> tags = Arrays.asList(r[2].toLowerCase().split("\\|"));
      boolean match = true;
      for (String term : p.getOrDefault("q", "").toLowerCase().split("[()+\\s]+")) {
        match &= term.isEmpty() || (term.startsWith("-") ? !tags.contains(term.substring(1)) : tags.contains(term));
      }
      String orientation = Integer.parseInt(r[4]) >= Integer.parseInt(r[5]) ? "horizontal" : "vertical";
      match &= p.getOrDefault("orientation", "all").matches("all|" + orientation);
      match &= p.getOrDefault("image_type", "all").matches("all|" + r[3]);
      match &= !"true".equals(p.get("safesearch")) || r[8].equals("true");
      if (match) {
        hits.add(r);
      }
    }
    hits.sort(Comparator.comparing((String[] r) -> "latest".equals(p.get("order")) ? r[7] : String.format("%09d", Integer.parseInt(r[6]))).reversed());
    int page = Integer.parseInt(p.getOrDefault("page", "1"));
    int perPage = Integer.parseInt(p.getOrDefault("per_page", "20"));
    int from = Math.min((page - 1) * perPage, hits.size());
    if (page > 1 && from == hits.size()) {
      return 400;
    }
    JSONArray array = new JSONArray();
    for (String[] r : hits.subList(from, Math.min(from + perPage, hits.size()))) {
      // Each hit carries only user, pageURL and largeImageURL, where Pixabay's hits carry many
      // more fields. The addresses point back at this server.
      array.put(new JSONObject(Map.of("user", r[1], "pageURL", base + "/photos/" + r[0], "largeImageURL", base + "/img/" + r[0] + ".png")));
    }
    // Pixabay also sends totalHits, but only total is given here.
    return new JSONObject(Map.of("total", hits.size(), "hits", array));
  }

  private Object image(HttpExchange exchange) throws IOException {
    String id = exchange.getRequestURI().getPath().replaceAll("\\D", "");
    for (String[] r : records) {
      if (r[0].equals(id)) {
        BufferedImage image = new BufferedImage(Integer.parseInt(r[4]) / 20, Integer.parseInt(r[5]) / 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB(Integer.parseInt(id) * 0.137f, 0.5f, 0.85f)));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
      }
    }
    return 404;
  }
}
