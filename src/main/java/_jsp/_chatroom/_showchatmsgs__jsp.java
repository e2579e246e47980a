/*
 * Renders the chat history that _chatform__jsp stores in the nine application attributes Msg1 to
 * Msg9. The slots are printed newest first, Msg9 down to Msg1, each followed by a line break. They
 * sit between a header that makes the browser reload the page every five seconds and a closing
 * footer. The page only reads the slots and takes no lock, so each value is whatever the slot
 * holds when it is read. The dependency list and the dead flag tell the container when the page is
 * stale.
 */
package _jsp._chatroom;

public class _showchatmsgs__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_lineMap;
  public void _jspService(javax.servlet.http.HttpServletRequest request,
			  javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();
    final javax.servlet.Servlet page = this;
    response.setContentType("text/html; charset=MS950");
    // The encoding is set before any parameter could be read, matching the encoding that the chat
    // form uses.
    request.setCharacterEncoding("ms950");
    try {
      out.write(_caucho_text0, 0, _caucho_text0.length);
      // Msg9 is printed first because the chat form puts the newest line there; text1 separates
      // the values, and text2 follows the last one.
      _caucho_msg9Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      _caucho_msg8Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      _caucho_msg7Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      _caucho_msg6Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      _caucho_msg5Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      _caucho_msg4Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      _caucho_msg3Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      _caucho_msg2Expr.print(out, pageContext, false);
      out.write(_caucho_text1, 0, _caucho_text1.length);
      // Msg1, the oldest line, comes last and is followed by the closing fragment rather than by
      // text1.
      _caucho_msg1Expr.print(out, pageContext, false);
      out.write(_caucho_text2, 0, _caucho_text2.length);

    }
    catch (Throwable e) {
      // Any Throwable from the writes is handed to the page context rather than thrown straight
      // out.
      pageContext.handlePageException(e);
    }
    finally {
      // This runs on every path, so the context taken at the start is always returned.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Holds the two Depend entries from init plus any passed to _caucho_addDepend;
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
    
    _caucho_lineMap = new com.caucho.java.LineMap("_showchatmsgs__jsp.java", "foo");
    _caucho_lineMap.add("/chatroom/showchatmsgs.jsp", 9, 29);
    _caucho_lineMap.add(10, 31);
    _caucho_lineMap.add(11, 33);
    _caucho_lineMap.add(12, 35);
    _caucho_lineMap.add(13, 37);
    _caucho_lineMap.add(14, 39);
    _caucho_lineMap.add(15, 41);
    _caucho_lineMap.add(16, 43);
    _caucho_lineMap.add(17, 45);

    com.caucho.vfs.Depend depend;

    // Both showchatmsgs.jsp and JSTL.jsp are recorded, so a change to either one is caught by the
    // dependency scan.
    depend = new com.caucho.vfs.Depend(appDir.lookup("chatroom/showchatmsgs.jsp"), "AFgha6AKuQorR1P0BlC7zg==", false);
    _caucho_depends.add(depend);
    depend = new com.caucho.vfs.Depend(appDir.lookup("chatroom/JSTL.jsp"), "ED4pl8KaRUU27lTgYyLpYQ==", false);
    _caucho_depends.add(depend);
    
  }

  /**
   * Each expression is built once and shared by all requests; each looks up one of the slot names
   * that the chat form writes.
   */
  private static final com.caucho.el.Expr _caucho_msg9Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg9"));

  private static final com.caucho.el.Expr _caucho_msg8Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg8"));

  private static final com.caucho.el.Expr _caucho_msg7Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg7"));

  private static final com.caucho.el.Expr _caucho_msg6Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg6"));

  private static final com.caucho.el.Expr _caucho_msg5Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg5"));

  private static final com.caucho.el.Expr _caucho_msg4Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg4"));

  private static final com.caucho.el.Expr _caucho_msg3Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg3"));

  private static final com.caucho.el.Expr _caucho_msg2Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg2"));

  private static final com.caucho.el.Expr _caucho_msg1Expr = new com.caucho.jsp.el.ImplicitFieldExpr(2, new com.caucho.el.StringLiteral("Msg1"));

  private static final char []_caucho_text2 =
"<br>\r\n</small>\r\n</body>\r\n</html> ".toCharArray();

  /**
   * The meta refresh in this header reloads the page every five seconds, which is how new lines
   * from other users appear.
   */
  private static final char []_caucho_text0 =
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gshowchatmsgs.jsp -->\r\n\r\n<!-- JSP程式：JSTL.jsp -->\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n<meta HTTP-EQUIV=\"refresh\" content=\"5;URL=showchatmsgs.jsp\">\r\n<body bgcolor=\"#FFCC99\">\r\n<center><font color=\"red\">聊天訊息</font></center><hr>\r\n<small>\r\n".toCharArray();

  /**
   * Written after each of the first eight slots to put every message on its own line.
   */
  private static final char []_caucho_text1 =
"<br>\r\n".toCharArray();
}
