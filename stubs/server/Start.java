/*
 * Stand-in for Resin's own start (com.caucho.server.resin.Resin.main), which refuses
 * Java 17: starts the same server on resin.conf. As a program it also starts the SMTP
 * stand-in for the outside mail server ms2.hinet.net (GreenMail on 127.0.0.1:25) and
 * prints each message it receives.
 */
package server;

import com.caucho.server.resin.Resin;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import java.util.Arrays;

public class Start
{
  public static Resin resin() throws Throwable
  {
    Resin resin = new Resin(new String[] { "-conf", "resin.conf" });
    resin.init();
    return resin;
  }

  public static GreenMail mail()
  {
    GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    return mail;
  }

  public static void main(String[] args) throws Throwable
  {
    GreenMail mail = mail();
    Thread log = new Thread(() -> {
      for (int n = 1; mail.waitForIncomingEmail(Long.MAX_VALUE, n); n++) {
        try {
          MimeMessage m = mail.getReceivedMessages()[n - 1];
          System.out.println("mail received: from " + Arrays.toString(m.getFrom()) + " to "
                             + Arrays.toString(m.getAllRecipients()) + " subject " + m.getSubject());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    log.setDaemon(true);
    log.start();
    resin().waitForExit();
  }
}
