/*
 * Walks one postcard through the site with a single Browser. It reads the form and a picture,
 * previews a card, sends it with a fixed date, checks the mailed card number, picks the card up by
 * that number, and checks that an unknown number is reported. Markup and line breaks in the
 * message are checked at each step.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class PostcardTest
{
  @Test
  void previewSendAndPickUpACard() throws Exception
  {
    Browser user = new Browser();
    String form = user.get("/postcard/postcard.htm");
    // Group 1 is the file name of the first picture option, which is reused as the Number field.
    Matcher picture = Pattern.compile("name=\"Number\">\\s*<option value=\"([^\"]+)\"").matcher(form);
    assertTrue(form.contains("action=\"preview.jsp\"") && form.contains("charset=big5") && picture.find(), form);
    // The body, read as MS950 text, still starts with the GIF signature.
    assertTrue(user.get("/postcard/images/" + picture.group(1)).startsWith("GIF8"));
    assertTrue(user.get("/postcard/pickup.htm").contains("action=\"pickup.jsp\""));

    String to = "r" + System.nanoTime() + "@example.com";
    String[] fields = { "Receiver", "王小姐", "Receiveremail", to, "Message", "新年快樂\r\n<i>萬事如意</i>",
                        "Number", picture.group(1), "Sender", "李先生", "Senderemail", "li@example.com" };
    String preview = user.post("/postcard/preview.jsp", fields);
    assertTrue(preview.contains("王小姐") && preview.contains("name=\"Receiveremail\" value=\"" + to + "\"")
               && preview.contains("name=\"Message\" value=\"新年快樂\r\n&lt;i&gt;萬事如意&lt;/i&gt;\""), preview);

    // The send form carries the same fields plus a Date field.
    String[] sent = java.util.Arrays.copyOf(fields, fields.length + 2);
    sent[fields.length] = "Date";
    sent[fields.length + 1] = "Mon Jan 01 00:00:00 CST 2024";
    String sendPage = user.post("/postcard/sendcard.jsp", sent);
    Matcher number = Pattern.compile("賀卡卡號: <b> (\\d+)</b>").matcher(sendPage);
    assertTrue(number.find(), sendPage);
    assertTrue(Browser.mailTo(to).getContent().toString().contains("賀卡卡號: " + number.group(1)));

    String card = user.post("/postcard/pickup.jsp", "Cardid", number.group(1));
    // On pickup the line breaks become <br> and the markup is escaped.
    assertTrue(card.contains("王小姐") && card.contains("李先生") && card.contains(picture.group(1))
               && card.contains("新年快樂<br>&lt;i&gt;萬事如意&lt;/i&gt;<br>"), card);
    assertTrue(user.post("/postcard/pickup.jsp", "Cardid", "none").contains("賀卡卡號: [none]不存在!"));
  }
}
