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
    assertFalse(taken.contains("SELECT"));
  }

  @Test
  void votesShowAsCountsPercentagesAndBars() throws Exception
  {
    String id = create("午餐" + System.nanoTime());
    String ballot = browser.get(DIR + "joinpoll.jsp?Pollid=" + id);
    assertTrue(ballot.contains("午餐吃什麼?") && ballot.contains("飯") && ballot.contains("name=\"Choice\" value=\"2\""), ballot);
    String results = "";
    for (String choice : new String[] { "1", "2", "1" })
      results = browser.post(DIR + "savepoll.jsp", "Pollid", id, "Choice", choice);
    assertTrue(browser.uri.getPath().endsWith("/viewpoll.jsp"), browser.uri.toString());
    // 2 of 3 votes: a bar of 500 * 2 / 3 pixels; 1 of 3: 33%.
    assertTrue(results.matches("(?s).*麵.*\\(2/3\\).*width=333>.*飯.*\\(1/3\\).*width=166>\\s*<font color=\"blue\"><b>\\s*33%.*"),
               results);
  }
}
