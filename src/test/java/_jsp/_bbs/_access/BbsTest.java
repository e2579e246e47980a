/*
 * Tests the board under /bbs/access/ with one Browser per test. It covers listing five articles a
 * page, posting new articles and replies, reading an article with its replies, escaping markup,
 * and mailing a poster. post sends the form with Reference -1 for a new article or an article id
 * for a reply. lastPage follows the page count to the last list page, where postNew finds a new
 * article's id by its topic. Topics carry System.nanoTime() so that earlier posts on the shared
 * data don't match.
 */
package _jsp._bbs._access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import _jsp.Browser;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class BbsTest
{
  static final String DIR = "/bbs/access/";
  final Browser b = new Browser();

  String post(String reference, String topic, String message) throws Exception
  {
    return b.post(DIR + "post.jsp", "Name", "張三", "Email", "zhang@test.example", "Topic", topic,
                  "Message", message, "Reference", reference, "Post", "張貼BBS文章");
  }

  /** The list's last page, where the newest articles are. */
  String lastPage() throws Exception
  {
    // "(1/N)" on the first page gives N, the last page number.
    Matcher pages = Pattern.compile("\\(1/(\\d+)\\)").matcher(b.get(DIR + "bbs.jsp"));
    assertTrue(pages.find());
    return b.get(DIR + "bbs.jsp?Page=" + pages.group(1));
  }

  /** Posts a new article; returns its id from the list. */
  String postNew(String topic, String message) throws Exception
  {
    assertTrue(post("-1", topic, message).contains("使用者:[張三]張貼BBS文章成功!"));
    // The topic goes into the pattern unquoted; the topics passed here hold only letters and
    // digits.
    Matcher entry = Pattern.compile("Entry=(\\d+)'>" + topic + "</a>").matcher(lastPage());
    assertTrue(entry.find());
    return entry.group(1);
  }

  @Test
  void listPagesFivePostsAtATime() throws Exception
  {
    String topic = "分頁" + System.nanoTime();
    for (int i = 1; i <= 6; i++)
      post("-1", topic + "-" + i, "內容");
    String first = b.get(DIR + "bbs.jsp");
    // Every list row starts with this text, so the piece count less one gives five rows on the
    // first page.
    assertEquals(5, first.split("</tr><td><a href='message.jsp").length - 1);
    assertTrue(first.contains("<a href='bbs.jsp?Page=2'>下一頁</a>"));
    String last = lastPage();
    // The sixth post, the newest, is on the last page, which also links back.
    assertTrue(last.contains(topic + "-6</a>"));
    assertTrue(last.contains("上一頁</a>"));
  }

  @Test
  void postNewArticleAndReply() throws Exception
  {
    String topic = "新文章" + System.nanoTime();
    String id = postNew(topic, "內容");
    // The topic goes into the query string MS950-encoded, the same way Browser encodes form
    // fields.
    String form = b.get(DIR + "post.jsp?Type=reply&Id=" + id + "&Topic=" + URLEncoder.encode(topic, "MS950"));
    assertTrue(form.contains("name=\"Reference\" value=\"" + id + "\""));
    assertTrue(form.contains("value=\"Re:" + topic + "\""));
    assertTrue(post(id, "Re:" + topic, "回覆").contains("張貼BBS文章成功!"));
    // The reply must appear after the article, under its reply list.
    assertTrue(lastPage().matches("(?s).*'>" + topic + "</a>.*回應文章清單.*'>Re:" + topic + "</a>.*"));
  }

  @Test
  void readArticleWithItsReplies() throws Exception
  {
    String topic = "閱讀" + System.nanoTime();
    String id = postNew(topic, "第一行\n第二行");
    post(id, "Re:" + topic, "回覆");
    String page = b.get(DIR + "message.jsp?Entry=" + id);
    assertTrue(page.contains("<td>" + topic + "</td>"));
    assertTrue(page.contains("<small>張三</small>"));
    // Each line of the message ends in <br>.
    assertTrue(page.contains("第一行<br>第二行<br>"));
    assertTrue(page.matches("(?s).*<b>回應文章</b>.*'>Re:" + topic + "</a>.*"));
  }

  @Test
  void articleMarkupShowsAsText() throws Exception
  {
    String id = postNew("標記" + System.nanoTime(), "<b>x</b>");
    // The tags come back escaped.
    assertTrue(b.get(DIR + "message.jsp?Entry=" + id).contains("&lt;b&gt;x&lt;/b&gt;<br>"));
  }

  @Test
  void mailPoster() throws Exception
  {
    String to = "poster" + System.nanoTime() + "@test.example";
    assertTrue(b.post(DIR + "post.jsp", "Name", "張三", "Email", to, "Topic", "主題", "Message", "內容",
                      "Reference", "-1", "Post", "張貼BBS文章").contains("張貼BBS文章成功!"));
    // The address and topic in the query prefill the form, with "Re: " put before the topic.
    String form = b.get(DIR + "email.jsp?Email=" + to + "&Topic=" + URLEncoder.encode("主題", "MS950"));
    assertTrue(form.contains("value=\"" + to + "\"") && form.contains("value=\"Re: 主題\""));
    String done = b.post(DIR + "sendemail.jsp", "To", to, "From", "reader@test.example",
                         "Topic", "Re: 主題 問候", "Body", "你好");
    assertTrue(done.contains("已經寄送郵件到: " + to + " 成功.."));
    var mail = Browser.mailTo(to);
    // The mail's subject is the Topic field as typed.
    assertEquals("Re: 主題 問候", mail.getSubject());
    assertTrue(mail.getContent().toString().contains("你好"));
  }

  @Test
  void noMailToAnAddressNoArticleHolds() throws Exception
  {
    String to = "stranger" + System.nanoTime() + "@test.example";
    String done = b.post(DIR + "sendemail.jsp", "To", to, "From", "reader@test.example", "Topic", "你好", "Body", "你好");
    assertTrue(done.contains("寄送郵件失敗") && !done.contains("成功"), done);
    // No article uses this address, so sending must fail; mailTo gives up after five seconds.
    assertThrows(AssertionError.class, () -> Browser.mailTo(to));
  }
}
