package _jsp;

import com.icegreen.greenmail.util.GreenMail;
import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Test harness: starts Resin (and the SMTP stand-in) once in the test JVM, as server.Start
 * does, and talks HTTP to it like a browser with its own cookies. Pages are read and
 * forms sent in MS950. Files the pages write are put back when the JVM ends.
 */
public class Browser
{
  public static final GreenMail mail;

  static {
    try {
      for (String file : new String[] { "web/WEB-INF/tags/counter.txt", "web/postcard/postcard.list" }) {
        Path path = Path.of(file), copy = Path.of("target", path.getFileName() + ".orig");
        if (Files.exists(path)) {
          Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
          Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try { Files.copy(copy, path, StandardCopyOption.REPLACE_EXISTING); }
            catch (Exception e) { e.printStackTrace(); }
          }));
        }
      }
      mail = server.Start.mail();
      server.Start.resin();
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
    .followRedirects(HttpClient.Redirect.NORMAL).build();
  /** The address of the last page, after redirects. */
  public URI uri;

  public String get(String path) throws Exception
  {
    return send(HttpRequest.newBuilder(URI.create("http://localhost:8080" + path)));
  }

  /** Posts the form fields given as name, value, name, value ... */
  public String post(String path, String... fields) throws Exception
  {
    StringBuilder form = new StringBuilder();
    for (int i = 0; i < fields.length; i += 2)
      form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "MS950"));
    return send(HttpRequest.newBuilder(URI.create("http://localhost:8080" + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
  }

  private String send(HttpRequest.Builder request) throws Exception
  {
    HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    uri = response.uri();
    return new String(response.body(), "MS950");
  }

  /** The newest message received for the address, waiting up to five seconds for one. */
  public static MimeMessage mailTo(String address) throws Exception
  {
    for (int i = 0; i < 50; i++, Thread.sleep(100)) {
      MimeMessage[] received = mail.getReceivedMessages();
      for (int j = received.length - 1; j >= 0; j--)
        for (var to : received[j].getRecipients(Message.RecipientType.TO))
          if (to.toString().contains(address))
            return received[j];
    }
    throw new AssertionError("no mail to " + address);
  }
}
