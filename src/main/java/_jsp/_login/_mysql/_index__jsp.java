/*
 * Serves a members-only welcome page. It writes the header, then reads the login_session flag from
 * the HTTP session. When the flag is absent or false it redirects to error.jsp; otherwise it
 * greets the username stored in the session. The footer with the logout link is written on both
 * paths. The remaining methods let the container detect a changed source page through the
 * dependency list filled in init.
 */
package _jsp._login._mysql;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _index__jsp extends com.caucho.jsp.JavaPage
{
  /**
   * Set by destroy, so that _caucho_isModified reports true from then on.
   */
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(
        this, application, request,
        response, null, session, 8192, true);

    JspWriter out = pageContext.getOut();
    Object page = this;
    getServletConfig();
    response.setContentType( "text/html; charset=MS950" );
    // Set before any parameter could be read, so that later reads would decode as MS950 like the
    // response.
    request.setCharacterEncoding( "ms950" );

    try {


      out.write(_jsp_string0, 0, _jsp_string0.length);

    /** 確認使用者是否已經登入過
    */
    boolean login_ok=false;
    // A missing attribute leaves login_ok false. A value that is not a Boolean throws
    // ClassCastException, which reaches handlePageException.
    if(session.getAttribute("login_session")!=null){
      login_ok=((Boolean)session.getAttribute("login_session")).booleanValue();
    }
    // sendRedirect does not end the method, so the footer fragment is still written after it.
    if(!login_ok) {
      // 尚未登入,不能觀看此網頁
      response.sendRedirect("error.jsp");
    }
    else {
      // 已登入則顯示使用者第一頁
      String username=session.getAttribute("username").toString();
      out.print("歡迎使用者["+username+"]進入網站!<br>");
    }

      out.write(_jsp_string1, 0, _jsp_string1.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      // Releases the page context whether the request redirected, rendered, or failed.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Returns true if the page was destroyed, if the runtime version id differs from the constant
   * below, or if any dependency in the list reports a change.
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
    return _caucho_line_map;
  }

  public void destroy()
  {
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath srcMergePath = new com.caucho.vfs.MergePath();
    srcMergePath.addMergePath(appDir);
    srcMergePath.addMergePath(resinHome);
    srcMergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());

    _caucho_line_map = new com.caucho.java.LineMap("_index__jsp.java", "foo");
    // Records how lines of index.jsp correspond to lines of this class, for error reporting.
    _caucho_line_map.add("/login/MySQL/index.jsp", 8, 29);
    com.caucho.vfs.Depend depend;
    // Registers index.jsp as a dependency, so _caucho_isModified notices an edited page.
    depend = new com.caucho.vfs.Depend(appDir.lookup("login/MySQL/index.jsp"), "VRhGuS6gJXwrPPaXf7bJBg==", false);
    _caucho_depends.add(depend);
  }


  private static final char []_jsp_string0;
  private static final char []_jsp_string1;
  static {
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gindex.jsp -->\r\n\r\n<html>\r\n<head><title>index.jsp</title></head>\r\n<body bgcolor=\"#99FFBB\">\r\n<center><h2>網站首頁</h2><hr>\r\n<font color=\"red\">\r\n".toCharArray();
    _jsp_string1 = "\r\n</font><br>\r\n<a href=\"logout.jsp\">登出網站</a>\r\n</center>\r\n</body>\r\n</html>".toCharArray();
  }
}
