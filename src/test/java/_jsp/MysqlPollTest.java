/*
 * Tests the poll pages under /poll/mysql/. create walks a two-choice poll through addpoll1.jsp and
 * addpoll2.jsp and reads its id from the list. The tests then check that refused names are
 * rejected, that votes show as counts, percentages and bar widths, that markup in names, questions
 * and choices is escaped, and that a database error reaches the page. Poll names end in
 * System.nanoTime() so they don't clash across runs on the shared database.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class MysqlPollTest
{
  static final String DIR = "/poll/mysql/";
  final Browser browser = new Browser();

  /** Creates a poll with two choices through both steps and returns its id from the poll list. */
  String create(String name) throws Exception
  {
    assertTrue(browser.post(DIR + "addpoll1.jsp", "PollType", "MultiChoice", "PollName", name, "PollCreator", "小明")
               .contains("PollChoice5"));
    String list = browser.post(DIR + "addpoll2.jsp", "PollType", "MultiChoice", "PollName", name, "PollCreator", "小明",
                               "PollQuestion", "午餐吃什麼?", "PollChoice1", "麵", "PollChoice2", "飯",
                               "PollChoice3", "", "PollChoice4", "", "PollChoice5", "");
    // The id sits in the joinpoll.jsp link in the table cell after the poll's name.
    Matcher id = Pattern.compile(Pattern.quote(name) + "</font></td>\\s*<td><a href='joinpoll.jsp\\?Pollid=(\\d+)'")
      .matcher(list);
    assertTrue(browser.uri.getPath().endsWith("/poll.jsp") && id.find(), list);
    return id.group(1);
  }

  @Test
  void createRefusesAnEmptyAndATakenName() throws Exception
  {
    String name = "午餐" + System.nanoTime();
    create(name);
    assertTrue(browser.post(DIR + "addpoll1.jsp", "PollType", "MultiChoice", "PollName", "", "PollCreator", "小明")
               .contains("錯誤! 請輸入票選名稱和建立者"));
    String taken = browser.post(DIR + "addpoll1.jsp", "PollType", "MultiChoice", "PollName", name, "PollCreator", "小明");
    assertTrue(browser.uri.getPath().endsWith("/addpoll.jsp") && taken.contains("錯誤! 票選名稱重複"), taken);
    // The duplicate-name page must not show the SQL text.
    assertFalse(taken.contains("SELECT"));
  }

  @Test
  void votesShowAsCountsPercentagesAndBars() throws Exception
  {
    String id = create("午餐" + System.nanoTime());
    String ballot = browser.get(DIR + "joinpoll.jsp?Pollid=" + id);
    assertTrue(ballot.contains("午餐吃什麼?") && ballot.contains("飯") && ballot.contains("name=\"Choice\" value=\"2\""), ballot);
    String results = "";
    // Votes 1, 2, 1 leave choice 1 with 2 of 3 votes and choice 2 with 1 of 3, and only the page
    // after the last vote is kept. The smaller bar, 500 * 1 / 3, is cut to 166 whole pixels.
    for (String choice : new String[] { "1", "2", "1" })
      results = browser.post(DIR + "savepoll.jsp", "Pollid", id, "Choice", choice);
    assertTrue(browser.uri.getPath().endsWith("/viewpoll.jsp"), browser.uri.toString());
    // 2 of 3 votes: a bar of 500 * 2 / 3 pixels; 1 of 3: 33%.
    assertTrue(results.matches("(?s).*麵.*\\(2/3\\).*width=333>.*飯.*\\(1/3\\).*width=166>\\s*<font color=\"blue\"><b>\\s*33%.*"),
               results);
  }

  @Test
  void markupInAPollShowsAsText() throws Exception
  {
    // shown is how <b>x</b> must appear once escaped.
    String n = "" + System.nanoTime(), shown = "&lt;b&gt;x&lt;/b&gt;";
    String list = browser.post(DIR + "addpoll2.jsp", "PollType", "MultiChoice", "PollName", "<b>x</b>" + n, "PollCreator", "小明",
                               "PollQuestion", "<b>x</b>?", "PollChoice1", "<b>x</b>1", "PollChoice2", "飯",
                               "PollChoice3", "", "PollChoice4", "", "PollChoice5", "");
    // The name is matched in its escaped form, and the nanoTime digits keep it unique.
    Matcher id = Pattern.compile(shown + n + "</font></td>\\s*<td><a href='joinpoll.jsp\\?Pollid=(\\d+)'").matcher(list);
    assertTrue(id.find() && !list.contains("<b>x</b>"), list);
    String ballot = browser.get(DIR + "joinpoll.jsp?Pollid=" + id.group(1));
    String results = browser.post(DIR + "savepoll.jsp", "Pollid", id.group(1), "Choice", "1");
    for (String page : new String[] { ballot, results })
      assertTrue(page.contains(shown + "?") && page.contains(shown + "1") && !page.contains("<b>x</b>"), page);
  }

  @Test
  void aPollTheDatabaseRefusesShowsTheError() throws Exception
  {
    // Yes_No posts no choices, and a 201-character question is expected to be too long for the
    // database to accept.
    String page = browser.post(DIR + "addpoll2.jsp", "PollType", "Yes_No", "PollName", "午餐" + System.nanoTime(),
                               "PollCreator", "小明", "PollQuestion", "問".repeat(201));
    // The page stays on addpoll2.jsp without a redirect and shows the database's message.
    assertTrue(browser.uri.getPath().endsWith("/addpoll2.jsp") && page.contains("Data too long"), page);
  }
}
