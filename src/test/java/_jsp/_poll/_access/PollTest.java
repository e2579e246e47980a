/*
 * Tests the poll pages end to end over HTTP through one shared Browser, whose uri field holds the
 * page a request finally landed on, so tests can check where a post was sent. create posts the
 * two-step form (addpoll1 then addpoll2), and pollid reads the new poll's id from the list page
 * that results. Tests then join, vote or read results with that id. Poll names end in
 * System.nanoTime(), because a name already in use is sent back with an error.
 */
package _jsp._poll._access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import _jsp.Browser;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class PollTest
{
  static final String DIR = "/poll/access/";
  final Browser b = new Browser();

  /** Creates a poll through both steps; returns the list page it ends on. */
  String create(String type, String name, String question, String... choices) throws Exception
  {
    String step2 = b.post(DIR + "addpoll1.jsp", "PollCreator", "陳", "PollName", name, "PollType", type);
    assertTrue(step2.contains("name=\"PollName\" value=\"" + name + "\""));
    // Names sit at even indexes and values at odd ones, so "PollChoice1" is at 8 and its value at
    // 9. Unfilled choices stay empty strings.
    String[] form = { "PollCreator", "陳", "PollName", name, "PollType", type, "PollQuestion", question,
                      "PollChoice1", "", "PollChoice2", "", "PollChoice3", "", "PollChoice4", "", "PollChoice5", "" };
    // Choice i goes to index 9 + 2i: two choices fill 9 and 11. A sixth choice would index past
    // the array's 20 slots and throw.
    for (int i = 0; i < choices.length; i++)
      form[9 + 2 * i] = choices[i];
    return b.post(DIR + "addpoll2.jsp", form);
  }

  /** Creates a poll; returns its id from the list. */
  String pollid(String type, String name, String question, String... choices) throws Exception
  {
    // Group 1 captures the digits of the Pollid in the vote link, in the cell right after the
    // poll's name.
    Matcher id = Pattern.compile(name + "</font></td>\\s*<td><a href='joinpoll.jsp\\?Pollid=(\\d+)'")
      .matcher(create(type, name, question, choices));
    assertTrue(id.find());
    return id.group(1);
  }

  @Test
  void createMultipleChoiceAndList() throws Exception
  {
    String name = "午餐" + System.nanoTime();
    String list = create("MultiChoice", name, "吃什麼", "麵", "飯");
    assertEquals(DIR + "poll.jsp", b.uri.getPath());
    // The backreference \1 requires the results link to carry the same Pollid as the vote link.
    assertTrue(list.matches("(?s).*" + name + "</font></td>\\s*<td><a href='joinpoll.jsp\\?Pollid=(\\d+)'>投票</a></td>"
                            + "\\s*<td><a href='viewpoll.jsp\\?Pollid=\\1'>結果</a>.*"));
  }

  @Test
  void createYesNo() throws Exception
  {
    String page = b.get(DIR + "joinpoll.jsp?Pollid=" + pollid("Yes_No", "放假" + System.nanoTime(), "要放假嗎"));
    assertTrue(page.contains("要放假嗎"));
    assertTrue(page.matches("(?s).*>同意</font>.*value=\"1\".*>不同意</font>.*value=\"2\".*"));
    // Splitting on the attribute gives one more piece than it has matches, so this asserts exactly
    // two Choice inputs.
    assertEquals(2, page.split("name=\"Choice\"").length - 1);
  }

  @Test
  void emptyOrTakenNameSendsBackWithMessage() throws Exception
  {
    // An empty name must send the user back to addpoll.jsp with the entered creator still filled
    // in.
    String back = b.post(DIR + "addpoll1.jsp", "PollCreator", "陳", "PollName", "", "PollType", "MultiChoice");
    assertEquals(DIR + "addpoll.jsp", b.uri.getPath());
    assertTrue(back.contains("錯誤! 請輸入票選名稱和建立者"));
    assertTrue(back.contains("name=\"PollCreator\" value=\"陳\""));
    String name = "重複" + System.nanoTime();
    create("Yes_No", name, "問題");
    back = b.post(DIR + "addpoll1.jsp", "PollCreator", "陳", "PollName", name, "PollType", "MultiChoice");
    assertEquals(DIR + "addpoll.jsp", b.uri.getPath());
    assertTrue(back.contains("錯誤! 票選名稱重複"));
    assertTrue(back.contains("name=\"PollName\" value=\"" + name + "\""));
  }

  @Test
  void vote() throws Exception
  {
    String id = pollid("MultiChoice", "投票" + System.nanoTime(), "顏色", "紅", "藍");
    String join = b.get(DIR + "joinpoll.jsp?Pollid=" + id);
    assertTrue(join.matches("(?s).*顏色.*>紅</font>.*value=\"1\".*>藍</font>.*value=\"2\".*"));
    String result = b.post(DIR + "savepoll.jsp", "Pollid", id, "Choice", "2");
    assertEquals(DIR + "viewpoll.jsp", b.uri.getPath());
    // A single vote for choice 2 should read (1/1) and 100%.
    assertTrue(result.matches("(?s).*>藍</font>.*\\(1/1\\).*100%.*"));
  }

  @Test
  void resultsShowCountsAndWholePercent() throws Exception
  {
    String id = pollid("MultiChoice", "結果" + System.nanoTime(), "早餐", "蛋", "粥");
    String result = "";
    // Votes 0 through 6 go to choice 1 and 7 through 9 to choice 2, so the page should show 7/10 =
    // 70% and 3/10 = 30%.
    for (int i = 0; i < 10; i++)
      result = b.post(DIR + "savepoll.jsp", "Pollid", id, "Choice", i < 7 ? "1" : "2");
    assertTrue(result.contains("[早餐]"));
    assertTrue(result.matches("(?s).*>蛋</font>.*\\(7/10\\).*70%.*>粥</font>.*\\(3/10\\).*30%.*"));
  }

  @Test
  void markupInPollShownAsText() throws Exception
  {
    String name = "標記" + System.nanoTime();
    String join = b.get(DIR + "joinpoll.jsp?Pollid=" + pollid("MultiChoice", name, "<b>問</b>", "<b>甲</b>", "乙"));
    assertTrue(join.contains("[<font color=\"blue\">&lt;b&gt;問&lt;/b&gt;</font>]"));
    assertTrue(join.contains(">&lt;b&gt;甲&lt;/b&gt;</font>"));
    // Posts to step 2 directly, skipping step 1, to get a name with markup into the list.
    String list = b.post(DIR + "addpoll2.jsp", "PollCreator", "陳", "PollName", "<b>" + name + "</b>", "PollType", "Yes_No", "PollQuestion", "問");
    assertTrue(list.contains(">&lt;b&gt;" + name + "&lt;/b&gt;</font>"));
  }

  @Test
  void failedSaveOrVoteShowsError() throws Exception
  {
    // A 51-character choice is expected to make the save fail, leaving the browser on addpoll2.jsp
    // with the SQL error shown.
    String page = create("MultiChoice", "過長" + System.nanoTime(), "問", "x".repeat(51), "乙");
    assertEquals(DIR + "addpoll2.jsp", b.uri.getPath());
    assertTrue(page.contains("SQLException"));
    // A non-numeric Pollid must also fail and stay on savepoll.jsp.
    page = b.post(DIR + "savepoll.jsp", "Pollid", "x", "Choice", "1");
    assertEquals(DIR + "savepoll.jsp", b.uri.getPath());
    assertTrue(page.contains("SQLException"));
  }
}
