// Stand-in for two remote servers the app reads: the blog's RSS feed at
// http://news-site.example/feed and the YouTube Data API v3 (playlists, playlistItems,
// thumbnails). Answers come from the files in stubs/data.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class LocalServer {

  private static final String JSON = "application/json; charset=UTF-8";

  private static HttpServer server;

  private LocalServer() {
  }

  /** Starts the server once; returns quietly if the port is already served by someone else. */
  public static synchronized void start() {
    if (server != null) {
      return;
    }
    final int port = Integer.getInteger("stubs.port", 80);
    final HttpServer s;
    try {
      s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    } catch (BindException e) {
      return;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    s.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        try {
          serve(exchange);
        } catch (RuntimeException e) {
          send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
          exchange.close();
        }
      }
    });
    s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "stubs-LocalServer");
        t.setDaemon(true);
        return t;
      }
    }));
    // The dispatcher thread inherits the daemon flag of the thread calling start(), so start it
    // from a daemon thread; then the server never keeps the JVM alive.
    Thread starter = new Thread(new Runnable() {
      public void run() {
        s.start();
      }
    });
    starter.setDaemon(true);
    starter.start();
    try {
      starter.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    server = s;
  }

  private static void serve(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    if (!"GET".equals(exchange.getRequestMethod())) {
      send(exchange, 404, "text/plain", new byte[0]);
    } else if (path.equals("/feed")) {
      send(exchange, 200, "application/rss+xml; charset=utf-8", read("feed.xml"));
    } else if (path.startsWith("/thumbnails/") && path.endsWith(".png")) {
      send(exchange, 200, "image/png", read("thumbnail.png"));
    } else if (path.equals("/youtube/v3/playlists")) {
      send(exchange, 200, JSON, playlists(query).toString().getBytes("UTF-8"));
    } else if (path.equals("/youtube/v3/playlistItems")) {
      String host = exchange.getRequestHeaders().getFirst("Host");
      send(exchange, 200, JSON, playlistItems(query, host).toString().getBytes("UTF-8"));
    } else {
      send(exchange, 404, "text/plain", new byte[0]);
    }
  }

  /**
   * Only channelId and maxResults are read; part, key and pageToken are ignored, and no
   * nextPageToken is ever returned, unlike the YouTube Data API, which requires part and pages
   * long results through nextPageToken.
   */
  private static JsonObject playlists(Map<String, String> query) throws IOException {
    JsonObject data = data();
    String channelId = data.getAsJsonObject("channel").get("id").getAsString();
    List<JsonObject> found = new ArrayList<JsonObject>();
    if (channelId.equals(query.get("channelId"))) {
      for (JsonElement e : data.getAsJsonArray("playlists")) {
        JsonObject p = e.getAsJsonObject();
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", p.get("title").getAsString());
        snippet.addProperty("channelId", channelId);
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#playlist");
        item.addProperty("id", p.get("id").getAsString());
        item.add("snippet", snippet);
        found.add(item);
      }
    }
    return response("youtube#playlistListResponse", found, maxResults(query));
  }

  private static JsonObject playlistItems(Map<String, String> query, String host)
      throws IOException {
    JsonObject data = data();
    String playlistId = query.get("playlistId");
    String uploadsId = "UU" + data.getAsJsonObject("channel").get("id").getAsString().substring(2);
    List<JsonObject> videos = new ArrayList<JsonObject>();
    for (JsonElement e : data.getAsJsonArray("videos")) {
      JsonObject v = e.getAsJsonObject();
      // A playlistId that matches no video gives status 200 with an empty items list here, unlike
      // the YouTube Data API, which answers an unknown playlist with a 404 playlistNotFound error.
      if (uploadsId.equals(playlistId) || v.get("playlistId").getAsString().equals(playlistId)) {
        videos.add(v);
      }
    }
    if (uploadsId.equals(playlistId)) {
      // Newest first; RFC 3339 UTC times of one form sort as text.
      Collections.sort(videos, new Comparator<JsonObject>() {
        public int compare(JsonObject a, JsonObject b) {
          return b.get("publishedAt").getAsString().compareTo(a.get("publishedAt").getAsString());
        }
      });
    }
    if (host == null) {
      host = "localhost";
    }
    List<JsonObject> found = new ArrayList<JsonObject>();
    for (int i = 0; i < videos.size(); i++) {
      JsonObject v = videos.get(i);
      String videoId = v.get("id").getAsString();
      JsonObject resourceId = new JsonObject();
      resourceId.addProperty("kind", "youtube#video");
      resourceId.addProperty("videoId", videoId);
      JsonObject thumbnail = new JsonObject();
      thumbnail.addProperty("url", "http://" + host + "/thumbnails/" + videoId + ".png");
      thumbnail.addProperty("width", 120);
      thumbnail.addProperty("height", 90);
      JsonObject thumbnails = new JsonObject();
      thumbnails.add("default", thumbnail);
      JsonObject snippet = new JsonObject();
      snippet.addProperty("title", v.get("title").getAsString());
      snippet.addProperty("publishedAt", v.get("publishedAt").getAsString());
      snippet.addProperty("playlistId", playlistId);
      snippet.addProperty("position", i);
      snippet.add("resourceId", resourceId);
      snippet.add("thumbnails", thumbnails);
      JsonObject item = new JsonObject();
      item.addProperty("kind", "youtube#playlistItem");
      item.addProperty("id", playlistId + "." + videoId);
      item.add("snippet", snippet);
      found.add(item);
    }
    return response("youtube#playlistItemListResponse", found, maxResults(query));
  }

  private static JsonObject response(String kind, List<JsonObject> found, int max) {
    JsonArray items = new JsonArray();
    for (int i = 0; i < found.size() && i < max; i++) {
      items.add(found.get(i));
    }
    JsonObject pageInfo = new JsonObject();
    pageInfo.addProperty("totalResults", found.size());
    pageInfo.addProperty("resultsPerPage", max);
    JsonObject response = new JsonObject();
    response.addProperty("kind", kind);
    response.add("items", items);
    response.add("pageInfo", pageInfo);
    return response;
  }

  private static int maxResults(Map<String, String> query) {
    String value = query.get("maxResults");
    // Any value is accepted here, while the YouTube Data API allows maxResults only from 0 to 50
    // and rejects larger values.
    return value == null ? 5 : Integer.parseInt(value.trim());
  }

  private static Map<String, String> query(String rawQuery) throws IOException {
    Map<String, String> result = new HashMap<String, String>();
    if (rawQuery == null) {
      return result;
    }
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
    }
    return result;
  }

  private static File dataDir() {
    return new File(System.getProperty("stubs.data", "stubs/data"));
  }

  private static byte[] read(String name) throws IOException {
    return Files.readAllBytes(new File(dataDir(), name).toPath());
  }

  private static JsonObject data() throws IOException {
    Reader reader = new InputStreamReader(
        new FileInputStream(new File(dataDir(), "youtube.json")), "UTF-8");
    try {
      return new Gson().fromJson(reader, JsonObject.class);
    } finally {
      reader.close();
    }
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
