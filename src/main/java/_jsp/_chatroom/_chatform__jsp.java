/*
 * Serves the chat entry form and records posted messages. Each request may first drop the
 * session's "user" name (Clear), then on Send take the name from the Sender field or from the
 * session. It builds one HTML line from the escaped name, the current time and the escaped
 * Message, and pushes that line into the nine application attributes Msg1 to Msg9, which
 * _showchatmsgs__jsp prints. The form pieces are then written in a fixed order, with some parts
 * added or left out by tests on the session's "user" value, which already reflect this request's
 * changes. The dependency list and the dead flag let the container decide when the page is stale.
 */
package _jsp._chatroom;

import java.util.Date;

public class _chatform__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_lineMap;
  public void _jspService(javax.servlet.http.HttpServletRequest request,
			  javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application webApp = _caucho_getApplication();
    javax.servlet.ServletContext application = webApp;
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, webApp, request, response, null, session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();
    final javax.servlet.Servlet page = this;
    response.setContentType("text/html; charset=MS950");
    // The encoding is set before the first getParameter call below, because servlet parameters are
    // decoded with the encoding in force when they are first read.
    request.setCharacterEncoding("ms950");
    try {
      out.write(_caucho_text0, 0, _caucho_text0.length);
      {
        Date d = new Date();
        // Clear is handled before Send, so a request that carries Clear and Send but no Sender
        // finds no stored name and posts nothing.
        if (request.getParameter("Clear") != null) {
          session.removeAttribute("user");
        }
        // A Send with neither a Sender field nor a stored name posts nothing; the form then asks for a name.
        if (request.getParameter("Send") != null && (request.getParameter("Sender") != null || session.getAttribute("user") != null)) {
          String sender = request.getParameter("Sender");
          // Any Sender field, even an empty one, replaces the stored name, so a blank field stores
          // and posts an empty name.
          if (request.getParameter("Sender") != null) {
            session.setAttribute("user", sender);
          }
          else {
            // This branch runs only when Sender is absent, and the test above then guarantees a
            // stored name, so toString is never called on null here.
            sender = session.getAttribute("user").toString();
          }
          // Example: sender "Tom & Ann" and Message "<hi>" give a red bold "Tom &amp; Ann", then
          // the green timestamp, then a blue "&lt;hi&gt;".
          String _msg = "<font color=red><b>" + escapeHtml(sender) + "</b>";
          // Date's toString gives the server clock at the start of this request, in the default
          // time zone.
          _msg += "<font color=green><small> ( " + d + " ) </small></font>: </font>";
          _msg += "<font color=blue>" + escapeHtml(request.getParameter("Message")) + "</font>";
          /*
           * Shift the message history kept in application scope; Msg9 is the newest
           * */
          // One send at a time, so concurrent sends neither lose nor repeat a message.
          synchronized (application) {
          // Copying upward from Msg1 reads each slot before it is overwritten, whereas copying
          // down from Msg9 would fill every slot with the newest line. The old Msg1 is dropped,
          // and slots that have not yet been reached keep their earlier values.
          application.setAttribute("Msg1", application.getAttribute("Msg2"));
          application.setAttribute("Msg2", application.getAttribute("Msg3"));
          application.setAttribute("Msg3", application.getAttribute("Msg4"));
          application.setAttribute("Msg4", application.getAttribute("Msg5"));
          application.setAttribute("Msg5", application.getAttribute("Msg6"));
          application.setAttribute("Msg6", application.getAttribute("Msg7"));
          application.setAttribute("Msg7", application.getAttribute("Msg8"));
          application.setAttribute("Msg8", application.getAttribute("Msg9"));
          application.setAttribute("Msg9", _msg);
          }
        }
      }
      // The fragments are written here in the order text0 to text8, not in the order they are
      // declared below; text2, text4, text5 and text7 depend on the tests.
      out.write(_caucho_text1, 0, _caucho_text1.length);
            // When this test on "user" holds, text2 adds the Sender name field and its labels.
            if (_caucho_userMissing.evalBoolean(pageContext)) {
      out.write(_caucho_text2, 0, _caucho_text2.length);
            }
      out.write(_caucho_text3, 0, _caucho_text3.length);
            // When this test holds, the stored name is printed in its own cell, ahead of the
            // Message field that text6 opens.
            if (_caucho_userPresent.evalBoolean(pageContext)) {
      out.write(_caucho_text4, 0, _caucho_text4.length);
            _caucho_userName.print(out, pageContext, true);
      out.write(_caucho_text5, 0, _caucho_text5.length);
            }
      out.write(_caucho_text6, 0, _caucho_text6.length);
            // When this test holds, text7 adds the Clear button, which the next request handles at
            // the top of this method.
            if (_caucho_userPresentForLogout.evalBoolean(pageContext)) {
      out.write(_caucho_text7, 0, _caucho_text7.length);

            }
      out.write(_caucho_text8, 0, _caucho_text8.length);

    }
    catch (Throwable e) {
      // Any Throwable from the body, including I/O and expression errors, is handed to the page
      // context rather than thrown straight out.
      pageContext.handlePageException(e);
    }
    finally {
      // This runs on every path, so the context taken at the start is always returned.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  // Escapes markup characters so chat text is shown literally.
  private static String escapeHtml(String value)
  {
    // A missing parameter, such as an absent Message field, becomes the four letters null in the
    // chat line.
    if (value == null)
      return "null";

    // Sized for the unescaped length, since escaping only grows it; for example, "a<b" becomes
    // "a&lt;b".
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      // Ampersand is escaped too, so typing "&lt;" shows those four characters rather than "<".
      case '&':
        sb.append("&amp;");
        break;
      // Quotes are escaped as well, so chat text cannot end a quoted attribute value.
      case '"':
        sb.append("&quot;");
        break;
      case '\'':
        sb.append("&#39;");
        break;
      default:
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Holds the two Depend entries that init adds plus any passed to _caucho_addDepend;
   * _caucho_isModified scans it.
   */
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  @Override
  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    // The dependency is passed to the superclass as well, so both this list and the superclass
    // keep it.
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports the page as stale when it was destroyed, when the runtime version id differs from the
   * one fixed here, or when any listed dependency changed; it returns at the first hit.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      com.caucho.make.Dependency depend;
      depend = (com.caucho.make.Dependency) _caucho_depends.get(i);

      if (depend.isModified())
        return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    return 0;
  }

  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_lineMap;
  }

  @Override
  public void destroy()
  {
      // Setting the flag makes every later _caucho_isModified call answer true.
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
      com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    
    com.caucho.loader.DynamicClassLoader loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
    mergePath.addClassPath(loader.getResourcePathSpecificFirst());
    
    _caucho_lineMap = new com.caucho.java.LineMap("_chatform__jsp.java", "foo");
    _caucho_lineMap.add("/chatroom/chatform.jsp", 7, 31);
    _caucho_lineMap.add(41, 63);
    _caucho_lineMap.add(46, 67);
    _caucho_lineMap.add(47, 69);
    _caucho_lineMap.add(52, 73);

    com.caucho.vfs.Depend depend;

    // Both the page and JSTL.jsp are recorded, so a change to either one is caught by the
    // dependency scan in _caucho_isModified.
    depend = new com.caucho.vfs.Depend(appDir.lookup("chatroom/chatform.jsp"), "ZPcTLxnJQi+dTXxbxI2mqA==", false);
    _caucho_depends.add(depend);
    depend = new com.caucho.vfs.Depend(appDir.lookup("chatroom/JSTL.jsp"), "ED4pl8KaRUU27lTgYyLpYQ==", false);
    _caucho_depends.add(depend);
    
  }

  /**
   * These expressions are built once and shared by all requests; each one reads "user" through the
   * page context passed in when it is evaluated.
   */
  private static final com.caucho.el.Expr _caucho_userMissing = new com.caucho.el.UnaryExpr(16, new com.caucho.jsp.el.ImplicitFieldExpr(3, new com.caucho.el.StringLiteral("user")));

  private static final com.caucho.el.Expr _caucho_userPresent = new com.caucho.el.UnaryExpr(14, new com.caucho.el.UnaryExpr(16, new com.caucho.jsp.el.ImplicitFieldExpr(3, new com.caucho.el.StringLiteral("user"))));

  private static final com.caucho.el.Expr _caucho_userName = new com.caucho.jsp.el.ImplicitFieldExpr(3, new com.caucho.el.StringLiteral("user"));

  private static final com.caucho.el.Expr _caucho_userPresentForLogout = new com.caucho.el.UnaryExpr(14, new com.caucho.el.UnaryExpr(16, new com.caucho.jsp.el.ImplicitFieldExpr(3, new com.caucho.el.StringLiteral("user"))));

  /**
   * This fragment holds the Message input and the Send button and is written on every request, so
   * Send is always offered.
   */
  private static final char []_caucho_text6 =
"\r\n<input type=\"TEXT\" size=\"50\" name=\"Message\" value=\"\"></td>\r\n</tr></table>\r\n<input type=\"SUBMIT\" name=\"Send\" value=\"送出訊息\">\r\n".toCharArray();

  private static final char []_caucho_text8 =
"\r\n</form>\r\n</body>\r\n</html>".toCharArray();

  /**
   * Opens the POST form that submits back to this same page.
   */
  private static final char []_caucho_text1 =
"\r\n<form method=\"POST\" action=\"chatform.jsp\">\r\n<table border=\"0\">\r\n<!-- 檢查是否有session變數user -->\r\n".toCharArray();

  private static final char []_caucho_text5 =
": </td><td>\r\n".toCharArray();

  private static final char []_caucho_text0 =
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gchatroom.jsp -->\r\n\r\n<!-- JSP程式：JSTL.jsp -->\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n<body bgcolor=\"#CCFF99\">\r\n".toCharArray();

  /**
   * The Clear button whose presence the handling at the top of _jspService checks.
   */
  private static final char []_caucho_text7 =
"\r\n<input type=\"SUBMIT\" name=\"Clear\" value=\"登出使用者\">\r\n".toCharArray();

  private static final char []_caucho_text4 =
"\r\n<tr><td>".toCharArray();

  private static final char []_caucho_text3 =
"\r\n".toCharArray();

  private static final char []_caucho_text2 =
"\r\n   <tr><td>使用者名稱 : </td>\r\n   <td><input type=\"TEXT\" name=\"Sender\" size=\"20\"></td></tr>\r\n   <tr><td>聊天訊息: </td><td>\r\n".toCharArray();
}
