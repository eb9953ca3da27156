// Stand-in for the news site that MenuScreen names (http://www.phantomfinder.example), which
// can't be had here. A small HTTP server on the JDK's sockets: 200 at the site's root, and at the
// news page, /getarhuntingkitnews.php, the text of the news file it is given: records
// duration**title**fileName**filePath joined by $$$. The app's URLs stay as they are: a JVM
// reaches this server through its http.proxyHost / http.proxyPort settings, so requests name the
// whole URL (for the root, with no path at all, which the JDK's own HttpServer refuses).
//
// Run: java stubs/newssite/NewsSite.java stubs/news.txt 8080
package newssite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsSite {

  private final ServerSocket server;
  private final Path newsFile;

  /** Serves newsFile on the loopback port given (0 picks a free one). */
  public NewsSite(Path newsFile, int port) throws IOException {
    this.newsFile = newsFile;
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket client = server.accept();
          new Thread(() -> answer(client)).start();
        } catch (IOException closed) {
          return;
        }
      }
    }).start();
  }

  private void answer(Socket client) {
    try (Socket socket = client) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      String[] request = String.valueOf(in.readLine()).split(" ");
      for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        // The headers say nothing the answer depends on.
      }
      String page = request.length > 1 ? URI.create(request[1]).getPath() : null;
      byte[] body = new byte[0];
      String status = "404 Not Found";
      if (page != null && (page.isEmpty() || page.equals("/"))) {
        status = "200 OK";
      } else if ("/getarhuntingkitnews.php".equals(page)) {
        body = Files.readAllBytes(newsFile);
        status = "200 OK";
      }
      OutputStream out = socket.getOutputStream();
      out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
          + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.write(body);
      out.flush();
    } catch (IOException | IllegalArgumentException e) {
      // A broken request gets no answer.
    }
  }

  public int port() {
    return server.getLocalPort();
  }

  public void stop() throws IOException {
    server.close();
  }

  public static void main(String[] args) throws IOException {
    NewsSite site = new NewsSite(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    System.out.println("News site stand-in on 127.0.0.1:" + site.port() + ", serving " + args[0]);
  }
}
