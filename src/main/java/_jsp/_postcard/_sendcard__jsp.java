/*
 * Takes the postcard fields posted by the preview form, gives the card a random number, appends a
 * tab-separated record to postcard/postcard.list and emails the receiver a notice with that
 * number. The record is written before the mail is built, so a bad address or a failed send still
 * leaves the line in the file. Any exception stops the page before pageEnd and goes to the page
 * context's error handling.
 */
package _jsp._postcard;

import com.caucho.java.LineMap;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.loader.DynamicClassLoader;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
import com.caucho.server.webapp.Application;
import com.caucho.vfs.MergePath;
import com.caucho.vfs.Path;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _sendcard__jsp extends com.caucho.jsp.JavaPage
{
	/**
	 * Splits on "\n" and trims each piece, which also removes the "\r" of CRLF input, then puts
	 * "<br>" after every piece. For example "a\r\nb" becomes "a<br>b<br>". Trailing empty pieces
	 * are dropped by split, so "a\n\n" gives "a<br>". The result has no newline, so the message
	 * stays on one record line.
	 */
	String n2br(String buf){
	 String[] lines = buf.split("\n");
    
		 String result ="";
		 for(int i=0 ; i< lines.length; i++){
		 result = result+ lines[i].trim()+"<br>";
		 }
	 return result;

	}

  // Tabs separate the fields of postcard.list, so a tab typed into a field is stored as a space.
  static String noTab(String s)
  {
    // Leaves null unchanged, so the record then holds the text "null" for a missing field.
    return s == null ? null : s.replace('\t', ' ');
  }

  // Escapes text for HTML element content and attribute values.
  static String escapeHtml(String s)
  {
    if (s == null)
      return null;

    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private boolean _caucho_isDead;
  private LineMap _caucho_line_map;
  
  public void
  _jspService(HttpServletRequest request,
              HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    Application app = _caucho_getApplication();
    
    PageContextImpl pageContext = null;
    ServletContext application = app;
    getServletConfig();
    JspWriter out;
    pageContext = QJspFactory.allocatePageContext(this,
                                                  app,
                                                  request,
                                                  response,
                                                  null,
                                                  session,
                                                  8192,
                                                  true);

    out = pageContext.getOut();

    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");

    try {
      out.write(pageStart,0,pageStart.length);
// nextDouble is in [0,1), so the value before truncation is in [1,100001) and the card number is 1
// to 100000; for example 0.5 gives 50001.
long card_number = (long) (new java.security.SecureRandom().nextDouble()* 100000 +1);
	 String receiver = request.getParameter("Receiver"); 
	 String receiver_email = request.getParameter("Receiveremail");
	 // The message is converted before it is stored, so postcard.list keeps the <br> markup rather
	 // than raw newlines.
	 String message = n2br(request.getParameter("Message"));
	 String number = request.getParameter("Number");
	 String sender = request.getParameter("Sender");
	 String sender_email = request.getParameter("Senderemail");
	String date = request.getParameter("Date");
	// Seven fields in fixed order: number, sender, sender email, message, receiver, image number,
	// date. Anything that reads postcard.list depends on this order.
	String cardLine = card_number+"\t"+noTab(sender)+"\t"+noTab(sender_email)+"\t"+noTab(message)+"\t"+noTab(receiver)+"\t"+noTab(number)+"\t"+noTab(date); 

    String filePath = application.getRealPath(new String("/")+"postcard/postcard.list");
    File thisFile = new File(filePath);
	// The file is never created here. If it is missing, the page prints its path and goes on to
	// print the card number and send the mail anyway.
	if(thisFile.exists()){
					// The true argument opens the file in append mode, so earlier cards stay and
					// each card adds one line.
					FileWriter filewriter = new FileWriter(filePath,true);
					filewriter.write(cardLine+"\n");
					filewriter.close();}
	else out.print("檔案["+thisFile+"]不存在!<br>");
      out.print("<b>" + escapeHtml(sender) +"</b>謝謝使用電子賀卡!!!<br>");
      out.print("賀卡卡號: <b> " +card_number+"</b><br>");

//	Mail Sending

     Properties props = new Properties();
     props.put("mail.host", "ms2.hinet.net");
     props.put("mail.transport.protocol", "smtp");

     // No authenticator is given, so the session carries only the host and protocol properties set
     // above.
     Session mailSession = Session.getInstance(props, null);

     String mailbody, mailbody1, mailbody2;

     mailbody1= "在賀卡網站有一張電子賀卡!!! \r\n"+"賀卡卡號: "+card_number+"\r\n";
     mailbody2 = "請進入pickup.htm網頁檢視賀卡!!!\r\n";
     mailbody = mailbody1+ mailbody2;

     MimeMessage mailMessage = new MimeMessage(mailSession);
     // A malformed sender or receiver address throws here, after the record has already been
     // written.
     mailMessage.setFrom(new InternetAddress(sender_email));
     mailMessage.addRecipient(Message.RecipientType.TO,new InternetAddress(receiver_email));
	 mailMessage.setSubject("電子賀卡網站--賀卡通知");  
	mailMessage.setText(mailbody);

     // A failed send skips the success line and pageEnd and goes to the catch block.
     Transport.send(mailMessage);

     out.print("寄送通知到: " +escapeHtml(receiver_email)+" 成功..<br>");
      out.write(pageEnd,0,pageEnd.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }

  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  public boolean _caucho_isModified()
  {
    // A destroyed page always reports itself as modified.
    if (_caucho_isDead)
      return true;

    // A different runtime version id also counts as a change.
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    // Any single changed dependency is enough to report a change.
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend = (Dependency) _caucho_depends.get(i);

      if (depend.isModified())
        return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    return 0;
  }

  public LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }
  
  public void destroy()
  {
      _caucho_isDead = true;
      super.destroy();
  }
  
  public void init(LineMap lineMap, Path appDir)
    throws ServletException
  {
    Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    MergePath mergePath = new MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((DynamicClassLoader)getClass().getClassLoader()).getResourcePathSpecificFirst());
    _caucho_line_map = new LineMap("_sendcard__jsp.java", "foo");
    _caucho_line_map.add("/postcard/sendcard.jsp", 8, 17);
    _caucho_line_map.add(21, 44);
    com.caucho.vfs.Depend depend;
    // Watches postcard/sendcard.jsp, so an edit to that file makes _caucho_isModified return true.
    depend = new com.caucho.vfs.Depend(appDir.lookup("postcard/sendcard.jsp"),
                             "Asi8PZesSO3GjQPcd/0vtw==", false);
    _caucho_depends.add(depend);
  }

  private static final char[] pageStart = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gsendcard.jsp -->\r\n\r\n\r\n\r\n\r\n<html>\r\n<head><title>sendcard.jsp</title></head>\r\n\r\n<body bgcolor=\"#CCFF88\">\r\n<center><font color=\"blue\"><h2>寄送電子賀卡</h2><hr></font>\r\n<font color=\"green\">\r\n"
      .toCharArray();
  /**
   * The closing fragment links to pickup.htm, the page the notice mail tells the receiver to use.
   */
  private static final char[] pageEnd = "\r\n</font>\r\n<br>\r\n| <a href=\"pickup.htm\">檢視賀卡</a> |\r\n</center>\r\n</body>\r\n</html>"
      .toCharArray();
}
