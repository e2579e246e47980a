/*
 * Shows a preview of an electronic postcard built from the request parameters Receiver,
 * Receiveremail, Message, Number, Sender and Senderemail, and carries those values on in hidden
 * fields of a form posted to sendcard.jsp. _jspService writes fixed HTML fragments from the static
 * char arrays in turn with the escaped parameter values. Each fragment ends where the next value
 * begins. The _caucho_ members keep a dependency list, which init fills and _caucho_isModified
 * checks, and a line map that init builds.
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

import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _preview__jsp extends com.caucho.jsp.JavaPage
{

  /**
   * Set only by destroy, and it makes _caucho_isModified report true from then on.
   */
  private boolean _caucho_isDead;
  private LineMap _caucho_line_map;

  // Escapes text for HTML element content and attribute values.
  static String escapeHtml(String s)
  {
    // A null parameter stays null, so JspWriter.print writes the text "null" in its place.
    if (s == null)
      return null;

    // The input length is only the starting capacity, since each escaped character adds four to
    // five characters.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      // Quotes must be escaped because most of these values are printed inside value="..."
      // attributes; for example a"b becomes a&quot;b and cannot close the attribute early.
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  public void
  _jspService(HttpServletRequest request,
              HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    // Creates a session if none exists so it can be handed to the page context.
    HttpSession session = request.getSession(true);
    Application app = _caucho_getApplication();
    
    PageContextImpl pageContext = null;
    getServletConfig();
    JspWriter out;
    // Gives the page an 8192-character output buffer with autoflush enabled.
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
    // Must run before the first getParameter call, because the request body is decoded only once,
    // with the encoding set at that time.
    request.setCharacterEncoding("ms950");

    try {
      out.write(pageStart,0,pageStart.length);
// One Date object feeds both the visible date and the hidden Date field, so both show the same
// instant.
Date date = new Date();
	 String receiver = request.getParameter("Receiver"); 
	 String receiver_email = request.getParameter("Receiveremail");
	 String message = request.getParameter("Message");
	 String number = request.getParameter("Number");
	 String sender = request.getParameter("Sender");
	 String sender_email = request.getParameter("Senderemail");
      // Each fragment closes the previous value's element or attribute and opens the next. For
      // example, receiverHidden ends with value=" and messageHidden starts with "> to close it.
      // Writes must stay in this order.
      out.write(dateLabel,0,dateLabel.length);
      out.print(date  );
      out.write(receiverLabel,0,receiverLabel.length);
      out.print(escapeHtml(receiver) );
      out.write(senderLabel,0,senderLabel.length);
      out.print(escapeHtml(sender) );
      out.write(messageLabel,0,messageLabel.length);
      out.print(escapeHtml(message) );
      // numberPart ends inside an img src path, so Number picks the image file shown next to the
      // card.
      out.write(numberPart,0,numberPart.length);
      out.print(escapeHtml(number)  );
      // The hidden fields use the same names that sendcard.jsp reads, so posting the form forwards
      // the previewed values unchanged.
      out.write(receiverHidden,0,receiverHidden.length);
      out.print(escapeHtml(receiver)   );
      out.write(messageHidden,0,messageHidden.length);
      out.print(escapeHtml(message)   );
      out.write(receiverEmailHidden,0,receiverEmailHidden.length);
      out.print(escapeHtml(receiver_email));
      out.write(senderHidden,0,senderHidden.length);
      out.print(escapeHtml(sender)   );
      out.write(senderEmailHidden,0,senderEmailHidden.length);
      out.print(escapeHtml(sender_email) );
      out.write(numberHidden,0,numberHidden.length);
      out.print(escapeHtml(number)        );
      out.write(dateHidden,0,dateHidden.length);
      // Date.toString output is posted as plain text, and sendcard.jsp stores it as a string
      // without parsing it.
      out.print(date        );
      out.write(pageEnd,0,pageEnd.length);
    } catch (Throwable e) {
      // Any failure, including one in the middle of the page, goes to the page context's error
      // handling.
      pageContext.handlePageException(e);
    } finally {
      // Runs on success and on failure, so the page context is always returned.
      QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Holds the source-file Depend added by init, plus any dependency passed to _caucho_addDepend.
   */
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(PersistentDependency depend)
  {
    // Registers the dependency with the superclass and keeps a copy here so that
    // _caucho_isModified checks it too.
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports a change if the page was destroyed, if the runtime's version id differs from the
   * constant below, or if any tracked dependency changed. Dependencies are checked from newest to
   * oldest.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend = (Dependency) _caucho_depends.get(i);

      if (depend.isModified())
        return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    // Returns a constant 0, so no modification time is reported from here.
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
    _caucho_line_map = new LineMap("_preview__jsp.java", "foo");
    // Each add pairs a line of /postcard/preview.jsp with a line of this class, for mapping error
    // locations back to the JSP.
    _caucho_line_map.add("/postcard/preview.jsp", 7, 31);
    _caucho_line_map.add(23, 43);
    _caucho_line_map.add(29, 49);
    _caucho_line_map.add(32, 51);
    _caucho_line_map.add(36, 53);
    _caucho_line_map.add(37, 55);
    _caucho_line_map.add(38, 57);
    _caucho_line_map.add(39, 59);
    _caucho_line_map.add(40, 61);
    _caucho_line_map.add(41, 63);
    _caucho_line_map.add(42, 65);
    com.caucho.vfs.Depend depend;
    // Watches postcard/preview.jsp under the application directory, so an edit to that file makes
    // _caucho_isModified return true.
    depend = new com.caucho.vfs.Depend(appDir.lookup("postcard/preview.jsp"),
                             "mK8QZIrt8RMGdaKY7UMJUQ==", false);
    _caucho_depends.add(depend);
  }

  /**
   * Fixed HTML fragments, stored as char arrays so they can go to the writer without building a
   * String on each request.
   */
  private static final char[] dateLabel = "\r\n<center><font color=\"blue\"><h2>電子賀卡預覽</h2></font><hr>\r\n<table border=\"1\">\r\n  <tr><td width=\"200\">\r\n     <small>\r\n     <font color=\"blue\"><b>日期</b>:</font>\r\n     <font color=\"red\">"
      .toCharArray();
  private static final char[] messageHidden = "\">\r\n<input type=\"HIDDEN\" name=\"Message\" value=\""
      .toCharArray();
  private static final char[] senderEmailHidden = "\">\r\n<input type=\"HIDDEN\" name=\"Senderemail\" value=\""
      .toCharArray();
  private static final char[] pageEnd = "\">\r\n<input type=\"SUBMIT\" value=\"寄送賀卡\">\r\n</form>\r\n</center>\r\n</body>\r\n</html>"
      .toCharArray();
  private static final char[] pageStart = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gpreview.jsp -->\r\n\r\n<html>\r\n<head><title>preview.jsp</title></head>\r\n<body bgcolor=\"#CCFF88\">\r\n"
      .toCharArray();
  private static final char[] senderHidden = "\">\r\n<input type=\"HIDDEN\" name=\"Sender\" value=\""
      .toCharArray();
  private static final char[] receiverHidden = "\"></td>\r\n  </tr>\r\n</table>\r\n<form method=\"POST\" action=\"sendcard.jsp\">\r\n<input type=\"HIDDEN\" name=\"Receiver\" value=\""
      .toCharArray();
  private static final char[] receiverLabel = "<p></font>\r\n     <font color=\"blue\"><b>收件者</b>:</font>\r\n     <font color=\"red\"> "
      .toCharArray();
  private static final char[] senderLabel = "<p></font>\r\n     <font color=\"blue\"><b>寄件者</b>:</font>\r\n     <font color=\"red\">"
      .toCharArray();
  private static final char[] messageLabel = "<p></font>\r\n     <font color=\"blue\"><b>訊息內容</b>:</font>\r\n     <font color=\"red\"><br><br>"
      .toCharArray();
  private static final char[] numberPart = "</p></font>\r\n     </small>\r\n  </td>\r\n  <td><img src=\"images\\"
      .toCharArray();
  private static final char[] receiverEmailHidden = "\">\r\n<input type=\"HIDDEN\" name=\"Receiveremail\" value=\""
      .toCharArray();
  private static final char[] dateHidden = "\">\r\n<input type=\"HIDDEN\" name=\"Date\" value=\""
      .toCharArray();
  private static final char[] numberHidden = "\">\r\n<input type=\"HIDDEN\" name=\"Number\" value=\""
      .toCharArray();
}
