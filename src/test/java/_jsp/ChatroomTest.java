/*
 * Drives the chat pages through Browser sessions by posting to chatform.jsp and reading
 * showchatmsgs.jsp. The tests check that a sender's name is remembered per session, that messages
 * show newest first with markup escaped, that a post without a name is refused, and that only nine
 * messages are kept. Each test tags its text with System.nanoTime() so messages left by other runs
 * on the shared server don't match.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChatroomTest
{
  static final String SEND = "送出訊息";

  @Test
  void namedMessagesShowNewestFirstAndClearForgetsTheName() throws Exception
  {
    Browser user = new Browser();
    String frames = user.get("/chatroom/chatroom.htm");
    // The frameset must load the message list before the form.
    assertTrue(frames.indexOf("showchatmsgs.jsp") < frames.indexOf("chatform.jsp"), frames);
    String name = "小明" + System.nanoTime();
    user.post("/chatroom/chatform.jsp", "Sender", name, "Message", "早安", "Send", SEND);
    String form = user.post("/chatroom/chatform.jsp", "Message", "晚安<b>", "Send", SEND);
    assertTrue(form.contains(name + ": ") && !form.contains("name=\"Sender\""), form);
    String messages = user.get("/chatroom/showchatmsgs.jsp");
    // With the newest first, the later message's name is found first by indexOf and the earlier
    // one last by lastIndexOf.
    int late = messages.indexOf("<b>" + name + "</b>"), early = messages.lastIndexOf("<b>" + name + "</b>");
    assertTrue(late >= 0 && late < early, messages);
    assertTrue(messages.indexOf("晚安&lt;b&gt;", late) < messages.indexOf("早安", early), messages);
    form = user.post("/chatroom/chatform.jsp", "Clear", "登出使用者");
    assertTrue(form.contains("name=\"Sender\"") && !form.contains(name), form);
  }

  @Test
  void sendWithoutANameAsksForOne() throws Exception
  {
    String text = "無名" + System.nanoTime();
    String form = new Browser().post("/chatroom/chatform.jsp", "Message", text, "Send", SEND);
    assertTrue(form.contains("name=\"Sender\""), form);
    assertFalse(new Browser().get("/chatroom/showchatmsgs.jsp").contains(text));
  }

  @Test
  void onlyTheLastNineMessagesAreKept() throws Exception
  {
    Browser user = new Browser();
    String tag = "訊息" + System.nanoTime() + "-";
    for (int i = 0; i < 10; i++)
      user.post("/chatroom/chatform.jsp", "Sender", "阿華", "Message", tag + i + ".", "Send", SEND);
    String messages = user.get("/chatroom/showchatmsgs.jsp");
    assertFalse(messages.contains(tag + "0."), messages);
    // This counts occurrences: n matches split into n + 1 pieces, and the -1 limit keeps a
    // trailing empty piece.
    assertEquals(9, messages.split(tag, -1).length - 1, messages);
  }
}
