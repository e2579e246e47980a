/*
 * Exercises the board under /bbs/mysql/ with one Browser per test instance. It covers posting
 * articles and replies, paging the list five to a page, showing an article with line breaks and
 * escaped markup, and mailing a poster's address through email.jsp and sendemail.jsp. post finds a
 * new article's id by reading the page count from the first list page and searching the last page
 * for the topic link. Topics carry System.nanoTime() so that they stay unique.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class MysqlBbsTest
{
  static final String DIR = "/bbs/mysql/";
  final Browser browser = new Browser();

  /** Posts an article (Reference -1 for a new one) and returns its id, found on the list's last page. */
  String post(String reference, String topic, String message) throws Exception
  {
    assertTrue(browser.post(DIR + "post.jsp", "Reference", reference, "Name", "王小明", "Email", "wang@mail.example",
                            "Topic", topic, "Message", message, "Post", "張貼BBS文章").contains("張貼BBS文章成功"));
    // The first page shows "(1/N)"; group 1 is N, the last page, which is where post looks for the
    // new article.
    Matcher pages = Pattern.compile("\\(1/(\\d+)\\)").matcher(browser.get(DIR + "bbs.jsp"));
    assertTrue(pages.find());
    // The topic is quoted so that any regex characters in it match literally.
    Matcher id = Pattern.compile("Entry=(\\d+)'>" + Pattern.quote(topic) + "<")
      .matcher(browser.get(DIR + "bbs.jsp?Page=" + pages.group(1)));
    assertTrue(id.find(), topic);
    return id.group(1);
  }

  @Test
  void listShowsFivePostsAPageWithPagingLinks() throws Exception
  {
    for (int i = 0; i < 6; i++)
      post("-1", "主題" + System.nanoTime(), "內容");
    String first = browser.get(DIR + "bbs.jsp");
    // Each listed article row starts with this text, so the piece count minus one is the row
    // count.
    assertEquals(5, first.split("</tr><td><a href='message.jsp").length - 1);
    // Group 1 is the last page number, used to check that the last page has a previous link but no
    // next link.
    Matcher pages = Pattern.compile("<a href='bbs.jsp\\?Page=2'>下一頁</a> \\|  \\(1/(\\d+)\\)").matcher(first);
    assertTrue(pages.find(), first);
    String last = browser.get(DIR + "bbs.jsp?Page=" + pages.group(1));
    assertTrue(last.contains("上一頁") && !last.contains("下一頁"));
  }

  @Test
  void articleShowsItsLineBreaksAndItsReply() throws Exception
  {
    String topic = "問候" + System.nanoTime();
    String id = post("-1", topic, "第一行\n<b>第二行</b>");
    String reply = "Re:" + topic;
    String replyId = post(id, reply, "回覆");
    String article = browser.get(DIR + "message.jsp?Entry=" + id);
    // The newline becomes <br>, and the tags come back escaped.
    assertTrue(article.contains(">第一行<br>&lt;b&gt;第二行&lt;/b&gt;<br><"), article);
    assertTrue(article.contains("<a href='message.jsp?Entry=" + replyId + "'>" + reply + "</a>"), article);
  }

  @Test
  void articleWithRareCharAndMissingArticleShowNoError() throws Exception
  {
    String article = browser.get(DIR + "message.jsp?Entry=" + post("-1", "圍棋" + System.nanoTime(), "圍碁"));
    // The rare character must show in the article's colored cell, and the reply link must still
    // render.
    assertTrue(article.contains("<font color=\"#FF99CC\">圍") && article.contains("回應文章"), article);
    String none = browser.get(DIR + "message.jsp?Entry=0");
    // Entry 0 is expected to match no article; the page must say so without an exception and still
    // offer a new post.
    assertTrue(none.contains("找不到這篇文章") && !none.contains("Exception") && none.contains("張貼新文章"), none);
  }

  @Test
  void mailGoesToThePoster() throws Exception
  {
    String to = "poster" + System.nanoTime() + "@mail.example";
    assertTrue(browser.post(DIR + "post.jsp", "Reference", "-1", "Name", "王小明", "Email", to, "Topic", "問候",
                            "Message", "你好", "Post", "張貼BBS文章").contains("張貼BBS文章成功"));
    assertTrue(browser.get(DIR + "email.jsp?Email=" + to).contains("value=\"" + to + "\""));
    assertTrue(browser.post(DIR + "sendemail.jsp", "To", to, "From", "reader@mail.example", "Topic", "Re:問候",
                            "Body", "謝謝你的文章").contains("已經寄送郵件到: " + to));
    assertTrue(Browser.mailTo(to).getContent().toString().contains("謝謝你的文章"));
  }

  @Test
  void noMailToAnAddressNoArticleHolds() throws Exception
  {
    String to = "stranger" + System.nanoTime() + "@mail.example";
    String done = browser.post(DIR + "sendemail.jsp", "To", to, "From", "reader@mail.example", "Topic", "你好", "Body", "你好");
    assertTrue(done.contains("寄送郵件失敗") && !done.contains("成功"), done);
    // mailTo polls for five seconds before throwing AssertionError, so this step also waits that
    // long.
    assertThrows(AssertionError.class, () -> Browser.mailTo(to));
  }
}
