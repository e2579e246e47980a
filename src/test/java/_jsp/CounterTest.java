/*
 * Checks the visit counter on counter.jsp against the file web/WEB-INF/tags/counter.txt. A new
 * session sees the stored count as eight digit images and raises the file by one, the same session
 * keeps its number, and forty concurrent new sessions raise it by forty. count gathers the digits
 * from the image names in page order.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class CounterTest
{
  /** The count the home page shows as eight digit images. */
  static String count(String page)
  {
    // The pattern expects a backslash in the image path, and each match gives one digit, so
    // images\0.gif yields "0".
    Matcher digits = Pattern.compile("images\\\\(\\d)\\.gif").matcher(page);
    String count = "";
    while (digits.find())
      count += digits.group(1);
    return count;
  }

  @Test
  void newSessionCountsOnceAndKeepsItsCount() throws Exception
  {
    new Browser(); // starts the server before the file is read
    int before = Integer.parseInt(Files.readString(Path.of("web/WEB-INF/tags/counter.txt")).trim());
    Browser visitor = new Browser();
    String first = visitor.get("/counter.jsp");
    assertEquals(String.format("%08d", before), count(first));
    assertEquals(String.valueOf(before + 1), Files.readString(Path.of("web/WEB-INF/tags/counter.txt")).trim());
    assertEquals(count(first), count(visitor.get("/counter.jsp")));
    String next = new Browser().get("/counter.jsp");
    assertEquals(String.format("%08d", before + 1), count(next));
  }

  @Test
  void concurrentNewSessionsEachCount() throws Exception
  {
    new Browser();
    int before = Integer.parseInt(Files.readString(Path.of("web/WEB-INF/tags/counter.txt")).trim());
    Thread[] visitors = new Thread[40];
    for (int i = 0; i < visitors.length; i++)
      (visitors[i] = new Thread(() -> {
        try { new Browser().get("/counter.jsp"); } catch (Exception e) { throw new RuntimeException(e); }
      })).start();
    for (Thread visitor : visitors)
      visitor.join();
    // Each Browser has its own cookie store, so each thread counts as a new session.
    assertEquals(String.valueOf(before + 40), Files.readString(Path.of("web/WEB-INF/tags/counter.txt")).trim());
  }
}
